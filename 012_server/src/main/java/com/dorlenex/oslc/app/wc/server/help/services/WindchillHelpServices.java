/*
 * Serves help pages under /help on top of HelpServices, which gets one static options object with
 * the hide-unique-TOC-node flag on and a custom banner. Topics of the user documentation provider
 * come from the class path; every other provider is handled by the base class.
 */
package com.dorlenex.oslc.app.wc.server.help.services;

import com.dorlenex.solstice.server.help.model.TocProvider;
import com.dorlenex.solstice.server.help.services.HelpServices;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.net.URL;
import java.util.Optional;

@Path("help")
public class WindchillHelpServices extends HelpServices {

	private static final HelpOptions OPTIONS = new HelpOptions();
	
	static {
		OPTIONS.setHideUniqueTocNode(true);
		// we want a custom banner
		OPTIONS.setBannerLocation(WindchillHelpServices.class.getResource("banner.html"));
	}
	
	@Context
	private HttpServletRequest request;
	
	public WindchillHelpServices() {
		super(OPTIONS);
	}

	/**
	 * Resolves names from the class path root through the class loader, so href takes no leading
	 * slash; a missing resource gives an empty Optional.
	 */
	public static class WindchillTocProvider extends TocProvider {
		
		public Optional<URL> getToc() {
			return getResource("dorlenex_toc.xml");
		}

		public Optional<URL> getResource(String href) {
			return Optional.ofNullable(WindchillHelpServices.class.getClassLoader().getResource(href));
		}

	}
	
	@Override
	@GET
	@Path("topic/{providerId}/{path:.*}")
	@Produces("text/html")
	public Response topic(@PathParam("providerId") String providerId , @PathParam("path") String href) {
		if ("com.dorlenex.oslc.doc.user".equals(providerId)) {
			// user documentation pages are served from the help folder of the class path
			if (!href.startsWith("help/") || href.contains("..")) {
				// For example, help/../x.html fails the .. check and docs/page.html fails the
				// prefix check; both get 404.
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			// The leading slash makes Class.getResource search from the class path root, so
			// help/guide.html maps to /help/guide.html.
			return getResource((WindchillHelpServices.class.getResource("/" + href)));
		}
		return super.topic(providerId, href);
	}
}

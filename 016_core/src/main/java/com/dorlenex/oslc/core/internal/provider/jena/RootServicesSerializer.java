/*
 * Writes an OSLC RootServices resource as an rdf:Description document and finds discovery catalogs
 * under its jd:oslcCatalogs extended property. Writing happens in two phases. isRootServices finds
 * the first RootServices in the entity array and appends a marker to the rdf:about of each
 * ServiceProviderCatalog value. The caller then builds the Jena model, and writeRootServices
 * serializes it, rewrites the XML text, and strips the marker from the text and then from the
 * catalogs. Because of this mutated state, isRootServices must run before the model is built and
 * writeRootServices after.
 */
package com.dorlenex.oslc.core.internal.provider.jena;

import com.dorlenex.oslc.core.model.ResourceProperties;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.provider.jena.JenaIO;
import com.dorlenex.oslc.core.rdf.Model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootServicesSerializer {

	/**
	 * Extended-property key whose value, a single object or a Collection, holds the catalogs
	 * handled here.
	 */
	private static final QName JAZZ_DISCOVERY_CATALOGS = new QName("http://jazz.net/xmlns/prod/jazz/discovery/1.0/", "oslcCatalogs", "jd");

	/**
	 * Marker removed by plain text replacement, so any other occurrence in the content or in a
	 * catalog URI would be removed as well.
	 */
	private static final String JD_URI_SUFFIX_TO_DELETE = "_JD_URI_SUFFIX_TO_DELETE";

	private static final Logger LOGGER = LoggerFactory.getLogger(RootServicesSerializer.class);

	/**
	 * Adds <pre>rdf:type rdf:resource="http://open-services.net/ns/core#RootServices"</pre> to the Description XML element
	 */
	public static String addRootServicesTypeToContent(String content) {
		String prefix = getRdfPrefix(content);
		// Only the first Description start tag is changed: the next '>' after it becomes
		// '><prefix:type .../>', making the type its first child, e.g. <rdf:Description
		// rdf:about="x"> becomes <rdf:Description rdf:about="x"><rdf:type
		// rdf:resource=".../core#RootServices"/>.
		int index = content.indexOf("<" + prefix + ":Description");
		if (index >= 0) {
			index = content.indexOf('>', index + 1);
			String text = "><" + prefix + ":type " + prefix + ":resource=\"http://open-services.net/ns/core#RootServices\"/>";
			content = content.substring(0, index) + text + content.substring(index + 1);
		}
		return content;
	}

	private static String getRdfPrefix(String content) {
		String prefix = "rdf";
		int index = content.indexOf("http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		if (index >= 0) {
			String text = content.substring(0, index);
			index = text.lastIndexOf("xmlns:", index);
			if (index >= 0) {
				text = text.substring(index + "xmlns:".length());
				for (int i=0; i<text.length(); i++) {
					if (!Character.isLetterOrDigit(text.charAt(i))) {
						prefix = text.substring(0, i);
						break;
					}
				}
			}
		}
		return prefix;
	}

	/**
	 * Writes the OSLC RootServices document {@link RootServices}.
	 * 
	 * The model is serialized as RDF/XML, then the <oslc:RootServices> element
	 * is removed, the rdf:RDF element is turned into rdf:Description and the
	 * temporary suffix added to the catalog URIs is removed.
	 */
	public static void writeRootServices(Object[] objects, OutputStream outputStream, Model model) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JenaIO.write(model, out, Optional.of("RDF/XML-ABBREV"));
		writeRootServices(outputStream, out);
		// Undoes the marker on the catalog objects themselves, restoring their rdf:about values
		// after writing.
		RootServices rs = getRootServices(objects);
		if (rs != null) {
			handleSuffixToCatalogsAbout(rs, false);
		}
	}

	private static void writeRootServices(OutputStream outputStream, ByteArrayOutputStream out) throws IOException {
		String content = new String(out.toByteArray(), StandardCharsets.UTF_8);
		content = content.replaceAll("</oslc:RootServices>[\r\n]+", ""); //$NON-NLS-1$ //$NON-NLS-2$
		content = content.replace("</rdf:RDF>", "</rdf:Description>"); //$NON-NLS-1$ //$NON-NLS-2$
		// [^\S]* matches whitespace, so <rdf:RDF xmlns:...>\n  <oslc:RootServices rdf:about="u">
		// becomes <rdf:RDF xmlns:... rdf:about="u">: the RootServices attributes join the root
		// start tag, which the next step renames to rdf:Description.
		content = content.replaceAll(">[^\\S]*<oslc:RootServices", ""); //$NON-NLS-1$ //$NON-NLS-2$
		content = content.replace("rdf:RDF", "rdf:Description"); //$NON-NLS-1$ //$NON-NLS-2$
		content = content.replace(JD_URI_SUFFIX_TO_DELETE, "");
		outputStream.write(content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Checks if a root services document should be generated.
	 * 
	 * @param objects The object array to be processed.
	 */
	static boolean isRootServices(Object[] objects) {
		// A true result has a side effect, the catalog URIs are now suffixed, so writeRootServices
		// must follow to undo it.
		boolean result = false;
		RootServices rs = getRootServices(objects);
		if (rs != null) {
			handleSuffixToCatalogsAbout(rs, true);
			result = true;
		}
		return result;
	}

	private static RootServices getRootServices(Object[] objects) {
		for (Object object : objects) {
			if (object instanceof RootServices) {
				return (RootServices)object;
			}
		}
		return null;
	}

	private static void handleSuffixToCatalogsAbout(RootServices rs, boolean add) {
		// Items that are not IExtendedResource, not typed ServiceProviderCatalog, or anonymous are
		// left untouched.
		Object value = Resources.getExtendedProperty(rs, JAZZ_DISCOVERY_CATALOGS);
		if (value != null) {
			if (value instanceof Collection) {
				for (Object item : (Collection<?>)value) {
					handleSuffixToCatalogAbout(item, add);
				}
			} else {
				handleSuffixToCatalogAbout(value, add);
			}
		}
	}

	private static void handleSuffixToCatalogAbout(Object item, boolean add) {
		if (item instanceof IExtendedResource) {
			IExtendedResource catalog = (IExtendedResource)item;
			if (catalog.getTypes() != null && catalog.getTypes().contains(URI.create("http://open-services.net/ns/core#ServiceProviderCatalog")) && catalog.getAbout() != null) {
				String about = catalog.getAbout().toString();
				String newAbout;
				if (add) {
					newAbout = about + JD_URI_SUFFIX_TO_DELETE;
				} else {
					newAbout = about.replace(JD_URI_SUFFIX_TO_DELETE, "");
				}
				catalog.setAbout(URI.create(newAbout));
			}
		}
	}

	public static IExtendedResource getDiscoveryCatalogs(RootServices rootServices, URI domain, boolean log) {
		// Returns the first catalog, in collection order, whose oslc:domain values include domain,
		// or null; log only controls the trace and warn messages.
		Object value = Resources.getExtendedProperty(rootServices, JAZZ_DISCOVERY_CATALOGS);
		if (value == null) {
			if (log) {
				LOGGER.trace("No jd:oslcCatalogs declared in {}", rootServices.getAbout());
			}
			return null;
		} else {
			if (value instanceof Collection) {
				for (Object item : (Collection<?>)value) {
					IExtendedResource catalog = getDiscoveryCatalog(rootServices, domain, item, log);
					if (catalog != null) {
						return catalog;
					}
				}
				if (log) {
					LOGGER.trace("No {} catalog declared in jd:oslcCatalogs in {}", domain, rootServices.getAbout());
				}
				return null;
			} else {
				return getDiscoveryCatalog(rootServices, domain, value, log);
			}
		}
	}

	private static IExtendedResource getDiscoveryCatalog(RootServices rootServices, URI domain, Object value, boolean log) {
		// Unexpected values or anonymous catalogs yield null, so the caller simply moves on to the
		// next item.
		if (value instanceof IExtendedResource) {
			IExtendedResource catalog = (IExtendedResource)value;
			if (catalog.getTypes() != null && catalog.getTypes().contains(URI.create("http://open-services.net/ns/core#ServiceProviderCatalog"))) {
				URI about = catalog.getAbout();
				if (about == null) {
					if (log) {
						LOGGER.warn("Unexpected anonymous catalog for jd:oslcCatalog in {}", rootServices.getAbout());
					}
				} else if (ResourceProperties.getURIs(catalog, "http://open-services.net/ns/core#domain").contains(domain)) {
					if (log) {
						LOGGER.trace("Found {} catalog in jd:oslcCatalogs in {}: {}", domain, rootServices.getAbout(), about);
					}
					return catalog;
				}
			} else if (log) {
				LOGGER.warn("Unexpected type for jd:oslcCatalog in {}: {}", rootServices.getAbout(), catalog.getTypes());
			}
		} else if (log) {
			LOGGER.warn("Unexpected value for jd:oslcCatalogs in {}: {}", rootServices.getAbout(), value.getClass().getName());
		}
		return null;
	}

	private RootServicesSerializer() {
	}

}

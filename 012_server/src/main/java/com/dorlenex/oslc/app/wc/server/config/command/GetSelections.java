/*
 * Serves a configuration's selections as OSLC paged resources. A request with page number 0
 * computes the selections and answers 303 See Other to page 1 of the new paging id. A request for
 * any other page reads that page from SelectionsHelper and returns a Selections resource listing
 * the link URIs. The response also has a Link header with the first page, the canonical selections
 * URI and, when the page is full, the next page.
 */
package com.dorlenex.oslc.app.wc.server.config.command;

import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.config.ConfigURIFactory;
import com.dorlenex.oslc.app.wc.server.config.nls.Errors;
import com.dorlenex.oslc.app.wc.server.config.nls.Messages;
import com.dorlenex.oslc.core.ldp.model.PagingLink;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.domain.config.model.Selections;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Optional;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.AbstractReifiedResource;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.util.WTException;

public class GetSelections implements OslcConnectCommand<Response> {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetSelections.class);

	private final HttpServletRequest request;
	private final HttpHeaders headers;
	private final String configurationIdentifier;
	private final long oslcPagingId;
	private final int pageNumber;
	private final SelectionsHelper selectionsHelper;

	public GetSelections(HttpServletRequest request, HttpHeaders headers, String configurationIdentifier) {
		// A paging id of 0 and a page number of 0 mark the initial request, which computes the
		// selections and redirects.
		this(request, headers, configurationIdentifier, 0L, 0);
	}

	public GetSelections(HttpServletRequest request, HttpHeaders headers, String configurationIdentifier, long oslcPagingId, int pageNumber) {
		this.request = request;
		this.headers = headers;
		this.configurationIdentifier = configurationIdentifier;
		this.oslcPagingId = oslcPagingId;
		this.pageNumber = pageNumber;
		// The no-argument SelectionsHelper uses its own page size, and handlePaginatedRequest
		// compares each page against that size.
		this.selectionsHelper = new SelectionsHelper();
	}

	@Override
	public Response call() {
		ConfigURIFactory uriFactory = ConfigURIFactory.getInstance();
		URI configurationURI = uriFactory.getConfiguration(configurationIdentifier);

		// Only pageNumber decides the branch; oslcPagingId is not checked.
		if (isPaginatedRequest()) {
			// This is a request for a specific page
			return handlePaginatedRequest(configurationURI, uriFactory);
		} else {
			// This is the first request - compute data and redirect to first page
			try {
				return handleInitialRequest(configurationURI, uriFactory);
			} catch (WTException e) {
				String message = Messages.GetSelections_COMPUTE_ERROR;
				OslcError error = OslcErrors.serverError(Errors.GetSelections_COMPUTE_ERROR, message).cause(e).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			} catch (Exception e) {
				String message = Messages.GetSelections_STORE_PAGE_ERROR;
				OslcError error = OslcErrors.serverError(Errors.GetSelections_STORE_PAGE_ERROR, message).cause(e).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}
	}

	public boolean isPaginatedRequest() {
		if (pageNumber != 0) {
			return true;
		} else {
			return false;
		}
	}

	private Response handlePaginatedRequest(URI configurationURI, ConfigURIFactory uriFactory) {
		@SuppressWarnings("unchecked")
		Set<Link> links = selectionsHelper.getPage(oslcPagingId, pageNumber, true);
		URI selectionsURI = uriFactory.getConfigurationSelections(configurationURI);

		Selections selections = new Selections();
		selections.setAbout(selectionsURI);
		// Only the link values are kept; the labels are dropped from the Selections resource.
		selections.setSelects(links.stream().map(AbstractReifiedResource::getValue).toArray(URI[]::new));

		URI firstPage = uriFactory.getConfigurationSelectionPage(configurationURI, oslcPagingId, 1);
		PagingLink.PagingLinkBuilder linkBuilder = PagingLink.pageBuilder().first(firstPage).canonical(selectionsURI, Optional.empty());

		// A page that fills the page size is taken to have a successor. With a page size of 20, a
		// full page 3 links to page 4 even if the total is exactly 60, while 17 entries give no
		// next link.
		if (selections.getSelects().length >= selectionsHelper.getPageSize()) {
			URI nextPage = uriFactory.getConfigurationSelectionPage(configurationURI, oslcPagingId, pageNumber + 1);
			linkBuilder.next(nextPage);
		}

		// The Link header combines the first-page link, the canonical link and the optional
		// next-page link.
		return OslcResponses.ok(selections).header("Link", linkBuilder.build().createLinkHeader()).build(request, headers);
	}

	private Response handleInitialRequest(URI configurationURI, ConfigURIFactory uriFactory) throws WTException {
		// The paging id returned by computeSelections is the one embedded in the redirect URI, so
		// later page requests can reuse the stored result.
		long pagingId = selectionsHelper.computeSelections(configurationIdentifier);

		URI firstPage = uriFactory.getConfigurationSelectionPage(configurationURI, pagingId, 1);
		// 303 See Other sends the client to page 1 with a GET.
		return Response.seeOther(firstPage).build();
	}
}

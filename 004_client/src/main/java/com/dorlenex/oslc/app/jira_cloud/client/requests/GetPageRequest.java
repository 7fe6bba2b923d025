/*
 * Pages through GET results. Each page is fetched as JSON, and the link to the next page is worked
 * out from the page body. collectAll follows that chain page by page and hands each page's values
 * to a caller's predicate. It stops when there is no next page or when the predicate returns
 * false. Subclasses say how to build a request for a next-page URI, while page parsing and retries
 * come from PageRequest.
 */
package com.dorlenex.oslc.app.jira_cloud.client.requests;

import com.dorlenex.oslc.app.jira_cloud.client.model.JiraObject;
import com.dorlenex.oslc.app.jira_cloud.client.model.Page;
import com.dorlenex.oslc.client.ClientResponse;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcResource;
import com.dorlenex.oslc.core.util.Uris;

import jakarta.json.JsonObject;
import jakarta.ws.rs.core.MediaType;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GetPageRequest<T extends JiraObject> extends PageRequest<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetPageRequest.class);

    protected GetPageRequest(OslcClient client, URI uri, String valueProperty, Function<JsonObject, T> valueConverter) {
        super(client, uri, valueProperty, valueConverter);
    }

    protected ClientResponse call(OslcResource resource) {
        resource.accept(new MediaType[] { OslcMediaType.APPLICATION_JSON_TYPE });
        return resource.get();
    }

    @Override
    Optional<String> getNextPage(JsonObject pageObject) {
        // try nextPage field (val is an URI)
        String nextPage = pageObject.getString("nextPage", null);
        if (nextPage != null) {
            return Optional.of(nextPage);
        }
        // try nextPageToken field (val is a token to re-inject to current URI)
        String nextPageToken = pageObject.getString("nextPageToken", null);
        if (nextPageToken != null) {
            // A token becomes a URI by adding it as the nextPageToken query parameter of this
            // request's own URI. If a page carries both fields, nextPage wins.
            return Optional.of(Uris.builder(getUri()).queryParam("nextPageToken", nextPageToken).build().toString());
        }
        return Optional.empty();
    }

    protected abstract GetPageRequest<T> createNextPageRequest(OslcClient client, URI nextPage);

    /**
     * The predicate receives each page's converted values in page order. It returns true to keep
     * going or false to stop fetching.
     */
    public void collectAll(Predicate<List<T>> consumer) {
        Optional<GetPageRequest<T>> requester = Optional.of(this);
        int pageIndex = 0;
        int valuesCount = 0;
        while (requester.isPresent()) {
            // execute request
            GetPageRequest<T> request = requester.get();
            // Every page, including the first, goes through attemptCall, so transient failures are
            // retried per page. The page-info supplier is evaluated only when a log message needs
            // it.
            Page<T> page = attemptCall(request::call, () -> request.getUri().toString());
            List<T> values = page.getValues();
            // The page and value counters advance only when debug logging is on, because they feed
            // only this log line. When the page reports no total, the log shows "<unknown>".
            if (LOGGER.isDebugEnabled()) {
                pageIndex += 1;
                valuesCount += values.size();
                String total = page.getTotal().map(String::valueOf).orElse("<unknown>");
                LOGGER.debug("Processing {}/{} resources of {} (page {})", valuesCount, total, this.getClass().getSimpleName(), pageIndex);
            }
            // push values to consumer
            if (!consumer.test(values)) {
                LOGGER.debug("Consumer requested aborting collecting values");
                break;
            }
            // prepare next request, if any
            requester = page.getNextPage().map(nextPage -> createNextPageRequest(getClient(), URI.create(nextPage)));
        }
    }

}

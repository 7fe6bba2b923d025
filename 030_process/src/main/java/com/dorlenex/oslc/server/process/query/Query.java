/*
 * Captures one incoming paged query: the constructor reads the full request URI and the page
 * number from the HTTP request, and settles the page size from the QueryParameters, a default and
 * a cap. Handlers slice their results with getPageStartIndex and getPageSize, then pass that
 * page's resources to createResponseInfo. That method decides whether a next-page link is needed
 * and builds it from the stored request URI.
 */
package com.dorlenex.oslc.server.process.query;

import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcRequests;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;

/**
 * Represents incoming query.
 */
public class Query {
    /**
     * Read for the current page and rewritten in the next-page link.
     */
    private static final String PARAMETER_PAGE = "page";

    private final QueryParameters parameters;

    /**
     * Full request URI, kept as the base for the next-page link.
     */
    private final URI queryLocation;
    private final int page;
    private final int pageSize;

    /**
     * Creates an instance from query data and OSLC client request.
     */
    public Query(HttpServletRequest httpRequest, QueryParameters parameters, int defaultPageSize, int maxPageSize) {
        Objects.requireNonNull(httpRequest, "HttpServletRequest must not be null");
        Objects.requireNonNull(parameters, "QueryParameters must not be null");

        this.parameters = parameters;

        queryLocation = OslcRequests.of(httpRequest).getFullUri();

        // Pages are 1-based and default to 1 when absent; a non-numeric value makes parseInt throw
        // NumberFormatException out of the constructor.
        page = Optional.ofNullable(httpRequest.getParameter(PARAMETER_PAGE)).map(Integer::parseInt).orElse(1);

        // A requested size replaces the default and is checked before the cap, so with default 50
        // and max 100 a request for 200 gives 100, while 0 throws.
        int paramsPagesize = parameters.getPageSize().orElse(defaultPageSize);
        if (paramsPagesize < 1) {
            throw new IllegalArgumentException("PageSize must be a positive integer");
        }
        pageSize = Math.min(paramsPagesize, maxPageSize);
    }

    public QueryParameters getParameters() {
        return parameters;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Zero-based offset of this page's first item, e.g. page 3 with size 20 starts at 40.
     */
    public int getPageStartIndex() {
        return (page - 1) * pageSize;
    }

    /**
     * Creates a response info for the specified resources.
     */
    public <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> resources) {
        Objects.requireNonNull(resources, "resources must not be null");
        // Passing no total makes hasNextPage use the full-page rule.
        return createResponseInfo(resources, null);
    }

    /**
     * Creates a response info for the specified resources and total size of the response set.
     */
    public <T> ResponseInfoCollection<T> createResponseInfo(Collection<T> resources, Integer totalCount) {
        Objects.requireNonNull(resources, "resources must not be null");
        Map<String, Object> properties = parameters.getSelectInvertedProperties();
        URI nextPage = getNextPage(resources, totalCount);
        return new ResponseInfoCollection<>(resources, properties, totalCount, nextPage);
    }

    private URI getNextPage(Collection<?> resources, Integer totalCount) {
        if (hasNextPage(resources, totalCount)) {
            int nextPage = page + 1;
            // Builds from the request's own URI and sets page to page + 1.
            return Uris.builder(queryLocation)
                .replaceQueryParam(PARAMETER_PAGE, nextPage)
                .build();
        }
        return null;
    }

    private boolean hasNextPage(Collection<?> resources, Integer totalCount) {
        if (totalCount != null) {
            // With a known total, a link is made when this page ends before it: page 2, size 20,
            // 20 items and total 45 give 40 < 45.
            if (getPageStartIndex() + resources.size() < totalCount) {
                return true;
            }
        } else {
            // Without a total, a full page is taken to mean more items exist, so a last page that
            // is exactly full still gets a next link.
            if (resources.size() >= pageSize) {
                return true;
            }
        }
        return false;
    }

}

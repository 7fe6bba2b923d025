/*
 * Answers an OSLC query for parts in one container and returns them as a collection of
 * WindchillPart resources. The constructor parses the request into a Query once, and call() turns
 * its where clause into a WindchillOslcQuery. If that query holds link type terms, parts are found
 * through OSLC links that target the container; otherwise they are streamed from the database with
 * paging. Both paths first build navigation criteria from the request and configuration context.
 * They then keep only part iterations that match its config specs and pass the path filter
 * predicate built from the same criteria.
 */
package com.dorlenex.oslc.app.wc.server.am.command;

import com.dorlenex.oslc.app.wc.server.am.db.WTPartDbOperation;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPart;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPartFactory;
import com.dorlenex.oslc.app.wc.server.am.nls.Errors;
import com.dorlenex.oslc.app.wc.server.am.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.command.GetNavigationCriteria;
import com.dorlenex.oslc.app.wc.server.config.command.PathFilterHelper;
import com.dorlenex.oslc.app.wc.server.config.command.PathFilterPredicate;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDbOperation;
import com.dorlenex.oslc.app.wc.server.process.query.LinkTypeTerm;
import com.dorlenex.oslc.app.wc.server.process.query.WindchillOslcQuery;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.query.QueryParameter;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.query.Query;
import com.dorlenex.oslc.server.process.query.QueryParameters;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.filter.NavigationCriteria;
import wt.inf.container.WTContainer;
import wt.part.WTPart;
import wt.util.WTException;
import wt.util.WTRuntimeException;
import wt.vc.baseline.Baselineable;
import wt.vc.config.ConfigSpec;
import wt.vc.config.StandardConfigService;

public class GetQueryParts implements OslcConnectCommand<ResponseInfoCollection<WindchillPart>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetQueryParts.class);

    private final HttpServletRequest request;
    private final ConfigContext configContext;
    private final String serviceProviderIdentifier;
    private final Query oslcQuery;

    public GetQueryParts(HttpServletRequest request, ConfigContext configContext, String serviceProviderIdentifier) {
        this.request = request;
        this.configContext = configContext;
        this.serviceProviderIdentifier = serviceProviderIdentifier;
        // Parsed once here; call() reads its where clause, and getFilteredParts reads its page
        // size and builds the response from it.
        this.oslcQuery = getQuery(request);
    }

    private Query getQuery(HttpServletRequest request) {
        // Search terms and order-by are rejected for this query, and property selection is shaped
        // against WindchillPart.
        QueryParameters parameters = QueryParameters.from(request)
                .reject(QueryParameter.SEARCH_TERMS, QueryParameter.ORDER_BY)
                .resourceShape(WindchillPart.class).build();
        return new Query(request, parameters, 50, 200);
    }

    @Override
    public ResponseInfoCollection<WindchillPart> call() {
        WindchillOslcQuery windchillOslcQuery = WindchillOslcQuery.forArchitectureManagement(serviceProviderIdentifier, oslcQuery.getParameters().getWhere());
        // Any link type term switches to the link-based lookup, and only the link type terms are
        // passed on, so the other where terms take no part in that path.
        if (windchillOslcQuery.getLinkTypeTerms().isEmpty()) {
            return getFilteredParts(windchillOslcQuery);
        } else {
            return getLinkedParts(windchillOslcQuery.getLinkTypeTerms());
        }
    }

    /**
     * Collects the parts reached by OSLC links that target the container into a HashSet, so parts
     * equal under WTPart.equals are kept once, then converts each one to a WindchillPart. A
     * WTException from setup or link lookup becomes a server error naming the link type terms,
     * while failures on single links are absorbed in getLinkedPart.
     */
    private ResponseInfoCollection<WindchillPart> getLinkedParts(Collection<LinkTypeTerm> linkTypeTerms) {
        // Timing is traced in two phases, filter setup and then link collection with conversion,
        // and totalStart is reset between them.
        long totalStart = System.currentTimeMillis();

        try {
            Set<WTPart> parts = new HashSet<>();

            StandardConfigService configService = StandardConfigService.newStandardConfigService();
            WTContainer container = WindchillObjectUtils.getContainer(serviceProviderIdentifier);
            NavigationCriteria navigationCriteria = new GetNavigationCriteria(request, configContext, container).call();
            Predicate<WTPart> pathFilterPredicate = PathFilterHelper.buildPartPathFilterPredicate(container, navigationCriteria);
            long totalDuration = System.currentTimeMillis() - totalStart;
            LOGGER.trace("[GetQueryParts - getLinkedParts] TOTAL: collected path filter parts in {} ms ", totalDuration);

            totalStart = System.currentTimeMillis();
            List<ConfigSpec> configSpecs = navigationCriteria.getConfigSpecs();

            Collection<OslcLink> links = new OslcLinkDbOperation().getLinksForTarget(container, linkTypeTerms);
            for (OslcLink link : links) {
                Optional<WTPart> part = getLinkedPart(link, configService, configSpecs, pathFilterPredicate);
                part.ifPresent(parts::add);
            }

            List<WindchillPart> windchillParts = new ArrayList<>();
            WindchillPartFactory windchillPartFactory = new WindchillPartFactory();
            for (WTPart wtPart : parts) {
                WindchillPart windchillPart = windchillPartFactory.create(wtPart);
                windchillParts.add(windchillPart);
            }

            totalDuration = System.currentTimeMillis() - totalStart;
            LOGGER.trace("[GetQueryParts - getLinkedParts] TOTAL: collected {} parts in {} ms ", windchillParts.size(), totalDuration);

            // Linked parts are not paged: nextPage stays null and the total is just the number of
            // parts returned.
            URI nextPage = null;
            return new ResponseInfoCollection<>(windchillParts, null, windchillParts.size(), nextPage);
        } catch (WTException e) {
            String message = NLS.bind(
                    Messages.GetQueryParts_LINKED_PARTS_ERROR,
                    linkTypeTerms.stream().map(Object::toString).collect(Collectors.joining(", ")));
            OslcError error = OslcErrors.serverError(Errors.GetQueryParts_LINKED_PARTS_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Keeps the linked part only if the first iteration that filteredIterationsOf returns for its
     * master under the config specs is that same part, and the path filter accepts it. For
     * example, a link to iteration A.2 when the specs select A.3 gives an empty result. A linked
     * object that is not a WTPart, a master with no matching iteration, or a thrown WTException or
     * WTRuntimeException also gives empty, so one bad link does not fail the whole query.
     */
    private Optional<WTPart> getLinkedPart(OslcLink link, StandardConfigService configService, List<ConfigSpec> configSpecs, Predicate<WTPart> pathFilterPredicate) {
        try {
            Baselineable linkedPart = link.getWindchillinstanceadapterlink();
            if (linkedPart instanceof WTPart) {
                QueryResult matchingParts = configService.filteredIterationsOf(linkedPart.getMaster(), configSpecs);
                if (matchingParts.hasMoreElements()) {
                    WTPart matchingPart = (WTPart) matchingParts.nextElement();
                    // we also need to consider the path filter from Product Configuration Context, if any
                    if (linkedPart.equals(matchingPart) && pathFilterPredicate.test(matchingPart)) {
                        return Optional.of((WTPart) linkedPart);
                    }
                }
            }
        } catch (WTException | WTRuntimeException e) {
            // log and ignore: we failed to get the linked part for this link. It won't be included in the list
            LOGGER.debug("Failed to get linked Part for {}.", link, e);
        }
        return Optional.empty();
    }

    /**
     * Streams parts that match the query and config specs from the database into a consumer that
     * fills at most one page, applying the path filter to each part.
     */
    private ResponseInfoCollection<WindchillPart> getFilteredParts(WindchillOslcQuery windchillOslcQuery) {
        WTContainer container = WindchillObjectUtils.getContainer(serviceProviderIdentifier);

        long totalStart = System.currentTimeMillis();
        NavigationCriteria navigationCriteria = new GetNavigationCriteria(request, configContext, container).call();
        PathFilterPredicate<WTPart> pathFilterPredicate = PathFilterHelper.buildPartPathFilterPredicate(container, navigationCriteria);

        long totalDuration = System.currentTimeMillis() - totalStart;
        LOGGER.trace("[GetQueryParts - getFilteredParts] TOTAL: collected path filter parts in {} ms ", totalDuration);

        totalStart = System.currentTimeMillis();
        List<ConfigSpec> configSpecs = navigationCriteria.getConfigSpecs();

        WindchillPartFactory windchillPartFactory = new WindchillPartFactory();
        List<WindchillPart> parts = new ArrayList<>();

        // With an inactive filter, the database stops at pageSize. With an active filter and a
        // pageSize of 50, every matching row is read, so that 10 rejected rows among the first 60
        // still leave 50 accepted parts rather than 40.
        int pageSize = oslcQuery.getPageSize();

        // prevent path filter predicate from discarding unpredictable elements from the query result
        int dbLimit = pathFilterPredicate.isActive() ? Integer.MAX_VALUE : pageSize;

        // The size check caps the page even when dbLimit is unbounded. Rows that arrive after the
        // page is full are still passed in but ignored, and the path filter is not run on them.
        Consumer<WTPart> consumer = wtPart -> {
            if (parts.size() < pageSize && pathFilterPredicate.test(wtPart)) {
                WindchillPart part = windchillPartFactory.create(wtPart);
                parts.add(part);
            }
        };

        WTPartDbOperation.getInstance().consumeParts(container, windchillOslcQuery, configSpecs, dbLimit, consumer);
        totalDuration = System.currentTimeMillis() - totalStart;
        LOGGER.trace("[GetQueryParts - getFilteredParts] TOTAL: collected parts in {} ms ", totalDuration);

        // The total given is the size of this page, not a count of all matching parts.
        return oslcQuery.createResponseInfo(parts, parts.size());
    }
}

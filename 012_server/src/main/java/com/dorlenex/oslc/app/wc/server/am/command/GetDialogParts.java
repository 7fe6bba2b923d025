/*
 * Answers the part lookup behind the AM creation and selection dialogs for one container. call
 * turns the title and short-title filters into wildcard predicates, builds navigation criteria and
 * a path filter for the container, then runs one WTPart query limited to the container and to the
 * criteria's config specs. The query selects master id, name, number, version and iteration.
 * handleQueryResult walks the rows, keeps the first row per master that passes the path filter and
 * both name predicates, and stops once pageSize parts are collected. The result reports no next
 * page and a total equal to the count returned.
 */
package com.dorlenex.oslc.app.wc.server.am.command;

import com.dorlenex.oslc.app.wc.server.am.AmURIFactory;
import com.dorlenex.oslc.app.wc.server.am.db.WTPartDbOperation;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPart;
import com.dorlenex.oslc.app.wc.server.am.model.WindchillPartFactory;
import com.dorlenex.oslc.app.wc.server.am.nls.Errors;
import com.dorlenex.oslc.app.wc.server.am.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.command.GetNavigationCriteria;
import com.dorlenex.oslc.app.wc.server.config.command.PathFilterHelper;
import com.dorlenex.oslc.app.wc.server.config.command.PathFilterPredicate;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.domain.config.ConfigContext;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.http.HttpServletRequest;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.lyo.oslc4j.core.model.ResponseInfoCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.QueryResult;
import wt.filter.NavigationCriteria;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.query.ClassAttribute;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/**
 * Command used for creation/ selection service provider dialogs. Based on query part criteria.
 * 
 */
public class GetDialogParts
implements OslcConnectCommand<ResponseInfoCollection<WindchillPart>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetDialogParts.class);

    private final HttpServletRequest request;
    private final ConfigContext configContext;
    private final String serviceProviderIdentifier;
    /**
     * Matched against the master number column, while title is matched against the master name.
     */
    private final String shortTitle;
    private final String title;
    /**
     * Upper bound on parts returned; a value of zero or less yields an empty result.
     */
    private final int pageSize;

    public GetDialogParts(HttpServletRequest request, ConfigContext configContext, String serviceProviderIdentifier, String title,
            String shortTitle, int pageSize) {
        this.request = request;
        this.configContext = configContext;
        this.serviceProviderIdentifier = serviceProviderIdentifier;
        this.shortTitle = shortTitle;
        this.title = title;
        this.pageSize = pageSize;
    }

    @Override
    public ResponseInfoCollection<WindchillPart> call() {
        // A null, empty or all-asterisk filter yields Optional.empty, which later counts as
        // matching every name.
        Optional<Predicate<String>> titleCriterion = toNamePredicate(title);
        Optional<Predicate<String>> shortTitleCriterion = toNamePredicate(shortTitle);
        
        WTContainer container = WindchillObjectUtils.getContainer(serviceProviderIdentifier);

        long totalStart = System.currentTimeMillis();

        // The navigation criteria come from the request and config context; its config specs
        // narrow the query, and the path filter checks each master later.
        NavigationCriteria navigationCriteria = new GetNavigationCriteria(request, configContext, container).call();
        PathFilterPredicate<ObjectReference> pathFilterPredicate = PathFilterHelper.buildReferencePathFilterPredicate(container,
                navigationCriteria);

        // This first timing covers only building the criteria and path filter, not the query.
        long totalDuration = System.currentTimeMillis() - totalStart;

        LOGGER.trace("[GetDialogParts - getPartsForSelectionDialog] TOTAL: collected path filter parts in {} ms ", totalDuration);

        totalStart = System.currentTimeMillis();
        
        List<ConfigSpec> configSpecs = navigationCriteria.getConfigSpecs();

        List<WindchillPart> result = new ArrayList<>();
        try {
            QuerySpec partQS = new QuerySpec();
            // Passing false leaves the WTPart object itself unselected, so each row holds just the
            // columns appended below.
            partQS.appendClassList(WTPart.class, false);
            WTPartDbOperation.excludeDescendants(partQS);
            // The index array 0 refers to WTPart, the only class in the from list.
            partQS.appendWhere(WTContainerHelper.getWhereContainerIs(container), new int[] { 0 });
            for (ConfigSpec configSpec : configSpecs) {
                // appendSearchCriteria returns the spec to keep using, so the variable is
                // reassigned for each config spec.
                partQS = configSpec.appendSearchCriteria(partQS);
            }

            ClassAttribute masterReference = new ClassAttribute(WTPart.class, "masterReference.key.id");
            // Ordering by master id then version sort id fixes which row of each master comes
            // first, and that first row is the one handleQueryResult keeps.
            partQS.appendOrderBy(new OrderBy(masterReference, false), new int[] { 0 });
            partQS.appendOrderBy(new OrderBy(new ClassAttribute(WTPart.class, "versionInfo.identifier.versionSortId"), true),
                    new int[] { 0 });
            // Select order sets the row layout read later: 0 master id, 1 name, 2 number, 3
            // version id, 4 iteration id.
            partQS.appendSelect(masterReference, false);
            partQS.appendSelect(new ClassAttribute(WTPart.class, "master>name"), false);
            partQS.appendSelect(new ClassAttribute(WTPart.class, "master>number"), false);
            ClassAttribute versionAttr = new ClassAttribute(WTPart.class, "versionInfo.identifier.versionId");
            partQS.appendSelect(versionAttr, false);
            ClassAttribute iterationAttr = new ClassAttribute(WTPart.class, "iterationInfo.identifier.iterationId");
            partQS.appendSelect(iterationAttr, false);

            QueryResult queryResult = WindchillDbOperation.executePersistenceHelper(partQS);
            result.addAll(handleQueryResult(queryResult, pathFilterPredicate, titleCriterion, shortTitleCriterion));

        } catch (WTException e) {
            // Any WTException aborts the lookup with no partial result: it becomes an OSLC server
            // error with a localized message naming the provider id and is thrown.
            LOGGER.trace("Failed to get Part for selection dialog.", e);
            String message =
                    NLS.bind(Messages.GetQueryParts_DIALOG_QUERY_ERROR, new Object[] { serviceProviderIdentifier });
            OslcError error = OslcErrors.serverError(Errors.GetQueryParts_DIALOG_QUERY_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }

        totalDuration = System.currentTimeMillis() - totalStart;

        LOGGER.trace("[GetDialogParts - getPartsForSelectionDialog] TOTAL: collected {} parts in {} ms ", result.size(), totalDuration);

        URI nextPage = null;
        // The total passed is the size of this page, not the number of matches, and no next page
        // URI is given even when pageSize cut the walk short.
        return new ResponseInfoCollection<>(result, null, result.size(), nextPage);
        
        
    }

    /**
     * Turns a wildcard string into a case-sensitive whole-string matcher that also matches
     * anywhere in the name. For example "ab*c" becomes "*ab*c*", splits into "", "ab", "c", "",
     * and each piece is quoted and joined by ".*", so "xabyc" and "abc" match but "acb" does not.
     */
    private static Optional<Predicate<String>> toNamePredicate(String input) {
        if (Strings.isEmpty(input) || input.replace("*", "").isEmpty()) {
            return Optional.empty();
        }
        String pattern = input;
        if (!pattern.startsWith("*")) {
            pattern = "*" + pattern;
        }
        if (!pattern.endsWith("*")) {
            pattern = pattern + "*";
        }
        // The -1 limit keeps the empty pieces around leading and trailing asterisks, so the regex
        // gets ".*" at both ends. Quoting makes every other regex character literal.
        String regex = Arrays.stream(pattern.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
        Pattern compiled = Pattern.compile("^" + regex + "$");
        return Optional.of(name -> {
            // A null name never matches an active filter.
            return name != null && compiled.matcher(name).matches();
        });
    }
    
    /**
     * Rows arrive as Object arrays in the select order set by call. The loop stops at whichever
     * comes first, pageSize kept parts or the end of the rows.
     */
    private List<WindchillPart> handleQueryResult(QueryResult queryResult, PathFilterPredicate<ObjectReference> pathFilterPredicate,
            Optional<Predicate<String>> titleCriterion, Optional<Predicate<String>> shortTitleCriterion) throws WTException {

        List<WindchillPart> result = new ArrayList<>();
        Set<Long> seenMasters = new HashSet<>();

        AmURIFactory uriFactory = AmURIFactory.getInstance();

        while (queryResult.hasMoreElements() && result.size() < pageSize) {
            Object nextElement = queryResult.nextElement();
            Object[] resultObject = (Object[]) nextElement;
            // The master id column comes back as a BigDecimal and is narrowed to long.
            BigDecimal masterIdBD = (BigDecimal) resultObject[0];
            long masterId = masterIdBD.longValue();
            // A master is recorded before filtering, so later rows of a master whose first row
            // failed the filters are skipped too. Since name, number and path check depend only on
            // the master, those rows would fail anyway.
            if (!seenMasters.add(masterId)) {
                continue;
            }
            // A master reference is rebuilt from the id so the path filter and the ufid work on
            // the master rather than on a specific iteration.
            ObjectIdentifier masterOid = ObjectIdentifier.newObjectIdentifier(WTPartMaster.class.getName(), masterId);
            ObjectReference masterRef = ObjectReference.newObjectReference(masterOid);
            String dbTitle = (String) resultObject[1];
            String dbShortTitle = (String) resultObject[2];
            
            // filter query results using criterions if such exists
            if(  ! (pathFilterPredicate.test(masterRef) && 
                    titleCriterion.map(p -> p.test(dbTitle)).orElse(true) &&
                    shortTitleCriterion.map(p -> p.test(dbShortTitle)).orElse(true)) 
              )  continue;
            
            // The part URI and identifier are the master's ufid, while the version comes from the
            // row that was kept.
            String identifier = ObIdUtils.getUfid(masterRef);
            String versionId = (String) resultObject[3];
            String iterationId = (String) resultObject[4];

            WindchillPart windchillPart = new WindchillPart(uriFactory.getPart(identifier));
            windchillPart.setName(dbTitle);
            windchillPart.setShortTitle(dbShortTitle);
            windchillPart.setIdentifier(identifier);

            WindchillPartFactory factory = new WindchillPartFactory();
            // Version and iteration ids from the kept row are combined into the part's version by
            // the factory.
            factory.computeAndSetVersion(windchillPart, versionId, iterationId);

            result.add(windchillPart);
        }

        return result;
    }
}

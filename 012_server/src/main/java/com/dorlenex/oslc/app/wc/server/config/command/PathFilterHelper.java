package com.dorlenex.oslc.app.wc.server.config.command;

import com.ptc.windchill.baseserver.filter.pathfilter.PathFilter;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.filter.NavigationCriteria;
import wt.filter.NavigationFilter2;
import wt.inf.container.WTContainer;
import wt.part.WTPart;
import wt.part.WTPartHelper;
import wt.pdmlink.PDMLinkProduct;
import wt.util.WTException;

/**
 * Helper for applying Windchill PathFilter (structure-based part filtering).
 * <p>
 * PathFilter restricts which parts are accessible on a product structure path
 * and requires explicit part selection and sub-part selection for exploring.
 * <p>
 * This helper walks the product structure via
 * {@code WTPartHelper.service.getUsesWTParts} (which applies the PathFilter
 * automatically) and builds a set of part master ShortObids that are accessible
 * under the filter.
 */
public final class PathFilterHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(PathFilterHelper.class);

    /** Index of the child WTPart element in getUsesWTParts returned multi-dimensional array */
    private static final int CHILD_PART_INDEX = 1;

    private PathFilterHelper() {
    }

    /**
     * Checks whether the given navigation criteria contains a {@link PathFilter}.
     *
     * @param navigationCriteria the navigation criteria to check, may be null
     *
     * @return true if a PathFilter is present
     */
    private static boolean hasPathFilter(NavigationCriteria navigationCriteria) {
        if (navigationCriteria == null) {
            return false;
        }
        // A null filter collection counts as having no PathFilter.
        Collection<NavigationFilter2> filters = navigationCriteria.getFilters();
        if (filters != null) {
            for (NavigationFilter2 filter : filters) {
                if (filter instanceof PathFilter) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects valid part IDs from the product structure if a PathFilter is active.
     * <p>
     * Performs a multi-level BFS from the primary end item of the product, using
     * {@code WTPartHelper.service.getUsesWTParts} which applies the PathFilter automatically.
     * At each level, newly discovered child parts are collected and used as input
     * for the next level, until no new parts are found.
     * <p>
     * Only activates when the container is a {@link PDMLinkProduct}.
     *
     * @param container          the container (only operates on {@link PDMLinkProduct})
     * @param navigationCriteria the resolved navigation criteria
     *
     * @return Optional set of part master ShortObids, empty if no PathFilter is active
     */
    private static Optional<Set<String>> getValidPartIds(WTContainer container, NavigationCriteria navigationCriteria) {
        if (!hasPathFilter(navigationCriteria)) {
            return Optional.empty();
        }

        // Only products are walked. Other containers are never filtered, even when a PathFilter is
        // present.
        if (!(container instanceof PDMLinkProduct)) {
            return Optional.empty();
        }

        try {
            PDMLinkProduct product = (PDMLinkProduct) container;
            Set<String> validPartIds = collectPartsMatchingPathFilter(product, navigationCriteria);

            // The root is always added once found, so an empty set means the product has no
            // primary end item. In that case every part is accepted, not none.
            if (validPartIds.isEmpty()) {
                return Optional.empty();
            }

            return Optional.of(validPartIds);
        } catch (WTException e) {
            // Any Windchill failure during the walk disables filtering rather than rejecting all
            // parts.
            LOGGER.warn("Failed to apply PathFilter, accepting all parts", e);
            return Optional.empty();
        }
    }

    /**
     * Multi-level BFS from the primary end item, collecting part master ShortObids
     * accessible under the PathFilter.
     *
     * @param product            the PDM Link product
     * @param navigationCriteria the navigation criteria containing the PathFilter
     *
     * @return set of part master ShortObids allowed by the PathFilter
     */
    private static Set<String> collectPartsMatchingPathFilter(PDMLinkProduct product, NavigationCriteria navigationCriteria) throws WTException {
        Set<String> validPartIds = new HashSet<>();

        WTPart rootPart = WTPartHelper.service.getPrimaryEndItem(product);
        if (rootPart == null) {
            return validPartIds;
        }

        WTArrayList currentLevel = new WTArrayList();
        currentLevel.add(rootPart);
        // The root is counted as valid before any expansion, whatever the filter says.
        validPartIds.add(ObIdUtils.getPartMasterShortObid(rootPart));

        // Ends because each level holds only parts whose master was not seen before. Masters are
        // finite, so shared subassemblies and cycles are expanded once.
        while (!currentLevel.isEmpty()) {
            // One service call per level covers every part in that level.
            Persistable[][][] results = WTPartHelper.service.getUsesWTParts(currentLevel, navigationCriteria);
            currentLevel = collectNewParts(results, validPartIds);
        }

        return validPartIds;
    }

    /**
     * Extracts newly discovered child parts from getUsesWTParts results.
     *
     * @param results       multi-dimensional array
     *                      {@code results[parentIndex][alternateIndex][CHILD_PART_INDEX]} = child WTPart
     * @param validPartIds  set of already-known part master ShortObids (mutated: new IDs are added)
     *
     * @return list of new child WTPart objects for the next BFS level
     */
    private static WTArrayList collectNewParts(Persistable[][][] results, Set<String> validPartIds) {
        WTArrayList nextLevel = new WTArrayList();

        // The outer index runs over the parents of the current level.
        for (Persistable[][] children : results) {
            collectFromChildren(children, validPartIds, nextLevel);
        }

        return nextLevel;
    }

    private static void collectFromChildren(Persistable[][] children, Set<String> validPartIds, WTArrayList nextLevel) {
        // Null means that parent has no uses under the filter.
        if (children == null) {
            return;
        }
        for (Persistable[] child : children) {
            // Set.add returns false for a known master. For example, if A and B both use C, C
            // joins the next level only once. Another version of an already-seen master is not
            // expanded either.
            extractPart(child)
                    .filter(part -> validPartIds.add(ObIdUtils.getPartMasterShortObid(part)))
                    .ifPresent(nextLevel::add);
        }
    }

    /**
     * Safely extracts a WTPart from a single child element.
     *
     * @param child a single element of the getUsesWTParts result, expected to be a {@code Persistable[]}
     *              whose second element ({@code [CHILD_PART_INDEX]}) is the child {@link WTPart}
     * @return the child WTPart, or empty if the element is not a valid part reference
     */
    private static Optional<WTPart> extractPart(Persistable[] child) {
        // Entries that are too short, or whose child slot is not a WTPart, are skipped.
        if (child != null && child.length > CHILD_PART_INDEX && child[CHILD_PART_INDEX] instanceof WTPart) {
            return Optional.of((WTPart) child[CHILD_PART_INDEX]);
        }
        return Optional.empty();
    }

    /**
     * Builds a generic {@link PathFilterPredicate} for {@link ObjectReference} that filters out
     * non-part-master objects and parts not present in the PathFilter.
     *
     * @param container          the container
     * @param navigationCriteria the resolved navigation criteria
     * @return an active predicate filtering by valid part IDs, or an inactive predicate if no PathFilter
     */
    public static PathFilterPredicate<ObjectReference> buildReferencePathFilterPredicate(WTContainer container, NavigationCriteria navigationCriteria) {
        // Each call walks the product structure again, and nothing is cached between calls. When
        // active, any reference whose part master ShortObid is not in the set is rejected.
        return getValidPartIds(container, navigationCriteria)
                .map(validPartIds -> PathFilterPredicate.<ObjectReference>active(
                        ref -> validPartIds.contains(ObIdUtils.getPartMasterShortObid(ref))))
                .orElseGet(PathFilterPredicate::inactive);
    }

    /**
     * Builds a generic {@link PathFilterPredicate} for {@link WTPart} that filters out
     * parts not present in the PathFilter.
     *
     * @param container          the container
     * @param navigationCriteria the resolved navigation criteria
     * @return an active predicate filtering by valid part IDs, or an inactive predicate if no PathFilter
     */
    public static PathFilterPredicate<WTPart> buildPartPathFilterPredicate(WTContainer container, NavigationCriteria navigationCriteria) {
        // Same walk and rule as the reference variant, keyed by the part's master ShortObid.
        return getValidPartIds(container, navigationCriteria)
                .map(validPartIds -> PathFilterPredicate.<WTPart>active(
                        wtPart -> validPartIds.contains(ObIdUtils.getPartMasterShortObid(wtPart))))
                .orElseGet(PathFilterPredicate::inactive);
    }
}

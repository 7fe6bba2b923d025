package com.dorlenex.oslc.app.jira_cloud.indexer.resource;

import com.dorlenex.oslc.app.jira_cloud.core.excel.ExcelHelper;
import com.dorlenex.oslc.app.jira_cloud.core.excel.RowStatus;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper.MappingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds or updates a sheet of Atlassian resources that were (or need to be) created on the OSLC target.
 *
 * @param <T> the type of Atlassian resource to index
 * @param <K> the type of the resource id
 * @param <C> the type of provider context for this indexer
 */
public abstract class Indexer<T, K, C> {

    private static final Logger LOGGER = LoggerFactory.getLogger(Indexer.class);
    private static final String NO_MAPPING_BUT_REFRESHED_TEMPLATE = "[{}] Row {}: refreshed because resource changed, although NO mapping was found for {} old_id";
    private static final String NO_MAPPING_NOT_REFRESHED_TEMPLATE = "[{}] Row {}: not refreshed because no mapping was found for {} old_id (resource did not change)";
    private static final String MAPPING_NOT_REFRESHED_TEMPLATE = "[{}] Row {}: not refreshed because resource {} did not change";
    private static final String MAPPING_REFRESHED_TEMPLATE = "[{}] Row {}: refreshed because resource or mapping {} changed";
    private static final String RESULT_SUMMARY_TEMPLATE = "[{}] Resolved {} resources, {} appended and {} refreshed on {}";
    private static final String UNREFRESHED_RESOURCES_MSG = "Following sheet resources (old_id -> row) were not refreshed, this happens if they were removed from the application";

    /**
     * {0,number,0} prints a numeric id without grouping separators, e.g. 12345 rather than 12,345.
     */
    protected static final String MISSING_PROJECT_MAPPING_TEMPLATE = "Could not find the Cloud project ID for {0,number,0}: {1}";

    /**
     * Pushes each resolved resource to resultHandler and returns how many were resolved, for the
     * summary log.
     */
    @FunctionalInterface
    public interface ResourcesResolver<T, C> {
        long resolve(C context, Consumer<T> resultHandler);
    }

    private final String sheetName;
    private final List<String> resourceHeaders;
    private final Function<T, K> resourceIdResolver;
    /**
     * Must yield keys equal to resourceIdResolver's for the same resource. Otherwise no row
     * matches and every resource is appended again.
     */
    private final Function<String, K> keyMapper;
    private final ResourcesResolver<T, C> resolver;
    private final IdMapper idMapper;
    /**
     * False through the six-argument constructor, so rows marked UPDATED are then left as they
     * are.
     */
    private final boolean reindexUpdatedResources;

    protected Indexer(String sheetName, ResourcesResolver<T, C> resourcesResolver, Function<T, K> resourceIdResolver,
                      Function<String, K> keyMapper, IdMapper idMapper, List<String> resourceHeaders) {
        this(sheetName, resourcesResolver, resourceIdResolver, keyMapper, idMapper, resourceHeaders, false);
    }

    protected Indexer(String sheetName, ResourcesResolver<T, C> resourcesResolver, Function<T, K> resourceIdResolver,
                   Function<String, K> keyMapper, IdMapper idMapper, List<String> resourceHeaders, boolean reindexUpdatedResources) {
        this.sheetName = Objects.requireNonNull(sheetName, "sheetName cannot be null");
        this.resolver = Objects.requireNonNull(resourcesResolver, "resourcesResolver cannot be null");
        this.resourceIdResolver = Objects.requireNonNull(resourceIdResolver, "resourceIdResolver cannot be null");
        this.keyMapper = Objects.requireNonNull(keyMapper, "keyMapper cannot be null");
        this.idMapper = Objects.requireNonNull(idMapper, "idMapper cannot be null");
        this.resourceHeaders = Objects.requireNonNull(resourceHeaders, "resourceHeaders cannot be null");
        this.reindexUpdatedResources = reindexUpdatedResources;
    }

    /**
     * Adds or updates sheet's rows with resources to create, from provided resolver.
     * <br>Old_ids that were not found in the resolved resources will be reported,
     * their associated resources might have been deleted.
     * <br>For previously indexed resources, any updated columns are going to be replaced with
     * new data, and 'status' and 'status_detail' columns will be replaced by CHANGED,
     * or by INDEXED when re-indexing rows marked UPDATED.
     * <br>Newly added resources will have status INDEXED or FAILED_INDEX.
     *
     * @param resourceProvider the provider context of Jira resources.
     * @param workbook the Excel workbook (new or existing) to index
     */
    public void index(C resourceProvider, Workbook workbook) {
        Objects.requireNonNull(workbook, "workbook cannot be null");
        Objects.requireNonNull(resourceProvider, "context cannot be null");

        LOGGER.info("[{}] Indexing {}...", resourceProvider, sheetName);

        // Existing rows are read by the headers found in the sheet, not by resourceHeaders.
        var sheet = ExcelHelper.getOrCreateSheet(workbook, sheetName, this.resourceHeaders);
        var existingHeaders = ExcelHelper.readHeaders(sheet);

        // Maps each old_id in the first column to its row index.
        Map<K, Integer> resourceCache = ExcelHelper.indexFirstColumn(sheet, keyMapper);

        // Atomic counters give the lambda below mutable totals it can change.
        AtomicInteger appendCount = new AtomicInteger();
        AtomicInteger refreshCount = new AtomicInteger();

        var resolvedCount = resolver.resolve(resourceProvider, resource -> {
            MappingResult mapping = getResourceMapping(resource, idMapper);
            K oldId = resourceIdResolver.apply(resource);
            // Removing the entry leaves only unmatched rows for the report below. A second
            // resource with the same id finds no entry and gets a new row.
            Integer excelRow = resourceCache.remove(oldId);
            if (excelRow == null) {
                appendResource(resource, oldId, mapping, resourceProvider, sheet);
                appendCount.incrementAndGet();
            } else if (refreshResource(resource, oldId, mapping, resourceProvider, sheet, excelRow, existingHeaders)) {
                refreshCount.incrementAndGet();
            }
        });
        // The unmatched list is only built when it will be logged.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(RESULT_SUMMARY_TEMPLATE, resourceProvider, resolvedCount, appendCount.get(), refreshCount.get(), sheetName);
            // log old_ids that were not found among the resolved resources
            if (!resourceCache.isEmpty()) {
                StringBuilder sb = new StringBuilder(UNREFRESHED_RESOURCES_MSG);
                resourceCache.forEach((oldId, excelRow) -> sb.append('\n')
                        .append('\t')
                        .append(oldId)
                        .append(" -> ")
                        .append(excelRow)
                );
                LOGGER.info(sb.toString());
            }
        }
    }

    protected abstract MappingResult getResourceMapping(T resource, IdMapper idMapper);

    /**
     * Gets the value of the property for a resource in the sheet.
     * May be null.
     * @param property the name of the property
     * @param resource the resource
     * @param previousValue the currently stored value for the property
     * @param mapping the resource mapping
     * @return the new or previous value of the property, or null
     */
    protected abstract String getPropertyValue(String property, T resource, String previousValue, MappingResult mapping);

    protected String getSheetName() {
        return sheetName;
    }

    private void appendResource(T resource, K oldId, MappingResult mapping, C resourceProvider, Sheet sheet) {
        // not found as an old_id in sheet, create a new row for this resource
        RowStatus status = mapping.isSuccess() ? RowStatus.INDEXED : RowStatus.FAILED_INDEX;
        // Compared against an empty map, every non-null property counts as a difference. Null
        // properties are left out and written as "".
        Map<String, String> values = getResourceDifferences(resource, Collections.emptyMap(), mapping);
        values.put("old_id", oldId.toString());
        // An empty new_id marks a row whose mapping failed.
        values.put("new_id", mapping.newId().orElse(""));
        values.put("status", status.name());
        String statusDetail = status.detail(resource, mapping.statusDetail());
        values.put("status_detail", statusDetail);
        // Here values is the base map, so old_id is taken from it.
        ExcelHelper.appendRow(sheet, getRowContent(Collections.emptyMap(), values));
        LOGGER.debug("[{}] Row {}: appended", resourceProvider, sheet.getLastRowNum());
    }

    private boolean refreshResource(T resource, K oldId, MappingResult mapping, C resourceProvider, Sheet sheet, Integer excelRow, List<String> headers) {
        // found as an old_id in sheet row: must refresh this row
        Map<String, String> values = ExcelHelper.readRowColumns(sheet, excelRow, headers);
        Map<String, String> updateValues = getResourceDifferences(resource, values, mapping);
        if (mapping.isSuccess()) {
            // Refresh when any property differs or the stored new_id differs from the mapped one.
            // A missing cell compares as empty.
            if (!updateValues.isEmpty() || !Optional.ofNullable(values.get("new_id")).equals(mapping.newId())) {
                // mapping or resource changed: refresh just the changed columns.
                // hint: status is going to be replaced by RowStatus.CHANGED.
                updateValues.put("new_id", mapping.newId().orElse(""));
                updateValues.put("status", RowStatus.CHANGED.name());
                updateValues.put("status_detail", RowStatus.CHANGED.detail(resource));
                ExcelHelper.updateRow(sheet, excelRow, getRowContent(updateValues, values));
                LOGGER.debug(MAPPING_REFRESHED_TEMPLATE, resourceProvider, excelRow, oldId);
                return true;
            } else if (reindexUpdatedResources && RowStatus.UPDATED.name().equals(values.get("status"))) {
                // mapping and resource didn't change, but the row is marked UPDATED:
                // reset its status to INDEXED
                updateValues.put("new_id", mapping.newId().orElse(""));
                updateValues.put("status", RowStatus.INDEXED.name());
                updateValues.put("status_detail", RowStatus.INDEXED.detail(resource));
                ExcelHelper.updateRow(sheet, excelRow, getRowContent(updateValues, values));
                LOGGER.debug(MAPPING_REFRESHED_TEMPLATE, resourceProvider, excelRow, oldId);
                return true;
            } else {
                LOGGER.debug(MAPPING_NOT_REFRESHED_TEMPLATE, resourceProvider, excelRow, oldId);
            }
        } else if (!updateValues.isEmpty()) {
            // resource changed but no mapping found: refresh just the changed columns.
            // hint: status is going to be replaced by RowStatus.CHANGED.
            updateValues.put("status", RowStatus.CHANGED.name());
            updateValues.put("status_detail", RowStatus.CHANGED.detail(resource));
            ExcelHelper.updateRow(sheet, excelRow, getRowContent(updateValues, values));
            LOGGER.warn(NO_MAPPING_BUT_REFRESHED_TEMPLATE, resourceProvider, excelRow, oldId);
            return true;
        } else {
            LOGGER.debug(NO_MAPPING_NOT_REFRESHED_TEMPLATE, resourceProvider, excelRow, oldId);
        }
        // False means the row was not written and is not counted as refreshed.
        return false;
    }

    /**
     * Gets the properties of a resource that were changed, based on providing method.
     * The name of a property must match the corresponding column name in the sheet.
     * Note that mapping.newId() is computed before getResourceDifferences(), and therefore
     * should not be returned in this list.
     * @param currentResource the resource
     * @param previousValues the current values for properties in the sheet
     * @param mapping the resource mapping
     * @return a map of properties that changed on the provided `resource`, compared to their previous values
     */
    private Map<String, String> getResourceDifferences(T currentResource, Map<String, String> previousValues, MappingResult mapping) {
        // Order does not matter here; getRowContent imposes the column order.
        Map<String, String> differences = new HashMap<>();
        resourceHeaders.forEach(property -> {
            String previousValue = previousValues.get(property);
            var currentValue = getPropertyValue(property, currentResource, previousValue, mapping);
            // Equal values, including null against null, are not written back.
            if (!Objects.equals(currentValue, previousValue)) {
                differences.put(property, currentValue);
            }
        });
        return differences;
    }

    private List<String> getRowContent(Map<String, String> updates, Map<String, String> initialValues) {
        // Priority: the new value, then the stored one, then "".
        UnaryOperator<String> combiner = property -> updates.getOrDefault(property, initialValues.getOrDefault(property, ""));

        // Four extra slots for old_id, new_id, status and status_detail.
        List<String> rowContent = new ArrayList<>(resourceHeaders.size()+4);

        // old_id comes only from the base map and never from updates. It is null if that map has
        // none.
        rowContent.add(initialValues.get("old_id"));
        rowContent.add(combiner.apply("new_id"));
        resourceHeaders.forEach(property -> rowContent.add(combiner.apply(property)));
        rowContent.add(combiner.apply("status"));
        rowContent.add(combiner.apply("status_detail"));

        return rowContent;
    }

}

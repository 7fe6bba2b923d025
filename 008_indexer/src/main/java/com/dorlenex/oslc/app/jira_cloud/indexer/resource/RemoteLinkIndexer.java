/*
 * Indexes the remote links of a project's issues into the remote_links sheet through the shared
 * Indexer run, keyed by link id. Mapping resolves the issue first and then the link, and it passes
 * the issue result as the container so the issue_id column can show the issue's mapped id. Titles
 * equal to the private-link marker are replaced with a generic label. A field counts these
 * replacements; it is reset before each run and logged after it.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.resource;

import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper.MappingResult;
import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;
import com.dorlenex.oslc.app.jira_cloud.core.model.LinkType;
import com.dorlenex.oslc.app.jira_cloud.core.model.ProjectRef;
import com.dorlenex.oslc.app.jira_cloud.indexer.model.RemoteLink;
import com.dorlenex.oslc.app.jira_cloud.indexer.provider.DataProvider;

import java.text.MessageFormat;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteLinkIndexer extends Indexer<RemoteLink, Long, ProjectRef> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteLinkIndexer.class);

    public static final String SHEET_NAME = "remote_links";
    public static final String ISSUE_ID = "issue_id";
    public static final String RELATIONSHIP = "relationship";
    public static final String URL = "url";
    public static final String TITLE = "title";

    /** Title of private remote links whose real title is not accessible. */
    public static final String PRIVATE_LINKING_TITLE = "com.dorlenex.oslc.security.privateLinking";

    /**
     * Counts the private titles seen during the current index call. resolveTitle raises it, and
     * index resets and reports it.
     */
    private int privateLinkCount;

    public static List<String> getResourceProperties() {
        return List.of(ISSUE_ID, RELATIONSHIP, URL, TITLE);
    }

    public RemoteLinkIndexer(DataProvider dataProvider, IdMapper idMapper) {
        super(
                SHEET_NAME,
                dataProvider::findRemoteLinksByProject,
                RemoteLink::id,
                Long::parseLong,
                idMapper,
                getResourceProperties());
    }

    @Override
    public void index(ProjectRef context, Workbook workbook) {
        // The count is reset first; otherwise it would carry over from an earlier run on the same
        // instance.
        privateLinkCount = 0;
        super.index(context, workbook);
        if (privateLinkCount > 0) {
            LOGGER.info("[{}] Found {} private link(s) on {} with no accessible title: using a generic title", context,
                    privateLinkCount, getSheetName());
        }
    }

    @Override
    protected MappingResult getResourceMapping(RemoteLink resource, IdMapper idMapper) {
        var issueMappingResult = idMapper.resolve(EntityType.ISSUE, resource.issueId());
        if (!issueMappingResult.isSuccess()) {
            // A failed issue lookup returns a failure without trying the link. Its detail carries
            // the issue id and the issue lookup's own detail.
            var details = MessageFormat.format(MISSING_PROJECT_MAPPING_TEMPLATE, resource.issueId(), issueMappingResult.statusDetail());
            return MappingResult.failure(details);
        }
        var linkMappingResult = idMapper.resolve(EntityType.REMOTE_LINK, resource.id());
        if (!linkMappingResult.isSuccess()) {
            return linkMappingResult;
        }
        // On success, new_id is the link's mapped id, and the issue result is passed along as the
        // container.
        return MappingResult.success(linkMappingResult.newId().orElse(null), issueMappingResult);
    }

    @Override
    protected String getPropertyValue(String property, RemoteLink resource, String previousValue, MappingResult mapping) {
        return switch (property) {
            case RemoteLinkIndexer.ISSUE_ID -> mapping.getContainerMappingResult()
                    .flatMap(MappingResult::newId)
                    .map(Object::toString)
                    .orElse(previousValue);
            case RemoteLinkIndexer.RELATIONSHIP -> resource.relationship();
            case RemoteLinkIndexer.URL -> resource.url();
            case RemoteLinkIndexer.TITLE -> resolveTitle(resource.relationship(), resource.title());
            default -> null;
        };
    }

    private String resolveTitle(String relationship, String rawTitle) {
        // Surrounding whitespace is ignored, so a marker padded with spaces still counts as
        // private. A null title is returned unchanged.
        boolean isPrivate = rawTitle != null && PRIVATE_LINKING_TITLE.equals(rawTitle.trim());
        if (!isPrivate) {
            return rawTitle;
        }
        privateLinkCount++;
        try {
            // A target type titled Test would give "Test resource". An unknown label throws
            // IllegalArgumentException and the raw title is kept, but the count has already been
            // raised.
            return LinkType.fromRelationshipLabel(relationship).getTargetType().getTitle() + " resource";
        } catch (IllegalArgumentException e) {
            return rawTitle;
        }
    }

}

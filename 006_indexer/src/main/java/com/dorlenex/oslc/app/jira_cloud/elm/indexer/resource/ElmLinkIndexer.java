/*
 * Writes directed ELM-to-Jira links into the links sheet, one row per link produced by the
 * provider's links resolver and keyed by identifier(). index() decides per service provider
 * whether any links are written at all, based on its global configuration status.
 * getResourceMapping does not consult the IdMapper; it builds the mapped path straight from the
 * link's Jira issue id. getPropertyValue fills the source, link type and target columns in header
 * order.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.indexer.resource;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmDirectedLink;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.GlobalConfigurationAwareStatus;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider.ElmDataProvider;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Indexes the ELM → Jira links into the {@value #SHEET_NAME} sheet.
 */
public class ElmLinkIndexer extends Indexer<ElmDirectedLink, String, ElmIndexerContext> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ElmLinkIndexer.class);

	public static final String SHEET_NAME = "links";

	// Properties
	public static final String COL_SOURCE_URL = "source_url";
	public static final String COL_LINK_TYPE = "link_type";
	public static final String COL_TARGET_URL = "target_url";

	/**
	 * The order here is the column order; each entry has a matching case in getPropertyValue.
	 */
	public static final List<String> RESOURCE_HEADERS = Arrays.asList(
			COL_SOURCE_URL,
			COL_LINK_TYPE,
			COL_TARGET_URL);

	public ElmLinkIndexer(ElmDataProvider provider, IdMapper idMapper, RestConfig mappingConfig) {
		super(SHEET_NAME, provider.createLinksResolver(mappingConfig), ElmDirectedLink::identifier, Function.identity(), idMapper, RESOURCE_HEADERS, true);
	}

	/**
	 * Links are skipped entirely for service providers whose global configuration status
	 * does not allow linking to Jira DC issues.
	 */
	@Override
	public void index(ElmIndexerContext context, Workbook workbook) {
		// If the service provider carried no globalConfigurationAware value, the Optional is empty
		// and orElse(true) lets links be indexed. Only a present status whose
		// allowsLinkingToJiraDCIssues returns false skips the sheet for this provider.
		if (context.serviceProvider().globalConfigurationAware().map(GlobalConfigurationAwareStatus::allowsLinkingToJiraDCIssues).orElse(true)) {
			super.index(context, workbook);
		} else {
			// No rows are written for this provider; the message names the ELM instance id and the
			// project area title.
			LOGGER.debug("[{}] Skipping {}: configuration management is fully enabled for '{}'",
					context.app().elmInstanceId(), SHEET_NAME, context.serviceProvider().projectArea().title());
		}
	}

	/**
	 * Always returns a success result with the Jira Data Center change request path of the linked issue.
	 */
	@Override
	protected IdMapper.MappingResult getResourceMapping(ElmDirectedLink resource, IdMapper idMapper) {
		// The supplied idMapper is ignored, so every link maps to success. For example, a
		// jiraIssueId of 10042 gives the path /cm/change-request/10042.
		return IdMapper.MappingResult.success("/cm/change-request/" + resource.jiraIssueId());
	}

	@Override
	protected String getPropertyValue(String property, ElmDirectedLink resource, String previousValue, IdMapper.MappingResult mapping) {
		return switch (property) {
			case COL_SOURCE_URL -> resource.sourceUrl();
			case COL_LINK_TYPE -> resource.linkType();
			case COL_TARGET_URL -> resource.targetUrl();
			// Property names outside the three header constants yield null.
			default -> null;
		};
	}
}

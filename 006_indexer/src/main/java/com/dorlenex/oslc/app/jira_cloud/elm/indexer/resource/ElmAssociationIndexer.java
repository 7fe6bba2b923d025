package com.dorlenex.oslc.app.jira_cloud.elm.indexer.resource;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmAssociation;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider.ElmDataProvider;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Indexes ELM project-area-to-Jira-DC-service-provider associations into the {@value #SHEET_NAME} sheet.
 * <p>
 * One row = one service provider registration within an ELM project area.
 * <p>
 * The {@link #index index()} step is skipped when this specific project area has already been indexed
 * (keyed by {@code elmInstanceId + "|" + projectAreaId}).
 */
public class ElmAssociationIndexer extends Indexer<ElmAssociation, String, ElmIndexerContext> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ElmAssociationIndexer.class);

	/** Tracks which (elmInstanceId + "|" + projectAreaId) pairs have been indexed for {@code SHEET_NAME}. */
	private final Set<String> indexedProjectAreaIdentifiers = new HashSet<>();

	public static final String SHEET_NAME = "project_associations";

	// Column headers
	public static final String COL_PROJECT_AREA_NAME = "project_area_name";
	public static final String COL_PROJECT_AREA_URL = "project_area_url";
	public static final String COL_LINK_TYPE = "link_type";
	public static final String COL_REMOTE_TITLE = "remote_title";
	public static final String COL_DC_DETAILS_URL = "dc_details_url";
	public static final String COL_DC_SERVICES_URL = "dc_services_url";
	public static final String COL_DC_SP_DOMAIN = "dc_sp_domain";

	public static final List<String> RESOURCE_HEADERS = Collections.unmodifiableList(Arrays.asList(
			COL_PROJECT_AREA_NAME,
			COL_PROJECT_AREA_URL,
			COL_LINK_TYPE,
			COL_REMOTE_TITLE,
			COL_DC_DETAILS_URL,
			COL_DC_SERVICES_URL,
			COL_DC_SP_DOMAIN));

	/**
	 * This uses the constructor without the trailing true flag, unlike the global configuration
	 * and link indexers.
	 */
	public ElmAssociationIndexer(ElmDataProvider provider, IdMapper idMapper, RestConfig mappingConfig) {
		super(SHEET_NAME,
				provider.createAssociationsResolver(mappingConfig),
				ElmAssociation::identifier,
				Function.identity(),
				idMapper,
				RESOURCE_HEADERS);
	}

	@Override
	public void index(ElmIndexerContext context, Workbook workbook) {
		// The key pairs the ELM instance with the project area. For example, instance "elm1" and
		// area "_pa1" give "elm1|_pa1".
		String key = context.app().elmInstanceId() + "|" + context.serviceProvider().projectArea().id();
		// Set.add returns false for a key already seen, so later contexts for the same project
		// area on this indexer instance are skipped. The set is never cleared.
		if (!indexedProjectAreaIdentifiers.add(key)) {
			LOGGER.debug("[{}] Skipping {}: already indexed", context, getSheetName());
			return;
		}
		super.index(context, workbook);
	}

	/**
	 * Resolves the Jira DC project identifier extracted from the service provider details URL
	 * directly via {@link IdMapper#resolve}.
	 */
	@Override
	protected IdMapper.MappingResult getResourceMapping(ElmAssociation resource, IdMapper idMapper) {
		// The Jira DC project id is taken from the details URL, while the domain column below
		// comes from the services URL.
		return idMapper.resolve(EntityType.PROJECT, ElmDataProvider.extractJiraDCProjectId(resource.spDetailsUrl()));
	}

	@Override
	protected String getPropertyValue(String property, ElmAssociation resource, String previousValue, IdMapper.MappingResult mapping) {
		return switch (property) {
			case COL_PROJECT_AREA_NAME -> resource.projectArea().title();
			case COL_PROJECT_AREA_URL -> resource.projectArea().aboutUrl();
			case COL_LINK_TYPE -> resource.linkType();
			case COL_REMOTE_TITLE -> resource.spTitle();
			case COL_DC_DETAILS_URL -> resource.spDetailsUrl();
			case COL_DC_SERVICES_URL -> resource.spServicesUrl();
			case COL_DC_SP_DOMAIN -> ElmDataProvider.extractJiraDCServiceProviderDomain(resource.spServicesUrl());
			// Any property not listed in RESOURCE_HEADERS yields null.
			default -> null;
		};
	}
}

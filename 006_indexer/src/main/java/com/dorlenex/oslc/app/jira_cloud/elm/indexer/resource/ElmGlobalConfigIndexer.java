/*
 * Writes one row per ELM global configuration release into the global_configurations sheet. Rows
 * come from the resolver that the data provider builds from the mapping config. Each row is keyed
 * by identifier(). Its mapping resolves the release's id() as a Jira project version.
 * getPropertyValue fills the three columns listed in RESOURCE_HEADERS.
 */
package com.dorlenex.oslc.app.jira_cloud.elm.indexer.resource;

import com.dorlenex.oslc.app.jira_cloud.core.config.RestConfig;
import com.dorlenex.oslc.app.jira_cloud.core.mapping.IdMapper;
import com.dorlenex.oslc.app.jira_cloud.core.model.EntityType;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmGlobalConfigurationRelease;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.model.ElmIndexerContext;
import com.dorlenex.oslc.app.jira_cloud.elm.indexer.provider.ElmDataProvider;
import com.dorlenex.oslc.app.jira_cloud.indexer.resource.Indexer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * Indexes ELM Global Configuration Releases to the {@value #SHEET_NAME} sheet.
 * Resources are resolved through {@link ElmDataProvider}.
 * One row per GC Release.
 */
public class ElmGlobalConfigIndexer extends Indexer<ElmGlobalConfigurationRelease, String, ElmIndexerContext> {
	
	public static final String SHEET_NAME = "global_configurations";
	
	// Properties
	public static final String COL_CONFIG_URI = "config_uri";
	public static final String COL_CONFIG_TITLE = "config_title";
	public static final String COL_DC_RELEASE_URL = "dc_release_url";

	/**
	 * Each header must have a matching case in getPropertyValue; a header without one falls to the
	 * default branch and yields null for that column.
	 */
	public static final List<String> RESOURCE_HEADERS = Arrays.asList(
		COL_CONFIG_URI,
		COL_CONFIG_TITLE,
		COL_DC_RELEASE_URL
	);
	
	public ElmGlobalConfigIndexer(ElmDataProvider provider, IdMapper idMapper, RestConfig mappingConfig) {
		// The constructor passes an extra trailing true to the base class that
		// ElmAssociationIndexer does not pass.
		super(SHEET_NAME, provider.createGlobalConfigResolver(mappingConfig), ElmGlobalConfigurationRelease::identifier, Function.identity(), idMapper, RESOURCE_HEADERS, true);
	}
	
	@Override
	protected IdMapper.MappingResult getResourceMapping(ElmGlobalConfigurationRelease resource, IdMapper idMapper) {
		// The lookup uses id() rather than identifier(), which is the row key, so the two values
		// can differ; the entity type is PROJECT_VERSION, not PROJECT.
		return idMapper.resolve(EntityType.PROJECT_VERSION, resource.id());
	}
	
	@Override
	protected String getPropertyValue(String property, ElmGlobalConfigurationRelease resource, String previousValue, IdMapper.MappingResult mapping) {
		return switch (property) {
			case COL_CONFIG_URI -> resource.configUrl();
			case COL_CONFIG_TITLE -> resource.configTitle();
			case COL_DC_RELEASE_URL -> resource.url();
			// Any property name outside the three header constants yields null.
			default -> null;
		};
	}
}

package com.dorlenex.oslc.app.jira_cloud.updater.resource;

import com.dorlenex.oslc.app.jira_cloud.core.model.ResourceType;

/**
 * Resolves OSLC icon URLs for different ResourceType instances.
 * <p>
 * Each supported ResourceType is associated with a specific icon,
 * resolved against the provided broker base URL.
 */
public final class IconResolver {
    static final String CONTEXT_PATH = "/oslc-connect-jira";

    /**
     * Every icon path starts with "/" so it can be appended directly to the base.
     */
    private static final String ARCHITECTURE_RESOURCE_ICON = "/web/lib/bootstrap-icons/images/diagram-3.svg";
    private static final String CHANGE_REQUEST_ICON = "/web/lib/bootstrap-icons/images/clipboard2-check.svg";
    private static final String CHANGE_SET_ICON = "/web/lib/bootstrap-icons/images/bezier2.svg";
    private static final String REQUIREMENT_ICON = "/web/lib/bootstrap-icons/images/card-text.svg";
    private static final String REQUIREMENT_COLLECTION_ICON = "/web/lib/bootstrap-icons/images/collection.svg";
    private static final String TEST_CASE_ICON = "/web/lib/bootstrap-icons/images/journal-text.svg";
    private static final String TEST_EXECUTION_RECORD_ICON = "/web/lib/bootstrap-icons/images/journal-caret-right.svg";
    private static final String TEST_PLAN_ICON = "/web/lib/bootstrap-icons/images/journals.svg";
    private static final String TEST_RESULT_ICON = "/web/lib/bootstrap-icons/images/journal-check.svg";
    private static final String TEST_SCRIPT_ICON = "/web/lib/bootstrap-icons/images/journal-code.svg";
    private static final String GENERIC_LINK_ICON = "/web/lib/bootstrap-icons/images/link-45deg.svg";

    private final String brokerBase;

    /**
     * Creates an IconResolver using the provided broker base URL.
     *
     * @param brokerBaseUrl the base uri for OSLC Jira
     */
    public IconResolver(String brokerBaseUrl) {
        // strip a trailing slash so icon paths can be appended directly
        this.brokerBase = brokerBaseUrl.replaceAll("/$", "");
    }

    /**
     * Returns the resolved icon URL for the given resource type.
     *
     * @param resourceType the resource type
     * @return the fully-qualified icon URL
     */
    public String getIconUrl(ResourceType resourceType) {
        // The switch expression has no default, so a new ResourceType constant will not compile
        // until a case is added here. A null resourceType throws NullPointerException.
        var path = switch (resourceType) {
            case ARCHITECTURE_RESOURCE -> ARCHITECTURE_RESOURCE_ICON;
            case CHANGE_REQUEST -> CHANGE_REQUEST_ICON;
            case CHANGE_SET -> CHANGE_SET_ICON;
            case REQUIREMENT -> REQUIREMENT_ICON;
            case REQUIREMENT_COLLECTION -> REQUIREMENT_COLLECTION_ICON;
            case TEST_CASE -> TEST_CASE_ICON;
            case TEST_EXECUTION_RECORD -> TEST_EXECUTION_RECORD_ICON;
            case TEST_PLAN -> TEST_PLAN_ICON;
            case TEST_RESULT -> TEST_RESULT_ICON;
            case TEST_SCRIPT -> TEST_SCRIPT_ICON;
        };
        return brokerBase + path;
    }

    /**
     * Returns a generic icon used when no specific ResourceType is known.
     *
     * @return the fully-qualified fallback icon URL
     */
    public String getGenericIconUrl() {
        // This generic icon is what callers use when no ResourceType is known.
        return brokerBase + GENERIC_LINK_ICON;
    }
}

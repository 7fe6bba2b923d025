/*
 * Gathers the broker's path constants in one place. Some are short route paths such as
 * /select-issue, /cloud/event or /login; others start with /web/ and point to static PNG, SVG and
 * HTML files.
 */
package com.dorlenex.oslc.app.jira_cloud.broker;

public class JiraPaths {
    
    public static final String PUBLISHER_ICON = "/web/jira/images/publisher-favicon.png";
    public static final String PUBLISHER_PRODUCT_IMAGE = "/web/jira/images/publisher-full.png";
    public static final String VERSION_ICON = "/web/lib/bootstrap-icons/images/box.svg";

    /**
     * Each selection route, and the issue creation route below, has a DISPATCH_ counterpart that
     * names an HTML page with the same base name under /web/jira/delegated-ui.
     */
    public static final String VERSION_SELECTION_DIALOG = "/select-version";
    public static final String ISSUE_SELECTION_DIALOG = "/select-issue";

    public static final String DISPATCH_VERSION_SELECTION_DIALOG = "/web/jira/delegated-ui/select-version.html";
    public static final String DISPATCH_ISSUE_SELECTION_DIALOG = "/web/jira/delegated-ui/select-issue.html";
    
    public static final String ISSUE_CREATION_DIALOG = "/create-issue";
    public static final String DISPATCH_ISSUE_CREATION_DIALOG = "/web/jira/delegated-ui/create-issue.html";

    public static final String ISSUE_SMALL_PREVIEW = "/issue-small-preview";
    public static final String ISSUE_LARGE_PREVIEW = "/issue-large-preview";
    
    public static final String ISSUE_TYPES = "/issuetypes";
    
    public static final String GC_DELIVERABLES = "/deliverable";
    public static final String DELIVERABLE_PREVIEW = "/deliverable-preview";
    
    public static final String NAVIGATION = "/navigation";
    public static final String JIRA = "/jira";
    public static final String LINKS = "/links";
    public static final String ICON = "/icon";
    public static final String IMAGE = "/image";
    public static final String LOGIN = "/login";
    public static final String DISPATCH = "/dispatch";
    public static final String ACCESS = "/access";
    /**
     * Unlike the short routes around it, ACCESS_REJECTED is the path of a static HTML page.
     */
    public static final String ACCESS_REJECTED = "/web/jira/pages/access-rejected.html";
    
    public static final String CLOUD_LIFECYCLE = "/cloud/lifecycle";
    public static final String CLOUD_EVENT = "/cloud/event";
    
    private JiraPaths() {
        // utility class, no instance
    }
}

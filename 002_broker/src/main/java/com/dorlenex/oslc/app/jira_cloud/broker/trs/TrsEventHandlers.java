/*
 * Holds one shared instance of each concrete handler as constants. Each is a BiConsumer taking an
 * event type and a resource. The private constructor blocks instantiation.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.trs;

import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.app.jira_cloud.client.model.Version;

/**
 * Handler of events received from the OSLC services.
 */
public class TrsEventHandlers {

    public static final TrsEventHandler<Issue> ISSUE = new IssueTrsEventHandler();
    public static final TrsEventHandler<Version> VERSION = new VersionTrsEventHandler();
    public static final TrsEventHandler<Project> PROJECT = new ProjectTrsEventHandler();

    private TrsEventHandlers() {
    }
}

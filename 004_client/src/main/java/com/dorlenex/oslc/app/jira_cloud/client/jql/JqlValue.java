package com.dorlenex.oslc.app.jira_cloud.client.jql;

/**
 * JQL value, i.e. JQL fragment that only represents data and has no impact in clause building.
 */
public abstract class JqlValue extends JqlFragment {

}

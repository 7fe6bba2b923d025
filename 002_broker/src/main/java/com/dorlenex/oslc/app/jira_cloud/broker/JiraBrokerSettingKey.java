package com.dorlenex.oslc.app.jira_cloud.broker;

/**
 * Setting keys read by the Jira Cloud broker. Constants only.
 */
public class JiraBrokerSettingKey {

    /**
     * Setting key where Jira Cloud environment identifier is read.
     */
    public static final String ENVIRONMENT_ID = "com.dorlenex.oslc.broker.jira.environment-id";
    
    /**
     * Setting key where Jira Cloud forge environment system token is read.
     */
    public static final String FORGE_SYSTEM_TOKEN = "com.dorlenex.oslc.broker.jira.forge-oauth-system-token";
    
    private JiraBrokerSettingKey() {
        // utility class, no instance.
    }

}

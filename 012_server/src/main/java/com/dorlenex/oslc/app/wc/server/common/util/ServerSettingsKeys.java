/*
 * Holds the keys under which server settings are stored. ContainerPermissions reads the two admin
 * role keys, and their values name the team role that grants container admin rights.
 */
package com.dorlenex.oslc.app.wc.server.common.util;

public class ServerSettingsKeys {

    public static final String ADMIN_PRODUCT_ROLE_KEY = "com.dorlenex.oslc.admin.role.product"; //$NON-NLS-1$
    public static final String ADMIN_LIBRARY_ROLE_KEY = "com.dorlenex.oslc.admin.role.library"; //$NON-NLS-1$

    public static final String GC_ENABLED = "com.dorlenex.oslc.process.config.enabled"; //$NON-NLS-1$

    public static final String SAME_SITE_SETTINGS = "com.dorlenex.oslc.security.samesite"; //$NON-NLS-1$
    public static final String LICENSE_KEY = "com.dorlenex.oslc.security.license"; //$NON-NLS-1$

    public static final String LINK_APPEARANCE_MIGRATION_DONE = "com.dorlenex.oslc.process.links.appearance.migrated"; //$NON-NLS-1$

    private ServerSettingsKeys() {
    }
}

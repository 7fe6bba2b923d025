/*
 * Reads and writes the server's security options (whitelist, cookie, CSP, login and trust-manager
 * flags) through the server Settings store, and records each real change as an audit event. Every
 * setter first reads the current value with the matching getter, then passes old and new values to
 * setBoolean, setStrings or setURIs. Those write only when the value differs and then call
 * settingChanged. settingChanged adds an attribute to one lazily created event builder, so changes
 * pile up on that instance until getAuditEvent builds them. getInstance returns a fresh object
 * each call, so setters and getAuditEvent must be called on the same instance.
 */
package com.dorlenex.oslc.server.internal.security;

import com.dorlenex.oslc.client.oauth.Friend;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.oauth.OAuthServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public class SecuritySettings {

    /**
     * Joins and splits list settings such as the whitelist and shared cookies into a single stored
     * string.
     */
    private static final char SEPARATOR = '|';

    private static final String WHITELIST_SETTING = "com.dorlenex.oslc.security.whitelist";
    private static final String WHITELIST_FRIENDS_SETTING = "com.dorlenex.oslc.security.whitelistFriends";
    private static final String FRAME_ANCESTORS_SETTING = "com.dorlenex.oslc.security.csp.frame-ancestors";
    private static final String CHILD_SRC_SETTING = "com.dorlenex.oslc.security.csp.child-src";
    private static final String SAME_SITE_SETTING = "com.dorlenex.oslc.security.samesite";
    private static final String ADVANCED_LOGIN_SETTING = "com.dorlenex.oslc.security.advanced-login";
    private static final String SHARED_COOKIES_SETTING = "com.dorlenex.oslc.security.shared-cookies";
    private static final String TRUSTMANAGER_SETTING = "com.dorlenex.oslc.client.http.trust-manager";
    private static final String TRUSTMANAGER_PROPERTY = "com.dorlenex.oslc.client.http.trust-manager";

    /**
     * Maps each setting key to the audit attribute name, looked up in Messages only when a change
     * is recorded. The trust-manager key has the same text as TRUSTMANAGER_PROPERTY, so either
     * constant finds the same entry.
     */
    private static final Map<String, Function<Messages, String>> SETTING_TO_AUDIT_ATTRIBUTE = Map.of(
            SAME_SITE_SETTING, (m -> m.AuditEvents_ATTRIBUTE_SHARING_COOKIE),
            SHARED_COOKIES_SETTING, (m -> m.AuditEvents_ATTRIBUTE_SHARED_COOKIE),
            ADVANCED_LOGIN_SETTING, (m -> m.AuditEvents_ATTRIBUTE_ADVANCED_LOGIN),
            TRUSTMANAGER_SETTING, (m -> m.AuditEvents_ATTRIBUTE_DEFAULT_TRUST_MANAGER),
            CHILD_SRC_SETTING, (m -> m.AuditEvents_ATTRIBUTE_OUTGOING),
            FRAME_ANCESTORS_SETTING, (m -> m.AuditEvents_ATTRIBUTE_INCOMING),
            WHITELIST_SETTING, (m -> m.AuditEvents_ATTRIBUTE_WHITELIST),
            WHITELIST_FRIENDS_SETTING, (m -> m.AuditEvents_ATTRIBUTE_WHITELIST_FRIENDS));

    public static SecuritySettings getInstance() {
        return new SecuritySettings(Messages.getInstance());
    }
    
    private final Messages messages;
    private final Settings settings;
    /**
     * Created on first use and then reused, so one event collects all changes made through this
     * instance.
     */
    private AuditEvent.AuditEventBuilder eventBuilder;

    private SecuritySettings(Messages messages) {
        this.messages = messages;
        this.settings = Settings.server();
    }

    public URI[] getWhitelist() throws SettingStoreException {
        return getURIs(WHITELIST_SETTING);
    }

    public boolean isWhitelistFriends() throws SettingStoreException {
        // If nothing is stored, the result is true; the other flags use the store's own default.
        return settings.getBoolean(WHITELIST_FRIENDS_SETTING, true);
    }

    public boolean isFrameAncestors() throws SettingStoreException {
        return settings.getBoolean(FRAME_ANCESTORS_SETTING);
    }

    public boolean isChildSrc() throws SettingStoreException {
        return settings.getBoolean(CHILD_SRC_SETTING);
    }

    public boolean isSameSite() throws SettingStoreException {
        return settings.getBoolean(SAME_SITE_SETTING);
    }

    public boolean isAdvancedLogin() throws SettingStoreException {
        return settings.getBoolean(ADVANCED_LOGIN_SETTING);
    }

    public boolean isDefaultTrustManager() throws SettingStoreException {
        return settings.getBoolean(TRUSTMANAGER_SETTING);
    }

    public String[] getSharedCookies() throws SettingStoreException {
        return getStrings(SHARED_COOKIES_SETTING);
    }

    private String[] getStrings(String key) throws SettingStoreException {
        List<String> values = settings.getStrings(key, SEPARATOR);
        return values.toArray(new String[values.size()]);
    }

    private URI[] getURIs(String key) throws SettingStoreException {
        List<String> values = settings.getStrings(key, SEPARATOR);
        List<URI> result = new ArrayList<>();
        for (String value : values) {
            // A stored value that is not a valid URI makes URI.create throw
            // IllegalArgumentException.
            result.add(URI.create(value));
        }
        return result.toArray(new URI[result.size()]);
    }

    public void setWhitelist(URI[] whitelist) throws SettingStoreException {
        setURIs(WHITELIST_SETTING, getWhitelist(), whitelist);
    }

    public void setWhitelistFriends(Boolean value) throws SettingStoreException {
        setBoolean(WHITELIST_FRIENDS_SETTING, isWhitelistFriends(), value);
    }

    public void setFrameAncestors(Boolean value) throws SettingStoreException {
        setBoolean(FRAME_ANCESTORS_SETTING, isFrameAncestors(), value);
    }

    public void setChildSrc(Boolean value) throws SettingStoreException {
        setBoolean(CHILD_SRC_SETTING, isChildSrc(), value);
    }

    public void setSameSite(Boolean value) throws SettingStoreException {
        setBoolean(SAME_SITE_SETTING, isSameSite(), value);
    }

    public void setAdvancedLogin(Boolean value) throws SettingStoreException {
        setBoolean(ADVANCED_LOGIN_SETTING, isAdvancedLogin(), value);
    }

    public void setDefaultTrustManager(Boolean value) throws SettingStoreException {
        setBoolean(TRUSTMANAGER_SETTING, isDefaultTrustManager(), value);
        // The JVM system property is set or cleared on every call, even when the stored setting
        // did not change.
        if (Boolean.TRUE.equals(value)) {
            System.setProperty(TRUSTMANAGER_PROPERTY, "default");
        } else {
            System.clearProperty(TRUSTMANAGER_PROPERTY);
        }
    }

    public void setSharedCookies(String[] cookies) throws SettingStoreException {
        setStrings(SHARED_COOKIES_SETTING, getSharedCookies(), cookies);
    }

    private void setURIs(String key, URI[] oldUris, URI[] newUris) throws SettingStoreException {
        List<URI> oldList = Arrays.asList(oldUris);
        List<URI> newList = Arrays.asList(newUris);
        // Equality ignores order and counts only membership and length. For example, [a, a, b]
        // against [a, b, b] has size 3 on both sides and each contains all of the other, so
        // nothing is written or audited.
        if ((oldList.size() != newList.size()) || !oldList.containsAll(newList) || !newList.containsAll(oldList)) {
            List<String> values = new ArrayList<>();
            for (URI element : newUris) {
                values.add(element.toString());
            }
            // The new array is stored in the caller's order.
            settings.setStrings(key, values, SEPARATOR);
            // The audit records List views of the arrays, not strings.
            settingChanged(key, oldList, newList);
        }
    }

    private void setStrings(String key, String[] oldValues, String[] newValues) throws SettingStoreException {
        List<String> oldList = Arrays.asList(oldValues);
        List<String> newList = Arrays.asList(newValues);
        if ((oldList.size() != newList.size()) || !oldList.containsAll(newList) || !newList.containsAll(oldList)) {
            settings.setStrings(key, newList, SEPARATOR);
            settingChanged(key, oldList, newList);
        }
    }

    private void setBoolean(String key, Boolean oldValue, Boolean newValue) throws SettingStoreException {
        if (!Objects.equals(oldValue, newValue)) {
            // A null new value is stored as false. Because the old value comes from a getter and
            // is never null, a null input always counts as a change and is audited.
            settings.setBoolean(key, Boolean.TRUE.equals(newValue));
            settingChanged(key, oldValue, newValue);
        }
    }

    /**
     * Builds one base URI per registered OAuth friend from the host of its root-services URI, with
     * path "/". Two friends on the same host give duplicate entries. This method is static and
     * does not touch the settings store or the audit event.
     */
    public static URI[] getRegisteredFriends() {
        List<URI> result = new ArrayList<>();
        FriendProvider friends = OAuthServer.getInstance().getFriendProvider();
        for (Friend friend : friends.getFriends()) {
            URI base = Uris.builder(Uris.getHost(friend.getRootServices())).path("/").build();
            result.add(base);
        }
        return result.toArray(new URI[result.size()]);
    }

    private AuditEvent.AuditEventBuilder getEventBuilder() {
        if (eventBuilder == null) {
            // The event type is the security-changed message from this instance's Messages.
            eventBuilder = AuditEvent.builder(messages.AuditEvents_EVENT_SECURITY_CHANGED);
        }
        return eventBuilder;
    }

    private void settingChanged(String key, Object oldValue, Object newValue) {
        Function<Messages, String> attribute = SETTING_TO_AUDIT_ATTRIBUTE.get(key);
        // Keys missing from the map are stored but produce no audit attribute.
        if (attribute != null) {
            getEventBuilder().changedValue(attribute.apply(messages), oldValue, newValue);
        }
    }

    public AuditEvent getAuditEvent() {
        // Calling this before any change gives an event with no changed values. The builder is not
        // reset, so a later call includes earlier changes again.
        return getEventBuilder().build();
    }
    
}

/*
 * Authenticates broker users against Jira Cloud and supplies the broker's OAuth application hooks.
 * `login` wraps basic credentials in a user, then `authenticate` binds a thread identity, fetches
 * the current Jira user and copies its id, email, name and avatar onto the person. If that lookup
 * does not finish, the `finally` block can build an audit event from the account's "me" data and
 * accessible resources, clears the thread identity, and logs and stores the event. Brokered login
 * redirects go to the login dispatch only after the callback is confirmed local, and admin
 * sessions are decided by the server-admin permission.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.oauth;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraBroker;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.core.BasicCloudUser;
import com.dorlenex.oslc.app.jira_cloud.broker.core.OAuthCloudUser;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.AuditEvents;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.app.jira_cloud.client.model.AccessibleResource;
import com.dorlenex.oslc.app.jira_cloud.client.model.Me;
import com.dorlenex.oslc.app.jira_cloud.client.model.Permissions;
import com.dorlenex.oslc.app.jira_cloud.client.model.User;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetAccessibleResources;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetMe;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetMyPermissions;
import com.dorlenex.oslc.app.jira_cloud.client.requests.GetMyself;
import com.dorlenex.oslc.app.jira_cloud.client.requests.JiraCloudPaths;
import com.dorlenex.oslc.broker.oauth.BrokerOAuthApplication;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.auth.Credentials;
import org.eclipse.lyo.server.oauth.core.utils.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraOAuthApplication extends BrokerOAuthApplication {
    private static final Logger LOGGER = LoggerFactory.getLogger(JiraOAuthApplication.class);

    /**
     * Throws a bad-request OSLC error whenever `Uris.isLocalResource` rejects the callback for
     * this request, so a brokered login can only return to a broker resource.
     */
    public static void validateLoginCallback(HttpServletRequest request, URI callback) {
        if (!Uris.isLocalResource(request, callback)) {
            String message = Messages.getInstance().JiraOAuthApplication_NON_LOCAL_LOGIN_CALLBACK;
            OslcError error = OslcErrors.badRequest(Errors.JiraOAuthApplication_NON_LOCAL_LOGIN_CALLBACK, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    public static OAuthIdentity authenticate(Person user) {
        OAuthIdentity identity = new OAuthIdentity(user);
        // The identity is bound to the current thread before any Jira call; on success it stays
        // bound, and it is cleared in the `finally` block only when the user was not resolved.
        OAuthIdentity.setThreadInstance(identity);
        // An `AtomicBoolean` is used because the flag is set inside the lambda. It turns true only
        // after every user field is copied, so an exception at any earlier step leaves it false
        // and sends control to the audit path.
        AtomicBoolean userResolved = new AtomicBoolean();

        try {
            // get details about user
            URI myselfUri = JiraClients.apiBuilder()
                    .path("/rest/api/3/myself")
                    .build();
            return JiraClients.callAsCurrentUser(client -> {
                User jiraUser = new GetMyself(client, myselfUri).call().getEntity();

                // update user information
                user.setIdentifier(jiraUser.getId());
                user.setEmail(jiraUser.getEmailAddress());
                user.setName(jiraUser.getDisplayName());
                // `URI.create` throws on a malformed avatar string, and that also counts as a
                // failed resolution because `userResolved` is still false.
                user.setPhoto(URI.create(jiraUser.getAvatarUrls().get24x24icon()));
                userResolved.set(true);
                return identity;
            });

        } finally {
            // The `return` happens inside `try`, so `finally` runs on success as well; the flag
            // separates the two cases.
            if (!userResolved.get()) {
                // The audit event is built before the identity is cleared, since building it makes
                // its own Jira calls as the current user.
                Optional<AuditEvent> unauthorizedAccess = createUnauthorizedAccessAuditEvent(user);
                OAuthIdentity.setThreadInstance(null);
                unauthorizedAccess.ifPresent(JiraOAuthApplication::logUnauthorizedAccessAuditEvent);
            }
        }
    }

    /**
     * Checks if expected HTTP error on login
     * @param e login exception
     * @return true when the response status of the given exception is 401 or 403
     */
    public static boolean isSiteAccessRejected(WebApplicationException e) {
        // For example, a 401 or 403 status returns true, while 404 or 500 returns false; `login`
        // uses this to skip the warning for expected rejections.
        int status = e.getResponse().getStatus();
        if (status != Response.Status.UNAUTHORIZED.getStatusCode() && status != Response.Status.FORBIDDEN.getStatusCode()) {
            return false;
        }
        return true;
    }

    /**
     * Returns empty for any person that is not an `OAuthCloudUser`. Any failure of the two Jira
     * calls is logged and also yields empty, so an audit problem never replaces the exception that
     * is already propagating from `authenticate`.
     */
    private static Optional<AuditEvent> createUnauthorizedAccessAuditEvent(Person user) {
        if (!(user instanceof OAuthCloudUser)) {
            return Optional.empty();
        }

        try {
            URI meUri = URI.create(JiraCloudPaths.ME);
            URI accessibleResourcesUri = URI.create(JiraCloudPaths.ACCESSIBLE_RESOURCES);
            AuditEvent unauthorizedAccessDetected = JiraClients.callAsCurrentUser(client -> {
                Me rejectedAccount = new GetMe(client, meUri).call().getEntity();
                List<AccessibleResource> accessibleResources = new GetAccessibleResources(client, accessibleResourcesUri).call();
                return AuditEvents.unauthorizedAccess(rejectedAccount.getAccountId(), accessibleResources);
            });
            return Optional.of(unauthorizedAccessDetected);

        } catch (Exception e) {
            LOGGER.error("Failed to add audit log for unauthorized access detected", e);
            return Optional.empty();
        }
    }

    private static void logUnauthorizedAccessAuditEvent(AuditEvent unauthorizedAccess) {
        // The account id may be absent from the event, in which case the warning shows null.
        String accountId = AuditEvents.getUnauthorizedAccessAccountId(unauthorizedAccess).orElse(null);
        LOGGER.warn("{} (accountId={})", unauthorizedAccess.getTitle(), accountId);
        AuditStore.getInstance().store(unauthorizedAccess);
    }

    @Override
    protected URI getBrokeredLoginUri(HttpServletRequest request, URI returnUri) {
        // make sure return URI belongs to Broker
        validateLoginCallback(request, returnUri);

        // redirect to login dispatch with callback
        UriBuilder builder = UriBuilder.fromUri(JiraBroker.getInstance().getURIFactory().getBrokeredLoginDispatch());
        // The return URI is encoded into the `callback` query parameter of the dispatch URI.
        builder.queryParam("callback", Uris.encode(returnUri));
        return builder.build();
    }

    @Override
    protected boolean isAdminSession(OAuthIdentity identity) {
        return JiraClients.callAsCurrentUser(client -> {
            URI mypermissionsUri = JiraClients.apiBuilder()
                    .path("/rest/api/3/mypermissions")
                    .queryParam("permissions", Permissions.SERVER_ADMIN.toArray())
                    .build();
            Permissions permissions = new GetMyPermissions(client, mypermissionsUri).call().getEntity();
            // True only when the server-admin permission requested in the query is granted.
            return permissions.isServerAdminGranted();
        });
    }

    @Override
    protected OAuthIdentity login(HttpServletRequest request, Credentials credentials) throws UnauthorizedException {
        BasicCloudUser user = new BasicCloudUser(credentials);
        // placeholder identifier, replaced once the Jira user is resolved
        user.setIdentifier("--basicAuth--");
        // Both catch branches convert the failure into an `UnauthorizedException` carrying the
        // original cause.
        try {
            return authenticate(user);

        } catch (WebApplicationException e) {
            // A 401 or 403 is treated as an expected site rejection and is not logged here; any
            // other HTTP error status is logged as a warning.
            if (!isSiteAccessRejected(e)) {
                LOGGER.warn("Could not authenticate Cloud user", e);
            }
            throw new UnauthorizedException(e);

        } catch (RuntimeException e) {
            // Non-HTTP runtime failures, such as a malformed avatar URI, are always logged before
            // being wrapped.
            LOGGER.warn("Could not authenticate Cloud user", e);
            throw new UnauthorizedException(e);
        }
    }
}

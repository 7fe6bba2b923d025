/*
 * Base for TRS collectors that gather the feed's base members as a given functional user with
 * Windchill access enforcement turned off, then put the session back. Subclasses implement the
 * two-argument collectBaseMembers. The three-argument override wraps that call by switching the
 * principal and access enforcement before it and restoring both afterwards.
 */
package com.dorlenex.oslc.app.wc.server.trs;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.trs.model.ResourceSeed;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;

import java.util.Collection;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.method.AuthenticationException;
import wt.org.OrganizationServicesHelper;
import wt.org.WTUser;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;

public abstract class WindchillTrackedResourceCollector implements TrackedResourceCollector {
    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillTrackedResourceCollector.class);

    /**
     * Replaces the session principal with the authenticated user for userId. On failure it only
     * logs, so the current principal stays in place and collection proceeds under it.
     */
    protected void setWindchillPrincipal(String userId) {
        LOGGER.debug("Setting wt.session.principal to: {}.", userId);
        try {
            SessionContext.getContext().replace("wt.session.principal", OrganizationServicesHelper.manager.getAuthenticatedUser(userId));
        } catch (AuthenticationException | WTException e) {
            LOGGER.error("Unable to switch to user {}", userId, e);
        }
    }

    /**
     * Collects all resource seeds to track in baseMembersConsumer, running as trsFunctionalUser
     */
    @Override
    public void collectBaseMembers(Collection<ProjectArea> trsExposedProjects, Person trsFunctionalUser,
            Consumer<ResourceSeed> baseMembersConsumer) {
        // Keeps the previous enforcement flag so the finally block restores that value rather than
        // forcing enforcement back on.
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
        WTUser currentUser = null;
        try {
            currentUser = (WTUser) SessionHelper.manager.getPrincipal();
        } catch (WTException e) {
            LOGGER.error("An error occurred while getting current user", e);
        }
        // If the current user could not be read, currentUser stays null, and the functional user
        // remains the session principal after collection.
        setWindchillPrincipal(trsFunctionalUser.getLogin());
        try {
            collectBaseMembers(trsExposedProjects, baseMembersConsumer);
        } finally {
            if (currentUser != null) {
                setWindchillPrincipal(currentUser.getName());
            }
            SessionServerHelper.manager.setAccessEnforced(enforce);
        }
    }

    public abstract void collectBaseMembers(Collection<ProjectArea> trsExposedProjects,
            Consumer<ResourceSeed> baseMembersConsumer);

}

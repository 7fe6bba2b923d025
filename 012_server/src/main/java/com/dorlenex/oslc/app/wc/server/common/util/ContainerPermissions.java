/*
 * Checks whether a principal belongs to a container's team, or to the team role group that grants
 * admin rights there. The public check methods use the session principal and throw a
 * WebApplicationException built from an OslcError: forbidden when the test fails, server error
 * when Windchill raises a WTException. The boolean methods return the same tests directly. The
 * admin role name comes from the server settings, with a default for products and another for any
 * other container. Membership also counts when it comes only through one of the user's parent
 * groups.
 */
package com.dorlenex.oslc.app.wc.server.common.util;

import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedFunction;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.Settings;
import com.dorlenex.solstice.core.util.NLS;

import jakarta.ws.rs.WebApplicationException;

import java.util.Enumeration;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.inf.container.WTContainer;
import wt.inf.team.ContainerTeam;
import wt.inf.team.ContainerTeamHelper;
import wt.inf.team.ContainerTeamManaged;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.pdmlink.PDMLinkProduct;
import wt.session.SessionHelper;
import wt.util.WTException;

public class ContainerPermissions {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContainerPermissions.class);
    /**
     * Used when the setting is absent or cannot be read. Products use PRODUCT MANAGER and every
     * other container uses LIBRARY MANAGER.
     */
    public static final String DEFAULT_PRODUCT_ROLE = "PRODUCT MANAGER";
    public static final String DEFAULT_LIBRARY_ROLE = "LIBRARY MANAGER";

    private ContainerPermissions() {
    }

    /**
     * Check if current user belongs to container team
     * 
     * @param container the container
     * @throws WebApplicationException if member check has failed due to server error or because user does not belong to the
     *             container
     */
    private static void checkMember(WTContainer container) throws WebApplicationException {
        // Only WTException is caught and turned into a server error. The forbidden exception
        // thrown by the inner check is a runtime WebApplicationException, so it passes through
        // unchanged.
        try {
            WTPrincipalReference user = SessionHelper.manager.getPrincipalReference();
            checkMember(container, user);
        } catch (WTException e) {
            String message = Messages.ContainerAdminFilter_MEMBER_CHECK_ERROR;
            OslcError error = OslcErrors.serverError(Errors.ContainerAdminFilter_MEMBER_CHECK_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Check if current user has container admin permissions
     * 
     * @param container the container
     * @throws WebApplicationException if user permission check has failed due to server error or because user is not admin of the container
     */
    public static void checkContainerAdmin(WTContainer container) throws WebApplicationException {
        try {
            WTPrincipalReference user = SessionHelper.manager.getPrincipalReference();
            checkContainerAdmin(container, user);

        } catch (WTException e) {
            String message = Messages.ContainerAdminFilter_ADMIN_CHECK_ERROR;
            OslcError error = OslcErrors.serverError(Errors.ContainerAdminFilter_ADMIN_CHECK_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    /**
     * Check if user can create links within container (manager access not required so we
     * simply check if user is a container member).
     * 
     * @param container the container
     * @throws WebApplicationException if member check has failed due to server error or because user does not belong to the container
     */
    public static void checkCreateLinks(WTContainer container) throws WebApplicationException {
        // Link creation needs plain team membership, not the admin role, so it applies the same
        // rule as change object creation.
        checkMember(container);
    }

    /**
     * Check if user can create change objects within container
     * 
     * @param container the container
     * @throws WebApplicationException if member check has failed due to server error or because user does not belong to the container
     */
    public static void checkCreateChangeObjects(WTContainer container) throws WebApplicationException {
        checkMember(container);
    }

    private static void checkMember(WTContainer container, WTPrincipalReference user) throws WebApplicationException, WTException {
        if (!isUserMemberOfContainer(container, user)) {
            String containerName = WindchillSanitizers.projectName(container);
            // The message names the principal reference and the sanitized container name, so that
            // the forbidden response identifies both.
            String message = NLS.bind(Messages.ContainerAdminFilter_NOT_PRODUCT_MEMBER, new Object[] { user, containerName });
            OslcError error = OslcErrors.forbidden(Errors.ContainerAdminFilter_NOT_PRODUCT_MEMBER, message).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    private static void checkContainerAdmin(WTContainer container, WTPrincipalReference user) throws WebApplicationException, WTException {
        // The role is resolved from settings on every call, so a changed setting takes effect on
        // the next check.
        String role = getAdminRole(container);
        if (!isUserMemberOfContainerRole(container, user, role)) {
            String containerName = WindchillSanitizers.projectName(container);
            OslcError error;
            // This branch matches the one in getAdminRole. A PDMLinkProduct gets the product admin
            // message, and any other container gets the library admin message.
            if (container instanceof PDMLinkProduct) {
                String message = NLS.bind(Messages.ContainerAdminFilter_NOT_PRODUCT_ADMIN, new Object[] { user, role, containerName });
                error = OslcErrors.forbidden(Errors.ContainerAdminFilter_NOT_PRODUCT_ADMIN, message).build();
            } else {
                String message = NLS.bind(Messages.ContainerAdminFilter_NOT_LIBRARY_ADMIN, new Object[] { user, role, containerName });
                error = OslcErrors.forbidden(Errors.ContainerAdminFilter_NOT_LIBRARY_ADMIN, message).build();
            }
            throw OslcResponses.of(error, LOGGER).buildException();
        }
    }

    public static boolean isContainerAdmin(WTContainer container) throws WTException {
        return isContainerAdmin(container, SessionHelper.manager.getPrincipalReference());
    }

    public static boolean isContainerAdmin(WTContainer container, WTPrincipalReference user) throws WTException {
        String role = getAdminRole(container);
        return isUserMemberOfContainerRole(container, user, role);
    }

    public static boolean isContainerMember(WTContainer container, WTPrincipalReference user) throws WTException {
        return isUserMemberOfContainer(container, user);
    }

    private static String getAdminRole(WTContainer container) {
        String defaultRole = null;
        String role;
        // Each branch sets defaultRole before it reads the setting, so the catch block can always
        // fall back to it. For example, a product whose setting cannot be read resolves to PRODUCT
        // MANAGER.
        try {
            if (container instanceof PDMLinkProduct) {
                defaultRole = DEFAULT_PRODUCT_ROLE;
                role = Settings.server().getString(ServerSettingsKeys.ADMIN_PRODUCT_ROLE_KEY, defaultRole);
            } else {
                defaultRole = DEFAULT_LIBRARY_ROLE;
                role = Settings.server().getString(ServerSettingsKeys.ADMIN_LIBRARY_ROLE_KEY, defaultRole);
            }

        } catch (SettingStoreException e) {
            String containerLabel = WindchillObjectUtils.getContainerLabel(container);
            LOGGER.error("Could not get the role to administrate at {} level, using default {}.", containerLabel, defaultRole, e);
            role = defaultRole;
        }
        return role;
    }

    private static boolean isUserMemberOfContainerRole(WTContainer container, WTPrincipalReference user, String role) throws WTException {
        // The container must implement ContainerTeamManaged, or this cast throws a
        // ClassCastException.
        ContainerTeam team = ContainerTeamHelper.service.getContainerTeam((ContainerTeamManaged) container);
        // Finds the team group behind the role name in the team's roleGroups.
        WTGroup containerTeamGroup = ContainerTeamHelper.service.findContainerTeamGroup(team, "roleGroups", role);

        // Direct membership is tested first. The walk over parent groups runs only when it fails.
        if (containerTeamGroup.isMember(user.getPrincipal())) {
            return true;
        }

        // For the role test, a parent group qualifies when it is itself a member of the role
        // group.
        CheckedFunction<WTPrincipalReference, Boolean, WTException> groupBelongsToRole = g -> containerTeamGroup.isMember(g.getPrincipal());
        return isUserMemberOfTeamThroughGroup(groupBelongsToRole, user);
    }

    public static boolean isUserMemberOfContainer(WTContainer container, WTPrincipalReference user) throws WTException {
        ContainerTeam team = ContainerTeamHelper.service.getContainerTeam((ContainerTeamManaged) container);
        // The team's member map is keyed by principal references, so containsKey compares the user
        // reference against those keys.
        HashMap<?, ?> teamMembers = team.getAllMembers();

        if (teamMembers.containsKey(user)) {
            return true;
        }

        // For the team test, a parent group qualifies when its reference is a key in the member
        // map. For example, user U is not listed, but U's group G is, so U counts as a member.
        CheckedFunction<WTPrincipalReference, Boolean, WTException> groupBelongsToRole = teamMembers::containsKey;
        return isUserMemberOfTeamThroughGroup(groupBelongsToRole, user);
    }

    private static boolean isUserMemberOfTeamThroughGroup(CheckedFunction<WTPrincipalReference, Boolean, WTException> groupBelongsToRole, WTPrincipalReference user)
            throws WTException {
        // Starts from the user's parent groups and tests each one in turn. An empty enumeration
        // yields false.
        Enumeration<?> parentGroups = OrganizationServicesHelper.manager.parentGroups(user.getPrincipal(), true);
        while (parentGroups.hasMoreElements()) {
            WTPrincipalReference group = (WTPrincipalReference) parentGroups.nextElement();
            WTPrincipal principal = group.getPrincipal();
            // Only WTGroup principals are tested. Boolean.TRUE.equals treats a null result as no
            // match, and the first group that matches ends the walk with true.
            if (principal instanceof WTGroup && Boolean.TRUE.equals(groupBelongsToRole.apply(group))) {
                return true;
            }
        }
        return false;
    }

}

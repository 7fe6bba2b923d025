// Stand-in for the Windchill host class wt.org.OrganizationServicesHelper.
package wt.org;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.ReferenceFactory;
import wt.fc.WTReference;
import wt.method.AuthenticationException;
import wt.pom.InMemoryDatastore;
import wt.util.WTException;

/** Entry points of the organization services; the stand-in's directory is the stored principals. */
public final class OrganizationServicesHelper {

    public static final OrganizationServicesManager manager = new StandardManager();

    public static final LdapServicesManager ldapManager = services -> () -> services == null ? new String[0] : services.clone();

    private OrganizationServicesHelper() {
    }

    private static final class StandardManager implements OrganizationServicesManager {

        private static <T extends WTPrincipal> List<T> all(Class<T> type) throws WTException {
            List<T> result = new ArrayList<>();
            for (Persistable each : InMemoryDatastore.getInstance().extent(type, true)) {
                result.add(type.cast(each));
            }
            return result;
        }

        @Override
        public WTUser getUser(String name) throws WTException {
            if (name == null) {
                return null;
            }
            for (WTUser user : all(WTUser.class)) {
                if (name.equals(user.getName())) {
                    return user;
                }
            }
            for (WTUser user : all(WTUser.class)) {
                if (name.equals(user.getAuthenticationName())) {
                    return user;
                }
            }
            return null;
        }

        @Override
        public WTUser getUser(String name, DirectoryContextProvider context) throws WTException {
            // The directory context is ignored here and every stored user is searched, whereas
            // Windchill limits the lookup to the directories the provider names.
            return getUser(name);
        }

        @Override
        public WTGroup getGroup(String name) throws WTException {
            for (WTGroup group : all(WTGroup.class)) {
                if (group.getName() != null && group.getName().equals(name)) {
                    return group;
                }
            }
            return null;
        }

        @Override
        public WTUser getAuthenticatedUser(String authenticationName) throws WTException, AuthenticationException {
            for (WTUser user : all(WTUser.class)) {
                if (authenticationName != null && authenticationName.equals(user.getAuthenticationName())) {
                    if (user.isDisabled()) {
                        throw new AuthenticationException("User " + authenticationName + " is disabled");
                    }
                    return user;
                }
            }
            throw new AuthenticationException("Unknown user " + authenticationName);
        }

        @Override
        public WTPrincipal getPrincipalByDN(String dn) throws WTException {
            if (dn == null) {
                return null;
            }
            if (dn.startsWith("OR:")) {
                try {
                    WTReference reference = new ReferenceFactory().getReference(dn);
                    Persistable object = reference.getObject();
                    return object instanceof WTPrincipal principal ? principal : null;
                } catch (WTException | RuntimeException e) {
                    return null;
                }
            }
            for (WTPrincipal principal : all(WTPrincipal.class)) {
                if (dn.equalsIgnoreCase(principal.getDn())) {
                    return principal;
                }
            }
            return null;
        }

        @Override
        public Enumeration<WTPrincipalReference> parentGroups(WTPrincipal principal, boolean recursive) throws WTException {
            Set<ObjectIdentifier> seen = new LinkedHashSet<>();
            List<WTPrincipalReference> result = new ArrayList<>();
            List<WTPrincipal> pending = new ArrayList<>(List.of(principal));
            List<WTGroup> groups = all(WTGroup.class);
            while (!pending.isEmpty()) {
                WTPrincipal member = pending.remove(0);
                for (WTGroup group : groups) {
                    ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(group);
                    if (group.isMember(member) && seen.add(oid)) {
                        result.add(WTPrincipalReference.newWTPrincipalReference(group));
                        if (recursive) {
                            pending.add(group);
                        }
                    }
                }
            }
            return Collections.enumeration(result);
        }

        @Override
        public Enumeration<WTPrincipal> queryPrincipals(Class<?> principalClass, String criteria, DirectoryContextProvider context)
                throws WTException {
            // As in getUser, the context plays no part here; Windchill searches only the
            // directories the provider names.
            List<WTPrincipal> result = new ArrayList<>();
            for (WTPrincipal principal : all(WTPrincipal.class)) {
                if (principalClass.isInstance(principal) && matches(principal, criteria)) {
                    result.add(principal);
                }
            }
            return Collections.enumeration(result);
        }

        private static boolean matches(WTPrincipal principal, String criteria) {
            if (criteria == null || criteria.isBlank()) {
                return true;
            }
            for (String criterion : criteria.split("&")) {
                int equals = criterion.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                String attribute = criterion.substring(0, equals).trim();
                String expected = criterion.substring(equals + 1).trim();
                String actual = switch (attribute) {
                    case "name" -> principal.getName();
                    case "fullName" -> principal instanceof WTUser user ? user.getFullName() : principal.getName();
                    case "eMail", "email", "mail" -> principal instanceof WTUser user ? user.eMail : null;
                    case "authenticationName", "uid" -> principal instanceof WTUser user ? user.getAuthenticationName() : null;
                    default -> null;
                };
                String regex = Pattern.quote(expected).replace("*", "\\E.*\\Q");
                if (actual == null || !Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(actual).matches()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void addMember(WTGroup group, WTPrincipal principal) throws WTException {
            if (group.addMember(principal)) {
                PersistenceHelper.manager.save(group);
            }
        }
    }
}

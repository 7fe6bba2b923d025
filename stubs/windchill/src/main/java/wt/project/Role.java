// Stand-in for the Windchill host class wt.project.Role.
package wt.project;

import java.util.List;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/** A team role. The set is open: {@link #toRole(String)} accepts any role name. */
public class Role extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final Role MEMBERS = new Role("MEMBERS", "Members");
    public static final Role GUEST = new Role("GUEST", "Guest");
    public static final Role PRODUCT_MANAGER = new Role("PRODUCT MANAGER", "Product Manager");
    public static final Role LIBRARY_MANAGER = new Role("LIBRARY MANAGER", "Library Manager");
    public static final Role CHANGE_ADMINISTRATOR_I = new Role("CHANGE ADMINISTRATOR I", "Change Administrator I");

    private Role(String value, String display) {
        super(value, display);
    }

    /**
     * Unlike Windchill, where a role key that is not defined makes toRole throw, this stub returns
     * a new role for any non-blank key.
     */
    public static synchronized Role toRole(String value) throws WTInvalidParameterException {
        try {
            return toEnumeratedType(Role.class, value);
        } catch (WTInvalidParameterException e) {
            if (value == null || value.isBlank()) {
                throw e;
            }
            String display = value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1).toLowerCase(Locale.ROOT);
            return new Role(value, display);
        }
    }

    public static List<Role> getRoleSet() {
        return valueSet(Role.class);
    }
}

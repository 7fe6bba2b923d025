// Stand-in for the Windchill host class wt.content.ContentRoleType.
package wt.content;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/** The role of a content file in its holder. */
public class ContentRoleType extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final ContentRoleType PRIMARY = new ContentRoleType("PRIMARY", "Primary");
    public static final ContentRoleType SECONDARY = new ContentRoleType("SECONDARY", "Secondary");
    public static final ContentRoleType THUMBNAIL = new ContentRoleType("THUMBNAIL", "Thumbnail");

    private ContentRoleType(String value, String display) {
        super(value, display);
    }

    public static ContentRoleType toContentRoleType(String value) throws WTInvalidParameterException {
        return toEnumeratedType(ContentRoleType.class, value);
    }
}

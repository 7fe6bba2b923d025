// Stand-in for the Windchill host class wt.content.ApplicationData.
package wt.content;

import java.io.Serializable;

/** A content file of a content holder: its role, file name and bytes. */
public class ApplicationData implements Serializable {

    private static final long serialVersionUID = 1L;

    ContentRoleType role = ContentRoleType.PRIMARY;
    String fileName;
    byte[] data = new byte[0];

    public ApplicationData() {
    }

    public static ApplicationData newApplicationData(ContentRoleType role, String fileName, byte[] data) {
        ApplicationData content = new ApplicationData();
        content.role = role;
        content.fileName = fileName;
        content.data = data == null ? new byte[0] : data.clone();
        return content;
    }

    public ContentRoleType getRole() {
        return role;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return data.length;
    }

    byte[] data() {
        return data;
    }
}

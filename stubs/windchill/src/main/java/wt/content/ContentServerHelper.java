// Stand-in for the Windchill host class wt.content.ContentServerHelper.
package wt.content;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import wt.util.WTException;

/** Server-side content access. */
public final class ContentServerHelper {

    public static final ContentServerService service = new ContentServerService();

    private ContentServerHelper() {
    }

    /** Server-side content service. */
    public static final class ContentServerService {

        private ContentServerService() {
        }

        /** The bytes of the content file. */
        public InputStream findContentStream(ApplicationData content) throws WTException {
            return new ByteArrayInputStream(content.data());
        }
    }
}

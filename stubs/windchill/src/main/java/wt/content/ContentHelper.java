// Stand-in for the Windchill host class wt.content.ContentHelper.
package wt.content;

/** Entry point of the content service; the stand-in keeps contents inside their holder. */
public final class ContentHelper {

    public static final ContentService service = holder -> holder;

    private ContentHelper() {
    }
}

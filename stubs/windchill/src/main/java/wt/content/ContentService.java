// Stand-in for the Windchill host class wt.content.ContentService.
package wt.content;

import wt.util.WTException;

/** Reads the contents of holders. */
public interface ContentService {

    /** The holder with its content files available through {@link ContentHolder#getContentVector()}. */
    ContentHolder getContents(ContentHolder holder) throws WTException;
}

// Stand-in for the Windchill host class wt.content.ContentHolder.
package wt.content;

import java.util.Vector;

import wt.fc.Persistable;

/** An object holding content files. */
public interface ContentHolder extends Persistable {

    /** The content files (ApplicationData). */
    Vector<Object> getContentVector();
}

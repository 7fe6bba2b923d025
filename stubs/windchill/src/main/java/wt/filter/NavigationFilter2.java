// Stand-in for the Windchill host class wt.filter.NavigationFilter2.
package wt.filter;

import java.io.Serializable;

/** A filter of a product structure walk: it tells whether a used part is kept. */
public interface NavigationFilter2 extends Serializable {

    /** Whether the child part, used by the parent part, is kept. */
    boolean accepts(wt.part.WTPart parent, wt.part.WTPart child);
}

// Stand-in for the Windchill host class wt.change2.WTChangeOrder2Master.
package wt.change2;

import wt.enterprise.Master;

/** The master of a change notice. */
public class WTChangeOrder2Master extends Master {

    private static final long serialVersionUID = 1L;

    public WTChangeOrder2Master() {
    }
}

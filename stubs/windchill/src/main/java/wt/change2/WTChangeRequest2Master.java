// Stand-in for the Windchill host class wt.change2.WTChangeRequest2Master.
package wt.change2;

import wt.enterprise.Master;

/** The master of a change request. */
public class WTChangeRequest2Master extends Master {

    private static final long serialVersionUID = 1L;

    public WTChangeRequest2Master() {
    }
}

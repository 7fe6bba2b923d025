// Stand-in for the Windchill host class wt.change2.WTChangeIssueMaster.
package wt.change2;

import wt.enterprise.Master;

/** The master of a problem report. */
public class WTChangeIssueMaster extends Master {

    private static final long serialVersionUID = 1L;

    public WTChangeIssueMaster() {
    }
}

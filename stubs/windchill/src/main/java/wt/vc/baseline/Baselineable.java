// Stand-in for the Windchill host class wt.vc.baseline.Baselineable.
package wt.vc.baseline;

import wt.vc.Iterated;

/** An iteration that can be a member of a baseline. */
public interface Baselineable extends Iterated {
}

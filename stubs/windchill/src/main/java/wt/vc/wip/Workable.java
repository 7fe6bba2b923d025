// Stand-in for the Windchill host class wt.vc.wip.Workable.
package wt.vc.wip;

import wt.vc.Iterated;

/** An iteration that can be checked out and in. */
public interface Workable extends Iterated {

    CheckoutInfo getCheckoutInfo();

    void setCheckoutInfo(CheckoutInfo checkoutInfo);
}

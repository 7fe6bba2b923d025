// Stand-in for the Windchill host class wt.change2.ChangeRequest2.
package wt.change2;

/** A change request (any kind). */
public abstract class ChangeRequest2 extends _ChangeRequest2 {

    private static final long serialVersionUID = 1L;
}

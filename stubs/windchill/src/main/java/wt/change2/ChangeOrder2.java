// Stand-in for the Windchill host class wt.change2.ChangeOrder2.
package wt.change2;

/** A change notice (any kind). */
public abstract class ChangeOrder2 extends _ChangeOrder2 {

    private static final long serialVersionUID = 1L;
}

// Stand-in for the Windchill host class wt.change2.ChangeIssue.
package wt.change2;

/** A problem report (any kind). */
public abstract class ChangeIssue extends _ChangeIssue {

    private static final long serialVersionUID = 1L;
}

// Stand-in for the Windchill host class wt.change2._ChangeOrder2.
package wt.change2;

import com.ptc.core.richtext.HTMLText;

/** Generated base of change notices: their attributes, the rich long description being private. */
public abstract class _ChangeOrder2 extends VersionableChangeItem {

    private static final long serialVersionUID = 1L;

    private HTMLText longDescription;
    ChangeNoticeComplexity theChangeNoticeComplexity;

    @Override
    protected String longDescriptionText() {
        return longDescription == null ? null : longDescription.getPlainText();
    }

    public ChangeNoticeComplexity getChangeNoticeComplexity() {
        return theChangeNoticeComplexity;
    }

    public void setChangeNoticeComplexity(ChangeNoticeComplexity changeNoticeComplexity) {
        this.theChangeNoticeComplexity = changeNoticeComplexity;
    }
}

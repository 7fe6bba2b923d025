// Stand-in for the Windchill host class com.ptc.core.richtext.HTMLText.
package com.ptc.core.richtext;

import java.io.Serializable;

/** Rich text held as HTML; its plain text is the HTML without tags. */
public class HTMLText implements Serializable {

    private static final long serialVersionUID = 1L;

    String formattedText;

    public HTMLText() {
    }

    public static HTMLText newHTMLText(String formattedText) {
        HTMLText text = new HTMLText();
        text.formattedText = formattedText;
        return text;
    }

    public String getFormattedText() {
        return formattedText;
    }

    public void setFormattedText(String formattedText) {
        this.formattedText = formattedText;
    }

    public String getRichText() throws wt.util.WTException {
        return formattedText;
    }

    public String getPlainText() {
        return formattedText == null ? null : formattedText.replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
    }

    @Override
    public String toString() {
        return formattedText;
    }
}

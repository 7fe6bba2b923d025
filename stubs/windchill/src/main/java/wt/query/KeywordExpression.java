// Stand-in for the Windchill host class wt.query.KeywordExpression.
package wt.query;

import java.sql.Timestamp;

/** An SQL keyword used as a value (NULL, the current time). */
public class KeywordExpression implements ColumnExpression {

    private static final long serialVersionUID = 1L;

    /** The keywords. */
    public enum Keyword {
        NULL, SYSDATE;

        public KeywordExpression newKeywordExpression(Class<?> type) {
            return new KeywordExpression(this);
        }
    }

    private final Keyword keyword;

    public KeywordExpression(Keyword keyword) {
        this.keyword = keyword;
    }

    public Keyword getKeyword() {
        return keyword;
    }

    Object value() {
        return keyword == Keyword.SYSDATE ? new Timestamp(System.currentTimeMillis()) : null;
    }

    @Override
    public String toString() {
        return keyword.name();
    }
}

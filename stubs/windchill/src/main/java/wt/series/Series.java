// Stand-in for the Windchill host class wt.series.Series.
package wt.series;

import java.io.Serializable;

/** A value of a series (the letters of a version). */
public class Series implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    public Series(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}

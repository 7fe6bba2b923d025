// Stand-in for the Windchill host class wt.fc.ResultProcessor.
package wt.fc;

import wt.util.WTException;

/** Receives the rows of a query one by one (each row is an {@code Object[]}). */
public interface ResultProcessor {

    void addElement(Object row) throws WTException;

    int size();
}

// Stand-in for the Windchill host class wt.fc.QueryResult.
package wt.fc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** The rows of a query, read one after the other. */
public class QueryResult {

    private final List<Object> elements;
    private int position;

    public QueryResult() {
        this.elements = new ArrayList<>();
    }

    public QueryResult(Collection<?> elements) {
        this.elements = new ArrayList<>(elements);
    }

    public boolean hasMoreElements() {
        return position < elements.size();
    }

    public Object nextElement() {
        if (!hasMoreElements()) {
            throw new java.util.NoSuchElementException();
        }
        return elements.get(position++);
    }

    public int size() {
        return elements.size();
    }

    public void reset() {
        position = 0;
    }

    public void append(Object element) {
        elements.add(element);
    }

    /** The rows not yet read. */
    public Enumeration<Object> getEnumeration() {
        List<Object> rest = new ArrayList<>(elements.subList(position, elements.size()));
        position = elements.size();
        return Collections.enumeration(rest);
    }

    /** All rows, read or not. */
    public List<Object> toList() {
        return Collections.unmodifiableList(elements);
    }
}

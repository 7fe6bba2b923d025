// Stand-in for the Windchill host class wt.vc.IterationIdentifier.
package wt.vc;

import java.io.Serializable;

/** The number of an iteration within its version ("1", "2", ...). */
public class IterationIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    String iterationId;

    public IterationIdentifier() {
    }

    public static IterationIdentifier newIterationIdentifier(String iterationId) {
        IterationIdentifier identifier = new IterationIdentifier();
        identifier.iterationId = iterationId;
        return identifier;
    }

    public String getValue() {
        return iterationId;
    }

    public IterationIdentifier getSuccessor() {
        return newIterationIdentifier(String.valueOf(Integer.parseInt(iterationId) + 1));
    }

    @Override
    public String toString() {
        return iterationId;
    }
}

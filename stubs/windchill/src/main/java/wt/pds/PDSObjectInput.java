// Stand-in for the Windchill host class wt.pds.PDSObjectInput.
package wt.pds;

import java.io.ObjectInput;

/** An object stream read from the datastore (as opposed to one read from elsewhere). */
public interface PDSObjectInput extends ObjectInput {
}

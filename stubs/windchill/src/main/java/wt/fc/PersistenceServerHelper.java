// Stand-in for the Windchill host class wt.fc.PersistenceServerHelper.
package wt.fc;

/** Entry point of the server-side persistence calls. */
public final class PersistenceServerHelper {

    public static final PersistenceManagerSvr manager = (PersistenceManagerSvr) PersistenceHelper.manager;

    private PersistenceServerHelper() {
    }
}

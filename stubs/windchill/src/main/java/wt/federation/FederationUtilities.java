// Stand-in for the Windchill host class wt.federation.FederationUtilities.
package wt.federation;

import java.io.IOException;

import wt.fc.ObjectIdentifier;
import wt.fc.WTReference;
import wt.util.WTException;
import wt.util.WTProperties;

/** Unique federated identifiers (UFID): "OR:classname:id:repository@site". */
public final class FederationUtilities {

    private FederationUtilities() {
    }

    public static String getUfid(WTReference reference) throws WTException {
        ObjectIdentifier oid = (ObjectIdentifier) reference.getKey();
        if (oid == null) {
            throw new WTException("The object is not stored");
        }
        return "OR:" + oid.getStringValue() + ":" + getLocalRepository();
    }

    /** The repository part of the local UFIDs (property {@code wt.federation.repository}, "1@" + host by default). */
    public static String getLocalRepository() {
        try {
            WTProperties properties = WTProperties.getLocalProperties();
            String repository = properties.getProperty("wt.federation.repository");
            if (repository != null) {
                return repository;
            }
            return "1@" + properties.getProperty("wt.rmi.server.hostname", "localhost");
        } catch (IOException e) {
            return "1@localhost";
        }
    }
}

// Stand-in for the Windchill host class wt.org.LdapServicesManager.
package wt.org;

import wt.util.WTException;

/** Directory services. */
public interface LdapServicesManager {

    DirectoryContextProvider getDirectoryContextProvider(String[] services) throws WTException;
}

// Stand-in for the Windchill host class wt.org.DirectoryContextProvider.
package wt.org;

/** Says which directory services a principal lookup searches; the stand-in has one directory. */
public interface DirectoryContextProvider {

    String[] getSearchBases();
}

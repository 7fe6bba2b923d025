// Stand-in for the Windchill host class wt.part.WTPartService.
package wt.part;

import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.filter.NavigationCriteria;
import wt.pdmlink.PDMLinkProduct;
import wt.util.WTException;

/** Part structure services. */
public interface WTPartService {

    /** The latest iteration of the end-item part master of the product (the first one stored), or null. */
    WTPart getPrimaryEndItem(PDMLinkProduct product) throws WTException;

    /**
     * For each part of the collection (in its order), the parts it uses: {@code result[i][j] = {usage link, child
     * part}}, the child being the iteration the criteria's rules choose for the used master, kept only if every
     * structure filter of the criteria accepts it; null for a part that uses nothing kept.
     */
    Persistable[][][] getUsesWTParts(WTCollection parts, NavigationCriteria criteria) throws WTException;
}

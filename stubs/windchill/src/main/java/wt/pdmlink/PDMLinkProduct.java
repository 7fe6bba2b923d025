// Stand-in for the Windchill host class wt.pdmlink.PDMLinkProduct.
package wt.pdmlink;

import wt.inf.container.WTContainer;
import wt.util.WTException;

/** A product container. */
public class PDMLinkProduct extends WTContainer {

    private static final long serialVersionUID = 1L;

    public PDMLinkProduct() {
    }

    public static PDMLinkProduct newPDMLinkProduct(String name) throws WTException {
        return newContainer(new PDMLinkProduct(), name);
    }
}

// Stand-in for the Windchill host class wt.inf.container.ExchangeContainer.
package wt.inf.container;

import wt.util.WTException;

/** The site container, root of all containers. */
public class ExchangeContainer extends WTContainer {

    private static final long serialVersionUID = 1L;

    public ExchangeContainer() {
    }

    public static ExchangeContainer newExchangeContainer(String name) throws WTException {
        return newContainer(new ExchangeContainer(), name);
    }
}

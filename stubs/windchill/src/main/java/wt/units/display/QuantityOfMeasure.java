// Stand-in for the Windchill host class wt.units.display.QuantityOfMeasure.
package wt.units.display;

import wt.fc.WTObject;
import wt.util.WTException;

/** A measured quantity (length, mass, ...) with its base unit symbol. */
public class QuantityOfMeasure extends WTObject {

    private static final long serialVersionUID = 1L;

    String name;
    String baseUnitSymbol;

    public QuantityOfMeasure() {
    }

    public static QuantityOfMeasure newQuantityOfMeasure(String name, String baseUnitSymbol) throws WTException {
        QuantityOfMeasure quantity = new QuantityOfMeasure();
        quantity.initialize();
        quantity.name = name;
        quantity.baseUnitSymbol = baseUnitSymbol;
        return quantity;
    }

    public String getName() {
        return name;
    }

    public String getBaseUnitSymbol() {
        return baseUnitSymbol;
    }
}

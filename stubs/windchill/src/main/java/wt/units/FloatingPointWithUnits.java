// Stand-in for the Windchill host class wt.units.FloatingPointWithUnits.
package wt.units;

import java.io.Serializable;
import java.util.Objects;

/** A number with a unit, read from "12.5 mm". */
public class FloatingPointWithUnits implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double value;
    private final String units;

    public FloatingPointWithUnits(double value, String units) {
        this.value = value;
        this.units = units;
    }

    /** Reads "number unit"; the unit is letters, digits and the signs of compound units. */
    public static FloatingPointWithUnits valueOf(String text) throws UnitFormatException, WTNumberFormatException {
        if (text == null || text.isBlank()) {
            throw new WTNumberFormatException("No number");
        }
        String[] parts = text.trim().split("\\s+", 2);
        double value;
        try {
            value = Double.parseDouble(parts[0]);
        } catch (NumberFormatException e) {
            throw new WTNumberFormatException("Not a number: " + parts[0]);
        }
        String units = parts.length > 1 ? parts[1].trim() : null;
        if (units != null && (units.equals("null") || !units.matches("[\\p{L}\\p{N}*/^()%.\\-°µ]+"))) {
            throw new UnitFormatException("Not a unit: " + units);
        }
        return new FloatingPointWithUnits(value, units);
    }

    public float floatValue() {
        return (float) value;
    }

    public double doubleValue() {
        return value;
    }

    public String getUnits() {
        return units;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FloatingPointWithUnits that && value == that.value && Objects.equals(units, that.units);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, units);
    }

    @Override
    public String toString() {
        return units == null ? String.valueOf(value) : value + " " + units;
    }
}

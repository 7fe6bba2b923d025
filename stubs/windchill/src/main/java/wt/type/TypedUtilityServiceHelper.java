// Stand-in for the Windchill host class wt.type.TypedUtilityServiceHelper.
package wt.type;

/** Entry point of the type helpers. */
public final class TypedUtilityServiceHelper {

    public static final TypedUtilityService service = (type, locale) -> SoftTypes.displayName(type);

    private TypedUtilityServiceHelper() {
    }
}

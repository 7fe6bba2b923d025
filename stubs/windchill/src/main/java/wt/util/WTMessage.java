// Stand-in for the Windchill host class wt.util.WTMessage.
package wt.util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message named by a resource bundle and a key, with arguments. The bundle is looked up with
 * {@link ResourceBundle#getBundle(String, Locale)} (the connector's bundles are {@code WTListResourceBundle}
 * classes); a bundle or key that cannot be found gives the key and the arguments as they are.
 */
public class WTMessage implements LocalizableMessage {

    private final String resource;
    private final String key;
    private final Object[] params;

    public WTMessage(String resource, String key, Object[] params) {
        this.resource = resource;
        this.key = key;
        this.params = params == null ? new Object[0] : params.clone();
    }

    public static String getLocalizedMessage(String resource, String key) {
        return new WTMessage(resource, key, null).getLocalizedMessage(Locale.getDefault());
    }

    public static String getLocalizedMessage(String resource, String key, Object[] params) {
        return new WTMessage(resource, key, params).getLocalizedMessage(Locale.getDefault());
    }

    public static String getLocalizedMessage(String resource, String key, Object[] params, Locale locale) {
        return new WTMessage(resource, key, params).getLocalizedMessage(locale);
    }

    @Override
    public String getLocalizedMessage(Locale locale) {
        Object[] args = Arrays.stream(params)
                .map(p -> p instanceof LocalizableMessage lm ? lm.getLocalizedMessage(locale) : p)
                .toArray();
        String pattern = lookup(locale == null ? Locale.getDefault() : locale);
        if (pattern == null) {
            return args.length == 0 ? key : key + " " + Arrays.toString(args);
        }
        return args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }

    public String getLocalizedMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    private String lookup(Locale locale) {
        if (resource == null || key == null) {
            return null;
        }
        try {
            return ResourceBundle.getBundle(resource, locale).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return getLocalizedMessage(Locale.getDefault());
    }
}

// Stand-in for the Windchill host class wt.util.LocalizableMessage.
package wt.util;

import java.util.Locale;

/** A message that is put into words for a locale when shown. */
@FunctionalInterface
public interface LocalizableMessage {

    String getLocalizedMessage(Locale locale);
}

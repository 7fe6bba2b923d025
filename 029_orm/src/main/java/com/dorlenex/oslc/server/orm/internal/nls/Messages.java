/*
 * Public String fields hold the externalized audit-event labels read by AuditEvents. A static
 * MessagesProvider bound to this class supplies the instance, and getInstance asks it for the one
 * matching the current Locales.getLocales() result.
 */
package com.dorlenex.oslc.server.orm.internal.nls;

import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.MessagesProvider;
import com.dorlenex.solstice.core.util.NLS;

public class Messages extends NLS {

  // Externalized string

  public String AuditEvents_DUPLICATE_TRS_MEMBER_ID_FIXED;
  public String AuditEvents_DUPLICATE_TRS_EVENT_ORDER_ID_FIXED;
  public String AuditEvents_ATTRIBUTE_FEED_DOMAIN;
  public String AuditEvents_CHANGED_VALUE_ID;
  public String AuditEvents_CHANGED_VALUE_ORDER;

  // implementation

  private static final MessagesProvider<Messages> PROVIDER = new MessagesProvider<>(Messages.class);

  public static Messages getInstance() {
    return PROVIDER.getInstance(Locales.getLocales());
  }

}

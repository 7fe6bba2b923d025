// Stand-in for the Windchill host class wt.type.TypedUtilityService.
package wt.type;

import java.rmi.RemoteException;
import java.util.Locale;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.util.WTException;

/** Type helpers. */
public interface TypedUtilityService {

    String getLocalizedTypeName(TypeIdentifier type, Locale locale) throws WTException, RemoteException;
}

// Stand-in for the Windchill host class wt.services.applicationcontext.implementation.DefaultServiceProvider.
package wt.services.applicationcontext.implementation;

import com.ptc.core.meta.common.IdentifierFactory;
import com.ptc.core.meta.type.runtime.server.TypeModel;

import wt.type.SoftTypes;
import wt.type.StandardTypeModel;

/** Finds the implementation of a service interface (the type model and the identifier factory). */
public final class DefaultServiceProvider {

    private static final TypeModel TYPE_MODEL = new StandardTypeModel();
    private static final IdentifierFactory IDENTIFIER_FACTORY = SoftTypes::identifier;

    private DefaultServiceProvider() {
    }

    public static Object getService(Class<?> serviceInterface, String qualifier) {
        if (serviceInterface == TypeModel.class) {
            return TYPE_MODEL;
        }
        if (serviceInterface == IdentifierFactory.class) {
            return IDENTIFIER_FACTORY;
        }
        throw new IllegalArgumentException("No service " + serviceInterface.getName() + (qualifier == null ? "" : " (" + qualifier + ")"));
    }
}

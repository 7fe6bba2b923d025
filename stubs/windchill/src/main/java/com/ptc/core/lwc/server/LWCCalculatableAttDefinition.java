// Stand-in for the Windchill host class com.ptc.core.lwc.server.LWCCalculatableAttDefinition.
package com.ptc.core.lwc.server;

/** The definition of a soft attribute (local or global). */
public abstract class LWCCalculatableAttDefinition extends _LWCAttributeDefinition {

    private static final long serialVersionUID = 1L;
}

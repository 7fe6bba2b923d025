// Stand-in for the Windchill host class com.ptc.core.meta.container.common.impl.ValueRequiredConstraint.
package com.ptc.core.meta.container.common.impl;

/** The "value required" constraint rule (named by this class in constraint rule definitions). */
public class ValueRequiredConstraint {
}

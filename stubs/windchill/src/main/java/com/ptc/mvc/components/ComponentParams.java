// Stand-in for the Windchill host class com.ptc.mvc.components.ComponentParams.
package com.ptc.mvc.components;

/** The request parameters of a component. */
public interface ComponentParams {

    Object getParameter(String name);
}

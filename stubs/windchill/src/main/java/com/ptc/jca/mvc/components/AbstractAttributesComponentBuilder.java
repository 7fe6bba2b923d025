// Stand-in for the Windchill host class com.ptc.jca.mvc.components.AbstractAttributesComponentBuilder.
package com.ptc.jca.mvc.components;

import com.ptc.mvc.components.AbstractComponentBuilder;
import com.ptc.mvc.components.AttributePanelConfig;
import com.ptc.mvc.components.ComponentConfig;
import com.ptc.mvc.components.ComponentParams;

import wt.util.WTException;

/** Builder of an attribute panel; its data is the context object of the page. */
public abstract class AbstractAttributesComponentBuilder extends AbstractComponentBuilder {

    protected abstract AttributePanelConfig buildAttributesComponentConfig(ComponentParams params) throws WTException;

    @Override
    public ComponentConfig buildComponentConfig(ComponentParams params) throws WTException {
        return buildAttributesComponentConfig(params);
    }

    @Override
    public Object buildComponentData(ComponentConfig config, ComponentParams params) throws Exception {
        return params.getParameter("oid");
    }
}

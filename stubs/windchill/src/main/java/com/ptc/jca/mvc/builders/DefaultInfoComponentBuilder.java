// Stand-in for the Windchill host class com.ptc.jca.mvc.builders.DefaultInfoComponentBuilder.
package com.ptc.jca.mvc.builders;

import com.ptc.mvc.components.AbstractComponentBuilder;
import com.ptc.mvc.components.ComponentConfig;
import com.ptc.mvc.components.ComponentParams;
import com.ptc.mvc.components.InfoConfig;

import wt.util.WTException;

/** Builder of an information page; its data is the context object of the page. */
public class DefaultInfoComponentBuilder extends AbstractComponentBuilder {

    protected InfoConfig buildInfoConfig(ComponentParams params) throws WTException {
        return getComponentConfigFactory().newInfoConfig();
    }

    @Override
    public ComponentConfig buildComponentConfig(ComponentParams params) throws WTException {
        return buildInfoConfig(params);
    }

    @Override
    public Object buildComponentData(ComponentConfig config, ComponentParams params) throws Exception {
        return params.getParameter("oid");
    }
}

// Stand-in for the Windchill host class com.ptc.mvc.components.AbstractComponentBuilder.
package com.ptc.mvc.components;

import com.ptc.jca.mvc.components.JcaComponentConfigFactory;

import wt.util.WTException;

/** Base of the UI component builders: the configuration of the component, then its data. */
public abstract class AbstractComponentBuilder {

    private final ComponentConfigFactory factory = new JcaComponentConfigFactory();

    protected ComponentConfigFactory getComponentConfigFactory() {
        return factory;
    }

    public abstract ComponentConfig buildComponentConfig(ComponentParams params) throws WTException;

    public abstract Object buildComponentData(ComponentConfig config, ComponentParams params) throws Exception;
}

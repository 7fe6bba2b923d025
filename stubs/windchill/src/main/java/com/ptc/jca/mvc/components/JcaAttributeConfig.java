// Stand-in for the Windchill host class com.ptc.jca.mvc.components.JcaAttributeConfig.
package com.ptc.jca.mvc.components;

import com.ptc.mvc.components.AttributeConfig;

/** An attribute of a JCA panel. */
public class JcaAttributeConfig extends JcaComponentConfig implements AttributeConfig {
}

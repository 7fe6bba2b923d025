package com.dorlenex.oslc.app.wc.server.process.ui;

import com.ptc.jca.mvc.builders.DefaultInfoComponentBuilder;
import com.ptc.mvc.components.ComponentBuilder;
import com.ptc.mvc.components.ComponentParams;
import com.ptc.mvc.components.InfoConfig;
import com.ptc.mvc.components.TypeBased;

import wt.util.WTException;

/**
 * Builds the "Info Page" UI component for the OslcLocalConfiguration object type.
 * 
 * <p>This class defines how the tabs should appear on the info/details page
 * when viewing an OSLC local configuration.</p>
 */
@ComponentBuilder("infoPage")
@TypeBased("com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration")
public class OslcLocalConfigurationPanelInfoBuilder extends DefaultInfoComponentBuilder {

	/**
	 * Configures the tab behavior on the OSLC Local Configuration details panel.
	 *
	 * @param params The component parameters passed by the builder
	 * @return A configured InfoConfig object applied to the UI
	 */
	protected InfoConfig buildInfoConfig(ComponentParams params) throws WTException {
		// Use the component config factory to create a new info config
		InfoConfig infoConfig = getComponentConfigFactory().newInfoConfig();
		//name of the tab set to display on the info page of a OSLC Local Configuration 
		infoConfig.setTabSet("OslcLocalConfigurationDetails");
		//We hide the option to add a new tab on an OSLC Local Configuration
		infoConfig.setHideAddNewTab(true);
		// The tab set name is fixed and users cannot add tabs to this page. The params argument
		// does not change the result.
		return infoConfig;
	}
}

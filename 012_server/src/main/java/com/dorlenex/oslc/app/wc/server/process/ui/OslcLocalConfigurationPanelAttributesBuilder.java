package com.dorlenex.oslc.app.wc.server.process.ui;

import com.ptc.core.ui.resources.ComponentType;
import com.ptc.jca.mvc.components.AbstractAttributesComponentBuilder;
import com.ptc.jca.mvc.components.JcaAttributeConfig;
import com.ptc.jca.mvc.components.JcaGroupConfig;
import com.ptc.mvc.components.AttributePanelConfig;
import com.ptc.mvc.components.ComponentBuilder;
import com.ptc.mvc.components.ComponentConfigFactory;
import com.ptc.mvc.components.ComponentParams;
import com.ptc.mvc.components.TypeBased;

import wt.util.WTException;

/**
 * Builds UI panels for displaying and managing attributes
 * of OSLC Local Configurations in the "Primary Attributes" UI component.
 *
 * <p>It configures which attributes are shown and organizes them
 * under a grid layout group for form-based rendering.</p>
 */
@ComponentBuilder("primaryAttributes")
@TypeBased("com.dorlenex.oslc.app.wc.server.config.db.OslcLocalConfiguration")
public class OslcLocalConfigurationPanelAttributesBuilder extends AbstractAttributesComponentBuilder {

	/**
	 * Builds the attribute panel for the OslcLocalConfiguration object.
	 *
	 * @param params Component parameters for building UI
	 * @return A configured AttributePanelConfig component
	 */
	@Override
	protected AttributePanelConfig buildAttributesComponentConfig(ComponentParams params) throws WTException {
		// Factory instance to create UI components
		ComponentConfigFactory componentConfigFactory = getComponentConfigFactory();
		// Create the main attribute panel
		AttributePanelConfig attributePanelConfig = componentConfigFactory.newAttributePanelConfig();

		// Set UI component type to a table layout
		attributePanelConfig.setComponentType(ComponentType.WIZARD_ATTRIBUTES_TABLE);

		// Set the action model of the info page
		attributePanelConfig.setActionModel("oslclocalconfiguration.actionmodel.infopage");

		// Create a group (a section in the UI)
		JcaGroupConfig groupe = (JcaGroupConfig) componentConfigFactory.newGroupConfig();
		// The cast above assumes the factory returns the Jca group implementation; any other type
		// fails with ClassCastException.
		groupe.setId("attributes"); // Group ID
		// The label is a literal string and is not read from a resource bundle.
		groupe.setLabel("Attributes"); // Group label shown in UI
		groupe.setIsGridLayout(true); // Use a grid for layout

		// Add attributes to the group
		groupe.addComponent(getAttribute("name", componentConfigFactory)); // Configuration name
		// Attributes are added in the order they should appear, and each id must name an attribute
		// of the OslcLocalConfiguration type.
		groupe.addComponent(getAttribute("configurationType", componentConfigFactory)); // Type of configuration
		groupe.addComponent(getAttribute("description", componentConfigFactory)); // Description
		groupe.addComponent(getAttribute("filter", componentConfigFactory)); // Filter
		groupe.addComponent(getAttribute("creatorInstance", componentConfigFactory)); // Who created it
		// The dotted id reaches createStamp nested inside thePersistInfo rather than a top-level
		// attribute; modifyStamp below works the same way.
		groupe.addComponent(getAttribute("thePersistInfo.createStamp", componentConfigFactory)); // Created date
		groupe.addComponent(getAttribute("modifierInstance", componentConfigFactory)); // Who last modified
		groupe.addComponent(getAttribute("thePersistInfo.modifyStamp", componentConfigFactory)); // Modified date

		// Add the group to the panel
		attributePanelConfig.addComponent(groupe);
		// The panel holds this single group only.
		return attributePanelConfig;
	}

	/**
	 * Helper method to build a single attribute field.
	 *
	 * @param id The attribute ID (used to bind it to data model)
	 * @param componentConfigFactory Factory to create attribute configuration
	 * @return Configured attribute config
	 */
	JcaAttributeConfig getAttribute(String id, ComponentConfigFactory componentConfigFactory) {
		// Package-private helper, not an override. The cast has the same ClassCastException risk
		// as the group cast.
		JcaAttributeConfig attributeConfig = (JcaAttributeConfig) componentConfigFactory.newAttributeConfig();
		// Only the id is set; no label or other property is configured here.
		attributeConfig.setId(id); // Set attribute ID
		return attributeConfig;
	}
}

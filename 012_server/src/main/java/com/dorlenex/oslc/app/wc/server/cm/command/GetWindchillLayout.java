/*
 * Builds the layout that lists which properties a change-management dialog shows for one shape and
 * service provider: common properties first, then the properties of the shape's class, then
 * cycleTime, then the custom attributes of the requested soft type. The constructor reads the
 * SimplifiedCreationDialogs server setting and the shape's simplified property set once. call()
 * then sends every property through createProperty, which returns null for any property not in
 * that set while the setting is on. The layout is flagged with the same setting, so a client can
 * tell whether it was filtered.
 */
package com.dorlenex.oslc.app.wc.server.cm.command;

import com.dorlenex.oslc.app.wc.server.admin.db.OslcServerSettingDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.model.SimplifiedCreationFields;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeNotice;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeRequest;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillProblemReport;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.db.CustomAttributesDbOperation;
import com.dorlenex.oslc.app.wc.server.common.model.CustomAttributeDefinitionDTO;
import com.dorlenex.oslc.app.wc.server.common.model.WindchillLayout;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.model.Property;

/**
 * Used to get a Windchill Layout for a specific ShapeType
 */
public class GetWindchillLayout implements OslcConnectCommand<WindchillLayout> {

	private final CMResourceShape shapeType;
	private final String serviceProviderId;
	private final String softType;
	/**
	 * Read once in the constructor, so a change to the server setting only affects commands
	 * created afterwards.
	 */
	private final boolean simplifiedCreationDialogs;
	/**
	 * Full property definition URIs allowed in simplified mode; createProperty compares them with
	 * the complete definition URI, not with the short name.
	 */
	private final Set<URI> simplifiedCreationList;

	public GetWindchillLayout(CMResourceShape shapeType, String serviceProviderId, Optional<String> softType) {
		this.shapeType = shapeType;
		this.serviceProviderId = serviceProviderId;
		// An empty Optional becomes null, and call() passes that null straight to
		// getAttributeDefinitions.
		this.softType = softType.isPresent() ? softType.get() : null;
		
		this.simplifiedCreationDialogs = new OslcServerSettingDbOperation().getBoolean("SimplifiedCreationDialogs");
		this.simplifiedCreationList = SimplifiedCreationFields.fromOslcClass(shapeType.getShapeClass()).getOslcPropertyDefinitions();
	}

	@Override
	public WindchillLayout call() {
		WindchillLayout windchillLayout = new WindchillLayout();
		// The about URI is the CM base URI, then "/layout/", the simple name of the Windchill
		// object class, "/" and the service provider id, so the same shape in two providers gets
		// two different URIs.
		URI about = URI.create(CmURIFactory.getInstance().getCMBaseURI().toString() + "/layout/" + shapeType.getWindchillObjectClass().getSimpleName() + "/" + serviceProviderId);
		windchillLayout.setAbout(about);
		// Add default properties
		windchillLayout.addProperty(createProperty("name", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
		windchillLayout.addProperty(createProperty("needDate", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
		// Description uses the Dublin Core term as its full definition, so its URI is not built
		// from a namespace plus the name.
		windchillLayout.addProperty(createProperty("description", URI.create("http://purl.org/dc/terms/description")));

		// Add shape-specific properties
		if (shapeType.getShapeClass().equals(WindchillChangeRequest.class)){
			windchillLayout.addProperty(createProperty("category", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("priority", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("cr_complexity", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("proposedSolution", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("recurringCost", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("nonRecurringCost", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("businessDecisionCategory", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("businessDecisionSummary", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("reviewDescription", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
		} else if (shapeType.getShapeClass().equals(WindchillChangeNotice.class)){
			windchillLayout.addProperty(createProperty("cn_complexity", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
		} else if (shapeType.getShapeClass().equals(WindchillProblemReport.class)){
			windchillLayout.addProperty(createProperty("pr_category", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("confirmationCategory", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("occurenceDate", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("issuePriority", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("recurring", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
			windchillLayout.addProperty(createProperty("requester", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));
		}
		//Add Custom OOTB properties
		windchillLayout.addProperty(createProperty("cycleTime", "http://namespaces.dorlenex.com/windchill/cm/1.0#"));

		//Add Custom SoftType Properties
		Set<String> softTypes = new CustomAttributesDbOperation().getWindchillSoftTypes(shapeType.getWindchillObjectClass()).keySet();
		//provide layout only for actual softType or nothing as is windchill way
		List<CustomAttributeDefinitionDTO> customAttributes = new CustomAttributesDbOperation().getAttributeDefinitions(softType, softTypes);
		// Custom attributes use the cm_custom namespace, so an attribute whose OSLC name is "x"
		// gets the definition .../cm_custom/1.0#x. They pass the same simplified filter and are
		// added in the order the list returns them.
		customAttributes.forEach(ca -> windchillLayout.addProperty(createProperty(ca.getOslcName(), "http://namespaces.dorlenex.com/windchill/cm_custom/1.0#")));
		
		// Tells the consumer of the layout whether the simplified filter was applied.
		windchillLayout.setSimplifiedCreation(simplifiedCreationDialogs);
		return windchillLayout;
	}

	private Property createProperty(String propertyName, String nameSpace){
		return createProperty(propertyName, URI.create(nameSpace + propertyName));
	}

	/**
	 * Returns null when simplified mode is on and the definition URI is not in the shape's set.
	 * Otherwise it returns a Property with only the name and definition set.
	 */
	private Property createProperty(String propertyName, URI propertyDefinition) {
		if(simplifiedCreationDialogs && !simplifiedCreationList.contains(propertyDefinition)) {
			return null;
		}

		Property property = new Property();
		property.setName(propertyName);
		property.setPropertyDefinition(propertyDefinition);
		return property;
	}
}

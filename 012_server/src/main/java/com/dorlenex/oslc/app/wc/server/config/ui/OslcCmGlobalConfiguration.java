package com.dorlenex.oslc.app.wc.server.config.ui;

import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

/**
 * Object containing the {@link OslcGlobalConfiguration} pair of a Windchill object: the Configuration it is
 * Found In, and the Configuration that it is Planned For.
 */
public class OslcCmGlobalConfiguration {

	/**
	 * Either configuration may be null. getJsonRepresentation then writes JSON null for it.
	 */
	private final OslcGlobalConfiguration plannedFor;
	private final OslcGlobalConfiguration foundIn;
	
	public OslcCmGlobalConfiguration(
			OslcGlobalConfiguration plannedFor,
			OslcGlobalConfiguration foundIn) {
		this.plannedFor = plannedFor;
		this.foundIn = foundIn;
	}

	public OslcGlobalConfiguration getConfigurationPlannedFor() {
		return this.plannedFor;
	}
	
	
	public OslcGlobalConfiguration getConfigurationFoundIn() {
		return this.foundIn;
	}
	

	/**
	 * Obtains a JSON String representation of the information contained within this object.
	 * @return the JSON String, with a null value for each missing configuration
	 * @throws JsonException
	 */
	public String getJsonRepresentation() throws JsonException {
        // Output keys come from DeliverableType.toString(). For example, with only Found In set,
        // the result is {FOUND_IN-key:{"title":name,"url":url}, PLANNED_FOR-key:null}.
        JsonObjectBuilder jsonObjBuilder = Json.createObjectBuilder();
        JsonObjectBuilder jsonDeliverableTypeBuilder = Json.createObjectBuilder();
        if ( this.foundIn != null ) {
	    	// jakarta.json add rejects null values with NullPointerException, so a present
	    	// configuration needs a non-null name and URL.
	    	jsonDeliverableTypeBuilder.add("title", this.foundIn.getConfigurationname());
	    	jsonDeliverableTypeBuilder.add("url", this.foundIn.getConfigurationurl());
	    	jsonObjBuilder.add(DeliverableType.FOUND_IN.toString(), jsonDeliverableTypeBuilder.build());
        } else {
        	jsonObjBuilder.add(DeliverableType.FOUND_IN.toString(), JsonValue.NULL);
        }
        // A new builder keeps the Planned For entry from carrying any Found In field.
        jsonDeliverableTypeBuilder = Json.createObjectBuilder();
        if ( this.plannedFor != null ) {
        	jsonDeliverableTypeBuilder.add("title", this.plannedFor.getConfigurationname());
        	jsonDeliverableTypeBuilder.add("url", this.plannedFor.getConfigurationurl());
        	jsonObjBuilder.add(DeliverableType.PLANNED_FOR.toString(), jsonDeliverableTypeBuilder.build());
        } else {
        	jsonObjBuilder.add(DeliverableType.PLANNED_FOR.toString(), JsonValue.NULL);
        }
        return jsonObjBuilder.build().toString();
	}
	
}

package com.dorlenex.oslc.core.internal.provider.json;

import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.ext.Provider;

/**
 * Reads and writes a {@link JsonObject} body as JSON, in the charset of the media type (UTF-8 when none
 * is named). Written JSON is pretty printed. A body that is not a JSON Object gives a 400 response.
 */
@Provider
@Produces({ MediaType.APPLICATION_JSON, "application/*+json" })
@Consumes({ MediaType.APPLICATION_JSON, "application/*+json" })
public class JsonObjectProvider extends JsonStructureProvider<JsonObject> {

    public JsonObjectProvider() {
        super(JsonObject.class, JsonReader::readObject);
    }

}

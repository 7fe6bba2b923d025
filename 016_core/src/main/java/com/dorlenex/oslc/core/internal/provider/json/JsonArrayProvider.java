package com.dorlenex.oslc.core.internal.provider.json;

import jakarta.json.JsonArray;
import jakarta.json.JsonReader;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.ext.Provider;

/**
 * Reads and writes a {@link JsonArray} body as JSON, in the charset of the media type (UTF-8 when none
 * is named). Written JSON is pretty printed. A body that is not a JSON Array gives a 400 response.
 */
@Provider
@Produces({ MediaType.APPLICATION_JSON, "application/*+json" })
@Consumes({ MediaType.APPLICATION_JSON, "application/*+json" })
public class JsonArrayProvider extends JsonStructureProvider<JsonArray> {

    public JsonArrayProvider() {
        super(JsonArray.class, JsonReader::readArray);
    }

}

/*
 * Builds a JSON object as an ordered map of string keys to strings, numbers, booleans, nested
 * objects or collections of objects, and serializes it through JsonWriter. Every set overload goes
 * through put. The write and toString entry points open a fresh JsonWriter and pass it to
 * writeObject, which recurses into nested objects and, through writeCollection, into arrays.
 */
package com.dorlenex.solstice.server.internal.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class JsonObject {

  /**
   * Insertion order is kept, so keys are written in the order they were first set; setting an
   * existing key again replaces the value but keeps its position.
   */
  private final Map<String, Object> properties;

  public JsonObject() {
    this.properties = new LinkedHashMap<>();
  }
  
  public void set(String key, String value) {
    put(key, value);
  }
  
  public void set(String key, boolean value) {
    put(key, value);
  }
  
  public void set(String key, int value) {
    put(key, value);
  }
  
  public void set(String key, long value) {
    put(key, value);
  }
  
  public void set(String key, float value) {
    put(key, value);
  }

  public void set(String key, double value) {
    put(key, value);
  }

  public void set(String key, JsonObject value) {
    put(key, value);
  }
  
  public void set(String key, Collection<JsonObject> value) {
    put(key, value);
  }
 
  /**
   * Only a null key is rejected, and an empty string is accepted. A null value is stored here and
   * later left out by writeObject.
   */
  private void put(String key, Object value) {
    Objects.requireNonNull(key, "Key must not be null or empty");
    this.properties.put(key, value);
  }
  
  /**
   * The writer is neither flushed nor closed here, so the caller keeps ownership of it.
   */
  public void write(Writer writer) throws IOException {
    writeObject(this, new JsonWriter(writer));
  }
    
  private static void writeObject(JsonObject jsonObject, JsonWriter writer) throws IOException {
    writer.object();
    
    // Nested objects and collections reuse the same JsonWriter, so its indentation and comma state
    // carries through the recursion.
    for (Map.Entry<String, Object> property : jsonObject.properties.entrySet()) {
      Object value = property.getValue();
      // null values are omitted from the output
      if (value != null) {
        writer.key(property.getKey());

        if (value instanceof String) {
          writer.value((String) value);
          
        } else if (value instanceof Boolean) {
          writer.value((boolean) value);
          
        } else if (value instanceof Integer) {
          writer.value((int) value);
          
        } else if (value instanceof Long) {
          writer.value((long) value);
          
        } else if (value instanceof Float) {
          writer.value((float) value);

        } else if (value instanceof Double) {
          writer.value((double) value);
          
        } else if (value instanceof JsonObject) {
          writeObject((JsonObject) value, writer);
          
        } else if (value instanceof Collection) {
          // Collections reach the map only through the Collection<JsonObject> setter, which is why
          // this unchecked cast holds.
          Collection<JsonObject> objects = (Collection<JsonObject>) value;
          writeCollection(objects, writer);
          
        } else {
          throw new IllegalStateException("Unsupported type of value: " + value.getClass().getName());
        }
      }
    }
 
    writer.endObject();
  }
  
  /**
   * Writes the objects as a top-level array; an empty collection still produces both brackets with
   * a blank indented line between them.
   */
  public static void write(Collection<JsonObject> jsonObjects, Writer writer) throws IOException {
    writeCollection(jsonObjects, new JsonWriter(writer));
  }

  private static void writeCollection(Collection<JsonObject> jsonObjects, JsonWriter writer) throws IOException {
    writer.array();
    for (JsonObject jsonObject : jsonObjects) {
      writeObject(jsonObject, writer);          
    }
    writer.endArray();
  }
  
  @Override
  public String toString() {
    try {
      StringWriter writer = new StringWriter();
      write(writer);
      return writer.toString();
      
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static String toString(Collection<JsonObject> jsonObjects) {
    try {
      StringWriter writer = new StringWriter();
      write(jsonObjects, writer);
      return writer.toString();
      
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}

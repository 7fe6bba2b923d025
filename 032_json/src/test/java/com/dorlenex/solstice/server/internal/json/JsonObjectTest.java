package com.dorlenex.solstice.server.internal.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class JsonObjectTest {

  @Test
  void writesNestedObjectsInKeyOrderAndLeavesOutNullValues() {
    JsonObject child = new JsonObject();
    child.set("id", 7L);
    JsonObject object = new JsonObject();
    object.set("title", "first");
    object.set("missing", (String) null);
    object.set("done", true);
    object.set("items", List.of(child, new JsonObject()));
    object.set("title", "second");

    assertEquals("{\n  \"title\": \"second\",\n  \"done\": true,\n  \"items\": [\n    {\n      \"id\": 7\n    },\n    {\n      \n    }\n  ]\n}",
        object.toString());
  }

  @Test
  void escapesStringValues() {
    JsonObject object = new JsonObject();
    object.set("text", "say \"hi\"\\ </script>\n\t\u0001é");
    assertEquals("{\n  \"text\": \"say \\\"hi\\\"\\\\ <\\/script>\\n\\t\\u0001é\"\n}", object.toString());
  }
}

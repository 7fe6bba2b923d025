/*
 * Streams pretty-printed JSON tokens to a Writer, keeping one flag per open node on a stack so
 * that commas and two-space indentation are inserted automatically. Callers open a node with
 * object or array, emit key and value calls, and then close it with the matching end call.
 * startNode and endNode push and pop the stack, writeSeparator puts a comma before any item that
 * follows a written value, and notifyValue records that a value was written.
 */
package com.dorlenex.solstice.server.internal.json;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

public class JsonWriter implements Closeable {
  
  private final Writer writer;
  // one entry per open object/array: whether a value was written since the last separator
  private final Deque<Boolean> hasValue;
  
  public JsonWriter(Writer writer) {
    this.writer = writer;
    this.hasValue = new ArrayDeque<>();
  }
  
  @Override
  public void close() throws IOException {
    writer.close();
  }
  
  /**
   * Indents two spaces per open node, based on the stack depth, so the push or pop must happen
   * before this call.
   */
  private void writeNewLine() throws IOException {
    writer.write("\n");
    writer.write(String.join("", Collections.nCopies(hasValue.size(), "  ")));
  }
  
  /**
   * A comma is written only when the current node already holds a value, and the flag is then
   * reset. Writing keys a and b gives "a": 1, then a comma and a newline, then "b".
   */
  private void writeSeparator() throws IOException {
    if (!hasValue.isEmpty() && Boolean.TRUE.equals(hasValue.peek())) {
      hasValue.pop();
      hasValue.push(false);
      writer.write(",");
      writeNewLine();
    }
  }
  
  private void notifyValue() {
    // Flips the innermost flag from false to true; with an empty stack at top level, nothing is
    // tracked.
    if (!hasValue.isEmpty() && Boolean.TRUE.equals(!hasValue.peek())) {
      hasValue.pop();
      hasValue.push(true);      
    }
  }
  
  public JsonWriter key(String name) throws IOException {
    // key leaves the flag unchanged, so the value or node that follows the colon gets no comma.
    writeSeparator();
    writer.write("\"");
    writer.write(name);
    writer.write("\": ");
    return this;
  }
  
  public JsonWriter value(String value) throws IOException {
    StringBuilder buffer = new StringBuilder();
    buffer.append('\"');
    for (char c : value.toCharArray()) {
      switch (c) {
        case '\b':
          buffer.append("\\b");
          break;
        case '\f':
          buffer.append("\\f");
          break;
        case '\n':
          buffer.append("\\n");
          break;
        case '\r':
          buffer.append("\\r");
          break;
        case '"':
          buffer.append("\\\"");
          break;
        case '/':
          buffer.append("\\/");
          break;
        case '\\':
          buffer.append("\\\\");
          break;

        case '\t':
          buffer.append("\\t");
          break;
          
        default:
          // the other control characters have no short escape in JSON
          if (c < 0x20) {
            buffer.append(String.format("\\u%04x", (int) c));
          } else {
            buffer.append(c);
          }
          break;
      }
    }
    buffer.append('\"');
    writer.write(buffer.toString());
    notifyValue();
    return this;
  }
  
  public JsonWriter value(boolean bool) throws IOException {
    writer.write(String.valueOf(bool));
    notifyValue();
    return this;
  }
  
  public JsonWriter value(int i) throws IOException {
    writer.write(String.valueOf(i));
    notifyValue();
    return this;
  }
  
  public JsonWriter value(long l) throws IOException {
    writer.write(String.valueOf(l));
    notifyValue();
    return this;
  }

  public JsonWriter value(float f) throws IOException {
    writer.write(String.valueOf(f));
    notifyValue();
    return this;
  }
  
  public JsonWriter value(double d) throws IOException {
    writer.write(String.valueOf(d));
    notifyValue();
    return this;
  }
  
  public JsonWriter object() throws IOException {
    return startNode('{');
  }
  
  public JsonWriter endObject() throws IOException {
    return endNode('}');
  }
  
  public JsonWriter array() throws IOException {
    return startNode('[');
  }
  
  public JsonWriter endArray() throws IOException {
    return endNode(']');
  }
  
  private JsonWriter startNode(char startCharacter) throws IOException {
    // The separator belongs to the parent node, so it runs before the push; the push comes before
    // the newline so that the node's content is indented one level deeper.
    writeSeparator();
    hasValue.push(false);
    
    writer.write(String.valueOf(startCharacter));
    writeNewLine();
    return this;
  }
  
  private JsonWriter endNode(char endCharacter) throws IOException {
    // Popping first places the closing bracket at the parent's indent. notifyValue then counts the
    // finished node as a value of its parent, so a following sibling gets a comma. An empty node
    // still gets a blank indented line between its brackets.
    hasValue.pop();
    writeNewLine();
    
    writer.write(String.valueOf(endCharacter));
    notifyValue();
    return this;
  }
}

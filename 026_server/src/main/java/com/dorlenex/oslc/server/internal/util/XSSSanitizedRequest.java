/*
 * Wraps an incoming servlet request so that parameters read through getParameter,
 * getParameterValues or getParameterMap come back with their script blocks removed. Each value
 * goes through sanitizeParameterRepeatedly, which reruns sanitizeParameter until the text stops
 * changing. Tag positions are found with findScript on a lower-cased copy, and the kept text is
 * copied from the original. The only per-wrapper state is the set of parameter names already
 * logged, so each name produces at most one warning for this wrapper.
 */
package com.dorlenex.oslc.server.internal.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Request wrapper to prevent XSS attacks by removing <script> tags from parameters retrieved from the incoming request.
 */
public class XSSSanitizedRequest extends HttpServletRequestWrapper {

  private static final Logger LOGGER = LoggerFactory.getLogger(XSSSanitizedRequest.class);

  private static final String SCRIPT_OPENING_TAG = "<script";
  private static final String SCRIPT_CLOSING_TAG = "</script";
  
  /* to avoid too many logs due to attack, we only log each unique non safe parameter */
  private final Set<String> alreadyLoggedParameters = new HashSet<String>();
  
  public XSSSanitizedRequest(HttpServletRequest request) {
    super(request);
  }

  /**
   * Returns the value unchanged unless it holds both '<' and '>' and a case-insensitive "<script".
   * Otherwise it copies the text around each complete opening-to-closing block, so
   * "a<SCRIPT>x</script>b" becomes "ab".
   */
  private String sanitizeParameter(String parameter, String value) {
    if (value != null && value.indexOf('<') >= 0 && value.indexOf('>') >= 0) {
      
      // contains potential <script> tags
      String lowerCasedValue = toLowerCaseSameLength(value);
      if (!lowerCasedValue.contains(SCRIPT_OPENING_TAG)) {
        // no <script> tag, keep as-is
        return value;
      }
      // Set.add returns true only the first time this name is seen, which is what limits warnings
      // to one per name.
      boolean notYetLoggedParameter = this.alreadyLoggedParameters.add(parameter);

      // remove <script> blocks from the parameter
      StringBuilder buffer = new StringBuilder();
      Location openingScript = null;
      int lastCopiedIndex = 0;
      while ((openingScript = findOpeningScript(lowerCasedValue, lastCopiedIndex)) != null) {
        
        Location closingScript = findClosingScript(lowerCasedValue, openingScript.endIndex);
        // An opening tag with no closing tag after it ends the scan, leaving that tag and
        // everything after it in place.
        if (closingScript == null) {
          // no closing tag, keep the remainder as-is
          buffer.append(value.substring(lastCopiedIndex));
          return buffer.toString();
        }
        
        // XSS attack detected, logged once per parameter
        if (notYetLoggedParameter && LOGGER.isWarnEnabled()) {
          String scriptText = value.substring(openingScript.startIndex, closingScript.endIndex);
          LOGGER.warn("XSS attack detected on parameter '{}': {}", parameter, scriptText);
        }

        buffer.append(value.substring(lastCopiedIndex, openingScript.startIndex));
        // The next search resumes just past the closing '>', so text inside a removed block is
        // never scanned again.
        lastCopiedIndex = closingScript.endIndex;
      }
      buffer.append(value.substring(lastCopiedIndex));
      return buffer.toString();
    }
    return value;
  }
  
  /**
   * Character.toLowerCase maps each char to exactly one char, so the copy has the original's
   * length and indexes found in it slice the original correctly. String.toLowerCase can change the
   * length for some characters.
   */
  private static String toLowerCaseSameLength(String value) {
    char[] chars = value.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = Character.toLowerCase(chars[i]);
    }
    return new String(chars);
  }

  /**
   * Repeats until a pass changes nothing, because a removal can join fragments into a new block.
   * For example, "<scr<script>x</script>ipt>y</script>" becomes "<script>y</script>" after the
   * first pass and "" after the second. Every changing pass makes the text shorter, so the loop
   * ends, and null passes straight through.
   */
  private String sanitizeParameterRepeatedly(String parameter, String value) {
    String sanitized = sanitizeParameter(parameter, value);
    while (sanitized != null && !sanitized.equals(value)) {
      value = sanitized;
      sanitized = sanitizeParameter(parameter, value);
    }
    return sanitized;
  }

  private static Location findOpeningScript(String value, int fromIndex) {
    return findScript(value, SCRIPT_OPENING_TAG, fromIndex);
  }

  private static Location findClosingScript(String value, int fromIndex) {
    return findScript(value, SCRIPT_CLOSING_TAG, fromIndex);
  }

  /**
   * Returns the span from the tag's '<' to one past the first '>' after the tag name, or null when
   * either one is missing.
   */
  private static Location findScript(String value, String script, int fromIndex) {
    int scriptStart = value.indexOf(script, fromIndex);
    if (scriptStart >= 0) {
      int scriptEnd = value.indexOf('>', scriptStart + script.length());
      if (scriptEnd > 0) {
        return new Location(scriptStart, scriptEnd + 1);
      }
    }
    return null;
  }
  
  @Override
  public String getParameter(String name) {
    return sanitizeParameterRepeatedly(name, super.getParameter(name));
  }

  @Override
  public String[] getParameterValues(String name) {
    String[] values = super.getParameterValues(name);
    if (values == null || values.length <= 0) {
      return values;
    }
    // Each element is overwritten in the array returned by the wrapped request, and that same
    // array is returned.
    for (int i = 0; i <  values.length; i++) {
      values[i] = sanitizeParameterRepeatedly(name, values[i]);
    }
    return values;
  }

  @Override
  public Map<String,String[]> getParameterMap() {
    Map<String, String[]> originalParameters = super.getParameterMap();
    if (originalParameters.isEmpty()) {
      return originalParameters;
    }
    // Builds a new map through getParameterValues and wraps it read-only. An empty original map is
    // returned as is.
    Map<String, String[]> parameters = new HashMap<>();
    for (String parameter : originalParameters.keySet()) {
      parameters.put(parameter, getParameterValues(parameter));
    }
    return Collections.unmodifiableMap(parameters);
  }

  /**
   * A half-open span: startIndex points at the '<' and endIndex points just past the closing '>'.
   */
  private static class Location {
    
    private final int startIndex;
    private final int endIndex;
    
    private Location(int startIndex, int endIndex) {
      this.startIndex = startIndex;
      this.endIndex = endIndex;
    }
  }
}

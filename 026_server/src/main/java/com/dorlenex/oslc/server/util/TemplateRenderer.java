package com.dorlenex.oslc.server.util;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.solstice.core.util.Escapers;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.JsonValue;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds, renders and performs search and replace on an input stream template on the server
 */
public class TemplateRenderer implements Callable<Response> {

  private static final Logger LOGGER = LoggerFactory.getLogger(TemplateRenderer.class);

  private final URL templateLocation;
  private final Charset charset;
  private final Map<String, String> substitutions;

  /**
   * Creates a new {@link TemplateRendererBuilder} not yet built.
   * This specifies that the template uses the UTF-8 charset.
   *
   * @param templateLocation cannot be null.
   */
  public static TemplateRendererBuilder of(URL templateLocation) {
    return of(templateLocation, StandardCharsets.UTF_8);
  }

  /**
   * Creates a new {@link TemplateRendererBuilder} not yet built.
   *
   * @param templateLocation cannot be null.
   * @param charset cannot be null.
   */
  public static TemplateRendererBuilder of(URL templateLocation, Charset charset) {
    Objects.requireNonNull(templateLocation, "templateLocation must not be null");
    Objects.requireNonNull(charset, "charset must not be null");
    return new TemplateRendererBuilder(templateLocation, charset);
  }

  /**
   * Builds {@link TemplateRenderer}s.
   */
  public static class TemplateRendererBuilder {

    private final URL templateLocation;
    private final Charset charset;
    private final Map<String,String> substitutions;

    private TemplateRendererBuilder(URL templateLocation, Charset charset) {
      this.templateLocation = templateLocation;
      this.charset = charset;
      this.substitutions = new HashMap<>();
    }

    /**
     * Replaces a section in the template by a given string.
     *
     * @param name cannot be null or empty.
     * @param value cannot be null.
     */
    public TemplateRendererBuilder replaceRaw(String name, String value) {
      Strings.requireNonEmpty(name, "name must not be empty");
      Objects.requireNonNull(value, "value must not be null");
      // Adding the same name again overwrites the earlier value.
      substitutions.put(name, value);
      return this;
    }

    /**
     * Replaces a section in the template by a given string, escaping HTML caracters.
     *
     * @param name cannot be null or empty.
     * @param value cannot be null.
     */
    public TemplateRendererBuilder replaceEscaping(String name, String value) {
      return replaceRaw(name, Escapers.HTML.apply(value));
    }

    /**
     * Replaces a section in the template by a given {@link JsonValue}.
     *
     * @param name cannot be null or empty.
     * @param value cannot be null.
     */
    public TemplateRendererBuilder replaceJson(String name, JsonValue value) {
      // replace "<" by the JS equivalent to prevent HTML injections (to be able to include JSON into a script tag)
      return replaceRaw(name, value.toString().replace("<", "\\u003C")); // this provides safety to prevent script injections (ex: "</script>")
    }

    /**
     * @return a new {@link TemplateRenderer}. The {@link #templateLocation} and {@link #charset} cannot be <code>null</code>.
     */
    public TemplateRenderer build() {
      return new TemplateRenderer(templateLocation, charset, substitutions);
    }
  }

  private TemplateRenderer(URL templateLocation, Charset charset, Map<String,String> substitutions) {
    this.templateLocation = templateLocation;
    this.charset = charset;
    // Copied so that further calls on the builder do not change a renderer already built, and one
    // builder can produce several renderers.
    this.substitutions = new HashMap<>(substitutions);
  }

  /**
   * The template is read again on each call, so every response reflects its current content.
   */
  @Override
  public Response call() {
    String content = loadTemplate();

    // apply replaces
    for (Map.Entry<String,String> substitution : substitutions.entrySet()) {
      // Keys are applied in HashMap order, which is unspecified, and each replace also scans text
      // inserted by earlier ones. With keys "$A" and "$AB", "$AB" may become the value of "$A"
      // followed by "B". A value that contains another key may or may not be replaced again.
      content = content.replace(substitution.getKey(), substitution.getValue());
    }

    // build response
    return Response.ok(content).header("Cache-Control", "no-cache").build();
  }

  private String loadTemplate() {
    try (InputStream is = templateLocation.openStream()) {
      // The whole template is held in memory and decoded with the charset given at creation, which
      // is UTF-8 by default.
      return new String(is.readAllBytes(), charset);
    } catch (IOException e) {
      String message = NLS.bind("An error occurred while loading the template: {0}", new Object[] { templateLocation });
      OslcError error = OslcErrors.serverError(Errors.TemplateRenderer_TEMPLATE_LOAD, message)
          .cause(e)
          .build();
      // The IOException is kept as the cause, and call() declares no checked exception, so a load
      // failure surfaces as a thrown error rather than a returned response.
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

}

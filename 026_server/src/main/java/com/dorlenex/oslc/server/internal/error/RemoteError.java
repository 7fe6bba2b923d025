/*
 * Lazily extracts displayable content from the remote response behind an OSLC error, when the
 * server details hold a ClientWebException. The first call to isHtml, getContent or getOslcError
 * runs computeContent, which chooses an HTML, plain-text or OSLC-error reader from the response
 * Content-Type and fills three shared fields. HTML and plain text pass through one static
 * sanitizing policy and are reported as HTML, while an OSLC error message is reported as plain
 * text. If reading fails, the defaults stay: no content, plain text and no OSLC error.
 */
package com.dorlenex.oslc.server.internal.error;

import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.util.MediaTypes;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;

import java.util.Optional;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;
import org.owasp.html.PolicyFactory;
import org.owasp.html.Sanitizers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide information about the remote error (if the given exception was obtained through remote call)
 */
public class RemoteError {

   private static final Logger LOGGER = LoggerFactory.getLogger(RemoteError.class);
   /**
    * Built once when the class loads and shared by all instances.
    */
   private static final PolicyFactory HTML_SANITIZE_POLICY = createHtmlSanitizePolicy();

   private static PolicyFactory createHtmlSanitizePolicy() {
      // Strict HTML sanitization, allowing only basic formatting
      PolicyFactory[] factories = new PolicyFactory[] {
         // @formatter:off
         Sanitizers.BLOCKS,      // paragraph, div, h1, h2, h3, h4, h5, h6, blockquote, ...
         Sanitizers.FORMATTING,  // b, em, i, strong, ...
         Sanitizers.STYLES,      // supports style attributes, but has filtering of the values
         Sanitizers.TABLES       // table, th, td, ...
         // @formatter:on
      };
      // Starts from the first factory and chains the rest with and, so the result allows the union
      // of the four tag sets.
      PolicyFactory factory = factories[0];
      for (int i = 1; i < factories.length; i++) {
         factory = factory.and(factories[i]);
      }
      return factory;
   }

   private final OslcError error;

   /**
    * Null means the content has not been computed yet, so this field also serves as the once-only
    * guard for computeContent.
    */
   private MediaType contentType;
   private Optional<String> content;
   private Optional<OslcError> remoteOslcError;

   public RemoteError(OslcError error) {
      this.error = error;
   }

   public Optional<ClientWebException> getException() {
      Exception e = error.getServerDetails().getRemoteError();
      return e instanceof ClientWebException clientWebException ? Optional.of(clientWebException) : Optional.empty();
   }

   private void computeContent() {
      // After the first run, later calls return at once, even if that first read failed.
      if (contentType != null) {
         return;
      }

      // Defaults are set before reading, so an exception or an empty entity still leaves all three
      // fields non-null.
      content = Optional.empty();
      contentType = MediaType.TEXT_PLAIN_TYPE;
      remoteOslcError = Optional.empty();

      getException().ifPresent(remoteError -> {

         try {
            String header = remoteError.getResponse().getHeaders().getFirst(HttpHeaders.CONTENT_TYPE);
            // Parameters such as charset are ignored, so "text/html; charset=UTF-8" takes the HTML
            // branch; a missing header or any other type falls through to the OSLC-error reader.
            if ((header != null)
               && MediaTypes.equalsIgnoreParameters(MediaType.TEXT_HTML_TYPE, MediaType.valueOf(header))) {
               computeHtmlContent(remoteError);
            } else if ((header != null)
               && MediaTypes.equalsIgnoreParameters(MediaType.TEXT_PLAIN_TYPE, MediaType.valueOf(header))) {
               computePlainTextContent(remoteError);
            } else {
               computeOslcErrorContent(remoteError);
            }
         } catch (ClassCastException exception) {
            // ignore
         } catch (Exception exception) {
            LOGGER.debug("Failed to read the entity of the Remote OSLC Application", exception);
         }

      });
   }

   private void computeHtmlContent(ClientWebException remoteError) {
      String entity = remoteError.getResponse().getEntity(String.class);
      if (Strings.isEmpty(entity)) {
         return;
      }
      // The type switches to HTML only when sanitizing succeeded; otherwise content is empty and
      // the type stays plain text.
      content = sanitizeHtml(entity);
      if (content.isPresent()) {
         contentType = MediaType.TEXT_HTML_TYPE;
      }
   }

   private void computePlainTextContent(ClientWebException remoteError) {
      String entity = remoteError.getResponse().getEntity(String.class);
      if (Strings.isEmpty(entity)) {
         return;
      }
      // Keep the plain text format
      String entityAsHtml = "<div style=\"white-space: pre-wrap\">" + entity + "</div>";
      content = sanitizeHtml(entityAsHtml);
      if (content.isPresent()) {
         contentType = MediaType.TEXT_HTML_TYPE;
      }
   }

   private void computeOslcErrorContent(ClientWebException remoteError) {
      // A response with an OSLC-Core-Version header but no Content-Type gets RDF/XML added to its
      // headers, changing the remote response before its entity is read.
      if (remoteError.getResponse().getHeaders().containsKey("OSLC-Core-Version")
         && !remoteError.getResponse().getHeaders().containsKey(HttpHeaders.CONTENT_TYPE)) {
         // Set a default content type, so that the entity is read as an OSLC error
         remoteError.getResponse().getHeaders()
            .add(HttpHeaders.CONTENT_TYPE, OslcMediaType.APPLICATION_RDF_XML_TYPE.toString());
      }
      OslcError oslcError = remoteError.getResponse().getEntity(OslcError.class);
      // A null error or an empty message leaves the defaults unchanged.
      if ((oslcError != null) && Strings.nonEmpty(oslcError.getMessage())) {
         content = Optional.of(oslcError.getMessage());
         contentType = MediaType.TEXT_PLAIN_TYPE;
         remoteOslcError = Optional.of(oslcError);
      }
   }

   private Optional<String> sanitizeHtml(String html) {
      try {
         return Optional.of(HTML_SANITIZE_POLICY.sanitize(html));
      } catch (RuntimeException exception) {
         // The raw HTML is logged only at trace level, and an empty result tells the caller to
         // keep plain text.
         LOGGER.warn("Failed to sanitize the HTML entity of the Remote OSLC Application", exception);
         // log the unsanitized HTML
         LOGGER.trace(html);
      }
      return Optional.empty();
   }

   boolean isHtml() {
      // ensure content is computed for fully initializing 'contentType'
      computeContent();
      return MediaTypes.equalsIgnoreParameters(MediaType.TEXT_HTML_TYPE, contentType);
   }

   public Optional<OslcError> getOslcError() {
      // ensure content is computed for fully initializing 'remoteOslcError'
      computeContent();
      return remoteOslcError;
   }

   Optional<String> getContent() {
      // ensure content is computed for fully initializing 'content'
      computeContent();
      return content;
   }

}

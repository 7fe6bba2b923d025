/*
 * Turns an exception into a WebApplicationException whose response comes from a caller-supplied
 * function applied to that exception. Call create, then build. If the response entity is an OSLC
 * Error and a Content-Type header can be read, the entity is replaced by a stream serialized in
 * that type. A separate static check scans a throwable's cause chain for signs that the client
 * aborted the request.
 */
package com.dorlenex.oslc.core.internal.provider;

import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.solstice.core.util.Throwables;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Function;

/**
 * A builder to create an {@link WebApplicationException} from an exception.
 */
public class WebApplicationExceptionBuilder {
   
   public static WebApplicationExceptionBuilder create(Function<Exception, Response> responseProvider, Exception cause) {
      return new WebApplicationExceptionBuilder(responseProvider, cause);
   }
   
   /**
    * Returns true at the first cause that is an EOFException, an IOException whose message starts
    * with "Close SendCallback", or Tomcat's abort exception. Tomcat's exception is matched by
    * class name, so Tomcat does not have to be on the classpath. Otherwise returns false.
    */
   public static boolean isClientRequestAborted(Throwable throwable) {
      Iterator<Throwable> causeChain = Throwables.getCauseChain(throwable);
      while (causeChain.hasNext()) {
         Throwable cause = causeChain.next();
         if (cause instanceof EOFException) {
            return true;
         }
         if ((cause instanceof IOException) && (cause.getMessage() != null) && cause.getMessage().startsWith("Close SendCallback")) {
            return true;
         }
         if (cause.getClass().getName().equals("org.apache.catalina.connector.ClientAbortException")) {
            // Try to handle Tomcat
            return true;
         }
      }
      return false;
   }

   private final Function<Exception, Response> responseProvider;
   private final Exception cause;
   
   private WebApplicationExceptionBuilder(Function<Exception, Response> responseProvider, Exception cause) {
      this.responseProvider = responseProvider;
      this.cause = cause;
   }
   
   /**
    * Create the {@link WebApplicationException} using the cause and response provider.
    * @return The {@link WebApplicationException} created.
    */
   public WebApplicationException build() {
      // The response provider runs on each build call, not when the builder is created.
      return new WebApplicationException(cause, buildResponse());
   }
   
   private Response buildResponse() {
      Response response = responseProvider.apply(cause);
      // A null entity fails instanceof. Such responses, like those without a usable Content-Type,
      // are returned unchanged.
      if (response.getEntity() instanceof org.eclipse.lyo.oslc4j.core.model.Error) {
         Optional<MediaType> contentType = getContentType(response);
         if (contentType.isPresent()) {
            // fromResponse keeps the status and headers, so only the entity is replaced.
            response = Response.fromResponse(response).entity(OslcStreams.toStream(response.getEntity(), contentType.get())).build();
         }
      }
      return response;
   }
   
   private static Optional<MediaType> getContentType(Response response) {
      // The header may hold a MediaType or a String. A String is parsed with MediaType.valueOf,
      // which throws IllegalArgumentException when the text is malformed. A missing header or any
      // other value type gives empty.
      Object value = response.getMetadata().getFirst(HttpHeaders.CONTENT_TYPE);
      if (value instanceof MediaType mediaType) {
         return Optional.of(mediaType);
      }
      if (value instanceof String s) {
         return Optional.of(MediaType.valueOf(s));
      }
      return Optional.empty();
   }

}

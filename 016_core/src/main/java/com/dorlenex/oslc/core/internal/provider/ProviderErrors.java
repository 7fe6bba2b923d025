package com.dorlenex.oslc.core.internal.provider;

import jakarta.ws.rs.core.Response;

import org.eclipse.lyo.oslc4j.core.model.Error;

/**
 * Turns the bad request response built by Lyo's providers into a server error response, keeping
 * its content type and error message.
 */
public final class ProviderErrors {

   public static Response toServerError(Response badRequestResponse) {
      Object entity = badRequestResponse.getEntity();
      if (entity instanceof Error) {
         ((Error) entity).setStatusCode(String.valueOf(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()));
      }
      return Response.fromResponse(badRequestResponse).status(Response.Status.INTERNAL_SERVER_ERROR).build();
   }

   private ProviderErrors() {
   }

}

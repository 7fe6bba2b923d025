/*
 * Helpers for workflow code that talks to remote OSLC servers: getClient builds an OSLC client
 * authorized as the current Windchill user, and handleException turns a failed client call into
 * user-facing Feedback errors. Both report problems through the Feedback passed in rather than by
 * throwing, so callers check the returned Optional or the Feedback afterwards.
 */
package com.dorlenex.oslc.app.wc.server.process.workflow;

import com.dorlenex.oslc.app.wc.server.common.util.BasicUtils;
import com.dorlenex.oslc.app.wc.server.oauth.WindchillOAuthApplication;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;
import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.OslcClientFactory;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.model.Feedback;
import com.dorlenex.oslc.server.oauth.OAuthIdentity;
import com.dorlenex.oslc.server.oauth.OAuthServer;

import java.net.URI;
import java.util.Arrays;
import java.util.Optional;

import net.oauth.OAuthProblemException;

import org.eclipse.lyo.server.oauth.core.OAuthConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.util.WTException;

class WorkflowUtils {

   private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowUtils.class);

   private WorkflowUtils() {
      // utility class
   }

   /**
    * Returns empty after adding the not-initialized error when the user name lookup or identity
    * creation fails with WTException or OAuthProblemException; other exceptions propagate. A null
    * client from the factory also gives empty, but adds no feedback.
    */
   static Optional<OslcClient> getClient(Feedback feedback) {
      String userId = null;
      try {
         userId = BasicUtils.getUserName();
         LOGGER.debug("Found user id {}", userId);
         OAuthIdentity identity = ((WindchillOAuthApplication) OAuthConfiguration.getInstance().getApplication())
               .createIdentity(userId);
         OslcClientFactory clientFactory = OAuthServer.getInstance().getClientFactory(identity);
         return Optional.ofNullable(clientFactory.create());

      } catch (WTException | OAuthProblemException e) {
         feedback.addError(Messages.WorkflowUtils_NOT_INITIALIZED);
         return Optional.empty();
      }
   }

   /**
    * Known HTTP statuses get a fixed message naming the URI. Any other status uses the caller's
    * message, with detail from the response's OslcError body if there is one and otherwise from
    * the exception.
    */
   static void handleException(ClientWebException e, Feedback feedback, URI uri, String message) {
      switch (e.getResponse().getStatusCode()) {
      case 401:
         String unauthorized = "Cannot connect to host, please log in " + uri.getHost();
         // Only the 401 message is deduplicated, so repeated unauthorized calls to one host show a
         // single login hint.
         addFeedbackError(feedback, unauthorized);
         break;
      case 403:
         feedback.addError("You are not allowed to access this resource: " + uri.toString());
         break;
      case 404:
         feedback.addError("The resource " + uri.toString() + " cannot be found.");
         break;
      case 410:
         feedback.addError("The resource " + uri.toString() + " is no longer available.");
         break;
      default:
         OslcError error = null;
         try {
            // A body that cannot be read as OslcError raises IllegalArgumentException, so error
            // stays null and the exception message is used instead.
            error = e.getResponse().getEntity(OslcError.class);
         } catch (IllegalArgumentException e1) {
            LOGGER.debug("The response does not contain an OslcError entity.", e);
         }
         if (error != null) {
            feedback.addError(message, error.getMessage());
            LOGGER.error(message, error.getMessage());

         } else {
            LOGGER.error(message, e);
            feedback.addError(message, e.getMessage());
         }
         break;
      }
   }

   private static void addFeedbackError(Feedback feedback, String message) {
      // Compares by exact description, so the message is skipped only when identical text is
      // already present.
      if (Arrays.stream(feedback.getMessages()).noneMatch(m -> m.getDescription().equals(message))) {
         feedback.addError(message);
      }
   }

}

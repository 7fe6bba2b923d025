/*
 * Obtains a Jira access token that acts as a given user by sending a GraphQL mutation as the
 * system identity, and caches the returned token per user ID. impersonate checks the cache first.
 * On a miss it builds the request with createRequestEntity and posts it. It turns either
 * GraphQL-level errors or an unsuccessful mutation result into an OSLC error exception, whose
 * description comes from getDescription. Only static members are used, and the private constructor
 * keeps the class from being instantiated.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.client;

import com.dorlenex.oslc.app.jira_cloud.broker.JiraBrokerCaches;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Errors;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.Messages;
import com.dorlenex.oslc.app.jira_cloud.client.model.GraphQL;
import com.dorlenex.oslc.app.jira_cloud.client.model.OfflineUserAuthToken;
import com.dorlenex.oslc.app.jira_cloud.client.requests.PostGraphQLRequest;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UserImpersonator {

  private static final Logger LOGGER = LoggerFactory.getLogger(UserImpersonator.class);

  /**
   * Keyed by user ID alone; the cloud ID passed to impersonate plays no part in the lookup.
   */
  private static final Cache<String, String> CACHE = JiraBrokerCaches.userImpersonatedToken(UserImpersonator.class.getName());

  /**
   * SLF4J placeholders, filled with the token's time to live and then the user ID.
   */
  private static final String TTL_TEMPLATE = "Time to live {}s for user {} token";

  /**
   * Using Forge, impersonate a user by retrieving his specific "system user" token.
   *
   * @param userId The user id to impersonate
   * @param cloudId The site id where that user (by id) should exist
   * @return the "system user" access token for the input user id
   */
  static String impersonate(String userId, String cloudId) {
    final String token = CACHE.getIfPresent(userId);
    // A null or empty cached value counts as a miss and triggers a fresh request.
    if (Strings.nonEmpty(token)) {
      return token;
    }

    return JiraClients.callAsSystem(client -> {
      // replacePath discards the builder's API path, so the mutation is sent to /graphql.
      URI uri = JiraClients.apiBuilder()
          .replacePath("/graphql")
          .build();

      GraphQL.ResponseEntity response = new PostGraphQLRequest(client, uri,
          createRequestEntity(userId, cloudId)).call()
          .getEntity();

      List<GraphQL.ResponseEntity.Error> errors = response.getErrors();
      // Errors at the GraphQL level are reported as a server error. This differs from the
      // bad-gateway case below, where the mutation ran but returned no token.
      if (!errors.isEmpty()) {
        // GraphQL errors
        OslcErrors.ErrorId errorId = Errors.UserImpersonator_FAILED_USER_IMPERSONATION_QUERY;
        String message = NLS.bind(Messages.getInstance().UserImpersonator_FAILED_USER_IMPERSONATION_QUERY, userId);
        String description = getDescription(errors.stream()
            .map(GraphQL.ResponseEntity.Error::getMessage)
            .toList());
        OslcError error = OslcErrors.serverError(errorId, message).description(description).build();
        throw OslcResponses.of(error, LOGGER).buildException();
      }

      OfflineUserAuthToken userToken = response.getDataAs(OfflineUserAuthToken::new);
      if (userToken.isPresent()) {
        OfflineUserAuthToken.AuthToken authToken = userToken.getAuthToken();
        // Only successful tokens are cached; both failure branches throw, so nothing is stored for
        // them.
        CACHE.put(userId, authToken.getToken());
        LOGGER.debug(TTL_TEMPLATE, authToken.getTimeToLive(), userId);
        return authToken.getToken();

      } else {
        // the impersonation mutation failed
        OslcErrors.ErrorId errorId = Errors.UserImpersonator_FAILED_USER_IMPERSONATION_PROCESS;
        String message = NLS.bind(Messages.getInstance().UserImpersonator_FAILED_USER_IMPERSONATION_PROCESS, userId);
        String description = getDescription(userToken.getErrors().stream()
            .map(OfflineUserAuthToken.Error::getMessage)
            .toList());
        OslcError error = OslcErrors.status(Response.Status.BAD_GATEWAY, errorId, message).description(description).build();
        throw OslcResponses.of(error, LOGGER).buildException();
      }
    });
  }

  private static GraphQL.RequestEntity createRequestEntity(String userId, String cloudId) {
    GraphQL.Builder query = GraphQL.of("""
            mutation forge_remote_offlineUserAuthToken($input: OfflineUserAuthTokenInput!) {
              offlineUserAuthToken(input: $input) {
                success
                errors {
                  message
                }
                authToken {
                  token
                  ttl
                }
              }
            }
        """);
    query.variables()
        .add("input", Json.createObjectBuilder()
            .add("userId", userId)
            .add("contextIds", Json.createArrayBuilder()
                .add("ari:cloud:jira:%1$s:workspace/%1$s".formatted(cloudId))));

    return query.build();
  }

  /**
   * Joins messages with a space, first adding a period when the previous text does not already end
   * in one; for ["Bad input", "Denied."] this gives "Bad input. Denied." A null or empty list
   * yields null, so the error is built with no description.
   */
  private static String getDescription(List<String> errors) {
    if ((errors == null) || errors.isEmpty()) {
      return null;

    } else {
      Iterator<String> iterator = errors.iterator();
      StringBuilder sb = new StringBuilder(iterator.next());
      while (iterator.hasNext()) {
        if (sb.charAt(sb.length() - 1) != '.') {
          sb.append('.');
        }
        sb.append(' ').append(iterator.next());
      }
      return sb.toString();
    }
  }

  private UserImpersonator() {}
}

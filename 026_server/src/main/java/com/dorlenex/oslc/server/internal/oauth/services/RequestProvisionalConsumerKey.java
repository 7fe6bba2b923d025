/*
 * Asks a remote server to issue a provisional OAuth consumer key for this server and returns the
 * key string. It runs as a WebAppResourceRequest. The remote endpoint comes from the given
 * RootServices, the secret from the Friend record, and the trusted flag from the incoming request.
 * Both failure paths, a missing endpoint and a remote error, become OslcError responses thrown as
 * exceptions instead of returned values.
 */
package com.dorlenex.oslc.server.internal.oauth.services;

import com.dorlenex.oslc.client.ClientWebException;
import com.dorlenex.oslc.client.OslcClient;
import com.dorlenex.oslc.client.requests.CreateProvisionalConsumerKey;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcErrors.ErrorId;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.internal.nls.Errors;
import com.dorlenex.oslc.server.internal.nls.Messages;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestProvisionalConsumerKey extends WebAppResourceRequest<String> {

  private final static Logger LOGGER = LoggerFactory.getLogger(RequestProvisionalConsumerKey.class);

  private final HttpServletRequest request;
  private final Friend friend;
  private final RootServices rootServices;

  public RequestProvisionalConsumerKey(HttpServletRequest request, Friend friend, RootServices rootServices) {
    super(request);
    this.request = request;
    this.friend = friend;
    this.rootServices = rootServices;
  }

  /**
   * Fails early with a bad-request error when the root services advertise no consumer-key
   * endpoint, because there is nowhere to send the request.
   */
  @Override
  protected String call(OslcClient client) {

    if (rootServices.getOAuthRequestConsumerKey() == null) {
      OslcError error = createNotSupportedError();
      throw OslcResponses.of(error, LOGGER).buildException();
    }

    try {

      // Boolean.parseBoolean yields true only for "true" in any letter case; a missing parameter
      // or a value such as "yes" gives an untrusted request.
      boolean trusted = Boolean.parseBoolean(request.getParameter("trusted"));

      // Sends the endpoint, the context URI of the current request as a string, the friend's
      // consumer secret and the trust flag. The call blocks until the remote server answers with
      // the key.
      CreateProvisionalConsumerKey createProvisionalConsumerKeyRequest = new CreateProvisionalConsumerKey(rootServices.getOAuthRequestConsumerKey(), Uris.getContext(request).toString(), friend.getConsumerSecret(), trusted);

      return createProvisionalConsumerKeyRequest.call();

    }
    catch (ClientWebException e) {
      OslcError error = createClientWebError(e);
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  /**
   * Bad request, with a localized message and description; used when the remote side offers no
   * provisional key endpoint.
   */
  private OslcError createNotSupportedError() {
    Messages messages = Messages.getInstance();
    ErrorId errorId = Errors.RequestProvisionalConsumerKey_ERROR_NO_PROVISIONAL_KEY;
    String message = messages.RequestProvisionalConsumerKey_ERROR_NO_PROVISIONAL_KEY;
    String description = messages.RequestProvisionalConsumerKey_ERROR_NO_PROVISIONAL_KEY_DESCRIPTION;
    return OslcErrors.badRequest(errorId, message).description(description).build();
  }

  /**
   * Server error that attaches the remote failure, so the reply carries what the other server
   * reported.
   */
  private OslcError createClientWebError(ClientWebException e) {
    Messages messages = Messages.getInstance();
    ErrorId errorId = Errors.RequestProvisionalConsumerKey_PROVISONAL_KEY_ERROR;
    String message = messages.RequestProvisionalConsumerKey_PROVISONAL_KEY_ERROR;
    String description = messages.RequestProvisionalConsumerKey_PROVISONAL_KEY_ERROR_DESCRIPTION;
    return OslcErrors.serverError(errorId, message).description(description).remoteError(e).build();
  }

}

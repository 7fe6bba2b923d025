/*
 * Holds the consumer key and OAuth identity tied to an access token, as a serializable value whose
 * fields do not change after construction.
 */
package com.dorlenex.oslc.server.internal.oauth;

import com.dorlenex.oslc.server.oauth.OAuthIdentity;

import java.io.Serializable;
import java.util.Objects;

public class AccessTokenData implements Serializable {

  private static final long serialVersionUID = -6733804030046160934L;

  private final String consumerKey;

  private final OAuthIdentity oauthIdentity;

  /**
   * Both arguments are required, and a null one throws NullPointerException naming it.
   */
  public AccessTokenData(String consumerKey, OAuthIdentity oauthIdentity) {
    this.oauthIdentity = Objects.requireNonNull(oauthIdentity, "oauthIdentity cannot be null");
    this.consumerKey = Objects.requireNonNull(consumerKey, "consumerKey cannot be null");
  }

  public String getConsumerKey() {
    return consumerKey;
  }

  public OAuthIdentity getOAuthIdentity() {
    return oauthIdentity;
  }
}

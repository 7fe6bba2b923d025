/*
 * Carries the mutable state of one request token during the OAuth exchange. The consumer key and
 * callback are given at creation, and the setters fill in the verification code, authorization
 * flag and OAuth identity later.
 */
package com.dorlenex.oslc.server.internal.oauth;

import com.dorlenex.oslc.server.oauth.OAuthIdentity;

import java.io.Serializable;

public class RequestTokenData implements Serializable {
  private static final long serialVersionUID = 1L;
  private OAuthIdentity oauthIdentity;
  private String verificationCode;
  private boolean authorized;
  private String consumerKey;
  private String callback;

  /**
   * POJO to store some state information during OAuth transaction
   */
  public RequestTokenData(String consumerKey, String callback) {
    // A new token starts unauthorized, with no verification code and no identity until the setters
    // supply them.
    this.consumerKey = consumerKey;
    this.callback = callback;
    this.authorized = false;
  }

  public String getVerificationCode() {
    return verificationCode;
  }

  public void setVerificationCode(String verificationCode) {
    this.verificationCode = verificationCode;
  }

  public boolean isAuthorized() {
    return authorized;
  }

  public void setAuthorized(boolean authorized) {
    this.authorized = authorized;
  }

  public String getConsumerKey() {
    return consumerKey;
  }

  public void setConsumerKey(String consumerKey) {
    this.consumerKey = consumerKey;
  }

  public String getCallback() {
    return callback;
  }

  public void setCallback(String callback) {
    this.callback = callback;
  }

  public OAuthIdentity getOAuthIdentity() {
    return oauthIdentity;
  }

  public void setOAuthIdentity(OAuthIdentity oauthUser) {
    this.oauthIdentity = oauthUser;
  }
}

package com.dorlenex.oslc.server.oauth.model;

/**
 * Values for the state of a friend.
 */
public enum FriendState {

  /**
   * An unknown error occurred while validating this friend.
   */
  UNEXPECTED_ERROR,

  /**
   * The friend EWM server is unreachable. Some possible causes are a temporary
   * or persistent server outage, temporary or persistent network outage, or the
   * EWM instance does not exist at the given FQDN.
   */
  OFFLINE,

  /**
   * The friend EWM server is running, but the EWM service is not returning any
   * data.
   */
  DOWN,

  /**
   * The friend EWM server is rejecting our EWM server. In other words, our EWM
   * server is not in the friend's list.
   */
  REJECTING,

  /**
   * The given FQDN does not match the value received from the friend EWM server.
   */
  MISMATCH,

  /**
   * The friend EWM server is online and is accepting our server (that is, we are
   * in the friend's list).
   */
  OK,

  /**
   * The friend EWM server is redirecting ("re-hosting") our request to other
   * server, and the friend did not use the correct RDF format in the response.
   */
  REHOSTING,

  /**
   * An SSL error occurred while connecting the friend EWM server.
   */
  SSL_ERROR,

  /**
   * The friend does not exist in the friend list.
   */
  MISSING_FRIEND,

  /**
   * The friend is not a FQDN, which is not supported.
   */
  NOT_FQDN,

  /**
   * The friend is not in the same domain, which is not supported.
   */
  DIFFERENT_DOMAIN,


}

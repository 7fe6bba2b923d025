package com.dorlenex.oslc.client;

import java.util.Objects;

/**
 * Signals that an error occurred on a {@link ClientRequest}.
 */
public class ClientRequestException extends ClientRuntimeException {

  private static final long serialVersionUID = -7629774376487610642L;

  /**
   * Not serialized, so a deserialized instance returns null from getRequest; the non-null rule
   * holds only for instances built by a constructor.
   */
  private final transient ClientRequest request;

  /**
   * Initializes this instance with a detail message.
   *
   * @param request the client request that could not be processed
   * @param message the detail message
   */
  ClientRequestException(ClientRequest request, String message) {
    // The message is checked inside the super call, so a null message is reported before a null
    // request.
    super(Objects.requireNonNull(message, "message must not be null"));
    this.request = Objects.requireNonNull(request, "request must not be null");
  }

  /**
   * Initializes this instance with a cause.
   *
   * @param request the client request that could not be processed
   * @param cause the cause
   */
  public ClientRequestException(ClientRequest request, Throwable cause) {
    super(Objects.requireNonNull(cause, "cause must not be null"));
    this.request = Objects.requireNonNull(request, "request must not be null");
  }

  /**
   * Gets the client request that could not be processed.
   *
   * @return the client request
   */
  public ClientRequest getRequest() {
    return this.request;
  }

}

/*
 * A checked exception for failures when reading or changing artifact type mappings, with an
 * optional underlying cause.
 */
package com.dorlenex.oslc.server.process.types;

public class ArtifactTypeMappingStoreException extends Exception {

  private static final long serialVersionUID = 5177759471906779944L;

  public ArtifactTypeMappingStoreException(String message) {
    super(message);
  }

  public ArtifactTypeMappingStoreException(String message, Throwable cause) {
    super(message, cause);
  }
}

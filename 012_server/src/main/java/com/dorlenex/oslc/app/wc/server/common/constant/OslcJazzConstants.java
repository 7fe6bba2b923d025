package com.dorlenex.oslc.app.wc.server.common.constant;

/**
 * Constants applicable for OSLC Jazz.net properties
 */
public class OslcJazzConstants {

  /**
   * Holds constants only; the private constructor keeps the class from being instantiated or
   * subclassed.
   */
  private OslcJazzConstants() {
  }

  /**
   * OSLC Jazz.net process path
   */
  public static final String OSLC_JAZZNET_PROCESS_PROJECTAREA = "ProjectArea";

  /**
   * Jazz.net type
   */
  public static final String TYPE_PROJECTAREA_RESOURCE_SHAPE = "http://jazz.net/ns/process/shapes/ProjectArea";
  /**
   * Jazz resource property for project area
   */
  public static final String PROPERTYNAME_PROJECTAREA = "projectArea";

}

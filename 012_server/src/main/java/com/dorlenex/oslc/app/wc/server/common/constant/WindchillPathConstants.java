package com.dorlenex.oslc.app.wc.server.common.constant;

import javax.xml.namespace.QName;

/**
 * Technical Windchill specific constants
 */
public class WindchillPathConstants {

  /**
   * Holds constants only; the private constructor keeps the class from being instantiated or
   * subclassed. The OSLC_TERM_* values are bare local names without a namespace. OSLC_PTERM_USAGE
   * carries the oslc: prefix, and OSLC_TERM_DIALOG_QUERY is a relative path.
   * OSLC_TERM_SERVICEPROVIDER_QNAME is built from OSLC_TERM_SERVICEPROVIDER, so changing that term
   * also changes the QName.
   */
  private WindchillPathConstants() {
  }

  /**
   * Query service path
   */
  public static final String SERVICE_QUERY = "query";

  /**
   * capability type catalog ( <code>http://open-services.net/ns/core#Catalog</code> )
   *
   */
  public static final String OSLC_TYPE_TERM_CATALOG = "catalog";

  /**
   * provider namespace term ( <code>http://open-services.net/ns/core#provider</code> )
   */
  public static final String OSLC_TERM_PROVIDER = "provider";
  /**
   * oauth namespace term ( <code>http://open-services.net/ns/core#oauth</code> )
   */
  public static final String OSLC_TERM_OAUTH = "oauth";

  /**
   * Service Provider namespace term ( <code>http://open-services.net/ns/core#serviceProvider</code> )
   */
  public static final String OSLC_TERM_SERVICEPROVIDER = "serviceProvider";
  /**
   * Service Provider QName
   */
  public static final QName OSLC_TERM_SERVICEPROVIDER_QNAME = new QName("http://open-services.net/ns/core#",
      WindchillPathConstants.OSLC_TERM_SERVICEPROVIDER);

  /**
   * usage namespace term ( <code>http://open-services.net/ns/core#usage</code> )
   */
  public static final String OSLC_TERM_USAGE = "usage";
  /**
   * usage namespace prefixed term ( <code>oslc:usage</code> )
   */
  public static final String OSLC_PTERM_USAGE = "oslc:" + OSLC_TERM_USAGE;

  /**
   * selectionDialog namespace term ( <code>http://open-services.net/ns/core#selectionDialog</code> )
   */
  public static final String OSLC_TERM_SELECTIONDIALOG = "selectionDialog";
  /**
   * creationDialog namespace term ( <code>http://open-services.net/ns/core#creationDialog</code> )
   */
  public static final String OSLC_TERM_CREATIONDIALOG = "creationDialog";
  /**
   * smallPreview namespace term ( <code>http://open-services.net/ns/core#smallPreview</code> )
   */
  public static final String OSLC_TERM_SMALLPREVIEW = "smallPreview";
  /**
   * largePreview namespace term ( <code>http://open-services.net/ns/core#largePreview</code> )
   */
  public static final String OSLC_TERM_LARGEPREVIEW = "largePreview";
  /**
   * selectionDialog query path ( <code>selectionDialog/query</code> )
   */
  public static final String OSLC_TERM_DIALOG_QUERY = "selectionDialog/query";

  /**
   * Person type term
   */
  public static final String FOAF_TYPE_TERM_PERSON = "Person";

  /**
   * Namespace prefix for Tracked Resource Set
   */
  public static final String TRACKED_RESOURCE_SET_NAMESPACE_PREFIX = "trs";

  /**
   * Discovery rootservices term
   */
  public static final String DISCOVERY_TERM_ROOTSERVICES = "rootservices";

  /**
   * Discovery publisher term
   */
  public static final String DISCOVERY_TERM_PUBLISHER = "publisher";

}

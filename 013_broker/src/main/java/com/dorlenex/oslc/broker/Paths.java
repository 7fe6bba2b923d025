package com.dorlenex.oslc.broker;

/**
 * URL paths UI Resource declare.
 */
public final class Paths {

  /**
   * URL path: root services
   */
  public static final String ROOT_SERVICES = "/rootservices";

  /**
   * URL path: OSLC-like publisher
   */
  public static final String PUBLISHER = "/publisher";

  /**
   * URL path: request key
   */
  public static final String OAUTH_REQUEST_KEY = "/oauth/requestKey";

  /**
   * URL path: authorize
   */
  public static final String OAUTH_AUTHORIZE = "/oauth/authorize";

  /**
   * URL path: request token
   */
  public static final String OAUTH_REQUEST_TOKEN = "/oauth/requestToken";

  /**
   * URL path: access token
   */
  public static final String OAUTH_ACCESS_TOKEN = "/oauth/accessToken";

  /**
   * URL path: OAuth call back
   */
  public static final String OAUTH_CALLBACK = "/oauth/callback";

  /**
   * URL path: approve key
   */
  public static final String OAUTH_APPROVE_KEY = "/oauth/approveKey";

  /**
   * URL path: Web UI log in
   */
  public static final String OAUTH_LOGIN = "/oauth/login";

  /**
   * URL path: Web UI log in bridge
   */
  public static final String OAUTH_LOGIN_BRIDGE = "/oauth/login-bridge";

  /**
   * URL path: persons
   */
  public static final String PERSON = "/person/{id}";

  /**
   * URL path: project areas
   */
  public static final String PROJECT_AREA = "/process/project-area/{id}";

  /**
   * URL path: admin home page
   */
  public static final String ADMIN_HOME_PAGE = "/web/admin/server/index.html";

  /**
   * URL path: admin help page
   */
  public static final String ADMIN_HELP_PAGE = "/help/topic/broker/resources/admin/server/index.html";

  /**
   * URL path: project area administration
   */
  public static final String PROJECT_AREA_ADMINISTRATION = "/web/admin/project/project-associations.html";

  /**
   * URL path: ACCs
   */
  public static final String ACCESS_LIST = "/acclist";

  /**
   * URL path: service provider catalogs
   */
  public static final String SERVICE_PROVIDER_CATALOG = "/{domain}/catalog";

  /**
   * URL path: service providers
   */
  public static final String SERVICE_PROVIDER = "/{domain}/provider/{id}";

  /**
   * URL path: delegated UI
   */
  public static final String DELEGATED_UI = "/delegated-ui";

  /**
   * URL path: delegated UI main dialog
   */
  public static final String DELEGATED_UI_CORE = "/delegated-ui/core";

  /**
   * URL path: proxy
   */
  public static final String PROXY = "/proxy";

  /**
   * URL path: proxy link
   */
  public static final String PROXY_LINK = "/proxy/link";

  /**
   * URL path: proxy broken link icon
   */
  public static final String PROXY_BROKEN_LINK_ICON = "/web/lib/bootstrap-icons/images/link-45deg-exclamation.svg";

  /**
   * URL path: proxy generic link icon
   */
  public static final String PROXY_GENERIC_LINK_ICON = "/web/lib/bootstrap-icons/images/link-45deg.svg";

  /**
   * URL path: Architecture Resource icon
   */
  public static final String ARCHITECTURE_RESOURCE_ICON = "/web/lib/bootstrap-icons/images/diagram-3.svg";

  /**
   * URL path: Change Request icon
   */
  public static final String CHANGE_REQUEST_ICON = "/web/lib/bootstrap-icons/images/clipboard2-check.svg";

  /**
   * URL path: Change Set icon
   */
  public static final String CHANGE_SET_ICON = "/web/lib/bootstrap-icons/images/bezier2.svg";

  /**
   * URL path: Requirement icon
   */
  public static final String REQUIREMENT_ICON = "/web/lib/bootstrap-icons/images/card-text.svg";

  /**
   * URL path: Requirement Collection icon
   */
  public static final String REQUIREMENT_COLLECTION_ICON = "/web/lib/bootstrap-icons/images/collection.svg";

  /**
   * URL path: Test Case icon
   */
  public static final String TEST_CASE_ICON = "/web/lib/bootstrap-icons/images/journal-text.svg";

  /**
   * URL path: Test Execution Record icon
   */
  public static final String TEST_EXECUTION_RECORD_ICON = "/web/lib/bootstrap-icons/images/journal-caret-right.svg";

  /**
   * URL path: Test Plan icon
   */
  public static final String TEST_PLAN_ICON = "/web/lib/bootstrap-icons/images/journals.svg";

  /**
   * URL path: Test Result icon
   */
  public static final String TEST_RESULT_ICON = "/web/lib/bootstrap-icons/images/journal-check.svg";

  /**
   * URL path: Test Script icon
   */
  public static final String TEST_SCRIPT_ICON = "/web/lib/bootstrap-icons/images/journal-code.svg";

  /**
   * URL path: server administration restricted access page
   */
  public static final String SERVER_ADMIN_RESTRICTED_ACCESS_PAGE = "/web/common/pages/server-admin-restricted-access.html";

  /**
   * URL path: project area administration restricted access page
   */
  public static final String PROJECT_ADMIN_RESTRICTED_ACCESS_PAGE = "/web/common/pages/project-admin-restricted-access.html";
  
  /**
   * URL path: base path of Tracked Resource Set
   */
  public static final String DOMAIN_TRS = "/{id}/trs";

  /**
   * URL path: Links Explorer
   */
  public static final String LINKS_EXPLORER = "/web/links/explorer.html";

  /**
   * URL path: Links Explorer help page
   */
  public static final String LINKS_EXPLORER_HELP_PAGE = "/help/topic/broker/resources/user/broker/managing.html";
  
  /**
   * URL path: support tools
   */
  public static final String SUPPORT_TOOLS = "/support-tools";

  /**
   * This class only holds path constants, so the private constructor blocks instantiation. Values
   * with braces, such as {id} and {domain}, are templates rather than literal paths: their
   * placeholders must be filled in before the value is used as a URL. The others are fixed
   * locations. The OAuth, root services and publisher paths are the ones that ResourceFactory
   * advertises through the URI factory in the root services and publisher documents.
   */
  private Paths() {
    // ignore
  }
}

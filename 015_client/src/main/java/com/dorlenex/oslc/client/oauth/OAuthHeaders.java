package com.dorlenex.oslc.client.oauth;

public class OAuthHeaders {

    //----------------------------
    // OAuth connection parameters

    // should we start to OAuth dance when there is a 401 response
    public static final String X_COM_DORLENEX_OAUTH_DANCE_AUTO_START = "X-com-dorlenex-oauth-dance-auto-start";

    // custom redirection of the OAuth dance (call made before OAuth dance starts)
    public static final String X_COM_DORLENEX_OAUTH_REDIRECT_LOCATION = "X-com-dorlenex-oauth-redirect-location";

    // custom redirection of the OAuth dance (call made after OAuth dance has done downstream steps)
    public static final String X_COM_DORLENEX_OAUTH_DOWNSTREAM_REDIRECT_LOCATION = "X-com-dorlenex-oauth-downstream-redirect-location";

    // approval location provided in case of redirection during OAuth dance
    public static final String X_COM_DORLENEX_OAUTH_APPROVAL_MODULE_LOCATION = "X-com-dorlenex-oauth-approval-module-location";

    // should we start the OAuth Two-Legged authentication when there is a 401 response
    public static final String X_COM_DORLENEX_OAUTH_TWO_LEGGED_AUTHENTICATE = "X-com-dorlenex-oauth-two-legged-authenticate";

    //------------------------
    // OAuth response headers

    //can be found in the requests to initiate OAuth dance
    public static final String X_COM_IBM_TEAM_REPOSITORY_WEB_AUTH_MSG = "X-com-ibm-team-repository-web-auth-msg";

    // can be found in the requests to initiate the OAuth dance, to detect that redirection occured
    public static final String X_JAZZ_WEB_OAUTH_URL = "X-jazz-web-oauth-url";

    public static final String WWW_AUTHENTICATE_DOWNSTREAM = "DownstreamAuth";

    private OAuthHeaders() {
        // private constructor for Constant class
    }
}

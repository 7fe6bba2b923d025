/*
 * Restricts the server administration pages to admin sessions and forwards every other request to
 * the server restricted-access page. The decision rests only on the OAuth server application's
 * view of the request. No project or request parameter is involved.
 */
package com.dorlenex.oslc.broker.internal.security.servlet;

import com.dorlenex.oslc.server.oauth.OAuthServer;

import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardFilterPattern;

@Component(
        service = Filter.class,
        property = { 
                "service.ranking:Integer=270",
                "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND"
        })
@HttpWhiteboardFilterPattern("/web/admin/server/*")
public class ServerAdminValidatorFilter extends HtmlAccessValidatorFilter {

    public ServerAdminValidatorFilter() {
        // Users who are denied see this page in place of the requested server admin page.
        super("/web/common/pages/server-admin-restricted-access.html");
    }

    @Override
    protected boolean isAccessGranted(HttpServletRequest request) {
        // Server admin pages can only be displayed by admins
        return OAuthServer.getInstance().getApplication().isAdminSession(request);
    }

}

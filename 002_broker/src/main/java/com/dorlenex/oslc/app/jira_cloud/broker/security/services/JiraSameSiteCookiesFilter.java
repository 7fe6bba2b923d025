package com.dorlenex.oslc.app.jira_cloud.broker.security.services;

import com.dorlenex.oslc.server.security.services.SameSiteCookiesFilter;

import jakarta.servlet.Filter;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardFilterPattern;

/**
 * Registers the SameSite cookies filter of the Jira broker as a whiteboard servlet filter on all paths,
 * with the login paths given as filter init parameter.
 */
@Component(
    service = Filter.class,
    property = {
        "service.ranking:Integer=180",
        "filter.init.loginPaths=/login/access,/login/dispatch",
        "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND"
    }
)
@HttpWhiteboardFilterPattern("/*")
public class JiraSameSiteCookiesFilter extends SameSiteCookiesFilter {
}

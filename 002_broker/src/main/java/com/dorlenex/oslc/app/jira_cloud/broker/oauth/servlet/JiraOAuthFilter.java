/*
 * Registers a servlet filter on every request path through the OSGi HTTP whiteboard, with service
 * ranking 290, and inherits all of its filtering behaviour unchanged from OAuthFilter.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.oauth.servlet;

import com.dorlenex.oslc.server.oauth.services.OAuthFilter;

import jakarta.servlet.Filter;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardFilterPattern;

@Component(service = Filter.class, property = { "service.ranking:Integer=290", "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND" })
@HttpWhiteboardFilterPattern("/*")
public class JiraOAuthFilter extends OAuthFilter {

}

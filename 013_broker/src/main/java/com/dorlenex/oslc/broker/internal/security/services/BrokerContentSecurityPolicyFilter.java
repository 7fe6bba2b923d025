/*
 * Registers the inherited content security policy filter as an OSGi whiteboard servlet filter on
 * every broker path. Its ranking of 190 is above the XSS filter's 170, so the whiteboard runs it
 * earlier in the chain.
 */
package com.dorlenex.oslc.broker.internal.security.services;

import com.dorlenex.oslc.server.security.services.ContentSecurityPolicyFilter;

import jakarta.servlet.Filter;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardFilterPattern;

@Component(
        service = Filter.class,
        property = { 
                "service.ranking:Integer=190",
                "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND"
        })
@HttpWhiteboardFilterPattern("/*")
public class BrokerContentSecurityPolicyFilter extends ContentSecurityPolicyFilter {
}

/*
 * Registers the inherited XSS filter as an OSGi whiteboard servlet filter on every broker path.
 * Its ranking of 170 places it after the content security policy filter at 190.
 */
package com.dorlenex.oslc.broker.internal.security.services;

import com.dorlenex.oslc.server.security.services.XSSFilter;

import jakarta.servlet.Filter;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardFilterPattern;

@Component(
        service = Filter.class,
        property = { 
                "service.ranking:Integer=170",
                "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND"
        })
@HttpWhiteboardFilterPattern("/*")
public class BrokerXSSFilter extends XSSFilter {
}

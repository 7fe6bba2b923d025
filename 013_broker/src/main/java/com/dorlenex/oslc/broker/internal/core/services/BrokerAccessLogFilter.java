package com.dorlenex.oslc.broker.internal.core.services;

import com.dorlenex.oslc.server.services.AccessLogFilter;

import jakarta.servlet.Filter;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardFilterPattern;

/**
 * Access log filter applied to all broker requests.
 */
@Component(service = Filter.class,
        property = { 
                "service.ranking:Integer=390", 
                "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND" 
        })
@HttpWhiteboardFilterPattern("/*")
public class BrokerAccessLogFilter extends AccessLogFilter {
    
}

package com.dorlenex.oslc.broker.internal.security.services;

import com.dorlenex.oslc.server.security.services.XSRFFilter;

import jakarta.servlet.Filter;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardFilterPattern;

/**
 * Checks on cross site request forgery.
 *
 */
@Component(service = Filter.class, property = { "service.ranking:Integer=170",
    "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND" })
@HttpWhiteboardFilterPattern("/*")
public class BrokerXSRFFilter extends XSRFFilter {

}

package com.dorlenex.oslc.broker.web;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardResource;

/**
 * The class has no body, so its annotations alone do the registration.
 */
@Component(
        service = ResourceService.class,
        property = {
                "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND" })
@HttpWhiteboardResource(pattern = "/web/*", prefix = "/resources")
public class ResourceService {

}

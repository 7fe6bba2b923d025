package com.dorlenex.oslc.app.jira_cloud.broker.web;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardResource;

/**
 * The sole purpose of this class is to generate the correct HTTP service.whiteboard.resource component definition.
 * The generated @Component xml file is not supposed to be modified by hand.
 * 
 * No methods is defined in this class, the HTTP requests to the paths defined in the annotations are handled by the OSGI whiteboard system. 
 * It redirects them to the proper HTTP resources (stored in the bundle target path "resources")
 * 
 */
@Component(service = ResourceService.class, property = { "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND"})
@HttpWhiteboardResource(pattern = "/web/jira/*", prefix = "/resources")
public class ResourceService {

}

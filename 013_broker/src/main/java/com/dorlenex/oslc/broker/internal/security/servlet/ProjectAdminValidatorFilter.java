/*
 * Restricts the project administration pages to users who can edit the project named in the
 * project request parameter. Other users are forwarded to the project restricted-access page. Its
 * ranking of 270 is the same as the server admin filter's, but the two match different paths.
 */
package com.dorlenex.oslc.broker.internal.security.servlet;

import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.Filter;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardFilterPattern;

@Component(
        service = Filter.class,
        property = { 
                "service.ranking:Integer=270",
                "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND"
        })
@HttpWhiteboardFilterPattern("/web/admin/project/*")
public class ProjectAdminValidatorFilter extends HtmlAccessValidatorFilter {

    public ProjectAdminValidatorFilter() {
        // Users who are denied see this page in place of the requested project admin page.
        super("/web/common/pages/project-admin-restricted-access.html");
    }

    @Override
    protected boolean isAccessGranted(HttpServletRequest request) {
        String projectId = request.getParameter("project");
        // Pages opened with no project selected are allowed. The edit check below applies only
        // once a project id is given.
        if (Strings.isEmpty(projectId)) {
            // No project selected
            return true;
        }
        
        ApplicationArtifactResolver resolver = ApplicationArtifactResolver.getInstance();
        // The container is resolved against the current request. A project that this user cannot
        // resolve gives an empty result, which is treated as a denial.
        Optional<ApplicationContainer> container = resolver.resolveContainer(projectId, request);
        if (container.isEmpty()) {
            // Access denied if the project cannot be resolved for that user
            return false;
        }
        
        // Access granted only if user can actually manage the project
        return resolver.isEditable(container.get(), request);
    }

}

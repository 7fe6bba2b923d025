/*
 * Extends the base resource factory with Jira-specific behaviour. It adds links-explorer entries
 * to the root services document, fills project area descriptions from the Jira project, and builds
 * service provider services only for change management. Every method relies on the base URI
 * factory being a JiraURIFactory.
 */
package com.dorlenex.oslc.app.jira_cloud.broker;

import com.dorlenex.oslc.app.jazz.model.ProjectArea;
import com.dorlenex.oslc.app.jira_cloud.broker.cm.services.internal.CmServiceProviderFactory;
import com.dorlenex.oslc.app.jira_cloud.broker.core.model.JiraNamespace;
import com.dorlenex.oslc.app.jira_cloud.broker.utils.JiraSanitizers;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.broker.ResourceFactory;
import com.dorlenex.oslc.core.model.Resources;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.server.process.ApplicationContainer;
import com.dorlenex.solstice.core.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.model.Service;

class JiraResourceFactory extends ResourceFactory {
    
    @Override
    protected JiraURIFactory getURIFactory() {
        // The cast throws ClassCastException if the base factory holds a URI factory of any other
        // type.
        return (JiraURIFactory) super.getURIFactory();
    }
    
    @Override
    public RootServices createRootServices() {
        JiraURIFactory uriFactory = getURIFactory();
        RootServices rootservices = super.createRootServices();
        
        // Both properties are named by full URIs in the Jira namespace and are set in addition to
        // whatever the base root services already contain.
        QName linksExplorerProperty = JiraNamespace.getInstance().getQName("http://www.dorlenex.com/ns/jira#linksExplorerPage");
        QName linksExplorerHelpProperty = JiraNamespace.getInstance().getQName("http://www.dorlenex.com/ns/jira#linksExplorerHelpPage");
        Resources.setExtendedProperty(rootservices, linksExplorerProperty, uriFactory.getLinksExplorerProxy());
        Resources.setExtendedProperty(rootservices, linksExplorerHelpProperty, uriFactory.getLinksExplorerHelpPage());
        
        return rootservices;
    }
    
    @Override
    public ProjectArea createProjectArea(ApplicationContainer container) {
        ProjectArea projectArea = super.createProjectArea(container);
        // The container's wrapped object is cast to a Jira Project. A null or empty sanitized
        // description leaves in place whatever description the base factory set.
        Optional.ofNullable(JiraSanitizers.projectDescription((Project) container.getContainer()))
                .filter(Strings::nonEmpty)
                .ifPresent(projectArea::setDescription);
        return projectArea;
    }
    
    public Collection<Service> createServiceProviderServices(Domain domain, ApplicationContainer container) {
        Collection<Service> services = new ArrayList<>();
        // Only the change management domain gets a service; for any other domain the returned list
        // is empty, not null.
        if (Domain.CHANGE_MANAGEMENT == domain) {
            services.add(new CmServiceProviderFactory(getURIFactory()).create(container));
        }
        return services;
    }
}

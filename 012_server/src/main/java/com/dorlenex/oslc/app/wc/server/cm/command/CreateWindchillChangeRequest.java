/*
 * Turns an incoming OSLC change request into a persisted Windchill change request and returns the
 * stored object as an OSLC resource. The call resolves the service provider's container, checks it
 * for change-object creation, and builds an adapter of the requested soft type. It persists that
 * adapter, then writes links and deliverables against the saved object and converts it back. This
 * order is required because both links and deliverables target the persisted change request, which
 * does not exist until persist returns.
 */
package com.dorlenex.oslc.app.wc.server.cm.command;

import com.ptc.core.lwc.server.PersistableAdapter;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.db.WTChangeRequestDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.model.WTChangeRequest2Factory;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeRequest;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeRequestFactory;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.ContainerPermissions;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.LinkTypeUtils;
import com.dorlenex.oslc.app.wc.server.process.command.UpdateLinks;
import com.dorlenex.oslc.domain.config.ConfigContext;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;

import wt.change2.WTChangeRequest2;
import wt.inf.container.WTContainer;

public class CreateWindchillChangeRequest implements OslcConnectCommand<WindchillChangeRequest> {

    private final WindchillChangeRequest changeRequest;
    private final HttpServletRequest request;
    private final String serviceProviderId;
    private final String changeRequestSoftType;
    private final URI linkType;
    private final ConfigContext configContext;

    public CreateWindchillChangeRequest(WindchillChangeRequest changeRequest, HttpServletRequest request, String serviceProviderId, String changeRequestSoftType, URI linkType, ConfigContext configContext) {
        this.changeRequest = changeRequest;
        this.request = request;
        this.serviceProviderId = serviceProviderId;
        this.changeRequestSoftType = changeRequestSoftType;
        this.linkType = linkType;
        this.configContext = configContext;
    }

    @Override
    public WindchillChangeRequest call() {
        WTContainer container = WindchillObjectUtils.getContainer(serviceProviderId);
        // Runs before the factory is created, so if this check throws, nothing has been built or
        // saved.
        ContainerPermissions.checkCreateChangeObjects(container);
        WTChangeRequest2Factory factory = new WTChangeRequest2Factory(container, changeRequestSoftType);
        // Builds an unsaved adapter from the request's properties for the resolved container and
        // the given soft type.
        PersistableAdapter wtchangeObject = factory.create(changeRequest);
        WTChangeRequest2 newChangeObject = WTChangeRequestDbOperation.getInstance().persist(wtchangeObject);
        // The incoming resource and a fresh empty WindchillChangeRequest are passed as the two
        // resource arguments, under the change request shape and the CM base URI.
        new UpdateLinks(newChangeObject, request, changeRequest, new WindchillChangeRequest(), CMResourceShape.CHANGE_REQUEST,
                CmURIFactory.getInstance().getCMBaseURI()).call();
        // Deliverables are set from the requested link type and configuration for the same service
        // provider.
        LinkTypeUtils.setDeliverables(linkType, configContext, serviceProviderId, newChangeObject);
        WindchillChangeRequestFactory revertFactory = new WindchillChangeRequestFactory(request);
        // The response is rebuilt from the persisted object, so it shows stored values rather than
        // echoing the request.
        return revertFactory.create(newChangeObject, true);
    }

}

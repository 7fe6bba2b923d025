/*
 * Turns an incoming OSLC change notice into a persisted Windchill change order and returns the
 * stored object as an OSLC resource. The call resolves the service provider's container, checks it
 * for change-object creation, and builds an adapter of the requested soft type. It persists that
 * adapter first, then writes links and deliverables against the saved object and converts it back.
 * Links and deliverables need the persisted change order, so persisting has to happen before
 * either of them.
 */
package com.dorlenex.oslc.app.wc.server.cm.command;

import com.ptc.core.lwc.server.PersistableAdapter;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.db.WTChangeNoticeDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.model.WTChangeOrder2Factory;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeNotice;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillChangeNoticeFactory;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.ContainerPermissions;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.LinkTypeUtils;
import com.dorlenex.oslc.app.wc.server.process.command.UpdateLinks;
import com.dorlenex.oslc.domain.config.ConfigContext;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;

import wt.change2.WTChangeOrder2;
import wt.inf.container.WTContainer;

public class CreateWindchillChangeNotice implements OslcConnectCommand<WindchillChangeNotice> {

    private final WindchillChangeNotice changeNotice;
    private final HttpServletRequest request;
    private final String serviceProviderId;
    private final String changeNoticeSoftType;
    private final URI linkType;
    private final ConfigContext configContext;

    public CreateWindchillChangeNotice(WindchillChangeNotice changeNotice, HttpServletRequest request, String serviceProviderId, String changeNoticeSoftType, URI linkType, ConfigContext configContext) {
        this.changeNotice = changeNotice;
        this.request = request;
        this.serviceProviderId = serviceProviderId;
        this.changeNoticeSoftType = changeNoticeSoftType;
        this.linkType = linkType;
        this.configContext = configContext;
    }

    @Override
    public WindchillChangeNotice call() {
        WTContainer container = WindchillObjectUtils.getContainer(serviceProviderId);
        // This check runs before any adapter is built, so if it throws, nothing is created or
        // stored.
        ContainerPermissions.checkCreateChangeObjects(container);
        WTChangeOrder2Factory factory = new WTChangeOrder2Factory(container, changeNoticeSoftType);
        // The factory maps the incoming resource's properties onto an adapter for the container
        // and soft type given in the constructor; nothing is saved yet.
        PersistableAdapter wtchangeObject = factory.create(changeNotice);
        WTChangeOrder2 newChangeObject = WTChangeNoticeDbOperation.getInstance().persist(wtchangeObject);
        // Links are written against the persisted object, with the incoming resource and a fresh
        // empty WindchillChangeNotice passed as the two resource arguments under the change notice
        // shape and CM base URI.
        new UpdateLinks(newChangeObject, request, changeNotice, new WindchillChangeNotice(), CMResourceShape.CHANGE_NOTICE,
                CmURIFactory.getInstance().getCMBaseURI()).call();
        // Deliverables depend on the requested link type and the configuration for the same
        // service provider.
        LinkTypeUtils.setDeliverables(linkType, configContext, serviceProviderId, newChangeObject);
        WindchillChangeNoticeFactory revertFactory = new WindchillChangeNoticeFactory(request);
        // The reply is built from the saved object rather than from the request, so it shows what
        // was actually stored.
        return revertFactory.create(newChangeObject, true);
    }

}

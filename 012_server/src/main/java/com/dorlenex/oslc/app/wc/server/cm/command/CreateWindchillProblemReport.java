/*
 * Turns an incoming OSLC problem report into a persisted Windchill change issue and returns the
 * stored object as an OSLC resource. The call resolves the service provider's container, checks it
 * for change-object creation, and builds an adapter of the requested soft type. It persists that
 * adapter, then writes links and deliverables against the saved issue and converts it back.
 * Persisting has to come first because both the link update and the deliverable step work on the
 * saved WTChangeIssue.
 */
package com.dorlenex.oslc.app.wc.server.cm.command;

import com.ptc.core.lwc.server.PersistableAdapter;
import com.dorlenex.oslc.app.wc.server.cm.CmURIFactory;
import com.dorlenex.oslc.app.wc.server.cm.db.WTProblemReportDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.cm.model.WTChangeIssueFactory;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillProblemReport;
import com.dorlenex.oslc.app.wc.server.cm.model.WindchillProblemReportFactory;
import com.dorlenex.oslc.app.wc.server.common.OslcConnectCommand;
import com.dorlenex.oslc.app.wc.server.common.util.ContainerPermissions;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.process.LinkTypeUtils;
import com.dorlenex.oslc.app.wc.server.process.command.UpdateLinks;
import com.dorlenex.oslc.domain.config.ConfigContext;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;

import wt.change2.WTChangeIssue;
import wt.inf.container.WTContainer;

public class CreateWindchillProblemReport implements OslcConnectCommand<WindchillProblemReport> {

    private final WindchillProblemReport problemReport;
    private final HttpServletRequest request;
    private final String serviceProviderId;
    private final String problemReportSoftType;
    private final URI linkType;
    private final ConfigContext configContext;

    public CreateWindchillProblemReport(WindchillProblemReport problemReport, HttpServletRequest request, String serviceProviderId, String problemReportSoftType, URI linkType, ConfigContext configContext) {
        this.problemReport = problemReport;
        this.request = request;
        this.serviceProviderId = serviceProviderId;
        this.problemReportSoftType = problemReportSoftType;
        this.linkType = linkType;
        this.configContext = configContext;
    }

    @Override
    public WindchillProblemReport call() {
        WTContainer container = WindchillObjectUtils.getContainer(serviceProviderId);
        // If this check throws, the call stops before any adapter is built or persisted.
        ContainerPermissions.checkCreateChangeObjects(container);
        WTChangeIssueFactory factory = new WTChangeIssueFactory(container, problemReportSoftType);
        // Builds an unsaved adapter from the report's properties for the container and soft type
        // given in the constructor.
        PersistableAdapter wtchangeObject = factory.create(problemReport);
        WTChangeIssue newChangeObject = WTProblemReportDbOperation.getInstance().persist(wtchangeObject);
        // Links target the saved issue, with the incoming report and a fresh empty
        // WindchillProblemReport passed as the two resource arguments under the problem report
        // shape.
        new UpdateLinks(newChangeObject, request, problemReport, new WindchillProblemReport(), CMResourceShape.PROBLEM_REPORT,
                CmURIFactory.getInstance().getCMBaseURI()).call();
        // Deliverables come from the requested link type and the configuration for the same
        // service provider.
        LinkTypeUtils.setDeliverables(linkType, configContext, serviceProviderId, newChangeObject);
        WindchillProblemReportFactory revertFactory = new WindchillProblemReportFactory(request);
        // The returned report is built from the persisted issue, so it shows stored values, not
        // the request body.
        return revertFactory.create(newChangeObject, true);
    }

}

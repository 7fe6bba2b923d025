package com.dorlenex.oslc.app.wc.example;

import java.util.Map;

import wt.change2.WTChangeIssue;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeRequest2;
import wt.fc.PersistenceHelper;
import wt.filter.NavigationCriteria;
import wt.inf.container.WTContained;
import wt.inf.team.ContainerTeam;
import wt.inf.team.ContainerTeamHelper;
import wt.org.WTUser;
import wt.part.WTPart;
import wt.pdmlink.PDMLinkProduct;
import wt.project.Role;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The example's data in the stand-in's store: two users, a product with its team, two parts and a change request, change notice and
 * problem report on them.
 */
final class ExampleData {

    /** The users the host signs in (name to password). */
    static final Map<String, String> PASSWORDS = Map.of("wcadmin", "wcadmin", "alice", "alice");

    private ExampleData() {
    }

    static void load() throws WTException, WTPropertyVetoException {
        SessionContext previous = SessionContext.newContext();
        try {
            SessionHelper.manager.setAdministrator();
            WTUser alice = WTUser.newWTUser("alice");
            alice.setFullName("Alice Martin");
            alice.setEMail("alice@example.com");
            PersistenceHelper.manager.store(alice);

            // store returns the saved product; that returned object is the one the team and the
            // helper below use as container.
            PDMLinkProduct drive = (PDMLinkProduct) PersistenceHelper.manager.store(PDMLinkProduct.newPDMLinkProduct("Drive"));
            // the administrator manages the product, alice is a member of its team
            ContainerTeam team = ContainerTeamHelper.service.getContainerTeam(drive);
            ContainerTeamHelper.service.addRolePrincipalMap(Role.PRODUCT_MANAGER, SessionHelper.manager.getAdministrator(), team);
            ContainerTeamHelper.service.addRolePrincipalMap(Role.MEMBERS, alice, team);
            // Both parts go through the helper, so they are saved already placed in Drive.
            store(WTPart.newWTPart("0000000001", "Motor"), drive);
            store(WTPart.newWTPart("0000000002", "Gearbox"), drive);
            // Stored straight through the manager, without a container, unlike the parts and
            // change objects.
            NavigationCriteria latest = NavigationCriteria.newNavigationCriteria();
            latest.setName("Latest");
            latest.setApplicableType(WTPart.class.getName());
            PersistenceHelper.manager.store(latest);

            // Each change object gets its description before the helper saves it, so the
            // description is part of the stored state.
            WTChangeRequest2 request = WTChangeRequest2.newWTChangeRequest2("Motor overheats at full load");
            request.setDescription("The motor reaches 120 degrees after ten minutes at full load.");
            store(request, drive);
            WTChangeOrder2 notice = WTChangeOrder2.newWTChangeOrder2("Change the motor winding");
            notice.setDescription("Use a thicker winding wire.");
            store(notice, drive);
            WTChangeIssue report = WTChangeIssue.newWTChangeIssue("Gearbox noise");
            report.setDescription("The gearbox is noisy below 100 rpm.");
            store(report, drive);
        } finally {
            SessionContext.setContext(previous);
        }
    }

    /**
     * The container is set before storing, so the object is saved in the product; the cast assumes
     * the contained object is also persistable.
     */
    private static void store(WTContained object, PDMLinkProduct product) throws WTException, WTPropertyVetoException {
        object.setContainer(product);
        PersistenceHelper.manager.store((wt.fc.Persistable) object);
    }
}

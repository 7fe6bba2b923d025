// Stand-in for the Windchill host class wt.vc.wip.WorkInProgressHelper.
package wt.vc.wip;

import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.services.ManagerService;
import wt.util.WTException;
import wt.vc.VersionControlHelper;

/** Entry point of the work-in-progress service. */
public final class WorkInProgressHelper {

    public static final WorkInProgressService service = new StandardService();

    private WorkInProgressHelper() {
    }

    public static boolean isCheckedOut(Workable workable) {
        return workable.getCheckoutInfo() != null && WorkInProgressState.CHECKED_OUT.equals(workable.getCheckoutInfo().getState());
    }

    private static final class StandardService implements WorkInProgressService {

        @Override
        public Workable checkout(Workable original, String note) throws WTException {
            if (isCheckedOut(original)) {
                throw new WTException("Already checked out: " + original);
            }
            Workable workingCopy = (Workable) VersionControlHelper.service.newIteration(original);
            workingCopy.setCheckoutInfo(new CheckoutInfo(WorkInProgressState.WORKING));
            workingCopy.getIterationInfo().setNote(note);
            original.setCheckoutInfo(new CheckoutInfo(WorkInProgressState.CHECKED_OUT));
            PersistentObjectManager.getPom().update(original, false);
            return workingCopy;
        }

        @Override
        public Workable checkin(Workable workingCopy, String note) throws WTException {
            // No check here that the object is a working copy; Windchill's check-in refuses an
            // object that is not checked out.
            wt.fc.ObjectReference predecessor = VersionControlHelper.getPredecessor(workingCopy);
            Workable original = predecessor == null ? null : (Workable) predecessor.getObject();
            Transaction transaction = new Transaction();
            transaction.start();
            boolean done = false;
            try {
                workingCopy.setCheckoutInfo(new CheckoutInfo(WorkInProgressState.CHECKED_IN));
                if (note != null) {
                    workingCopy.getIterationInfo().setNote(note);
                }
                PersistenceHelper.manager.store(workingCopy);
                if (original != null) {
                    original = (Workable) PersistenceHelper.manager.refresh(original);
                    original.setCheckoutInfo(new CheckoutInfo(WorkInProgressState.CHECKED_IN));
                    PersistentObjectManager.getPom().update(original, false);
                }
                WTArrayList target = new WTArrayList();
                target.add(workingCopy);
                // Only POST_CHECKIN is dispatched in this stub; Windchill's check-in also sends
                // PRE_CHECKIN.
                ManagerService.getDefault().dispatchVetoableMultiObjectEvent(
                        new WorkInProgressServiceEvent(WorkInProgressServiceEvent.POST_CHECKIN, target));
                transaction.commit();
                done = true;
                return workingCopy;
            } finally {
                if (!done) {
                    transaction.rollback();
                }
            }
        }
    }
}

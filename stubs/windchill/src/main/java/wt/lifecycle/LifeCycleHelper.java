// Stand-in for the Windchill host class wt.lifecycle.LifeCycleHelper.
package wt.lifecycle;

import wt.fc.collections.WTArrayList;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.services.ManagerService;

/** Entry point of the life cycle service. */
public final class LifeCycleHelper {

    public static final LifeCycleService service = (object, state) -> {
        Transaction transaction = new Transaction();
        transaction.start();
        boolean done = false;
        try {
            object.setState(new LifeCycleState(state));
            PersistentObjectManager.getPom().update(object, false);
            WTArrayList target = new WTArrayList();
            target.add(object);
            ManagerService.getDefault().dispatchVetoableMultiObjectEvent(new LifeCycleServiceEvent(LifeCycleServiceEvent.STATE_CHANGE, target));
            transaction.commit();
            done = true;
            return object;
        } finally {
            if (!done) {
                transaction.rollback();
            }
        }
    };

    private LifeCycleHelper() {
    }

}

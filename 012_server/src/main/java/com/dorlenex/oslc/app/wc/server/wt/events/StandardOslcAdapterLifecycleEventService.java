/*
 * Windchill manager that subscribes six listeners at startup, one per persistence, lifecycle or
 * check-in event key, each wrapping its own actions object. It then prepares the TRS event
 * processing queues and starts the OSLC application. At shutdown it only logs and disposes
 * resources through the shared DisposeManager. The event keys are computed once from event-type
 * names, and each key is bound to exactly one actions class.
 */
package com.dorlenex.oslc.app.wc.server.wt.events;

import com.dorlenex.oslc.app.wc.server.common.WindchillActivator;
import com.dorlenex.oslc.app.wc.server.trs.TrsEventQueueHelper;
import com.dorlenex.oslc.server.core.DisposeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.PersistenceManagerEvent;
import wt.lifecycle.LifeCycleServiceEvent;
import wt.services.ManagerException;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressServiceEvent;

/** 
 * The service which intercept change issues - change notices - change requests - parts lifecycle events
 */
public class StandardOslcAdapterLifecycleEventService extends StandardManager implements OslcAdapterLifecycleEventService {

   private static final Logger LOGGER = LoggerFactory.getLogger(StandardOslcAdapterLifecycleEventService.class);

	private static final long serialVersionUID = 2719070835577558797L;

	/**
	 * WTObject delete event
	 */
	private static final String DELETE_KEY = PersistenceManagerEvent.generateEventKey( "POST_DELETE" );

	/**
	 * WTObject pre-delete event
	 */
	private static final String PRE_DELETE_KEY = PersistenceManagerEvent.generateEventKey( "PRE_DELETE" );

	/**
	 * WTObject creation event
	 */
	private static final String STORE_KEY = PersistenceManagerEvent.generateEventKey( "POST_STORE" );

	/**
	 * WTObject modification event
	 */
	private static final String MODIFICATION_KEY = PersistenceManagerEvent.generateEventKey( "POST_MODIFY" );

	/**
	 * WTObject state change event
	 */
	private static final String STATE_CHANGE = LifeCycleServiceEvent.generateEventKey( "STATE_CHANGE" );

	/**
	 * Checkin event
	 */
	private static final String CHECK_IN = WorkInProgressServiceEvent.generateEventKey( "POST_CHECKIN" );

	/**
	 * Factory that builds the service and runs initialize before handing it out. A WTException
	 * from initialization propagates to the caller and no instance is returned.
	 */
	public static StandardOslcAdapterLifecycleEventService newStandardOslcAdapterLifecycleEventService() throws WTException {
		StandardOslcAdapterLifecycleEventService instance = new StandardOslcAdapterLifecycleEventService();
		instance.initialize();
		return instance;
	}

	// Bootstrapping registers
	@Override
	protected synchronized void performStartupProcess() throws ManagerException {
		// One actions object per event kind; each is wrapped in its own LifecycleEventListener
		// that also carries this class's name.
		LifecycleDeleteActions deleteActions = new LifecycleDeleteActions();
		LifecyclePreDeleteActions preDeleteActions = new LifecyclePreDeleteActions();
		LifecycleCreateActions createActions = new LifecycleCreateActions();
		LifecycleModifyActions modifyActions = new LifecycleModifyActions();
		LifecycleStateChangeActions stateChangeActions = new LifecycleStateChangeActions();
		LifecycleCheckInActions checkInActions = new LifecycleCheckInActions();
		// Each registration binds one listener to one key, so an event reaches only the matching
		// actions. For example, a POST_DELETE event goes to deleteActions and not to
		// preDeleteActions.
		getManagerService().addEventListener( new LifecycleEventListener( this.getClass().getName(), deleteActions ), DELETE_KEY );
		getManagerService().addEventListener( new LifecycleEventListener( this.getClass().getName(),  preDeleteActions ), PRE_DELETE_KEY );
		getManagerService().addEventListener( new LifecycleEventListener(this.getClass().getName(), createActions ), STORE_KEY );
		getManagerService().addEventListener( new LifecycleEventListener(this.getClass().getName(), modifyActions ), MODIFICATION_KEY );
		getManagerService().addEventListener( new LifecycleEventListener(this.getClass().getName(), stateChangeActions ), STATE_CHANGE );
		getManagerService().addEventListener( new LifecycleEventListener(this.getClass().getName(), checkInActions ), CHECK_IN );

		// initialize the processing queues of events of each type
		new TrsEventQueueHelper().initProcessingQueues();

		// Runs last, after all listeners and the processing queues are in place.
		initializeOslcApplication();
	}
	
	// Initialize the OSLC application 
	private void initializeOslcApplication() {
		LOGGER.debug("OSLC Initialization");
		// Start-up is delegated to WindchillActivator, and the debug logs around it show whether
		// the call was reached and whether it returned.
		WindchillActivator.start();
		LOGGER.debug("OSLC Initialization Done");
	}

	// Shutting down processes
	@Override
	protected synchronized void performShutdownProcess() throws ManagerException {
		LOGGER.debug("Shutting down OSLC Connect for Windchill.");
		// Releases resources through the shared DisposeManager instance; the listeners registered
		// at startup are not removed here.
		DisposeManager.getInstance().dispose(); // clean resources
	}
}

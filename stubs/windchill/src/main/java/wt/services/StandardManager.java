// Stand-in for the Windchill host class wt.services.StandardManager.
package wt.services;

import java.io.Serializable;

import wt.util.WTException;

/**
 * Base of the host services. The host starts a service with {@link #startup()}, which runs
 * {@link #performStartupProcess()}; {@link #shutdown()} runs {@link #performShutdownProcess()}.
 */
public abstract class StandardManager implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient boolean started;

    protected void initialize() throws WTException {
    }

    public String getName() {
        return getClass().getName();
    }

    protected ManagerService getManagerService() {
        return ManagerService.getDefault();
    }

    public synchronized void startup() throws ManagerException {
        if (!started) {
            performStartupProcess();
            started = true;
        }
    }

    public synchronized void shutdown() throws ManagerException {
        if (started) {
            performShutdownProcess();
            started = false;
        }
    }

    public boolean isStarted() {
        return started;
    }

    protected void performStartupProcess() throws ManagerException {
    }

    protected void performShutdownProcess() throws ManagerException {
    }
}

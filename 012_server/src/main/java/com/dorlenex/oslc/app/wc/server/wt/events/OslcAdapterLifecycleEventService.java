/*
 * Remote service interface with no methods, standing for the lifecycle event service.
 */
package com.dorlenex.oslc.app.wc.server.wt.events;

import wt.method.RemoteInterface;

@RemoteInterface
public interface OslcAdapterLifecycleEventService {

}

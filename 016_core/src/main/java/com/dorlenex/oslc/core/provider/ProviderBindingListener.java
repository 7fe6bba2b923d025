package com.dorlenex.oslc.core.provider;

import java.util.EventListener;

/**
 * Listener notified when OSLC providers bind resources while reading or writing.
 */
public interface ProviderBindingListener extends EventListener {
	
	/**
	 * Notification to signal that binding process is starting.
	 */
	public void bindingStarted(ProviderBindingEvent event);

	/**
	 * Notification to signal that binding process is completed.
	 */
	public void bindingCompleted(ProviderBindingEvent event);
	
	/**
	 * Has no event argument. ProviderBindingAdapter implements it as a no-op.
	 */
	void dispose();

}

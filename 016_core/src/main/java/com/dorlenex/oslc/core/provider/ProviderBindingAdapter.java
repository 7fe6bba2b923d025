package com.dorlenex.oslc.core.provider;

/**
 * Empty implementation of {@link ProviderBindingListener} for easy customization
 */
public class ProviderBindingAdapter implements ProviderBindingListener {

	/**
	 * All callbacks do nothing, so subclasses override only the notifications they need.
	 */
	@Override
	public void bindingStarted(ProviderBindingEvent event) {
	}

	@Override
	public void bindingCompleted(ProviderBindingEvent event) {
	}

	@Override
	public void dispose() {
	}

}

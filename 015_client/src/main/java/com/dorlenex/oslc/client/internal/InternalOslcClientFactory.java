package com.dorlenex.oslc.client.internal;

import com.dorlenex.oslc.client.OslcClientFactory;

import java.util.List;
import java.util.Locale;

/**
 * Factory side used inside the client: the locales of the factory select the language of the client messages.
 */
public interface InternalOslcClientFactory extends OslcClientFactory {

	/**
	 * @return the locales added to this factory, in their order.
	 */
	List<Locale> getLocales();

}

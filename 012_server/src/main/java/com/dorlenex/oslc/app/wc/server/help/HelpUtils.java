/*
 * Turns a help topic name into the string form of the help URI that the URIFactory singleton
 * builds for it.
 */
package com.dorlenex.oslc.app.wc.server.help;

import com.dorlenex.oslc.app.wc.server.common.URIFactory;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Builds URIs of help topics.
 */
public class HelpUtils {
	
	public String buildHelpURI(HttpServletRequest request, String topic) {
		return URIFactory.getInstance().getHelpURI(topic).toString();
	}

}

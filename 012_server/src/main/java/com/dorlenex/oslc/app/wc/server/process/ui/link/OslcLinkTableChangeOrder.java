/*
 * Registers the shared links table under id dorlenex.oslclink.table for WTChangeOrder2 objects.
 */
package com.dorlenex.oslc.app.wc.server.process.ui.link;

import com.ptc.mvc.components.ComponentBuilder;
import com.ptc.mvc.components.TypeBased;

@ComponentBuilder({ "dorlenex.oslclink.table" })
@TypeBased({ "WTChangeOrder2" })
public class OslcLinkTableChangeOrder extends OslcLinkTable {

}

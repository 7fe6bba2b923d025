/*
 * Reuses the deliverable table builder id for library contexts and inherits all its behavior.
 */
package com.dorlenex.oslc.app.wc.server.config.ui.admin;

import com.ptc.mvc.components.ComponentBuilder;
import com.ptc.mvc.components.TypeBased;

@ComponentBuilder("dorlenex.oslcDeliverable.table")
@TypeBased("WTLibrary")
public class OslcDeliverableTableLibrary extends OslcDeliverableTable {

}

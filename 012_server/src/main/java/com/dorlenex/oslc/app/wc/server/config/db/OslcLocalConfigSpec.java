/*
 * Declares a persistable Windchill part configuration spec, generated through the GenAsPersistable
 * annotation on WTPartConfigSpec.
 */
package com.dorlenex.oslc.app.wc.server.config.db;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

import wt.part.WTPartConfigSpec;

@GenAsPersistable(
    superClass = WTPartConfigSpec.class)
public class OslcLocalConfigSpec extends _OslcLocalConfigSpec {

  /** for serialization */
  static final long serialVersionUID = 1L;

}

/*
 * Defines a persistable record that ties an OSLC global configuration, given by name, URL and a
 * gctype string, to a Baselineable Windchill object inside a container. The annotation generates
 * the base class with these stored fields and a non-unique, indexed foreign key to the
 * baselineable object. Cascade is declared on this record's own role, not on the baselineable
 * side. Besides the generated state, the class keeps a friend string that setFriend sets and
 * getConfiguration hands, together with the record, to a new GlobalConfigurationDTO.
 */
package com.dorlenex.oslc.app.wc.server.config.db;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;
import com.dorlenex.oslc.app.wc.server.config.ui.admin.GlobalConfigurationDTO;

import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.util.WTException;
import wt.vc.baseline.Baselineable;

/**
 * An OSLC global configuration associated with a Windchill baselineable instance.
 */
@GenAsPersistable(
        superClass = WTObject.class,
        interfaces = { WTContained.class },
        foreignKeys = {
                @GeneratedForeignKey(
                        name = "WindchillInstance",
                        foreignKeyRole = @ForeignKeyRole(
                                name = "windchillinstance",
                                type = Baselineable.class,
                                cascade = false,
                                owner = false,
                                columnProperties = @ColumnProperties(
                                        columnName = "windchillinstance",
                                        unique = false,
                                        index = true)),
                        myRole = @MyRole(
                                name = "instance",
                                cascade = true)) },
        properties = {
                @GeneratedProperty(
                        name = "configurationname",
                        type = String.class,
                        javaDoc = "OSLC configuration name",
                        constraints = @PropertyConstraints(
                                upperLimit = 3000,
                                required = true)),
                @GeneratedProperty(
                        name = "configurationurl",
                        type = String.class,
                        javaDoc = "url of OSLC configuration",
                        constraints = @PropertyConstraints(
                                upperLimit = 3000,
                                required = true)),
                @GeneratedProperty(
                        name = "gctype",
                        type = String.class,
                        javaDoc = "GlobalConfiguration gctype planned_for or fixed_in  or nominal or deliverable",
                        constraints = @PropertyConstraints(
                                upperLimit = 32))
        },
        tableProperties = @TableProperties(compositeUnique1 = "+containerReference.key.id+windchillinstanceReference.key.id+gctype+configurationurl"),
        iconProperties = @IconProperties(
                standardIcon = "netmarkets/images/stop.gif",
                openIcon = "netmarkets/images/stop.gif"))

public class OslcGlobalConfiguration extends _OslcGlobalConfiguration {

   static final long serialVersionUID = 1L;
   // This value matches the deliverable entry in the gctype description and fits that column's
   // 32-character limit.
   public static final String DELIVERABLE = "deliverable";
   public static final String CONFIGURATION = "configuration";
   public static final String STATUS = "status";

   // friend is a plain field, not among the generated properties, and stays null until setFriend
   // is called.
   private String friend;

   // initialize() runs before the instance is returned. Per the annotation, name and url are
   // required and capped at 3000 characters, and gctype is capped at 32. The windchillinstance
   // column is indexed. Container, instance, gctype and url together must be unique.
   public static OslcGlobalConfiguration newOslcConfiguration() throws WTException {
      OslcGlobalConfiguration instance = new OslcGlobalConfiguration();
      instance.initialize();
      return instance;
   }

   public void setFriend(String friend) {
      this.friend = friend;
   }

   // A new DTO is built on every call from the current friend value and this record, so call
   // setFriend first or the DTO receives null.
   public GlobalConfigurationDTO getConfiguration() {
      return new GlobalConfigurationDTO(friend, this);
   }

}

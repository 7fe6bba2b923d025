/*
 * Base class for factories that turn an OSLC change resource into a new, validated Windchill
 * object adapter. The constructor reads the custom attribute definitions, the simplified-creation
 * attribute set and the SimplifiedCreationDialogs setting, then prepares a create-mode
 * PersistableAdapter for the container. In a subclass, create stages its own fields in
 * mapAttributes, calls setChangeObjectProperties for the common fields and custom attributes, and
 * then calls setAttributes to filter, load, write and validate. Nothing resets the map or the
 * adapter, so a second create on the same instance reuses both.
 */
package com.dorlenex.oslc.app.wc.server.cm.model;

import com.ptc.core.lwc.server.PersistableAdapter;
import com.ptc.core.meta.common.CreateOperationIdentifier;
import com.dorlenex.oslc.app.wc.server.admin.db.OslcServerSettingDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.nls.Errors;
import com.dorlenex.oslc.app.wc.server.cm.nls.Messages;
import com.dorlenex.oslc.app.wc.server.common.AttributesTypeHelper;
import com.dorlenex.oslc.app.wc.server.common.db.CustomAttributesDbOperation;
import com.dorlenex.oslc.app.wc.server.common.model.CustomAttributeDefinitionDTO;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public abstract class WTChangeItemFactory<R extends WindchillChangeObject> {

   private static final Logger LOGGER = LoggerFactory.getLogger(WTChangeItemFactory.class);

   private final WTContainer container;
   /**
    * Each definition is used twice: to add custom attribute entries to the map, and to give the
    * type helper the definition that matches an attribute name.
    */
   private List<CustomAttributeDefinitionDTO> customAttributeDefinitions = new ArrayList<>();
   private final AttributesTypeHelper attributesTypesHelper = new AttributesTypeHelper();
   /**
    * Built once in the constructor; setAttributes writes into it and returns this same instance.
    */
   private PersistableAdapter objectCreated;

   /**
    * Maps each Windchill internal attribute name to its value. Every key, including keys with null
    * values, is loaded and written.
    */
   protected Map<String, Object> mapAttributes = new HashMap<>();
   protected final String changeObjectSoftType;
   private final Set<String> simplifiedCreationList;
   private final boolean simplifiedCreationDialogs;

   protected WTChangeItemFactory(WTContainer container, String changeObjectSoftType, Class<?> objectSuperClass) {
      this.container = container;
      this.changeObjectSoftType = changeObjectSoftType;
      // The soft types known for objectSuperClass are passed along with the requested soft type
      // when reading definitions.
      this.customAttributeDefinitions = new CustomAttributesDbOperation().getAttributeDefinitions(changeObjectSoftType,
            new CustomAttributesDbOperation().getWindchillSoftTypes(objectSuperClass).keySet());
      // Requires ChangeRequest2, ChangeOrder2 or ChangeIssue here; for any other class,
      // fromWindchillClass returns null and this dereference fails.
      this.simplifiedCreationList = SimplifiedCreationFields.fromWindchillClass(objectSuperClass).getWindchillAttributes();
      this.simplifiedCreationDialogs = new OslcServerSettingDbOperation().getBoolean("SimplifiedCreationDialogs");
      // Must come last, because it reads the container and soft type assigned above.
      initPersistableAdapter();
   }

   public abstract PersistableAdapter create(R windchillChangeObject);

   private void initPersistableAdapter() {
      try {
         WTContainerRef containerRef = WTContainerRef.newWTContainerRef(container);
         // A WTException from building the container reference or the adapter becomes a server
         // error, so construction of the factory itself fails.
         objectCreated = new PersistableAdapter(changeObjectSoftType, Locales.getLocale(), new CreateOperationIdentifier(), containerRef);
      } catch (WTException e) {
         String message = Messages.WTChangeItemFactory_PERSISTABLE_CREATION_ERROR;
         OslcError error = OslcErrors.serverError(Errors.WTChangeItemFactory_PERSISTABLE_CREATION_ERROR, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }
   }

   protected PersistableAdapter setAttributes() {
      List<String> listAttributes = new ArrayList<>();
      if (simplifiedCreationDialogs) {
         // With simplified dialogs on, every key outside the allowed set is removed, custom
         // attributes included. For example, a change request map holding name,
         // containerReference, needDate and theCategory keeps only name and containerReference.
         mapAttributes.entrySet().removeIf(entries -> !simplifiedCreationList.contains(entries.getKey()));
      }
      // The name list is built after filtering, so only attributes that survived are loaded.
      mapAttributes.forEach((key, value) -> listAttributes.add(key));

      try {
         // Attributes must be loaded on the adapter before their values can be set.
         objectCreated.load(listAttributes.stream().toArray(String[]::new));

         mapAttributes.forEach((key, value) -> {
            String attributeName = key;
            try {
               // Passes the custom definition with the same internal name, or an empty Optional
               // for standard attributes. A lambda cannot throw a checked exception, so a
               // WTException here is converted on the spot into a bad request naming the
               // attribute. Because that converted error is unchecked, it passes through the outer
               // WTException catch unchanged.
               attributesTypesHelper.setWindchillValue(objectCreated, attributeName, value,
                     customAttributeDefinitions.stream().filter(ca -> ca.getInternalName().equals(key)).findFirst());
            } catch (WTException e) {
               String message = NLS.bind(Messages.WTChangeItemFactory_ATTRIBUTE_SETTING_ERROR, attributeName);
               OslcError error = OslcErrors.badRequest(Errors.WTChangeItemFactory_ATTRIBUTE_SETTING_ERROR, message).cause(e).build();
               throw OslcResponses.of(error, LOGGER).buildException();
            }
         });

         // A constraint failure here, or a WTException from load, becomes the
         // constraint-validation bad request.
         objectCreated.validate();

      } catch (WTException e) {
         String message = Messages.WTChangeItemFactory_CONSTRAINTS_VALIDATION_ERROR;
         OslcError error = OslcErrors.badRequest(Errors.WTChangeItemFactory_CONSTRAINTS_VALIDATION_ERROR, message).cause(e).build();
         throw OslcResponses.of(error, LOGGER).buildException();
      }

      return objectCreated;
   }

   protected void setChangeObjectProperties(R windchillChangeObject) {
      mapAttributes.put("name", windchillChangeObject.getName());
      // The container object itself is stored as the value, not a reference to it.
      mapAttributes.put("containerReference", container);
      mapAttributes.put("needDate", windchillChangeObject.getDue());
      // The cycle time comes from the subclass hook, because each resource type exposes its own
      // getter.
      mapAttributes.put("cycleTime", getCycleTime(windchillChangeObject));
      mapAttributes.put("longDescription.formattedText", windchillChangeObject.getDescription());

      // Only supported attribute types are copied. The first extended property whose local name
      // equals the OSLC name, ignoring case, supplies the value; for example, a local name
      // "Severity" matches the OSLC name "severity".
      for (CustomAttributeDefinitionDTO attr : customAttributeDefinitions) {
         if (attr.isSupportedAttributeType()) {
            for (Map.Entry<QName, Object> entry : windchillChangeObject.getExtendedProperties().entrySet()) {
               if (entry.getKey().getLocalPart().equalsIgnoreCase(attr.getOslcName())) {
                  mapAttributes.put(attr.getInternalName(), entry.getValue());
                  break;
               }
            }
            // A supported attribute with no matching property still gets a null entry, so it is
            // loaded and set anyway.
            if (!mapAttributes.containsKey(attr.getInternalName())) {
               mapAttributes.put(attr.getInternalName(), null);
            }
         }
      }
   }

   /**
    * Takes the text after the first '.' that follows the first occurrence of attributeName,
    * Base64-decodes it and builds a string with the platform default charset. If attributeName is
    * absent, indexOf gives -1 and the search starts at the beginning of the text. If no '.' is
    * found, -1 + 1 = 0, so the whole URI text is decoded. A null URI yields null.
    */
   protected String getEnumValueFromURI(String attributeName, URI allowedValue) {
      if (allowedValue == null) {
         return null;
      }
      String valueEncoded = allowedValue.toString().substring(allowedValue.toString().indexOf(".", allowedValue.toString().indexOf(attributeName)) +1);
      return new String(Base64.getDecoder().decode(valueEncoded.getBytes(StandardCharsets.UTF_8)));
   }

   /**
    * Lets each subclass supply the cycle time from its own resource type.
    */
   protected abstract Date getCycleTime(R windchillChangeObject);
}

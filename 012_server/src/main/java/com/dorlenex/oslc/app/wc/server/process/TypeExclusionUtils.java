/*
 * Reads type exclusions stored as one JSON object in the "TypeExclusion" server setting, where
 * each key is a type name and each value is an integer code turned into a DialogAvailability.
 * getExcludedTypes filters those keys for a given dialog, and getAllowedTypes subtracts them from
 * the Windchill soft types of a CM resource shape. getExcludedTypesMapFromDb returns the stored
 * map unfiltered. getChildren builds a TypeExclusion tree from the type model's subtype hierarchy,
 * seeded with saved availabilities. getExcludedTypesAsMap flattens such a tree back into a
 * name-to-availability map.
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.type.runtime.server.TypeModel;
import com.dorlenex.oslc.app.wc.server.admin.db.OslcServerSettingDbOperation;
import com.dorlenex.oslc.app.wc.server.cm.model.CMResourceShape;
import com.dorlenex.oslc.app.wc.server.common.db.CustomAttributesDbOperation;
import com.dorlenex.oslc.app.wc.server.process.model.DialogAvailability;
import com.dorlenex.oslc.app.wc.server.process.model.DialogType;
import com.dorlenex.oslc.app.wc.server.process.model.TypeExclusion;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.type.ClientTypedUtility;
import wt.type.TypedUtilityServiceHelper;
import wt.util.WTException;

public class TypeExclusionUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(TypeExclusionUtils.class);

    private TypeExclusionUtils() {
    }

    /**
     * Each JSON value's text is parsed as an integer and mapped to a DialogAvailability, and the
     * key is kept when isExcluded says so. Any failure discards the partial list and returns an
     * empty one, so callers see no exclusions rather than an error. Such failures include a
     * database error, text that is not a JSON object, or a value that is a JSON string (its
     * toString keeps the quotes, so parseInt fails).
     */
    public static List<String> getExcludedTypes(final DialogType dialogType) {
        List<String> excludedTypes = new ArrayList<String>();
        try {
            String excludedTypesDbValue = new OslcServerSettingDbOperation().getValue("TypeExclusion");

            // With no stored value there is nothing to parse, so no type is excluded.
            if (!Strings.nonEmpty(excludedTypesDbValue)) {
                return excludedTypes;
            }

            // readObject requires the whole setting to be a single top-level JSON object;
            // try-with-resources closes the reader.
            try (JsonReader reader = Json.createReader(new StringReader(excludedTypesDbValue))) {
                JsonObject jsonMap = reader.readObject();
                jsonMap.forEach((k, v) -> {
                    if (isExcluded(DialogAvailability.fromInteger(Integer.parseInt(v.toString())), Optional.ofNullable(dialogType))) {
                        excludedTypes.add(k);
                    }
                });
            }
        } catch (Exception e) {
            LOGGER.error("An error occurred while determining the types to exclude from OSLC dialogs.", e);
            return Collections.emptyList();
        }
        return excludedTypes;
    }

    /**
     * A null dialog type reaches isExcluded as an empty Optional, so only types whose availability
     * is NONE are returned.
     */
    public static List<String> getExcludedTypes() {
        return getExcludedTypes(null);
    }

    /**
     * Returned the allowed types of the given CM Resource
     * 
     * @param shapeType
     * @return List of allowed types excluded the explicitly excluded ones
     */
    public static Map<String, String> getAllowedTypes(final CMResourceShape shapeType, final DialogType dialogType) {
        // Keys are the soft type names that the exclusion list is matched against; on duplicate
        // keys the later putAll wins.
        Map<String, String> softTypes = new HashMap<>();

        // For CHANGE_OBJECT the soft types of change notices, change requests and problem reports
        // are merged into one map.
        if (shapeType.equals(CMResourceShape.CHANGE_OBJECT)) {
            // ChangeObject is the superclass
            softTypes.putAll(new CustomAttributesDbOperation().getWindchillSoftTypes(CMResourceShape.CHANGE_NOTICE.getWindchillObjectClass()));
            softTypes.putAll(new CustomAttributesDbOperation().getWindchillSoftTypes(CMResourceShape.CHANGE_REQUEST.getWindchillObjectClass()));
            softTypes.putAll(new CustomAttributesDbOperation().getWindchillSoftTypes(CMResourceShape.PROBLEM_REPORT.getWindchillObjectClass()));
        } else {
            softTypes.putAll(new CustomAttributesDbOperation().getWindchillSoftTypes(shapeType.getWindchillObjectClass()));
        }

        // DialogType.ANY skips the exclusion list, so every soft type of the shape is returned.
        if (dialogType != DialogType.ANY) {
            // Remove the explicitly excluded ones
            List<String> excludedTypes = getExcludedTypes(dialogType);
            // Entries whose key is in the excluded list are removed in place.
            softTypes.entrySet().removeIf(entries -> excludedTypes.contains(entries.getKey()));
        }

        return softTypes;
    }

    private static boolean isExcluded(DialogAvailability dialogAvailability, Optional<DialogType> dialogType) {
        // If we specify a dialog type, we determine if the type associated with this
        // dialog availability is excluded or not
        if (dialogType.isPresent()) {
            return dialogAvailability.isExcluded(dialogType.get());
        }
        // If no dialog type specified, we return true only if the type is excluded from
        // EVERY dialogs
        else if (dialogAvailability == DialogAvailability.NONE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks every tree depth-first, parent before children. The first value recorded for a type
     * name wins, so a later duplicate of the same name is ignored. Values are DialogAvailability
     * instances held as Object.
     */
    public static Map<String, Object> getExcludedTypesAsMap(List<TypeExclusion> typeExclusions) {
        Map<String, Object> mapToFill = new HashMap<String, Object>();
        typeExclusions.forEach(tex -> getExcludedTypesAsMap(tex, mapToFill));
        return mapToFill;
    }

    private static void getExcludedTypesAsMap(TypeExclusion typeExclusion, Map<String, Object> mapToFill) {
        if (!mapToFill.containsKey(typeExclusion.getDctermsType())) {
            mapToFill.put(typeExclusion.getDctermsType(), typeExclusion.getDialogAvailability());
        }
        // Recursion depth equals the depth of the TypeExclusion tree.
        typeExclusion.getTypeExclusions().forEach(tex -> getExcludedTypesAsMap(tex, mapToFill));
    }

    // dctermsType, dialogAvailability
    public static Map<String, DialogAvailability> getExcludedTypesMapFromDb() throws WTException {
        // Unlike getExcludedTypes, this returns every stored entry whatever its availability, and
        // parse or database failures propagate to the caller instead of yielding an empty map.
        Map<String, DialogAvailability> excludedTypes = new HashMap<String, DialogAvailability>();
        String excludedTypesDbValue = new OslcServerSettingDbOperation().getValue("TypeExclusion");

        if (!Strings.nonEmpty(excludedTypesDbValue)) {
            // Empty record, do nothing
            return excludedTypes;
        }

        try (JsonReader reader = Json.createReader(new StringReader(excludedTypesDbValue))) {
            JsonObject jsonMap = reader.readObject();
            jsonMap.forEach((k, v) -> excludedTypes.put(k, DialogAvailability.fromInteger(Integer.parseInt(v.toString()))));
        }

        return excludedTypes;
    }

    // TypeModel may throw RemoteException
    public static TypeExclusion getChildren(String typeName, Map<String, DialogAvailability> savedValues) throws WTException, RemoteException {
        // Builds the node for typeName, then recurses into each direct subtype, so the result
        // covers the whole hierarchy below typeName. savedValues may be null, in which case every
        // node gets the default availability.
        TypeExclusion typeExclusion = new TypeExclusion();

        // The service is looked up again at every level of the recursion.
        TypeModel typeModel = (TypeModel) DefaultServiceProvider.getService(TypeModel.class, /* no qualifier */ null);
        TypeIdentifier actualTypeIdentifier = ClientTypedUtility.getTypeIdentifier(typeName);
        TypeIdentifier[] children = typeModel.getChildren(actualTypeIdentifier);

        typeExclusion.setDctermsType(typeName);
        // The title is localized with the locale returned by Locales.getLocale().
        typeExclusion.setTitle(TypedUtilityServiceHelper.service.getLocalizedTypeName(actualTypeIdentifier, Locales.getLocale()));
        if (savedValues != null && savedValues.containsKey(typeName)) {
            typeExclusion.setDialogAvailability(savedValues.get(typeName));
        } else {
            // Set selection and creation as default value
            typeExclusion.setDialogAvailability(DialogAvailability.SELECTION_AND_CREATION);
        }

        // Children are identified by internal name, which is also the key used to look up
        // savedValues and stored as dctermsType.
        for (TypeIdentifier child : children) {
            typeExclusion.addTypeExclusion(getChildren(child.getTypeInternalName(), savedValues));
        }

        return typeExclusion;
    }

}

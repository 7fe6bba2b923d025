/*
 * Reads attribute metadata of the Windchill type manager through persistence queries. It returns
 * attribute definitions with their localized labels and data types, base unit symbols,
 * required-value constraints and stored default values, and it reads the current custom attribute
 * values of a single object. Public methods first resolve a soft type hierarchy from the type
 * model, using descendants, ancestors or the parent path. They then run one query per attribute
 * definition class (flex, IBA or hard) and per soft type, and merge the results. Each query is a
 * QuerySpec whose class-list indexes pick the table aliases used in its joins, and each runs
 * through PrivilegedDbOperations. Some failures are rethrown as OSLC server error exceptions,
 * while default-value and soft-type checks fall back to null or false.
 */
package com.dorlenex.oslc.app.wc.server.common.db;

import com.ptc.core.businessfield.common.BusinessField;
import com.ptc.core.businessfield.common.BusinessFieldIdFactoryHelper;
import com.ptc.core.businessfield.common.BusinessFieldServiceHelper;
import com.ptc.core.businessfield.server.BusinessFieldIdentifier;
import com.ptc.core.businessfield.server.businessObject.BusinessObject;
import com.ptc.core.businessfield.server.businessObject.BusinessObjectHelper;
import com.ptc.core.businessfield.server.businessObject.BusinessObjectHelperFactory;
import com.ptc.core.lwc.server.LWCAbstractAttributeTemplate;
import com.ptc.core.lwc.server.LWCAttributeDefaultValue;
import com.ptc.core.lwc.server.LWCBasicConstraint;
import com.ptc.core.lwc.server.LWCCalculatableAttDefinition;
import com.ptc.core.lwc.server.LWCConstraintRuleDefinition;
import com.ptc.core.lwc.server.LWCDatatypeDefinition;
import com.ptc.core.lwc.server.LWCFlexAttDefinition;
import com.ptc.core.lwc.server.LWCHardAttDefinition;
import com.ptc.core.lwc.server.LWCIBAAttDefinition;
import com.ptc.core.lwc.server.LWCLocalizablePropertyValue;
import com.ptc.core.lwc.server.LWCTypeDefinition;
import com.ptc.core.lwc.server.PersistableAdapter;
import com.ptc.core.lwc.server._LWCAttributeDefinition;
import com.ptc.core.meta.common.DisplayOperationIdentifier;
import com.ptc.core.meta.common.IdentifierFactory;
import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.container.common.impl.ValueRequiredConstraint;
import com.ptc.core.meta.type.runtime.server.TypeModel;
import com.dorlenex.oslc.app.wc.server.common.model.CustomAttributeDTO;
import com.dorlenex.oslc.app.wc.server.common.model.CustomAttributeDefinitionDTO;
import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.app.wc.server.core.db.PrivilegedDbOperations;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.util.Locales;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.ChangeIssue;
import wt.change2.ChangeOrder2;
import wt.change2.ChangeRequest2;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.part.WTPart;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SubSelectExpression;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.type.ClientTypedUtility;
import wt.type.TypedUtilityServiceHelper;
import wt.units.FloatingPointWithUnits;
import wt.units.display.QuantityOfMeasure;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Custom Attribute-related DB operation for Windchill
 */
public class CustomAttributesDbOperation {

	/**
	 * Passed to OslcResponses so that each rethrown server error is logged under this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(CustomAttributesDbOperation.class);
	/**
	 * Logical identifier factory that turns a class or soft type name into the TypeIdentifier used
	 * by the type model and the localization service.
	 */
	private static final IdentifierFactory IDENTIFIER_FACTORY = (IdentifierFactory) DefaultServiceProvider.getService(IdentifierFactory.class, "logical");
	/**
	 * One shared helper builds and loads the BusinessObject wrappers used by getAttributes.
	 */
	private static final BusinessObjectHelper BUSINESS_OBJECT_HELPER = BusinessObjectHelperFactory.getBusinessObjectHelper();
	/**
	 * Suffix appended to reference attribute names, so that "contextReference" becomes
	 * "contextReference.key.id", the id column the joins compare against
	 * thePersistInfo.theObjectIdentifier.id.
	 */
	private static final String KEY_ID = ".key.id";

	/**
	 * Get all custom attribute definitions related to OSLC-supported types
	 * @param windchillObjectTypeName The windchill soft type name
	 * @return The list of custom attribute definitions in DTO format
	 */
	public List<CustomAttributeDefinitionDTO> getAttributeDefinitions(String windchillObjectTypeName, Set<String> windchillSoftTypes) {
		// Flex definitions are collected first and IBA definitions second. Both are restricted to
		// definitions whose context type name is in windchillSoftTypes.
		List<CustomAttributeDefinitionDTO> definitions = new ArrayList<>();
		definitions.addAll(queryAttributeDefinitions(LWCFlexAttDefinition.class, windchillSoftTypes));
		definitions.addAll(queryAttributeDefinitions(LWCIBAAttDefinition.class, windchillSoftTypes));
		// A null type name skips the per-attribute check, so every queried definition is kept.
		// Otherwise each definition costs one PersistableAdapter load in testAttributeSoftType.
		if (windchillObjectTypeName != null) {
			// filter result based on soft type
			definitions.removeIf(attr -> !testAttributeSoftType(attr.getInternalName(), windchillObjectTypeName));
		}
		// The TreeSet compares only by OSLC name, so two definitions with the same OSLC name
		// collapse into the first one added, which can be a flex one ahead of an IBA one. The
		// result comes out alphabetical by that name.
		Set<CustomAttributeDefinitionDTO> uniques = new TreeSet<>(Comparator.comparing(CustomAttributeDefinitionDTO::getOslcName)); // make unique and sort by name
		uniques.addAll(definitions);
		// Definitions are built with a null base unit symbol. Only those whose data type is
		// FloatingPointWithUnits get one filled in here, at the cost of one or two extra queries
		// each.
		uniques.stream()
				.filter(un -> un.getTypeName().equals(FloatingPointWithUnits.class.getName()))
				.forEach(floatAttr -> floatAttr.setBaseUnitSymbol(queryAttributeUnitQuantity(floatAttr.getInternalName())));
		// The sorted order of the TreeSet carries over into the returned list.
		return new ArrayList<>(uniques);
	}

	/**
	 * Get soft types for Windchill class
	 * @param windchillObject The Windchill object class
	 * @return All soft types for Windchill object class, mapped to their localized display name
	 */
	public Map<String, String> getWindchillSoftTypes(Class<?> windchillObject) {
		// Keys mix two forms. The root class is keyed by its full class name, and each descendant
		// is keyed by the last segment of its type name. Values are display names in the current
		// locale.
		Map<String, String> result = new HashMap<>();

		try {
			Locale locale = Locales.getLocale();
			// The type model supplies the descendant types of the root identifier resolved on the
			// next line.
			TypeModel typeModel = (TypeModel) DefaultServiceProvider.getService(TypeModel.class, null);
			TypeIdentifier tid = (TypeIdentifier) IDENTIFIER_FACTORY.get(windchillObject.getName());
			// The root class is put in first, so the map holds at least one entry whenever no
			// exception is thrown.
			result.put(windchillObject.getName(), TypedUtilityServiceHelper.service.getLocalizedTypeName(tid, locale));

			// Every descendant is added. A later entry with the same last segment would overwrite
			// an earlier one in the HashMap.
			TypeIdentifier[] descendants = typeModel.getDescendants(tid);
			for (TypeIdentifier typeId : Arrays.asList(descendants)) {
				String displayName = TypedUtilityServiceHelper.service.getLocalizedTypeName(typeId, locale);
				String typeName = typeId.getTypename();
				// Keeps the text after the last "|". For example, "a|b|c" gives "c". When there is
				// no "|", lastIndexOf returns -1 and substring(0) keeps the whole name.
				String softType = typeName.substring(typeName.lastIndexOf("|") + 1);
				result.put(softType, displayName);
			}
		} catch (WTException | RemoteException e) {
			// A type or localization failure is not returned as a partial map; it is rethrown as
			// an OSLC server error naming the class.
			String message = NLS.bind(Messages.CustomAttributesDbOperation_SOFT_TYPES_ERROR, new Object[] { windchillObject.getName() });
			OslcError error = OslcErrors.serverError(Errors.CustomAttributesDbOperation_SOFT_TYPES_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		return result;
	}

	/**
	 * Get all custom attributes for a persistable
	 * @param windchillObject The windchill object
	 * @return The list of custom attributes in DTO format
	 */
	public List<CustomAttributeDTO> getAttributes(Persistable windchillObject) {
		// Produces one DTO per loaded definition. Its order follows HashMap iteration, not the
		// sorted definition list.
		List<CustomAttributeDTO> result = new ArrayList<>();
		// The Java class name is the fallback soft type, used when the type identifier cannot be
		// resolved.
		String softTypeName = windchillObject.getClass().getTypeName();

		try {
			// On success this replaces the fallback with the internal name of the object's soft
			// type, which drives the soft-type filter in getAttributeDefinitions.
			TypeIdentifier tiObj = ClientTypedUtility.getTypeIdentifier(windchillObject);
			softTypeName = tiObj.getTypeInternalName();
		} catch (WTException e) {
			// keep original non-soft type
		}

		// Only the soft types under the object's Java class are queried, so definitions declared
		// on other hierarchies are never considered.
		Set<String> windchillSoftTypes = getWindchillSoftTypes(windchillObject.getClass()).keySet();
		List<CustomAttributeDefinitionDTO> attributeDefinitions = getAttributeDefinitions(softTypeName, windchillSoftTypes);
		Persistable[] persistables = { windchillObject };

		try {
			// Wraps the single object in display mode for the current locale. The list therefore
			// normally holds one BusinessObject.
			List<BusinessObject> businessObjects = BUSINESS_OBJECT_HELPER.newBusinessObjects(Locales.getLocale(), new DisplayOperationIdentifier(), false,
					persistables);
			// Keyed by definition DTO. Each definition is resolved to its BusinessField through
			// the parent type name stored on the DTO.
			Map<CustomAttributeDefinitionDTO, BusinessField> businessFields = new HashMap<>();

			for (CustomAttributeDefinitionDTO attributeDefinition : attributeDefinitions) {
				businessFields.put(attributeDefinition, getBusinessField(attributeDefinition.getParentType(), attributeDefinition.getInternalName()));
			}

			// Loads every field value for every business object in one call. This must happen
			// before the get calls below.
			BUSINESS_OBJECT_HELPER.load(businessObjects, businessFields.values());

			for (BusinessObject businessObject : businessObjects) {
				for (Map.Entry<CustomAttributeDefinitionDTO, BusinessField> entry : businessFields.entrySet()) {
					Object businessFieldValue = businessObject.get(entry.getValue());
					// Pairs each loaded value with the OSLC and internal names of its definition.
					// The value object is passed on as returned by the business object.
					result.add(new CustomAttributeDTO(entry.getKey().getOslcName(), businessFieldValue, entry.getKey().getInternalName()));
				}
			}
		} catch (WTException e) {
			// Any failure while resolving fields or loading values rethrows an OSLC server error
			// that embeds the object in its message.
			String message = NLS.bind(Messages.CustomAttributesDbOperation_GET_ATTRIBUTES_ERROR, new Object[] { windchillObject });
			OslcError error = OslcErrors.serverError(Errors.CustomAttributesDbOperation_GET_ATTRIBUTES_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		return result;
	}

	/**
	 * Resolves the BusinessField for an attribute in the context of a type name. getAttributes
	 * passes the type the attribute definition belongs to, not the object's own soft type.
	 */
	private BusinessField getBusinessField(String windchillSoftType, String attributeInternalName) throws WTException {
		BusinessFieldIdentifier businessFieldId = BusinessFieldIdFactoryHelper.FACTORY.getTypeBusinessFieldIdentifier(attributeInternalName, windchillSoftType);
		return BusinessFieldServiceHelper.SERVICE.getBusinessField(businessFieldId);
	}

	/**
	 * Runs one joined query over a definition class, its localized property value, its owning type
	 * definition and its data type definition. Each row becomes a DTO of the form (type name,
	 * attribute name, label, data type name, null unit).
	 */
	private <T extends _LWCAttributeDefinition> List<CustomAttributeDefinitionDTO> queryAttributeDefinitions(Class<T> attributeDefinitionClass,
			Set<String> windchillSoftTypes) {
		try {
			List<CustomAttributeDefinitionDTO> result = new ArrayList<>();
			QuerySpec select = new QuerySpec();
			select.setAdvancedQueryEnabled(true);
			// The true flag selects the whole object for each of the four classes. The appended
			// order, at indexes 0 to 3, is the order the row array is read in below.
			int attributeDefinitionIndex = select.appendClassList(attributeDefinitionClass, true);
			int propertyValueIndex = select.appendClassList(LWCLocalizablePropertyValue.class, true);
			int typeDefinitionIndex = select.appendClassList(LWCTypeDefinition.class, true);
			int dataTypeDefinitionIndex = select.appendClassList(LWCDatatypeDefinition.class, true);

			CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);

			// Create subquery: select the ids of the type definitions matching the given soft type names
			QuerySpec subSelect = new QuerySpec();
			// A separate alias prefix keeps the subquery's table aliases distinct from those of
			// the outer query.
			subSelect.getFromClause().setAliasPrefix("B");
			int subIndex = subSelect.appendClassList(LWCTypeDefinition.class, false);
			int[] equalIndicies = { subIndex };
			ClassAttribute subId = new ClassAttribute(LWCTypeDefinition.class, "thePersistInfo.theObjectIdentifier.id");
			subSelect.appendSelect(subId, equalIndicies, false);
			ClassAttribute subName = new ClassAttribute(LWCTypeDefinition.class, "name");
			// The subquery selects ids of the type definitions whose name is in the given set, so
			// only definitions owned by those soft types pass the outer IN filter.
			subSelect.appendWhere(new SearchCondition(subName, "IN", new ArrayExpression(windchillSoftTypes.toArray())), equalIndicies);

			// AttDefinition.contextReference.key.id IN (subquery)
			ClassAttribute typeId = new ClassAttribute(attributeDefinitionClass, "contextReference" + KEY_ID);
			// The outer attribute-definition alias is pinned onto the filter's left side so that
			// it refers to the outer table and not a subquery alias.
			String[] aliasesLWCTypeDefinition = new String[] { select.getFromClause().getAliasAt(attributeDefinitionIndex) };
			SearchCondition filterLWCTypeDefinition = new SearchCondition(typeId, "IN", new SubSelectExpression(subSelect));
			filterLWCTypeDefinition.getLeftHandSide().setFromAlias(aliasesLWCTypeDefinition, 0);
			whereExpression.append(filterLWCTypeDefinition, new int[] { attributeDefinitionIndex });

			// AttDefinition.contextReference.key.id = LWCTypeDefinition.thePersistInfo.theObjectIdentifier.id
			String[] aliasesTypeDefinitionJoin = new String[] { select.getFromClause().getAliasAt(attributeDefinitionIndex),
					select.getFromClause().getAliasAt(typeDefinitionIndex) };
			// Joins each definition to the type definition it belongs to. That type's name becomes
			// the parentType of the DTO.
			SearchCondition correlatedJoinTypeDefinition = new SearchCondition(attributeDefinitionClass, "contextReference" + KEY_ID, LWCTypeDefinition.class,
					"thePersistInfo.theObjectIdentifier.id");
			correlatedJoinTypeDefinition.setAliases(aliasesTypeDefinitionJoin, 0);
			whereExpression.append(correlatedJoinTypeDefinition);

			// AttDefinition.thePersistInfo.theObjectIdentifier.id = LWCLocalizablePropertyValue.holderReference.key.id
			String[] aliasesPropertyValueJoin = new String[] { select.getFromClause().getAliasAt(attributeDefinitionIndex),
					select.getFromClause().getAliasAt(propertyValueIndex) };
			// Joins the localizable property values held by the definition. A definition with
			// several such values yields several rows, and so several DTOs with different labels.
			SearchCondition correlatedJoinPropertyValue = new SearchCondition(attributeDefinitionClass, "thePersistInfo.theObjectIdentifier.id",
					LWCLocalizablePropertyValue.class, "holderReference.key.id");
			correlatedJoinPropertyValue.setAliases(aliasesPropertyValueJoin, 0);
			whereExpression.append(correlatedJoinPropertyValue);

			// AttDefinition.datatypeReference.key.id = LWCDatatypeDefinition.thePersistInfo.theObjectIdentifier.id
			String[] aliasesDataTypeJoin = new String[] { select.getFromClause().getAliasAt(attributeDefinitionIndex),
					select.getFromClause().getAliasAt(dataTypeDefinitionIndex) };
			// Joins the data type definition, whose name, such as the FloatingPointWithUnits class
			// name, later selects which definitions get a unit symbol.
			SearchCondition correlatedJoinDataType = new SearchCondition(attributeDefinitionClass, "datatypeReference" + KEY_ID, LWCDatatypeDefinition.class,
					"thePersistInfo.theObjectIdentifier.id");
			correlatedJoinDataType.setAliases(aliasesDataTypeJoin, 0);
			whereExpression.append(correlatedJoinDataType);

			select.appendWhere(whereExpression, null);
			// Runs through the privileged helper, so results do not depend on the calling user's
			// read access.
			QueryResult queryResult = PrivilegedDbOperations.executePersistenceServerHelper(select);

			// A null result is treated like an empty one, and the method returns an empty list.
			while (queryResult != null && queryResult.hasMoreElements()) {
				Object nextElement = queryResult.nextElement();

				// Only Persistable[] rows are read; any other element is skipped silently.
				if (nextElement instanceof Persistable[]) {
					Persistable[] attributeDefinitionArray = (Persistable[]) nextElement;
					// The cast is unchecked because generics are erased. Element 0 comes from
					// attributeDefinitionClass because that class was appended first.
					@SuppressWarnings("unchecked")
					T attDefinition = (T) attributeDefinitionArray[0];
					LWCLocalizablePropertyValue localizablePropertyValue = (LWCLocalizablePropertyValue) attributeDefinitionArray[1];
					LWCTypeDefinition parentType = (LWCTypeDefinition) attributeDefinitionArray[2];
					LWCDatatypeDefinition dataTypeDefinition = (LWCDatatypeDefinition) attributeDefinitionArray[3];
					// The label comes from the joined property value, and the unit symbol stays
					// null until getAttributeDefinitions fills it in.
					CustomAttributeDefinitionDTO definition = new CustomAttributeDefinitionDTO(parentType.getName(), attDefinition.getName(),
							localizablePropertyValue.getValue(), dataTypeDefinition.getName(), null);
					result.add(definition);
				}
			}

			return result;
		} catch (WTException | WTPropertyVetoException e) {
			// The query error carries no arguments, so the message does not name the class or the
			// soft types.
			String message = Messages.CustomAttributesDbOperation_ATTRIBUTE_DEFINITION_QUERY_ERROR;
			OslcError error = OslcErrors.serverError(Errors.CustomAttributesDbOperation_ATTRIBUTE_DEFINITION_QUERY_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
	}

	/**
	 * Looks the name up among flex definitions first and falls back to IBA definitions. It returns
	 * null when neither has a quantity of measure with a base unit.
	 */
	private String queryAttributeUnitQuantity(String attributeName) {
		String result = null;
		result = queryAttributeUnitQuantity(attributeName, LWCFlexAttDefinition.class);

		// An empty flex result counts as missing, so IBA is tried when the flex lookup returns
		// null or an empty symbol.
		if (Strings.isEmpty(result)) {
			result = queryAttributeUnitQuantity(attributeName, LWCIBAAttDefinition.class);
		}

		return result;
	}

	/**
	 * Finds the base unit symbol of the quantity of measure linked to the named definition of the
	 * given class. The match is by attribute name only, across all types.
	 */
	private <T extends _LWCAttributeDefinition> String queryAttributeUnitQuantity(String attributeName, Class<T> attributeDefinitionClass) {
		String result = null;

		try {
			QuerySpec select = new QuerySpec();
			select.setAdvancedQueryEnabled(true);
			// With the false flags, neither class is selected as an object. The only selected
			// column is baseUnitSymbol, which makes each row a one-element Object[].
			int attributeDefinitionIndex = select.appendClassList(attributeDefinitionClass, false);
			int quantityOfMeasureIndex = select.appendClassList(QuantityOfMeasure.class, false);

			CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);

			// AttDefinition.qomReference.key.id = QuantityOfMeasure.thePersistInfo.theObjectIdentifier.id
			String[] aliasesQuantityJoin = new String[] { select.getFromClause().getAliasAt(attributeDefinitionIndex),
					select.getFromClause().getAliasAt(quantityOfMeasureIndex) };
			// The join keeps only definitions that reference a quantity of measure. Others produce
			// no row, and the method returns null.
			SearchCondition correlatedJoinQuantity = new SearchCondition(attributeDefinitionClass, "qomReference" + KEY_ID, QuantityOfMeasure.class,
					"thePersistInfo.theObjectIdentifier.id");
			correlatedJoinQuantity.setAliases(aliasesQuantityJoin, 0);
			whereExpression.append(correlatedJoinQuantity);

			// AttDefinition.name = attributeName
			SearchCondition equalName = new SearchCondition(attributeDefinitionClass, "name", "=", attributeName);
			// The offset refers to the attribute-definition alias, which is first in
			// aliasesQuantityJoin.
			equalName.setAliases(aliasesQuantityJoin, attributeDefinitionIndex);
			whereExpression.append(equalName, null);

			select.appendWhere(whereExpression, null);

			// QuantityOfMeasure.baseUnitSymbol
			ClassAttribute quantity = new ClassAttribute(QuantityOfMeasure.class, "baseUnitSymbol");
			// Offset 1 takes the QuantityOfMeasure alias, so the symbol is read from the joined
			// measure table.
			quantity.setFromAlias(aliasesQuantityJoin, 1);
			select.appendSelect(quantity, false);

			QueryResult queryResult = PrivilegedDbOperations.executePersistenceServerHelper(select);

			// No matching row yields null, which the one-argument overload treats as not found.
			if (queryResult == null || !queryResult.hasMoreElements()) {
				return result;
			}

			// Only the first row is read. If a name matches several definitions, which one
			// supplies the symbol depends on row order.
			Object nextElement = queryResult.nextElement();
			Object[] resultObject = (Object[]) nextElement;
			result = (String) resultObject[0];
		} catch (WTException e) {
			// A query failure is rethrown and aborts the whole getAttributeDefinitions call, not
			// just this one attribute.
			String message = NLS.bind(Messages.CustomAttributesDbOperation_BASE_UNIT_QUERY_ERROR, new Object[] { attributeName });
			OslcError error = OslcErrors.serverError(Errors.CustomAttributesDbOperation_BASE_UNIT_QUERY_ERROR, message).cause(e).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}

		return result;
	}

	/**
	 * Returns the subset of the given attribute names that have a ValueRequiredConstraint in the
	 * context of exactly one type name. Ancestors are handled by the callers, which invoke this
	 * once per hierarchy entry.
	 */
	private <T extends _LWCAttributeDefinition> Set<String> queryRequiredAttributes(List<String> attributes, Class<T> attributeDefinitionClass,
			String windchillSoftType) {
		Set<String> result = new HashSet<>();
		// An empty name list returns an empty set without querying, which also avoids building an
		// IN condition with no values.
		if (!attributes.isEmpty()) {
			try {
				QuerySpec select = new QuerySpec();
				select.setAdvancedQueryEnabled(true);
				// None of the four classes is selected as an object. The only selected column is
				// the definition name, appended further down.
				int attributeDefinitionIndex = select.appendClassList(attributeDefinitionClass, false);
				int basicConstraintIndex = select.appendClassList(LWCBasicConstraint.class, false);
				int constraintRuleIndex = select.appendClassList(LWCConstraintRuleDefinition.class, false);
				int typeDefinitionIndex = select.appendClassList(LWCTypeDefinition.class, false);

				CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);

				// AttDefinition.thePersistInfo.theObjectIdentifier.id = LWCBasicConstraint.attributeReference.key.id
				String[] aliasesBasicConstraintJoin = new String[] { select.getFromClause().getAliasAt(attributeDefinitionIndex),
						select.getFromClause().getAliasAt(basicConstraintIndex) };
				// Links each definition to its basic constraints through the constraint's
				// attribute reference.
				SearchCondition correlatedJoinBasicConstraint = new SearchCondition(attributeDefinitionClass, "thePersistInfo.theObjectIdentifier.id",
						LWCBasicConstraint.class, "attributeReference.key.id");
				correlatedJoinBasicConstraint.setAliases(aliasesBasicConstraintJoin, 0);
				whereExpression.append(correlatedJoinBasicConstraint);

				// LWCBasicConstraint.ruleReference.key.id = LWCConstraintRuleDefinition.thePersistInfo.theObjectIdentifier.id
				String[] aliasesConstraintRuleJoin = new String[] { select.getFromClause().getAliasAt(basicConstraintIndex),
						select.getFromClause().getAliasAt(constraintRuleIndex) };
				// Links each constraint to its rule definition, whose class name identifies the
				// kind of rule.
				SearchCondition correlatedJoinConstraintRule = new SearchCondition(LWCBasicConstraint.class, "ruleReference" + KEY_ID,
						LWCConstraintRuleDefinition.class, "thePersistInfo.theObjectIdentifier.id");
				correlatedJoinConstraintRule.setAliases(aliasesConstraintRuleJoin, 0);
				whereExpression.append(correlatedJoinConstraintRule);

				// LWCBasicConstraint.contextReference.key.id = LWCTypeDefinition.thePersistInfo.theObjectIdentifier.id
				String[] aliasesTypeDefinitionJoin = new String[] { select.getFromClause().getAliasAt(basicConstraintIndex),
						select.getFromClause().getAliasAt(typeDefinitionIndex) };
				// The type filter applies to the constraint's context, not the definition's. A
				// required rule set on a subtype counts only when that subtype's name is passed.
				SearchCondition correlatedJoinTypeDefinition = new SearchCondition(LWCBasicConstraint.class, "contextReference" + KEY_ID, LWCTypeDefinition.class,
						"thePersistInfo.theObjectIdentifier.id");
				correlatedJoinTypeDefinition.setAliases(aliasesTypeDefinitionJoin, 0);
				whereExpression.append(correlatedJoinTypeDefinition);

				// LWCTypeDefinition.name = windchillSoftType
				SearchCondition equalSoftType = new SearchCondition(LWCTypeDefinition.class, "name", "=", windchillSoftType);
				equalSoftType.setAliases(aliasesTypeDefinitionJoin, 1);
				whereExpression.append(equalSoftType, null);

				// AttDefinition.name IN attributes
				SearchCondition equalName = new SearchCondition(new ClassAttribute(attributeDefinitionClass, "name"), "IN",
						new ArrayExpression(attributes.toArray()));
				// The offset selects the attribute-definition alias, which is first in
				// aliasesBasicConstraintJoin.
				equalName.setAliases(aliasesBasicConstraintJoin, attributeDefinitionIndex);
				whereExpression.append(equalName, null);

				// ConstraintRuleDefinition.ruleClassname = com.ptc.core.meta.container.common.impl.ValueRequiredConstraint
				SearchCondition equalRuleClassName = new SearchCondition(LWCConstraintRuleDefinition.class, "ruleClassname", "=",
						ValueRequiredConstraint.class.getName());
				// Only value-required rules are matched; other constraints on the same attributes
				// are ignored.
				equalRuleClassName.setAliases(aliasesConstraintRuleJoin, 1);
				whereExpression.append(equalRuleClassName, null);

				select.appendWhere(whereExpression, null);
				ClassAttribute attrName = new ClassAttribute(attributeDefinitionClass, "name");
				// Offset 0 reads the name column from the attribute-definition alias.
				attrName.setFromAlias(aliasesBasicConstraintJoin, 0);
				select.appendSelect(attrName, false);

				QueryResult queryResult = PrivilegedDbOperations.executePersistenceServerHelper(select);

				// Duplicate names, for example from several required constraints on one attribute,
				// collapse in the HashSet.
				while (queryResult != null && queryResult.hasMoreElements()) {
					Object nextElement = queryResult.nextElement();
					Object[] resultObject = (Object[]) nextElement;
					String attributeName = (String) resultObject[0];
					result.add(attributeName);
				}
			} catch (WTException e) {
				// As with the definition query, this error message carries no arguments naming the
				// attributes or the type.
				String message = Messages.CustomAttributesDbOperation_REQUIRED_ATTRIBUTES_QUERY_ERROR;
				OslcError error = OslcErrors.serverError(Errors.CustomAttributesDbOperation_REQUIRED_ATTRIBUTES_QUERY_ERROR, message).cause(e).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}
		return result;
	}

	public boolean testAttributeSoftType(String attributeInternalName, String objectTypeName) {
		try {
			// Builds a type-level adapter for the soft type, without any object instance, to test
			// whether the attribute exists on that type.
			PersistableAdapter obj = new PersistableAdapter(objectTypeName, Locales.getLocale(), new DisplayOperationIdentifier());
			obj.load(new String[] { attributeInternalName });
			// The result is true only when the load actually registered the attribute. An
			// attribute unknown to the type leaves it unloaded.
			return obj.isLoaded(attributeInternalName);
		} catch (WTException e) {
			// Any type-manager failure, such as an unknown type name, counts as the attribute
			// being absent, which removes it in getAttributeDefinitions.
			return false;
		}
	}

	/**
	 * Get the associated parent type for a given Attribute Definition
	 * @param attributeDefinition The attribute definition
	 * @throws WTException
	 */
	public Class<?> getAssociatedParentType(LWCCalculatableAttDefinition attributeDefinition) throws WTException {
		// The definition's context is the type that declares it, and its name is resolved back
		// into a TypeIdentifier.
		LWCAbstractAttributeTemplate context = attributeDefinition.getContext();
		String softTypeName = context.getName();
		TypeModel typeModel = (TypeModel) DefaultServiceProvider.getService(TypeModel.class, null);
		TypeIdentifier tid = (TypeIdentifier) IDENTIFIER_FACTORY.get(softTypeName);
		// Ancestors are checked in the order the type model returns them, and the first one that
		// matches one of the four known classes wins.
		TypeIdentifier[] ancestors = typeModel.getAncestors(tid);

		for (TypeIdentifier typeId : Arrays.asList(ancestors)) {
			String typeName = typeId.getTypename();
			// The last "|" segment is compared against full class names. For example,
			// "x|wt.part.WTPart" matches WTPart.
			String ancestorSoftType = typeName.substring(typeName.lastIndexOf("|") + 1);

			switch (ancestorSoftType) {
			case "wt.change2.ChangeIssue":
				return ChangeIssue.class;
			case "wt.change2.ChangeRequest2":
				return ChangeRequest2.class;
			case "wt.change2.ChangeOrder2":
				return ChangeOrder2.class;
			case "wt.part.WTPart":
				return WTPart.class;
			default:
				break;
			}
		}

		// Null means no ancestor is a change issue, change request, change order or part.
		return null;
	}

	/**
	 * Given the soft type of a windchill object, find list of all parents
	 * @input softType : The soft type of the windchill object
	 * @returns List<String> : The list of hierarchy of soft types parents
	 */
	private List<String> getSoftTypeParents(String softType) {
		// Builds the hierarchy path by splitting the parent's full type name on "|" and then
		// appending the soft type itself. For example, a parent name "a|b" with soft type "c"
		// gives [a, b, c].
		TypeModel typeModel = (TypeModel) DefaultServiceProvider.getService(TypeModel.class, null);
		List<String> parentList = new ArrayList<>();
		try {
			TypeIdentifier tid = (TypeIdentifier) IDENTIFIER_FACTORY.get(softType);
			TypeIdentifier parents = typeModel.getParent(tid);
			// The split pattern escapes the pipe, because a bare "|" would be read as an empty
			// regex alternation.
			parentList.addAll(Arrays.asList(parents.getTypename().split("\\|")));
		} catch (WTException e) {
			// On failure the list keeps only the soft type itself, so callers still query that one
			// level.
			LOGGER.error("Error while fetching parent types for: {} ", softType);
		}
		// The soft type always comes last, which is why the default-value lookups walk the list
		// backwards to go from most specific to least specific.
		parentList.add(softType);

		return parentList;
	}

	/**
	 * Find which of the given attributes are required for the windchill object
	 * @input softType : soft type of the windchill object
	 * @input windchillObjectClass : class name of the windchill object
	 * @input listAttributes : List of attribute names to check
	 * @return The set of required attributes
	 */
	public Set<String> getRequiredAttributes(String softType, String windchillObjectClass, List<String> listAttributes) {

		// The result is a union: an attribute is required if any level of the hierarchy marks it
		// required, through either a flex or an IBA definition.
		Set<String> requiredAttributes = new HashSet<>();
		// Without a soft type, only the given class name is checked, with no ancestor lookup.
		if (softType != null) {
			List<String> parentList = getSoftTypeParents(softType);
			// Each hierarchy entry costs two queries, one for flex and one for IBA, unless
			// listAttributes is empty, in which case none are run.
			parentList.forEach(st -> {
				requiredAttributes.addAll(queryRequiredAttributes(listAttributes, LWCFlexAttDefinition.class, st));
				requiredAttributes.addAll(queryRequiredAttributes(listAttributes, LWCIBAAttDefinition.class, st));
			});
		} else {
			requiredAttributes.addAll(queryRequiredAttributes(listAttributes, LWCFlexAttDefinition.class, windchillObjectClass));
			requiredAttributes.addAll(queryRequiredAttributes(listAttributes, LWCIBAAttDefinition.class, windchillObjectClass));
		}

		return requiredAttributes;
	}

	/**
	 * Find which of the given hard attributes are required for the windchill object
	 * @input softType : soft type of the windchill object
	 * @input windchillObjectClass : class name of the windchill object
	 * @input listAttributes : List of attribute names to check
	 * @return The set of required attributes
	 */
	public Set<String> getRequiredHardAttributes(String softType, String windchillObjectClass, List<String> listAttributes) {

		// Same union over the hierarchy as getRequiredAttributes, but it checks only hard
		// attribute definitions, so one query per level.
		Set<String> requiredAttributes = new HashSet<>();
		if (softType != null) {
			List<String> parentList = getSoftTypeParents(softType);
			parentList.forEach(st -> {
				requiredAttributes.addAll(queryRequiredAttributes(listAttributes, LWCHardAttDefinition.class, st));
			});
		} else {
			// Without a soft type, only the given class name is checked for required hard
			// attributes.
			requiredAttributes.addAll(queryRequiredAttributes(listAttributes, LWCHardAttDefinition.class, windchillObjectClass));
		}

		return requiredAttributes;
	}

	/**
	 * Get the default value of custom attribute for a given object
	 * 
	 * @param attributeName      API name of the attribute
	 * @param windchillSoftType  windchill soft type of the object
	 * @return The default value for the attribute
	 */
	public String getCustomAttributeDefaultValue(String attributeName, String windchillSoftType) {
		// The hierarchy always ends with windchillSoftType, so the backward iteration below starts
		// at the most specific type.
		List<String> parentList = getSoftTypeParents(windchillSoftType);
		String defaultValue = null;
		// For [a, b, c], the lookup order is c IBA, c flex, b IBA, b flex, a IBA, a flex, and the
		// first non-empty value is returned.
		for (ListIterator<String> li = parentList.listIterator(parentList.size()); li.hasPrevious();) {
			String softType = li.previous();
			// At each level IBA is tried first, and flex is queried only when IBA gives null or an
			// empty string.
			defaultValue = queryAttributesDefaultValue(attributeName, LWCIBAAttDefinition.class, softType);
			if (Strings.isEmpty(defaultValue)) {
				defaultValue = queryAttributesDefaultValue(attributeName, LWCFlexAttDefinition.class, softType);
			}
			if (Strings.nonEmpty(defaultValue)) {
				return defaultValue;
			}
		}
		// When no level has a non-empty value, this returns whatever the last, root-level flex
		// lookup produced: null or an empty string.
		return defaultValue;
	}

	/**
	 * Get the default value of hard attribute for a given object
	 * 
	 * @param attributeName      API name of the attribute
	 * @param windchillSoftType  windchill soft type of the object
	 * @return The default value for the attribute
	 */
	public String getHardAttributeDefaultValue(String attributeName, String windchillSoftType) {
		// Walks the hierarchy from the soft type back toward the root, looking only at hard
		// attribute definitions.
		List<String> parentList = getSoftTypeParents(windchillSoftType);
		String defaultValue;
		for (ListIterator<String> li = parentList.listIterator(parentList.size()); li.hasPrevious();) {
			// The first non-empty value, from the most specific level that has one, wins.
			defaultValue = queryAttributesDefaultValue(attributeName, LWCHardAttDefinition.class, li.previous());
			if (Strings.nonEmpty(defaultValue)) {
				return defaultValue;
			}
		}
		// Unlike the custom-attribute variant, an all-empty result is always reported as null.
		return null;
	}

	/**
	 * Get the default value of an attribute for a given object
	 * 
	 * @param attributeName        API name of the attribute
	 * @param attributeDefinitionClass  LWCHardAtt or LWCFlex or LWCIBA
	 * @param windchillSoftType  windchill soft type of the object
	 * @return The default value for the attribute
	 */
	private <T extends _LWCAttributeDefinition> String queryAttributesDefaultValue(String attributeName, Class<T> attributeDefinitionClass, String windchillSoftType) {

		// Joins definition, default value and type definition. The type filter applies to the
		// default value's context, so a default set on another type in the hierarchy is not found
		// here.
		try {
			QuerySpec select = new QuerySpec();
			select.setAdvancedQueryEnabled(true);
			int attributeDefinitionIndex = select.appendClassList(attributeDefinitionClass, false);
			// None of the classes is selected as an object. The only selected column is the
			// default value's value, so each row is a one-element Object[].
			int defaultValueIndex = select.appendClassList(LWCAttributeDefaultValue.class, false);
			int typeDefinitionIndex = select.appendClassList(LWCTypeDefinition.class, false);

			CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);

			String[] aliasesAttributeJoin = new String[] { select.getFromClause().getAliasAt(attributeDefinitionIndex),
					select.getFromClause().getAliasAt(defaultValueIndex) };
			// Matches default values by the id of the attribute definition they reference.
			SearchCondition correlatedJoinAttributeDefinition = new SearchCondition(attributeDefinitionClass, "thePersistInfo.theObjectIdentifier.id",
					LWCAttributeDefaultValue.class, "attributeReference.key.id");
			correlatedJoinAttributeDefinition.setAliases(aliasesAttributeJoin, 0);
			whereExpression.append(correlatedJoinAttributeDefinition);

			String[] aliasesTypeDefinitionJoin = new String[] { select.getFromClause().getAliasAt(defaultValueIndex),
					select.getFromClause().getAliasAt(typeDefinitionIndex) };
			// Ties each default value to the type definition it was defined for, which the name
			// filter below restricts.
			SearchCondition correlatedJoinTypeDefinition = new SearchCondition(LWCAttributeDefaultValue.class, "contextReference" + KEY_ID,
					LWCTypeDefinition.class, "thePersistInfo.theObjectIdentifier.id");
			correlatedJoinTypeDefinition.setAliases(aliasesTypeDefinitionJoin, 0);
			whereExpression.append(correlatedJoinTypeDefinition);

			SearchCondition equalSoftType = new SearchCondition(LWCTypeDefinition.class, "name", "=", windchillSoftType);
			equalSoftType.setAliases(aliasesTypeDefinitionJoin, 1);
			whereExpression.append(equalSoftType, null);

			SearchCondition equalAttrName = new SearchCondition(attributeDefinitionClass, "name", "=", attributeName);
			equalAttrName.setAliases(aliasesAttributeJoin, 0);
			whereExpression.append(equalAttrName, null);

			select.appendWhere(whereExpression, null);
			// Offset 1 of aliasesAttributeJoin is the default-value alias, so the value column is
			// read from that table.
			ClassAttribute attrDefaultValue = new ClassAttribute(LWCAttributeDefaultValue.class, "value");
			attrDefaultValue.setFromAlias(aliasesAttributeJoin, 1);
			select.appendSelect(attrDefaultValue, false);
			QueryResult queryResult = PrivilegedDbOperations.executePersistenceServerHelper(select);

			// No row means no default is defined for this attribute, class and type combination.
			if (queryResult == null || !queryResult.hasMoreElements()) {
				return null;
			}
			Object nextElement = queryResult.nextElement();
			Object[] resultObject = (Object[]) nextElement;

			// the default value is stored as a serialized String
			Blob blob = (Blob) resultObject[0];
			// Try-with-resources closes the stream after the single readObject, whether or not it
			// succeeds.
			try (ObjectInputStream ois = new ObjectInputStream(blob.getBinaryStream())) {
				String defaultValue = (String) ois.readObject();
				return defaultValue;
			}

		} catch (WTException | IOException | SQLException | ClassNotFoundException e) {
			// Query, SQL, stream and class-loading failures are logged and treated as having no
			// default, so the callers move on to the next definition class or hierarchy level.
			LOGGER.error("No default value found for attribute {} in soft type {}", attributeName, windchillSoftType, e);
			return null;
		}

	}

}

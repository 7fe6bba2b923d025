/*
 * Stores, looks up, copies and deletes OslcGlobalConfiguration rows that tie a Windchill part or
 * change object to a configuration URL and a gctype. The gctype is either PLANNED_FOR, FOUND_IN or
 * "deliverable". Lookups by object go through getConfigurationForWindchillObject or
 * getConfigurationForChangeObject, and the public methods build on these. Rows of type
 * "deliverable" act as the parent of every PLANNED_FOR and FOUND_IN row in the same container that
 * has the same configuration URL. Because of this, the overridden delete cascades to those rows,
 * countDeliverables counts them, and getDeliverablesToMigrate finds the rows that have no such
 * parent. Query failures are mostly turned into OSLC error responses through OslcResponses.
 */
package com.dorlenex.oslc.app.wc.server.config.db;

import com.ptc.netmarkets.model.NmOid;
import com.dorlenex.oslc.app.jazz.ccm.model.DeliverableType;
import com.dorlenex.oslc.app.wc.server.common.util.ObIdUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.config.nls.Errors;
import com.dorlenex.oslc.app.wc.server.config.nls.Messages;
import com.dorlenex.oslc.app.wc.server.config.ui.OslcCmGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.core.process.model.LinkType;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.solstice.core.util.NLS;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.change2.VersionableChangeItem;
import wt.change2.WTChangeIssue;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeRequest2;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.part.WTPart;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.CompositeWhereExpression;
import wt.query.ConstantExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SubSelectExpression;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.baseline.Baselineable;

public class OslcGlobalConfigurationDbOperation extends WindchillDbOperation<OslcGlobalConfiguration> {
  protected static final Logger LOGGER = LoggerFactory.getLogger(OslcGlobalConfigurationDbOperation.class);

  /**
   * Resolves the identifier through WindchillObjectUtils. An object of any other type, or no
   * object at all, produces a not-found OSLC error instead of null.
   */
  public OslcGlobalConfiguration get(String identifier) {
    Persistable persistable = WindchillObjectUtils.getPersistable(identifier);
    if (persistable instanceof OslcGlobalConfiguration) {
      return (OslcGlobalConfiguration) persistable;
    }
    String message = NLS.bind(Messages.OslcGlobalConfigurationDbOperation_NOT_FOUND, identifier);
    OslcError error = OslcErrors.notFound(Errors.OslcGlobalConfigurationDbOperation_NOT_FOUND, message).build();
    throw OslcResponses.of(error, LOGGER).buildException();
  }

  /**
   * True only when at least one configuration references the object. A null query result counts as
   * none.
   */
  public boolean hasConfiguration(long instanceId) throws WTException {
    boolean result = false;
    QueryResult queryResult = getConfigurationForWindchillObject(instanceId);
    if (queryResult != null) {
      if (queryResult.size() > 0) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Matches configuration rows on the numeric id of the role-B object reference. The result may be
   * empty or hold several rows, and an empty result is only logged at info level.
   */
  private QueryResult getConfigurationForWindchillObject(long identifier) throws WTException {

    QuerySpec oslcConfigurationQuerySpec = new QuerySpec(OslcGlobalConfiguration.class);
    ClassAttribute windchillInstanceId = new ClassAttribute(WindchillInstance.class, "roleBObjectRef.key.id");
    oslcConfigurationQuerySpec.appendWhere(new SearchCondition(windchillInstanceId, "=", new ConstantExpression(identifier)), new int[0]);

    QueryResult result = executePersistenceHelper(oslcConfigurationQuerySpec);
    if (result == null || result.size() == 0) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info(NLS.bind(Messages.OslcConfiguration_CONFIGURATION_FOR_OBJECT_EMPTY_RESULT, Long.toString(identifier)));
      }
    }
    return result;
  }

  /**
   * With a deliverable type, the match is narrowed to rows whose gctype equals that type's string.
   * With null, every configuration of the change object matches, so a PLANNED_FOR row and a
   * FOUND_IN row can both come back.
   */
  private QueryResult getConfigurationForChangeObject(long changeItemId, DeliverableType deliverableType) throws WTException {
    QuerySpec oslcConfigurationQuerySpec = new QuerySpec(OslcGlobalConfiguration.class);
    ClassAttribute windchillInstanceId = new ClassAttribute(WindchillInstance.class, "roleBObjectRef.key.id");
    CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);
    whereExpression.append(new SearchCondition(windchillInstanceId, "=", new ConstantExpression(changeItemId)));
    if (deliverableType != null) {
      ClassAttribute deliverableTypeId = new ClassAttribute(OslcGlobalConfiguration.class, "gctype");
      whereExpression.append(new SearchCondition(deliverableTypeId, "=", new ConstantExpression(deliverableType.toString())));
    }
    oslcConfigurationQuerySpec.appendWhere(whereExpression);
    QueryResult result = executePersistenceHelper(oslcConfigurationQuerySpec);
    if (result == null || result.size() == 0) {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info(NLS.bind(Messages.OslcConfiguration_CONFIGURATION_FOR_OBJECT_EMPTY_RESULT, Long.toString(changeItemId)));
      }
    }
    return result;
  }

  /**
   * Converts the string oid to its numeric id and returns the first matching row, or null. When
   * deliverableType is null and both types exist, which row comes first depends on the query
   * order.
   */
  public OslcGlobalConfiguration getConfigurationForChangeObject(String changeItemId, DeliverableType deliverableType) throws WTException {
    QueryResult queryResult = getConfigurationForChangeObject(ObIdUtils.getLongOidFromStringOid(changeItemId), deliverableType);
    if (queryResult != null && queryResult.hasMoreElements()) {
      return (OslcGlobalConfiguration) queryResult.nextElement();
    }
    return null;
  }

  public OslcGlobalConfiguration getConfigurationForPart(ObjectIdentifier windchillInstance) throws WTException {
    return getConfigurationForPart(NmOid.newNmOid(windchillInstance).toString());
  }

  /**
   * Returns null for a null oid, for an oid that does not resolve to a WTPart, or for a part with
   * no configuration.
   */
  public OslcGlobalConfiguration getConfigurationForPart(String windchillInstanceOid) throws WTException {
    OslcGlobalConfiguration result = null;
    WTPart partInstance = null;

    if (windchillInstanceOid == null) {
      return result;
    }

    try {
      Object refObject = NmOid.newNmOid(windchillInstanceOid).getRefObject();
      if (!(refObject instanceof WTPart)) {
        return result;
      }

      partInstance = (WTPart) refObject;

      long partOid = partInstance.getPersistInfo().getObjectIdentifier().getId();
      QueryResult queryResult = getConfigurationForWindchillObject(partOid);
      if (queryResult == null || queryResult.size() == 0) {
        return result;
      }

      // This exception is caught by the catch below and rethrown with the localized message that
      // names the part.
      if (queryResult.size() > 1) {
        throw new WTException("query result is returning several configurations for the part");
      }

      if (!queryResult.hasMoreElements()) {
        return result;
      }

      result = (OslcGlobalConfiguration) queryResult.nextElement();
    } catch (WTException e) {
      // partInstance is still null when resolving the oid itself failed, so the message then gets
      // an empty name.
      String errorMessage = NLS.bind(Messages.OslcConfiguration_CONFIGURATION_FOR_PART_FAILED, (partInstance == null) ? "" : partInstance.getName());
      LOGGER.error(errorMessage, e);
      throw new WTException(errorMessage);
    }
    return result;
  }

  /**
   * Removes only the first configuration found for the part, through the overridden delete, which
   * also cascades deliverables. Failures are logged with the part name.
   */
  public void delete(WTPart part) {
    try {
      long partId = part.getPersistInfo().getObjectIdentifier().getId();
      QueryResult queryResult = getConfigurationForWindchillObject(partId);
      if (queryResult == null || queryResult.size() == 0) {
        return;
      }

      OslcGlobalConfiguration partConfig = (OslcGlobalConfiguration) queryResult.nextElement();
      delete(partConfig);
    } catch (Exception e) {
      wrapDeleteException(part, e);
    }
  }

  /**
   * Unlike the part variant, removes every configuration referencing the change item in one batch
   * delete.
   */
  public void delete(VersionableChangeItem versionableChangeItem) {
    try {
      long changeItemId = versionableChangeItem.getPersistInfo().getObjectIdentifier().getId();
      QueryResult queryResult = getConfigurationForWindchillObject(changeItemId);
      if (queryResult == null || queryResult.size() == 0) {
        return;
      }

      delete(new WTHashSet(queryResult));
    } catch (Exception e) {
      wrapDeleteException(versionableChangeItem, e);
    }
  }

  /**
   * Copies the configuration of the part's predecessor version onto the new part. Name, URL and
   * gctype are copied, and the copy is bound to the new part and its container. The argument must
   * be a WTPart.
   */
  public void clone(WTObject wtObject) {
    WTPart part = (WTPart) wtObject;

    try {
      long partId = part.getPersistInfo().getObjectIdentifier().getId();
      // Checked first so that a part that already has a configuration is not given a second one by
      // the copy.
      if (hasConfiguration(partId)) {
        return;
      }

      // A part with no predecessor (a first version), or whose predecessor is not a WTPart, gets
      // nothing.
      ObjectReference predecessorRef = VersionControlHelper.getPredecessor(part);
      if (predecessorRef == null) {
        return;
      }

      Persistable predecessor = predecessorRef.getObject();
      if (!(predecessor instanceof WTPart)) {
        return;
      }

      long predecessorInstanceId = predecessor.getPersistInfo().getObjectIdentifier().getId();
      QueryResult queryResult = getConfigurationForWindchillObject(predecessorInstanceId);
      if (queryResult == null || queryResult.size() == 0) {
        return;
      }

      OslcGlobalConfiguration predecessorConfig = (OslcGlobalConfiguration) queryResult.nextElement();
      OslcGlobalConfiguration clone = new OslcGlobalConfiguration();
      clone.setConfigurationname(predecessorConfig.getConfigurationname());
      clone.setConfigurationurl(predecessorConfig.getConfigurationurl());
      clone.setGctype(predecessorConfig.getGctype());
      clone.setWindchillinstance((Baselineable) wtObject);
      clone.setContainerReference(part.getContainerReference());
      store(clone);
    } catch (Exception e) {
      wrapCloneException(part, e);
    }
  }

  /**
   * Returns an object holding both the PLANNED_FOR and the FOUND_IN configuration of a change
   * object. A null oid or no matching rows gives one with both slots null.
   */
  public OslcCmGlobalConfiguration getOslcCmGlobalConfiguration(String oid, DeliverableType deliverableType) {
    OslcCmGlobalConfiguration result = new OslcCmGlobalConfiguration(null, null);
    if (oid == null) {
      return result;
    }
    try {
      long changeObjectOid = ObIdUtils.getLongOidFromStringOid(oid);
      QueryResult queryResult = getConfigurationForChangeObject(changeObjectOid, deliverableType);
      if (queryResult == null || queryResult.size() == 0) {
        return result;
      }

      // Up to two rows are accepted, one per deliverable type. A third row is turned into the
      // server error below.
      if (queryResult.size() > 2) {
        throw new WTException("query result is returning more than two configurations for the part");
      }

      result = buildCmGlobalConfObject(queryResult);
    } catch (WTException e) {
      String message = NLS.bind(Messages.OslcGlobalConfigurationDbOperation_CM_GET_GC_ERROR, oid);
      OslcError error = OslcErrors.serverError(Errors.OslcGlobalConfigurationDbOperation_CM_GET_GC_ERROR, message).cause(e).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
    return result;
  }

  /**
   * Sorts rows into the two slots by gctype string. A later row of the same type replaces an
   * earlier one, and rows of any other gctype are ignored.
   */
  private OslcCmGlobalConfiguration buildCmGlobalConfObject(QueryResult queryResult) {
    OslcGlobalConfiguration currentConf = null;
    OslcGlobalConfiguration plannedFor = null;
    OslcGlobalConfiguration foundIn = null;

    while (queryResult != null && queryResult.hasMoreElements()) {
      currentConf = (OslcGlobalConfiguration) queryResult.nextElement();

      if (DeliverableType.PLANNED_FOR.toString().equals(currentConf.getGctype())) {
        plannedFor = currentConf;
      } else if (DeliverableType.FOUND_IN.toString().equals(currentConf.getGctype())) {
        foundIn = currentConf;
      }
    }
    return new OslcCmGlobalConfiguration(plannedFor, foundIn);
  }

  private WTException wrapCloneException(WTPart object, Throwable e) {
    String message = NLS.bind(Messages.OslcConfiguration_CLONE_FAILED, object.getName());
    LOGGER.error(message, e);
    return new WTException(message);
  }

  private WTException wrapDeleteException(WTPart object, Throwable e) {
    return buildException(object.getName(), e);
  }

  private WTException wrapDeleteException(VersionableChangeItem object, Throwable e) {
    return buildException(object.getName(), e);
  }

  private WTException buildException(String name, Throwable e) {

    String message = NLS.bind(Messages.OslcConfiguration_DELETE_FAILED, name);
    LOGGER.error(message, e);
    return new WTException(message);
  }

  /**
   * Removes the configuration that would be replaced before storing the new one, so the object
   * keeps one row per slot.
   */
  public void put(OslcGlobalConfiguration config) throws WTException {
    cleanExistingGC(config);
    store(config);
  }

  /**
   * Does nothing when the config has no Windchill instance reference.
   */
  public void cleanExistingGC(OslcGlobalConfiguration config) throws WTException {
    if (config.getWindchillinstanceReference() != null) {
      ObjectIdentifier objectIdentifier = PersistenceHelper.getObjectIdentifier(config.getWindchillinstanceReference().getObject());
      long objectOid = objectIdentifier.getId();
      Object refObject = NmOid.newNmOid(objectIdentifier).getRefObject();

      QueryResult queryResult;
      // Change orders, requests and issues may hold one configuration per deliverable type, so
      // only the row of the matching type is replaced. Every gctype other than the PLANNED_FOR
      // string maps to FOUND_IN, so a "deliverable" config on a change request replaces its
      // FOUND_IN row.
      if ((refObject instanceof WTChangeOrder2) || (refObject instanceof WTChangeRequest2) || (refObject instanceof WTChangeIssue)) {
        String delivT = config.getGctype();
        DeliverableType dt = delivT.equals(DeliverableType.PLANNED_FOR.toString()) ? DeliverableType.PLANNED_FOR : DeliverableType.FOUND_IN;
        queryResult = getConfigurationForChangeObject(objectOid, dt);
      } else {
        // Any other object keeps a single configuration whatever its type.
        queryResult = getConfigurationForWindchillObject(objectOid);
      }

      if (queryResult != null && queryResult.hasMoreElements()) {
        // Only the first match is deleted. For a "deliverable" row, the overridden delete also
        // removes its related rows.
        delete((OslcGlobalConfiguration) queryResult.nextElement());
      }
    }
  }

  /**
   * For change objects, the link's type URI picks the deliverable type. An unmapped URI gives null
   * and so matches either type. Parts use the part lookup, and any other object or a WTException
   * yields null after logging.
   */
  public OslcGlobalConfiguration getConfigurationForWTObject(ObjectReference objectReference, OslcLink link) {
    try {
      Object refObject = objectReference.getObject();
      if ((refObject instanceof WTChangeOrder2) || (refObject instanceof WTChangeRequest2) || (refObject instanceof WTChangeIssue)) {
        return getConfigurationForChangeObject(ObIdUtils.getUfid(objectReference), LinkType.getDeliverableType(URI.create(link.getLinktypeuri())).orElse(null));
      } else if (refObject instanceof WTPart) {
        return getConfigurationForPart(((WTPart) refObject).getPersistInfo().getObjectIdentifier());
      }
    } catch (WTException e) {
      LOGGER.error(e.getMessage());
    }
    return null;
  }

  /**
   * Lists every "deliverable" row. The search is limited to the container when one is given, and
   * otherwise covers all containers.
   */
  public List<OslcGlobalConfiguration> getDeliverables(Optional<WTContainer> container) {
    try {
      QuerySpec oslcConfigurationQuerySpec = new QuerySpec(OslcGlobalConfiguration.class);
      oslcConfigurationQuerySpec.setAdvancedQueryEnabled(true);
      CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);

      if (container.isPresent()) {
        // The index 0 points the container condition at the first (and only) class in the from
        // clause.
        whereExpression.append(WTContainerHelper.getWhereContainerIs(container.get()), new int[] {0});
      }

      ClassAttribute gcType = new ClassAttribute(OslcGlobalConfiguration.class, "gctype");
      whereExpression.append(new SearchCondition(gcType, "=", new ConstantExpression("deliverable")));

      oslcConfigurationQuerySpec.appendWhere(whereExpression);

      List<OslcGlobalConfiguration> result = new ArrayList<>();
      QueryResult queryResult = executePersistenceHelper(oslcConfigurationQuerySpec);
      while (queryResult != null && queryResult.hasMoreElements()) {
        result.add((OslcGlobalConfiguration) queryResult.nextElement());
      }
      return result;

    } catch (WTException e) {
      String message = Messages.OslcGlobalConfigurationDbOperation_GET_DELIVERABLES_ERROR;
      OslcError error = OslcErrors.serverError(Errors.OslcGlobalConfigurationDbOperation_GET_DELIVERABLES_ERROR, message).cause(e).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  /**
   * Finds the "deliverable" row in the same container with the same configuration URL as the given
   * configuration. No match becomes a server error instead of null, and with several matches the
   * first is returned.
   */
  public OslcGlobalConfiguration getDeliverable(OslcGlobalConfiguration cmGlobalConfiguration) {
    try {
      QuerySpec querySpec = new QuerySpec(OslcGlobalConfiguration.class);

      CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);

      where.append(WTContainerHelper.getWhereContainerIs(cmGlobalConfiguration.getContainer()), new int[] {0});

      ClassAttribute gcType = new ClassAttribute(OslcGlobalConfiguration.class, "gctype");
      where.append(new SearchCondition(gcType, SearchCondition.EQUAL, new ConstantExpression("deliverable")));

      ClassAttribute configUrl = new ClassAttribute(OslcGlobalConfiguration.class, "configurationurl");
      where.append(new SearchCondition(configUrl, SearchCondition.EQUAL, new ConstantExpression(cmGlobalConfiguration.getConfigurationurl())));

      querySpec.appendWhere(where);

      QueryResult queryResult = executePersistenceHelper(querySpec);

      if (queryResult != null && queryResult.hasMoreElements()) {
        return (OslcGlobalConfiguration) queryResult.nextElement();
      } else {
        String message = NLS.bind(Messages.OslcGlobalConfigurationDbOperation_GET_DELIVERABLE_EMPTY_RESULT, cmGlobalConfiguration);
        OslcError error = OslcErrors.serverError(Errors.OslcGlobalConfigurationDbOperation_GET_DELIVERABLE_EMPTY_RESULT, message).build();
        throw OslcResponses.of(error, LOGGER).buildException();
      }
    } catch (WTException e) {
      String message = NLS.bind(Messages.OslcGlobalConfigurationDbOperation_GET_DELIVERABLE_ERROR, cmGlobalConfiguration);
      OslcError error = OslcErrors.serverError(Errors.OslcGlobalConfigurationDbOperation_GET_DELIVERABLE_ERROR, message).cause(e).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  /**
   * Finds PLANNED_FOR and FOUND_IN rows whose configuration URL has no "deliverable" row in the
   * same container. These are the rows that still lack a parent deliverable.
   */
  public QueryResult getDeliverablesToMigrate() {
    try {
      QuerySpec subQuery = new QuerySpec();
      subQuery.setAdvancedQueryEnabled(true);
      ClassAttribute configuration = new ClassAttribute(OslcGlobalConfiguration.class, "configurationurl");
      // Adds the class to the subquery's from clause without selecting its columns, so only the
      // configuration URL column below is selected.
      int selectPosition = subQuery.appendClassList(OslcGlobalConfiguration.class, false);
      subQuery.appendSelect(configuration, false);
      CompositeWhereExpression subWhereExpression = new CompositeWhereExpression(LogicalOperator.AND);
      subWhereExpression.append(new SearchCondition(new ClassAttribute(OslcGlobalConfiguration.class, "gctype"), "=", new ConstantExpression("deliverable")));
      // Compares container id with itself for now. The aliases set below point the left side at
      // the outer query and the right side at the subquery, which correlates the subquery per
      // container.
      SearchCondition searchCondition = new SearchCondition(new ClassAttribute(OslcGlobalConfiguration.class, WTContained.CONTAINER_ID), "=",
          new ClassAttribute(OslcGlobalConfiguration.class, WTContained.CONTAINER_ID));
      subWhereExpression.append(searchCondition);
      subQuery.appendWhere(subWhereExpression);
      subQuery.appendGroupBy(configuration, new int[] {selectPosition}, false);

      QuerySpec query = new QuerySpec(OslcGlobalConfiguration.class);
      query.setAdvancedQueryEnabled(true);
      // The "B" prefix keeps the outer query's table alias apart from the subquery's, so the two
      // sides of the container condition refer to different tables.
      query.getFromClause().setAliasPrefix("B");
      // Position 0 holds the outer alias and position 1 the subquery alias. The setFromAlias calls
      // index into this array.
      String[] alias = new String[] {query.getFromClause().getAliasAt(0), subQuery.getFromClause().getAliasAt(0)};
      searchCondition.getLeftHandSide().setFromAlias(alias, 0);
      searchCondition.getRightHandSide().setFromAlias(alias, 1);
      CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);
      whereExpression.append(new SearchCondition(new ClassAttribute(OslcGlobalConfiguration.class, "gctype"), "IN",
          new ArrayExpression(new String[] {DeliverableType.FOUND_IN.toString(), DeliverableType.PLANNED_FOR.toString()})));
      // A row is kept only when its URL is missing from the deliverable URLs of its own container.
      whereExpression.append(new SearchCondition(new ClassAttribute(OslcGlobalConfiguration.class, "configurationurl"), "NOT IN", new SubSelectExpression(subQuery)));
      query.appendWhere(whereExpression);
      return executePersistenceHelper(query);
    } catch (WTException | WTPropertyVetoException e) {
      String message = Messages.OslcGlobalConfigurationDbOperation_GET_DELIVERABLES_TO_MIGRATE_ERROR;
      OslcError error = OslcErrors.serverError(Errors.OslcGlobalConfigurationDbOperation_GET_DELIVERABLES_TO_MIGRATE_ERROR, message).cause(e).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  @Override
  public Persistable delete(OslcGlobalConfiguration data) {
    try {
      if ("deliverable".equals(data.getGctype())) {
        deleteDeliverables(data);
      }
      return super.delete(data);
    } catch (WTException e) {
      String message = Messages.OslcGlobalConfigurationDbOperation_DELETE_ERROR;
      OslcError error = OslcErrors.serverError(Errors.OslcGlobalConfigurationDbOperation_DELETE_ERROR, message).cause(e).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  /**
   * The cascade calls super.delete directly, so the related rows do not pass back through this
   * class's override.
   */
  private void deleteDeliverables(OslcGlobalConfiguration deletedGC) throws WTException {
    QuerySpec querySpec = new QuerySpec(OslcGlobalConfiguration.class);
    CompositeWhereExpression whereExpression = getRelatedDeliverablesWhereClause(deletedGC);
    querySpec.appendWhere(whereExpression, new int[0]);
    QueryResult result = executePersistenceHelper(querySpec);
    super.delete(new WTHashSet(result));
  }

  /**
   * Counts distinct referenced object ids among the rows related to the deliverable. For example,
   * three related rows, two of which belong to the same change request, count as 2. A null result
   * counts as 0.
   */
  public int countDeliverables(OslcGlobalConfiguration deliverable) {
    try {
      QuerySpec querySpec = new QuerySpec();
      querySpec.appendClassList(OslcGlobalConfiguration.class, false);
      querySpec.appendWhere(getRelatedDeliverablesWhereClause(deliverable));
      // Selecting only the instance id together with setDistinct makes the size equal to the
      // number of distinct objects rather than the number of rows.
      querySpec.appendSelect(new ClassAttribute(OslcGlobalConfiguration.class, "windchillinstanceReference.key.id"), new int[0], true);
      querySpec.setDistinct(true);
      QueryResult result = executePersistenceHelper(querySpec);
      if (result == null) {
        return 0;
      }
      return result.size();
    } catch (WTException | WTPropertyVetoException e) {
      String message = "An error occurred while performing a query to count deliverables";
      OslcError error = OslcErrors.serverError(Errors.OslcGlobalConfigurationDbOperation_COUNT_DELIVERABLES_ERROR, message).cause(e).build();
      throw OslcResponses.of(error, LOGGER).buildException();
    }
  }

  /**
   * Related rows are PLANNED_FOR or FOUND_IN rows in the deliverable's container whose
   * configuration URL equals the deliverable's own URL.
   */
  private CompositeWhereExpression getRelatedDeliverablesWhereClause(OslcGlobalConfiguration deliverable) throws WTException {
    CompositeWhereExpression whereExpression = new CompositeWhereExpression(LogicalOperator.AND);
    whereExpression.append(WTContainerHelper.getWhereContainerIs(deliverable.getContainer()), new int[] {0});
    whereExpression.append(new SearchCondition(new ClassAttribute(OslcGlobalConfiguration.class, "gctype"), "IN",
        new ArrayExpression(new String[] {DeliverableType.FOUND_IN.toString(), DeliverableType.PLANNED_FOR.toString()})));
    whereExpression.append(new SearchCondition(new ClassAttribute(OslcGlobalConfiguration.class, "configurationurl"), "=",
        ConstantExpression.newExpression(deliverable.getConfigurationurl())));
    return whereExpression;
  }
}

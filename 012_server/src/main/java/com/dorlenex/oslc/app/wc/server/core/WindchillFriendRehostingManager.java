/*
 * Rehosts a friend server by rewriting the stored URLs that start with its old context so they
 * start with the new one, with progress kept in cluster caches. Planning looks for impacted
 * project associations first. When there are some, it creates one subtask per product plus one for
 * the associations table. When there are none, it creates a single subtask for the impacted global
 * configurations. Preview counts the rows each subtask would touch, and rehosting runs one batch
 * update per subtask. Concluding stores the renamed friend only on success, then drops the cached
 * logs, tasks and friend entry.
 */
package com.dorlenex.oslc.app.wc.server.core;

import com.dorlenex.oslc.app.wc.server.common.util.WindchillObjectUtils;
import com.dorlenex.oslc.app.wc.server.common.util.WindchillSanitizers;
import com.dorlenex.oslc.app.wc.server.config.db.OslcGlobalConfiguration;
import com.dorlenex.oslc.app.wc.server.core.db.PrivilegedDbOperations;
import com.dorlenex.oslc.app.wc.server.core.model.SerializableRehostingFriend;
import com.dorlenex.oslc.app.wc.server.core.model.SerializableTask;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLink;
import com.dorlenex.oslc.app.wc.server.process.db.OslcProjectAssociation;
import com.dorlenex.oslc.app.wc.server.wt.db.WindchillDbOperation;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.cache.CacheBuilder;
import com.dorlenex.oslc.core.model.Dcterms;
import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.server.core.FriendRehostingException;
import com.dorlenex.oslc.server.core.FriendRehostingManager;
import com.dorlenex.oslc.server.core.FriendRehostingPreview;
import com.dorlenex.oslc.server.model.Task;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.model.Friend;
import com.dorlenex.solstice.core.util.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.batch.UpdateBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.ColumnExpression;
import wt.query.CompositeWhereExpression;
import wt.query.ConstantExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SQLFunction;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Windchill specific implementation of a service to rehost Friend to another URI. A single task is used for the update
 * A subtask is created for each product.
 */
public class WindchillFriendRehostingManager extends FriendRehostingManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(WindchillFriendRehostingManager.class);

	/**
	 * Both titles name special subtasks, and rehostSubtask dispatches on them: any other title is
	 * treated as a product subtask.
	 */
	private static final String PROJECT_ASSOCIATION_TITLE = "Project Associations";
	private static final String GC_TITLE = "Global Configurations";

	/**
	 * Holds the accumulated log text of each task and subtask, keyed by task identifier; each
	 * entry grows by one formatted line per message.
	 */
	private final Cache<String, String> logCache = CacheBuilder.<String>cluster().build("WindchillFriendRehostingManager-logs");
	/**
	 * Holds the requested rehosting target of each friend, keyed by friend identifier, with the
	 * consumer secret stored Base64-encoded.
	 */
	private final Cache<String, SerializableRehostingFriend> friendCache = CacheBuilder.<SerializableRehostingFriend>cluster().build("WindchillFriendRehostingManager-friends");
	/**
	 * Holds every task and subtask flat, keyed by identifier; getTask rebuilds the parent/child
	 * relation from each entry's parent field.
	 */
	private final Cache<String, SerializableTask> taskCache = CacheBuilder.<SerializableTask>cluster().build("WindchillFriendRehostingManager-tasks");

	/**
	 * Appends one line of the form date, time with milliseconds, bracketed level, message and line
	 * separator to the task's cached log. An absent or empty entry starts a new log.
	 */
	@Override
	protected void saveLog(LogLevel level, Task task, String message) throws FriendRehostingException {
		String appendLog = logCache.getIfPresent(task.getIdentifier());
		if (Strings.nonEmpty(appendLog)) {
			logCache.put(task.getIdentifier(), appendLog + String.format("%1$tD %1$tT.%1$tL [%2$s] %3$s%n", new Date(), level, message));
		} else {
			logCache.put(task.getIdentifier(), String.format("%1$tD %1$tT.%1$tL [%2$s] %3$s%n", new Date(), level, message));
		}
	}

	/**
	 * Replaces the cached copy of the task, so repeated calls keep only the latest state.
	 */
	@Override
	protected void saveTask(Task task) throws FriendRehostingException {
		SerializableTask serializableTask = SerializableTask.of(task);
		taskCache.put(task.getIdentifier(), serializableTask);
	}

	/**
	 * The secret field of the friend passed in is overwritten with its Base64 form before the copy
	 * is cached, so the caller's object holds the encoded value afterwards.
	 */
	@Override
	protected void saveRehostingFriend(Friend friend) throws FriendRehostingException {
		// Encode the original secret before caching it
		if (Strings.nonEmpty(friend.getConsumerSecret())) {
			friend.setConsumerSecret(Base64.getEncoder().encodeToString(friend.getConsumerSecret().getBytes()));
		}
		friendCache.put(friend.getIdentifier(), SerializableRehostingFriend.of(friend));
	}

	/**
	 * Rebuilds a Friend from the cache entry, or returns null when the identifier has no entry.
	 * The creator and source are carried as extended properties next to the new root services URI.
	 */
	@Override
	protected Friend getRehostingFriend(String identifier) throws FriendRehostingException {
		SerializableRehostingFriend cachedFriend = friendCache.getIfPresent(identifier);
		if (cachedFriend != null) {
			Friend friend = new Friend();
			friend.setIdentifier(identifier);
			friend.setTitle(cachedFriend.getTitle());
			friend.setConsumerKey(cachedFriend.getConsumerKey());
			friend.setRootServices(URI.create(cachedFriend.getTarget()));
			// An empty cached secret means none was given, so the secret currently stored for this
			// identifier is reused; if the store has no such friend, the secret stays unset.
			if (Strings.nonEmpty(cachedFriend.getConsumerSecret())) {
				// Secret is saved encoded
				friend.setConsumerSecret(new String(Base64.getDecoder().decode(cachedFriend.getConsumerSecret().getBytes())));
			} else {
				// Secret has not been defined in rehosting request
				// Get previous secret from OAuth DB
				try {
					Optional<Friend> oldFriend = OAuthServer.getInstance().getFriendStore().getFriend(identifier);
					if (oldFriend.isPresent()) {
						friend.setConsumerSecret(oldFriend.get().getConsumerSecret());
					}
				} catch (ConsumerStoreException e) {
					throw new FriendRehostingException("Could not get friend's secret for identifier " + identifier, e);
				}
			}
			// The extended property keys are the Dublin Core creator and source terms; the source
			// is stored as a URI parsed from the cached string.
			friend.getExtendedProperties().put(Dcterms.qname("http://purl.org/dc/terms/creator"), cachedFriend.getUser());
			friend.getExtendedProperties().put(Dcterms.qname("http://purl.org/dc/terms/source"), URI.create(cachedFriend.getSource()));
			return friend;
		} else {
			return null;
		}
	}

	/**
	 * Chooses the subtasks of a rehosting run from what the old context prefixes. Global
	 * configurations are only looked up when no project association matches, and an empty list
	 * means nothing to rehost.
	 */
	@Override
	protected List<Task> getRehostingSubtasks(Task task, URI from, Person user) throws FriendRehostingException {
		log(LogLevel.INFO, task, "searching impacted projects to create subtasks...");
		List<OslcProjectAssociation> associations = getImpactedAssociations(from);
		if (associations.isEmpty()) {
			List<OslcGlobalConfiguration> result = getImpactedGCAssociations(from);
			if (result.isEmpty()) {
				// no impacted project, nothing to do
				return Collections.emptyList();
			}
			// The single global-configuration subtask starts with a zero count; its subject is the
			// config namespace marker that getSubtaskPreview routes on.
			Task gcAssociationsSubtask = new Task();
			gcAssociationsSubtask.setTitle(GC_TITLE);
			gcAssociationsSubtask.setDescription("Impacted Configurations: 0");
			gcAssociationsSubtask.getExtendedProperties().put(Dcterms.qname("http://purl.org/dc/terms/subject"), "http://open-services.net/ns/config#");
			log(LogLevel.INFO, task, "GC friend detected, all impacted products will be updated in a single subtask");
			return Collections.singletonList(gcAssociationsSubtask);
		}

		// Several associations can point to the same container, so the references are collected
		// into a set and each product gets exactly one subtask.
		Set<String> projectIds = associations.stream().map(association -> association.getContainerReference().toString()).collect(Collectors.toSet());
		log(LogLevel.INFO, task, "{0} product(s) found, queuing them...", projectIds.size());

		// The set orders subtasks by title, so products run alphabetically; two products with
		// identical titles keep only the first one added.
		Set<Task> projectsTasks = new TreeSet<>(Comparator.comparing(Task::getTitle));
		for (String projectId : projectIds) {
			WTContainer container = WindchillObjectUtils.getContainer(projectId);
			Task subtask = new Task();
			// The title is the container's label and its sanitized name separated by a space, and
			// the container reference string goes into the subject so later steps can find the
			// container again.
			String title = WindchillObjectUtils.getContainerLabel(container) + " ";
			subtask.setTitle(title + WindchillSanitizers.projectName(container));
			subtask.setDescription("Update 0 links in 0 artifacts");
			subtask.getExtendedProperties().put(Dcterms.qname("http://purl.org/dc/terms/subject"), projectId);
			projectsTasks.add(subtask);
			log(LogLevel.INFO, task, "product {0} queued", projectId);
		}

		// The associations subtask goes after all product subtasks; its subject is the core
		// namespace marker that getSubtaskPreview routes on.
		Task associationsSubtask = new Task();
		associationsSubtask.setTitle(PROJECT_ASSOCIATION_TITLE);
		associationsSubtask.setDescription("Update 0 projects");
		associationsSubtask.getExtendedProperties().put(Dcterms.qname("http://purl.org/dc/terms/subject"), "http://open-services.net/ns/core#");

		List<Task> subtasks = new ArrayList<>(projectsTasks);
		subtasks.add(associationsSubtask);
		return subtasks;
	}

	// return the list of associations that start with the context and a slash, so that another
	// context it prefixes (/gc2 for /gc) is left out
	private List<OslcProjectAssociation> getImpactedAssociations(URI context) throws FriendRehostingException {
		List<OslcProjectAssociation> result = new ArrayList<>();
		try {
			// query for the impacted associations
			QuerySpec oslcServiceProviderAssociationQuerySpec = new QuerySpec(OslcProjectAssociation.class);
			oslcServiceProviderAssociationQuerySpec.setAdvancedQueryEnabled(true);
			oslcServiceProviderAssociationQuerySpec.appendWhere(
					new SearchCondition(OslcProjectAssociation.class, "serviceProviderUrl", SearchCondition.LIKE, context.toString() + "/%"), new int[0]);
			QueryResult queryResult = WindchillDbOperation.executePersistenceHelper(oslcServiceProviderAssociationQuerySpec);
			// A null result is treated like an empty one, so the method returns an empty list
			// rather than failing.
			while (queryResult != null && queryResult.hasMoreElements()) {
				result.add((OslcProjectAssociation) queryResult.nextElement());
			}
		} catch (WTException e) {
			throw new FriendRehostingException("Could not read the impacted project associations.", e);
		}
		return result;
	}

	/**
	 * Works like getImpactedAssociations but matches the configuration URL of global
	 * configurations with the same context-plus-slash pattern.
	 */
	private List<OslcGlobalConfiguration> getImpactedGCAssociations(URI context) throws FriendRehostingException {
		List<OslcGlobalConfiguration> result = new ArrayList<>();
		try {
			// query for the impacted associations
			QuerySpec oslcConfigurationQuerySpec = new QuerySpec(OslcGlobalConfiguration.class);
			oslcConfigurationQuerySpec.appendWhere(
					new SearchCondition(OslcGlobalConfiguration.class, "configurationurl", SearchCondition.LIKE, context.toString() + "/%"), new int[0]);
			QueryResult queryResult = WindchillDbOperation.executePersistenceHelper(oslcConfigurationQuerySpec);
			while (queryResult != null && queryResult.hasMoreElements()) {
				result.add((OslcGlobalConfiguration) queryResult.nextElement());
			}
		} catch (WTException e) {
			throw new FriendRehostingException("Could not read the impacted GC associations.", e);
		}
		return result;
	}

	/**
	 * Routes on the subject that getRehostingSubtasks stored. Product subtasks are recognized when
	 * the subject contains one of two container markers; the other two kinds must equal their
	 * namespace markers exactly. A missing or unknown subject is an error.
	 */
	@Override
	protected FriendRehostingPreview getSubtaskPreview(Task subtask, URI context, Person user) throws FriendRehostingException {
		String subject = (String) subtask.getExtendedProperties().get(Dcterms.qname("http://purl.org/dc/terms/subject"));
		if (subject == null) {
			throw new FriendRehostingException("Subtask does not include the subject property");
		} else if (subject.contains("PDMLink") || subject.contains("WTLibrary")) {
			return getProjectPreview(subject, subtask, context);
		} else if ("http://open-services.net/ns/core#".equals(subject)) {
			// project associations
			return getProjectAssociationsPreview(subtask, context);
		} else if ("http://open-services.net/ns/config#".equals(subject)) {
			// global Configurations association
			return getGCAssociationsPreview(subtask, context);
		} else {
			throw new FriendRehostingException("unknown subject property for subtask: " + subject);
		}
	}

	/**
	 * Counts the links in one container whose concept resource starts with the context plus a
	 * slash, and the distinct objects carrying them. It stores the link count as the subtask's
	 * total steps and its description, then returns both counts.
	 */
	private FriendRehostingPreview getProjectPreview(String projectId, Task subtask, URI context) throws FriendRehostingException {
		log(LogLevel.INFO, subtask, "rehosting PREVIEW of product {0} started", subtask.getTitle());
		// Slot 0 holds the link count and slot 1 the artifact count.
		long[] counters = new long[3];
		counters[2] = System.currentTimeMillis();
		long nbLinks = 0;
		long nbArtifacts = 0;
		try {
			WTContainer container = WindchillObjectUtils.getContainer(projectId);
			// Use an aggregation to count the links
			ClassAttribute classAttrOrder = new ClassAttribute(OslcLink.class, "conceptresource");
			// COUNT over the concept resource column returns a single row whose first column is
			// the number of matching links.
			SQLFunction countFunction = SQLFunction.newSQLFunction(SQLFunction.COUNT, classAttrOrder);
			QuerySpec querySpec = new QuerySpec();
			querySpec.setAdvancedQueryEnabled(true);
			querySpec.appendClassList(OslcLink.class, false);
			querySpec.appendSelect(countFunction, false);
			// Index 0 refers to the first entry of the class list, the link table, for both
			// conditions.
			querySpec.appendWhere(WTContainerHelper.getWhereContainerIs(container), new int[] { 0 });
			querySpec.appendAnd();
			querySpec.appendWhere(new SearchCondition(OslcLink.class, "conceptresource", SearchCondition.LIKE, context.toString() + "/%"), new int[] { 0 });

			// The count runs through the privileged helper, so links in the container are counted
			// regardless of the caller's access.
			QueryResult queryResult = PrivilegedDbOperations.executePersistenceServerHelper(querySpec);
			if (queryResult != null && queryResult.hasMoreElements()) {
				Object[] obj = (Object[]) queryResult.nextElement();
				// The aggregate comes back as a BigDecimal and is narrowed to a long.
				nbLinks = ((java.math.BigDecimal) obj[0]).longValue(); // count returned
			}
			// Select the distinct linked Windchill objects to count the artifacts
			ClassAttribute classAttrOrder2 = new ClassAttribute(OslcLink.class, "windchillinstanceadapterlinkReference.key.id");
			QuerySpec querySpec2 = new QuerySpec();
			querySpec2.appendClassList(OslcLink.class, false);
			// Selects only the id of the object each link belongs to.
			querySpec2.appendSelect(classAttrOrder2, new int[0], true); // Get the id of the windchill objects
			querySpec2.appendWhere(WTContainerHelper.getWhereContainerIs(container), new int[] { 0 });
			querySpec2.appendAnd();
			querySpec2.appendWhere(new SearchCondition(OslcLink.class, "conceptresource", SearchCondition.LIKE, context.toString() + "/%"), new int[] { 0 });
			querySpec2.setDistinct(true); // Remove duplicates to count distinct artifacts

			QueryResult queryResult2 = PrivilegedDbOperations.executePersistenceServerHelper(querySpec2);
			if (queryResult2 != null) {
				// After the distinct select, the number of rows is the number of artifacts; for
				// example, 5 links spread over 2 parts gives 2.
				nbArtifacts = queryResult2.size();// count returned
			}
		} catch (WTException | WTPropertyVetoException e) {
			throw new FriendRehostingException("Could not read the number of impacted links.", e);
		}

		// With no matching links the artifact count stays 0 as well, so the preview reads 0 links
		// in 0 artifacts.
		if (nbLinks > 0) {
			counters[0] += nbLinks;
			counters[1] += nbArtifacts;
		}

		// The description and total steps are filled in here, and rehostProject later sets the
		// current step to that total when it succeeds.
		subtask.setDescription(MessageFormat.format("Update {0} link(s) in {1} artifact(s)", counters[0], counters[1]));
		subtask.setTotalSteps(counters[0]);
		try {
			// A failure to store the updated subtask is only logged, so the preview is still
			// returned.
			saveTask(subtask);
		} catch (FriendRehostingException e) {
			log(e, subtask, "could not update the status of the task " + subtask.getTitle());
		}
		return new FriendRehostingPreview(counters[0], counters[1]);
	}

	/**
	 * The first count is the number of matching configurations, the second the number of distinct
	 * configuration names among them.
	 */
	private FriendRehostingPreview getGCAssociationsPreview(Task subtask, URI friendContext) throws FriendRehostingException {
		List<OslcGlobalConfiguration> result = getImpactedGCAssociations(friendContext);
		Set<String> gcNames = result.stream().map(config -> config.getConfigurationname()).collect(Collectors.toSet());
		subtask.setDescription(MessageFormat.format("Update {0} Global Configurations association(s)", result.size()));
		return new FriendRehostingPreview(result.size(), gcNames.size());
	}

	/**
	 * Returns the number of matching associations and the number of distinct products they belong
	 * to; for example, 3 associations in 2 containers gives 3 and 2.
	 */
	private FriendRehostingPreview getProjectAssociationsPreview(Task subtask, URI friendContext) throws FriendRehostingException {
		try {
			List<OslcProjectAssociation> associations = getImpactedAssociations(friendContext);

			Set<String> projectIds = associations.stream().map(association -> association.getContainerReference().toString()).collect(Collectors.toSet());
			subtask.setDescription(MessageFormat.format("Update {0} product(s)", projectIds.size()));
			return new FriendRehostingPreview(associations.size(), projectIds.size());
		} catch (RuntimeException e) {
			// Runtime failures during the search are wrapped, so callers see only
			// FriendRehostingException.
			throw new FriendRehostingException("Could not search the impacted project associations", e);
		}
	}

	/**
	 * Returns empty when the identifier is not cached. Otherwise it rebuilds the task and attaches
	 * the service URIs of its subtasks.
	 */
	@Override
	public Optional<Task> getTask(String identifier) throws FriendRehostingException {
		SerializableTask serializableTask = taskCache.getIfPresent(identifier);
		if (serializableTask == null) {
			return Optional.empty();
		} else {
			Task task = SerializableTask.of(serializableTask);
			List<SerializableTask> subtasksList = new ArrayList<>();
			// Subtasks are found by scanning every cached task for a parent equal to this
			// identifier, so the cost grows with the cache size.
			Map<String, SerializableTask> allTasks = taskCache.asMap();
			allTasks.forEach((k, v) -> {
				if (identifier.equals(v.getParent())) {
					subtasksList.add(v);
				}
			});

			// Sorting by the stored order keeps the subtask URIs in the order the subtasks were
			// created.
			subtasksList.sort(Comparator.comparing(SerializableTask::getOrder));
			URI[] subtasks = new URI[subtasksList.size()];
			int i = 0;
			for (SerializableTask subtask : subtasksList) {
				// Each subtask is exposed as a rehosting service URI built from its identifier,
				// not as an embedded task.
				subtasks[i] = CoreURIFactory.getInstance().getFriendRehostingServiceURI(subtask.getIdentifier());
				i++;
			}
			task.setSubtasks(subtasks);
			return Optional.ofNullable(task);
		}
	}

	/**
	 * Returns a map from failing subtask title to failure count; an empty map means the subtask
	 * succeeded.
	 */
	@Override
	protected Map<String, Long> rehostSubtask(Task subtask, URI origin, URI target, Person user) throws FriendRehostingException {
		if (PROJECT_ASSOCIATION_TITLE.equals(subtask.getTitle())) {
			return rehostProjectAssociations(subtask, origin, target);
		} else if (GC_TITLE.equals(subtask.getTitle())) {
			return rehostGCs(subtask, origin, target);
		} else {
			return rehostProject(subtask, origin, target);
		}
	}

	/**
	 * Rewrites the configuration URL of every matching global configuration in a single batch
	 * update. Any failure is reported as one failure under the subtask title.
	 */
	private Map<String, Long> rehostGCs(Task task, URI origin, URI target) {
		String originContext = origin.toString();
		String targetContext = target.toString();

		Map<String, Long> projectFailures = new HashMap<>();

		try {
			UpdateBatchSpec updateSpec = new UpdateBatchSpec();
			updateSpec.setTarget(new ClassTableExpression(OslcGlobalConfiguration.class));

			CompositeWhereExpression where = new CompositeWhereExpression();
			where.append(new SearchCondition(OslcGlobalConfiguration.class, "configurationurl", SearchCondition.LIKE, originContext + "/%"));
			// Same context-plus-slash pattern as the preview, so the rows counted there are the
			// rows rewritten here.
			updateSpec.appendWhere(where, LogicalOperator.AND);

			// SQL substring positions start at 1, so position length+1 is the slash after the old
			// context. Example: origin /gc (length 3) and value /gc/p1 give SUBSTR from 4, which
			// is /p1; concatenated to target /new this becomes /new/p1.
			ConstantExpression subStringStart = new ConstantExpression(originContext.length() + 1);
			ConstantExpression toConcat = new ConstantExpression(targetContext);
			ClassAttribute classAttrOrderGc = new ClassAttribute(OslcGlobalConfiguration.class, "configurationurl");
			SQLFunction lengthFunctionGc = SQLFunction.newSQLFunction(SQLFunction.LENGTH, classAttrOrderGc);
			// The column's own length as the third argument is always at least the remaining
			// length, so the rest of the value is kept whole.
			ColumnExpression[] substrGc = { classAttrOrderGc, subStringStart, lengthFunctionGc };
			SQLFunction subStrFunctionGc = SQLFunction.newSQLFunction(SQLFunction.SUB_STRING, substrGc);
			ColumnExpression[] concatGc = { toConcat, subStrFunctionGc };
			SQLFunction concatFunctionGc = SQLFunction.newSQLFunction(SQLFunction.CONCAT, concatGc);

			UpdateColumnExpression[] updateColumns = { //
					new UpdateColumnExpression(new ClassAttribute(OslcGlobalConfiguration.class, "configurationurl"), concatFunctionGc) //
			};
			updateSpec.setUpdateColumns(updateColumns);
			// The empty anonymous subclass only supplies the generic type needed to call
			// executeBatchSpec.
			new WindchillDbOperation<WTObject>() {
			}.executeBatchSpec(updateSpec);
		} catch (WTException | WTPropertyVetoException e) {
			log(e, task, "Could not re-host Global Configurations");
			// add one failing project to signal the failure
			String projectId = task.getTitle();
			// The map is new and empty here, so this always stores 1 under the subtask title.
			projectFailures.put(projectId, projectFailures.getOrDefault(projectId, 0L) + 1);
		}
		return projectFailures;
	}

	/**
	 * Rewrites both the service provider URL and the details URL of every association under the
	 * old context, in one batch update.
	 */
	private Map<String, Long> rehostProjectAssociations(Task subtask, URI origin, URI target) {
		String originContext = origin.toString();
		String targetContext = target.toString();

		Map<String, Long> projectFailures = new HashMap<>();

		try {
			UpdateBatchSpec updateSpec = new UpdateBatchSpec();
			updateSpec.setTarget(new ClassTableExpression(OslcProjectAssociation.class));

			CompositeWhereExpression where = new CompositeWhereExpression();
			where.append(new SearchCondition(OslcProjectAssociation.class, "serviceProviderUrl", SearchCondition.LIKE, originContext + "/%"));
			updateSpec.appendWhere(where, LogicalOperator.AND);

			// Both rewritten columns share one start position and one target prefix, so each
			// column keeps its text after the old context.
			ConstantExpression subStringStart = new ConstantExpression(originContext.length() + 1);
			ConstantExpression toConcat = new ConstantExpression(targetContext);
			ClassAttribute classAttrOrderSp = new ClassAttribute(OslcProjectAssociation.class, "serviceProviderUrl");
			SQLFunction lengthFunctionSp = SQLFunction.newSQLFunction(SQLFunction.LENGTH, classAttrOrderSp);
			ColumnExpression[] substrSp = { classAttrOrderSp, subStringStart, lengthFunctionSp };
			SQLFunction subStrFunctionSp = SQLFunction.newSQLFunction(SQLFunction.SUB_STRING, substrSp);
			ColumnExpression[] concatSp = { toConcat, subStrFunctionSp };
			SQLFunction concatFunctionSp = SQLFunction.newSQLFunction(SQLFunction.CONCAT, concatSp);
			// The details URL is not part of the where clause; it is rewritten on the rows chosen
			// by the service provider URL.
			ClassAttribute classAttrOrderDetails = new ClassAttribute(OslcProjectAssociation.class, "detailsUrl");
			SQLFunction lengthFunctionDetails = SQLFunction.newSQLFunction(SQLFunction.LENGTH, classAttrOrderDetails);
			ColumnExpression[] substrDetails = { classAttrOrderDetails, subStringStart, lengthFunctionDetails };
			SQLFunction subStrFunctionDetails = SQLFunction.newSQLFunction(SQLFunction.SUB_STRING, substrDetails);
			ColumnExpression[] concatDetails = { toConcat, subStrFunctionDetails };
			SQLFunction concatFunctionDetails = SQLFunction.newSQLFunction(SQLFunction.CONCAT, concatDetails);

			UpdateColumnExpression[] updateColumns = { //
					new UpdateColumnExpression(new ClassAttribute(OslcProjectAssociation.class, "serviceProviderUrl"), concatFunctionSp), //
					new UpdateColumnExpression(new ClassAttribute(OslcProjectAssociation.class, "detailsUrl"), concatFunctionDetails) //
			};
			updateSpec.setUpdateColumns(updateColumns);

			new WindchillDbOperation<WTObject>() {
			}.executeBatchSpec(updateSpec);

			// Success is recorded by setting the current step to the total steps.
			subtask.setCurrentStep(subtask.getTotalSteps());

		} catch (WTException | WTPropertyVetoException e) {
			log(e, subtask, "Could not re-host the project associations");
			// add one failing project to signal the failure
			String projectId = subtask.getTitle();
			projectFailures.put(projectId, projectFailures.getOrDefault(projectId, 0L) + 1);
		}
		return projectFailures;
	}

	/**
	 * Rewrites the concept resource of the links in one product container that start with the old
	 * context plus a slash, in a single batch update.
	 */
	private Map<String, Long> rehostProject(Task subtask, URI origin, URI target) {
		
		String originContext = origin.toString();
		String targetContext = target.toString();
			
		Map<String, Long> projectFailures = new HashMap<>();

		try {
			UpdateBatchSpec updateSpec = new UpdateBatchSpec();
			updateSpec.setTarget(new ClassTableExpression(OslcLink.class));

			// The subject holds the container reference stored by getRehostingSubtasks.
			String projectId = (String) subtask.getExtendedProperties().get(Dcterms.qname("http://purl.org/dc/terms/subject"));
			// The AND composite requires both the URL pattern and the container match, so links of
			// other products are left for their own subtasks.
			CompositeWhereExpression where = new CompositeWhereExpression(LogicalOperator.AND);
			where.append(new SearchCondition(OslcLink.class, "conceptresource", SearchCondition.LIKE, originContext + "/%"));
			where.append(WTContainerHelper.getWhereContainerIs(WindchillObjectUtils.getContainer(projectId)));
			updateSpec.appendWhere(where, LogicalOperator.AND);

			// Same prefix swap as rehostGCs: the text after the old context, starting with its
			// slash, is appended to the target context.
			ConstantExpression subStringStart = new ConstantExpression(originContext.length() + 1);
			ConstantExpression toConcat = new ConstantExpression(targetContext);
			ClassAttribute classAttrOrderLinks = new ClassAttribute(OslcLink.class, "conceptresource");
			SQLFunction lengthFunctionLinks = SQLFunction.newSQLFunction(SQLFunction.LENGTH, classAttrOrderLinks);
			ColumnExpression[] substrLinks = { classAttrOrderLinks, subStringStart, lengthFunctionLinks };
			SQLFunction subStrFunctionLinks = SQLFunction.newSQLFunction(SQLFunction.SUB_STRING, substrLinks);
			ColumnExpression[] concatLinks = { toConcat, subStrFunctionLinks };
			SQLFunction concatFunctionLinks = SQLFunction.newSQLFunction(SQLFunction.CONCAT, concatLinks);

			UpdateColumnExpression[] updateColumns = { //
					new UpdateColumnExpression(new ClassAttribute(OslcLink.class, "conceptresource"), concatFunctionLinks) //
			};
			updateSpec.setUpdateColumns(updateColumns);

			new WindchillDbOperation<WTObject>() {
			}.executeBatchSpec(updateSpec);

			// Success is recorded by setting the current step to the total link count that the
			// preview stored.
			subtask.setCurrentStep(subtask.getTotalSteps());

		} catch (WTException | WTPropertyVetoException e) {
			// Failures are keyed by the subtask title, not by the container reference.
			String projectId = subtask.getTitle();
			log(e, subtask, "Could not re-host the links for product:" + projectId);
			projectFailures.put(projectId, projectFailures.getOrDefault(projectId, 0L) + 1);
		}
		return projectFailures;
	}

	/**
	 * Stores the renamed friend only when the whole task completed. Then it removes the cached
	 * entries of every subtask and of the task itself.
	 */
	@Override
	protected void conclude(Task task, Friend friend) throws FriendRehostingException {
		String[] subtasksIds = getSubtasksIds(task);
		
		// If storing the friend fails, the exception leaves before the cache cleanup, so the logs
		// and tasks stay readable.
		if (Status.COMPLETED.name().equals(task.getStatus())) {
			try {
				OAuthServer.getInstance().getFriendStore().updateFriend(friend);
			} catch (ConsumerStoreException e) {
				throw new FriendRehostingException("Could not save renamed Friend.", e);
			}
		}
		
		// remove cached logs, tasks and friends
		for (String subtask : subtasksIds) {
			// The subtask identifiers are read before any cache entry is removed.
			removeTaskCache(subtask);
		}
		// The parent entry is removed last.
		removeTaskCache(task.getIdentifier());
	}

	/**
	 * Removes the entries stored under this identifier from the log, task and friend caches alike.
	 */
	private void removeTaskCache(String identifier) {
		logCache.invalidate(identifier);
		taskCache.invalidate(identifier);
		friendCache.invalidate(identifier);
	}
	
	/**
	 * Writes the task's log as UTF-8, optionally followed by the logs of its subtasks.
	 */
	@Override
	public void writeLog(Task task, boolean includeSubtasks, OutputStream os) throws IOException, FriendRehostingException {
		String log = logCache.getIfPresent(task.getIdentifier());
		// A missing parent log ends the call with a warning, so nothing is written, not even the
		// subtask logs.
		if (Strings.isEmpty(log)) {
			LOGGER.warn("Log cache for {} task is missing!", task.getIdentifier());
			return;
		}
		os.write(log.getBytes(StandardCharsets.UTF_8));
		String[] subtasksIds = null;
		// Subtask logs are written in the order returned by getSubtasksIds.
		if (includeSubtasks) {
			subtasksIds = getSubtasksIds(task);
			for (String subtask : subtasksIds) {
				String logSubtask = logCache.getIfPresent(subtask);
				// A subtask with no cached log is skipped with a warning, and the remaining
				// subtasks are still written.
				if (Strings.isEmpty(logSubtask)) {
					LOGGER.warn("Log cache for {} subtask is missing!", subtask);
					continue;
				}
				if (logSubtask != null) {
					os.write(logSubtask.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
	}
	
	
	
}

/*
 * Configures the Jira Cloud broker at startup by overriding hooks of BrokerInitializer. run
 * installs the Hibernate session factory supplier before the base startup and schedules jobs after
 * it. The hook methods set English terms and access-log defaults, install stores backed either by
 * the database through OrmStores or by Jira classes, set up the OAuth server, Jira clients and
 * page sizes, and register tracked resource feeds. Two static quota recorders, one for the Forge
 * app and one for the OAuth app, are each wrapped by a sniffer that goes to the Jira clients, and
 * one auditor is built over both recorders.
 */
package com.dorlenex.oslc.app.jira_cloud.broker;

import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraClients;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraQuotaAuditor;
import com.dorlenex.oslc.app.jira_cloud.broker.client.JiraQuotaRecorder;
import com.dorlenex.oslc.app.jira_cloud.broker.client.ProjectCache;
import com.dorlenex.oslc.app.jira_cloud.broker.cm.services.CmResourceCollector;
import com.dorlenex.oslc.app.jira_cloud.broker.core.JiraParameters;
import com.dorlenex.oslc.app.jira_cloud.broker.core.JiraPersonStore;
import com.dorlenex.oslc.app.jira_cloud.broker.nls.AuditEvents;
import com.dorlenex.oslc.app.jira_cloud.broker.oauth.JiraOAuthApplication;
import com.dorlenex.oslc.app.jira_cloud.broker.process.JiraArtifactResolver;
import com.dorlenex.oslc.app.jira_cloud.broker.process.JiraGlobalConfigurationResolver;
import com.dorlenex.oslc.app.jira_cloud.broker.process.JiraProjectAreaStore;
import com.dorlenex.oslc.app.jira_cloud.broker.process.deliverables.JiraDeliverableStore;
import com.dorlenex.oslc.app.jira_cloud.broker.process.types.JiraArtifactTypeDefaultsProvider;
import com.dorlenex.oslc.app.jira_cloud.broker.security.services.JiraLicenseConfigurator;
import com.dorlenex.oslc.app.jira_cloud.broker.trs.JiraResourceCollector;
import com.dorlenex.oslc.app.jira_cloud.client.monitor.JiraQuotaSniffer;
import com.dorlenex.oslc.broker.BrokerInitializer;
import com.dorlenex.oslc.broker.oauth.BrokerOAuthApplication;
import com.dorlenex.oslc.broker.oauth.BrokerOAuthServer;
import com.dorlenex.oslc.broker.trs.ProcessResourceCollector;
import com.dorlenex.oslc.core.process.model.AssociationType;
import com.dorlenex.oslc.core.process.model.Domain;
import com.dorlenex.oslc.core.process.model.ProcessScope;
import com.dorlenex.oslc.core.process.model.ResourceType;
import com.dorlenex.oslc.server.ContextParameter;
import com.dorlenex.oslc.server.ContextParameters;
import com.dorlenex.oslc.server.Options;
import com.dorlenex.oslc.server.SettingStore;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.core.PersonStore;
import com.dorlenex.oslc.server.core.nls.Gender;
import com.dorlenex.oslc.server.core.nls.Term;
import com.dorlenex.oslc.server.core.nls.TermDefinition;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.oauth.OAuthServer;
import com.dorlenex.oslc.server.oauth.Stores;
import com.dorlenex.oslc.server.orm.OrmStores;
import com.dorlenex.oslc.server.orm.hibernate.HibernateParameters;
import com.dorlenex.oslc.server.orm.hibernate.SessionFactorySupplier;
import com.dorlenex.oslc.server.process.ApplicationArtifactResolver;
import com.dorlenex.oslc.server.process.GlobalConfigurationResolver;
import com.dorlenex.oslc.server.process.LinksAppearanceStore;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableConfigurationStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.security.services.LicenseConfigurator;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreSynchronizer;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.servlet.ServletContext;

import java.net.URI;
import java.util.Locale;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;
import org.hibernate.SessionFactory;

class JiraBrokerInitializer extends BrokerInitializer {
	
	/**
	 * Quota recorder for the Forge app.
	 */
	private static final JiraQuotaRecorder FORGE_APP_QUOTA_RECORDER = new JiraQuotaRecorder("forge");
	/**
	 * Quota recorder for the OAuth app.
	 */
	private static final JiraQuotaRecorder OAUTH_APP_QUOTA_RECORDER = new JiraQuotaRecorder("oauth");
	/**
	 * Quota sniffer of the Forge app.
	 */
	private static final JiraQuotaSniffer FORGE_APP_QUOTA_SNIFFER = new JiraQuotaSniffer(FORGE_APP_QUOTA_RECORDER);
	/**
	 * Quota sniffer of the OAuth app.
	 */
	private static final JiraQuotaSniffer OAUTH_APP_QUOTA_SNIFFER = new JiraQuotaSniffer(OAUTH_APP_QUOTA_RECORDER);
	
	/**
	 * Audit generated quota metrics.
	 */
	private static final JiraQuotaAuditor QUOTA_AUDITOR = new JiraQuotaAuditor(FORGE_APP_QUOTA_RECORDER, OAUTH_APP_QUOTA_RECORDER);
	
	JiraBrokerInitializer(ServletContext servletContext) {
		super(servletContext);
	}
	
	@Override
	public void run() {
		// The supplier is built from the servlet context parameters and installed before
		// super.run(). This way it already exists when any later step calls
		// SessionFactorySupplier.getInstance(), as initializeStores and registerTrsFeed do.
		SessionFactorySupplier.setInstance(new SessionFactorySupplier(ContextParameters.of(getServletContext())));
		super.run();
		// Jobs are scheduled only after the base startup has returned, and they receive the single
		// auditor that covers both quota recorders.
		JiraBrokerJobs.scheduleJobs(QUOTA_AUDITOR);
	}
	
	@Override
	protected void collectBrokerParameters(Consumer<ContextParameter<?>> consumer) {
		// Base parameters are passed first, then the Hibernate ones, then the Jira ones, all to
		// the same consumer.
		super.collectBrokerParameters(consumer);
		HibernateParameters.getParameters().forEach(consumer);
		JiraParameters.getParameters().forEach(consumer);
	}
	
	protected void initializeSettings() {
		// Only English is enabled, which matches the English-only term overrides made in
		// initializeTerms.
		Options.setEnabledLocales(new Locale[] { Locale.ENGLISH });
		ContextParameters contextParameters = ContextParameters.of(getServletContext());
		Optional<String> jiraLoggingHeaders = contextParameters.getString("oslc.accessLog.headers");
		
		// The default header list is applied only when the oslc.accessLog.headers context
		// parameter is absent; when that parameter is present, this method sets nothing.
		if (jiraLoggingHeaders .isEmpty()) {
			Options.setAccessLogHeaders(new String[] { "Accept", "Content-Type", "Authorization" });
		}
		Optional<String> jiraMaskedHeaders = contextParameters.getString("oslc.accessLog.masked.headers");
		// In the same way, the masked-header default applies only when there is no
		// oslc.accessLog.masked.headers parameter; the default covers Authorization and
		// X-Forge-Oauth-System.
		if (jiraMaskedHeaders .isEmpty()) {
			Options.setAccessLogMaskedHeaders(new String[] { "Authorization", "X-Forge-Oauth-System" });
		}
		
		initializeTerms();
	}
	
	private void initializeTerms() {
		// Each override replaces the English wording of a generic term with neutral gender. For
		// example, an artifact is shown as a work item, a deliverable as a release and a project
		// as a space.
		Term.ARTIFACT.overrideWith(TermDefinition.of(Locale.ENGLISH, Gender.NEUTRAL).singular("work item").plural("work items").build());
		Term.ARTIFACT_TYPE.overrideWith(TermDefinition.of(Locale.ENGLISH, Gender.NEUTRAL).singular("work type").plural("work types").build());
		Term.ARTIFACT_TYPE_CONTAINER.overrideWith(TermDefinition.of(Locale.ENGLISH, Gender.NEUTRAL).singular("work type scheme").plural("work type schemes").build());
		Term.DELIVERABLE.overrideWith(TermDefinition.of(Locale.ENGLISH, Gender.NEUTRAL).singular("release").plural("releases").build());
		Term.PROJECT.overrideWith(TermDefinition.of(Locale.ENGLISH, Gender.NEUTRAL).singular("space").plural("spaces").build());
	}
	
	private void initializeJiraClients() {
		ContextParameters contextParameters = ContextParameters.of(getServletContext());
		URI jiraHost = JiraParameters.JIRA_CLOUD_HOST.getValue(contextParameters);
		String oauthClientId = JiraParameters.JIRA_CLOUD_OAUTH_CLIENT_ID.getValue(contextParameters);
		String oauthClientSecret = JiraParameters.JIRA_CLOUD_OAUTH_CLIENT_SECRET.getValue(contextParameters);
		// The OAuth client id and secret are carried as the user name and password of a single
		// Credentials object.
		Credentials credentials = new UsernamePasswordCredentials(oauthClientId, oauthClientSecret);
		// The Forge sniffer is passed before the OAuth sniffer, and each wraps the matching static
		// recorder that the auditor also reads.
		JiraClients.initialize(jiraHost, credentials, FORGE_APP_QUOTA_SNIFFER, OAUTH_APP_QUOTA_SNIFFER);
	}
	
	private void initializePagesizes() {
		ContextParameters contextParameters = ContextParameters.of(getServletContext());
		// Each size is optional: a missing parameter leaves the target class's current value
		// unchanged. Batch sizes go through the same helper as page sizes.
		initializePagesize(JiraParameters.JIRA_CLOUD_PAGESIZE_SEARCH_ISSUES_CM_COLLECTOR, contextParameters, JiraResourceCollector::setSearchIssuesPagesize);
		initializePagesize(JiraParameters.JIRA_CLOUD_PAGESIZE_SEARCH_PROJECTS_PROJECT_AREA_STORE, contextParameters, ProjectCache::setSearchProjectsPagesize);
		initializePagesize(JiraParameters.JIRA_CLOUD_BATCHSIZE_SEARCH_PROJECTS_PROJECT_AREA_STORE, contextParameters, ProjectCache::setSearchProjectsBatchsize);
		initializePagesize(JiraParameters.JIRA_CLOUD_PAGESIZE_SEARCH_VERSIONS_DELIVERABLE_STORE, contextParameters, JiraDeliverableStore::setSearchVersionsPagesize);
		initializePagesize(JiraParameters.JIRA_CLOUD_PAGESIZE_SEARCH_VERSIONS_CM_COLLECTOR, contextParameters, CmResourceCollector::setSearchVersionsPagesize);
		initializePagesize(JiraParameters.JIRA_CLOUD_PAGESIZE_FETCH_PROJECT_AREAS_CONTAINERS, contextParameters, JiraArtifactTypeDefaultsProvider::setFetchProjectAreasContainersPagesize);
		initializePagesize(JiraParameters.JIRA_CLOUD_BATCHSIZE_FETCH_PROJECT_AREAS_CONTAINERS, contextParameters, JiraArtifactTypeDefaultsProvider::setFetchProjectAreasContainersBatchsize);
	}
	
	private void initializePagesize(ContextParameter<Optional<Integer>> parameter, ContextParameters contextParameters, IntConsumer consumer) {
		// ifPresent calls the setter only for a configured value. For example, a parameter set to
		// 50 leads to consumer.accept(50), while an unset parameter makes no call.
		parameter.getValue(contextParameters).ifPresent(consumer::accept);
	}
	
	protected ProcessScope createProcessScope() {
		// The scope declares change request and deliverable resources, plus six association types
		// together with their links.
		return ProcessScope.builder()
				.resource(ResourceType.CHANGE_REQUEST)
				.resource(ResourceType.DELIVERABLE)
				.associationAndLinks(AssociationType.ARCHITECTED_BY, AssociationType.IMPLEMENTS, AssociationType.RELATED_TO, AssociationType.TESTED_BY, AssociationType.TRACKS, AssociationType.TRACKS_RM)
				.build();
	}
	
	protected Optional<LicenseConfigurator> createLicenseConfigurator() {
		// A Jira license configurator is always supplied, so this Optional is never empty.
		return Optional.of(new JiraLicenseConfigurator());
	}
	
	protected void initializeStores() {
		// Runs first so that the token cache duration property is already set when the stores and
		// OAuth server below are created.
		alignOAuthTokensTimeoutWithJira();

		// Every ORM-backed store below shares this one session factory.
		SessionFactory sessionFactory = SessionFactorySupplier.getInstance().get();
		
		SettingStore.setInstance(OrmStores.setting(sessionFactory));
		
		// The person, project area and deliverable stores are Jira implementations. The setting,
		// association, scheme, policy, link appearance, deliverable configuration, type mapping,
		// audit, friend and consumer stores come from OrmStores.
		PersonStore.setInstance(new JiraPersonStore());
		
		ProjectAreaStore.setInstance(new JiraProjectAreaStore());
		ProjectAreaAssociationStore.setInstance(OrmStores.projectAreaAssociation(sessionFactory));
		ProcessSchemeStore.setInstance(OrmStores.processScheme(sessionFactory));
		ProcessSchemePolicyStore.setInstance(OrmStores.processSchemePolicy(sessionFactory));
		LinksAppearanceStore.setInstance(OrmStores.linksAppearance(sessionFactory));
		
		DeliverableStore.setInstance(new JiraDeliverableStore());
		DeliverableConfigurationStore.setInstance(OrmStores.deliverableConfiguration(sessionFactory));
		// The type mapping store receives a JiraArtifactTypeDefaultsProvider, whose fetch page and
		// batch sizes may be set later by initializePagesizes.
		ArtifactTypeMappingStore.setInstance(OrmStores.artifactTypeMapping(sessionFactory, new JiraArtifactTypeDefaultsProvider()));
		
		// The audit store is given resolveAuditEventCreator so that it can name the creator of an
		// event.
		AuditStore.setInstance(OrmStores.audit(sessionFactory, JiraBrokerInitializer::resolveAuditEventCreator));
		
		String encryptionKey = JiraParameters.BROKER_OAUTH_CIPHER_KEY.getValue(ContextParameters.of(getServletContext()));
		// The friend and consumer stores are both wrapped by Stores.secure using the same key from
		// BROKER_OAUTH_CIPHER_KEY, so any change to that key affects both stores.
		FriendStore friendStore = Stores.secure(OrmStores.friend(sessionFactory), encryptionKey);
		ConsumerStore consumerStore = Stores.secure(OrmStores.consumer(sessionFactory), encryptionKey);
		BrokerOAuthApplication application = new JiraOAuthApplication();
		OAuthServer.setInstance(new BrokerOAuthServer(friendStore, consumerStore, application));
		
		// Jira clients and page sizes are configured last, after every store has been installed.
		initializeJiraClients();
		initializePagesizes();
	}
	
	private static String resolveAuditEventCreator(AuditEvent event) {
		// Returns the unauthorized-access account id recorded in the event, or null when the event
		// has none.
		return AuditEvents.getUnauthorizedAccessAccountId(event).orElse(null);
	}
	
	// Defaults the OAuth token cache duration to one hour, unless already set.
	private void alignOAuthTokensTimeoutWithJira() {
		String property = "com.dorlenex.oslc.server.oauth.tokenCacheDuration";
		if (Strings.isEmpty(System.getProperty(property))) {
			// 3600000 is 60 × 60 × 1000, which is one hour counted in milliseconds.
			System.setProperty(property, String.valueOf(3600000));
		}
	}
	
	protected void registerTrsFeed(TrsFeed feed, BiFunction<TrsStore, TrackedResourceCollector, TrsStoreSynchronizer> registration) {
		// The process domain is matched by comparing the string form of the domain with the
		// process namespace URI. Change management is matched by URI equality. A feed from any
		// other domain is not registered at all.
		if ("http://jazz.net/ns/process#".equals(feed.getDomain().toString())) {
			registerTrsFeed(feed, new ProcessResourceCollector(), registration);
		} else if (Domain.CHANGE_MANAGEMENT.getURI().equals(feed.getDomain())) {
			registerTrsFeed(feed, new CmResourceCollector(), registration);
		}
	}
	
	private void registerTrsFeed(TrsFeed feed, TrackedResourceCollector collector, BiFunction<TrsStore, TrackedResourceCollector, TrsStoreSynchronizer> registration) {
		// Each feed gets its own TRS store from the shared session factory, and the store is
		// paired with the collector through the registration function. The synchronizer that the
		// function returns is discarded.
		TrsStore store = OrmStores.trs(SessionFactorySupplier.getInstance().get(), feed);
		registration.apply(store, collector);
	}
	
	protected void initializeManagers() {
		// Installs Jira implementations for resolving application artifacts and global
		// configurations.
		ApplicationArtifactResolver.setInstance(new JiraArtifactResolver());
		GlobalConfigurationResolver.setInstance(new JiraGlobalConfigurationResolver());
	}
}

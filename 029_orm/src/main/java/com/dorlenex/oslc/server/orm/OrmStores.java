package com.dorlenex.oslc.server.orm;

import com.dorlenex.oslc.server.SettingStore;
import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;
import com.dorlenex.oslc.server.oauth.FriendStore;
import com.dorlenex.oslc.server.orm.internal.associations.OrmProjectAreaAssociationStore;
import com.dorlenex.oslc.server.orm.internal.audit.OrmAuditStore;
import com.dorlenex.oslc.server.orm.internal.consumers.OrmConsumerStore;
import com.dorlenex.oslc.server.orm.internal.deliverables.OrmDeliverableConfigurationStore;
import com.dorlenex.oslc.server.orm.internal.friends.OrmFriendStore;
import com.dorlenex.oslc.server.orm.internal.linksappearance.OrmLinksAppearanceStore;
import com.dorlenex.oslc.server.orm.internal.process.types.OrmArtifactTypeMappingStore;
import com.dorlenex.oslc.server.orm.internal.processscheme.OrmProcessSchemePolicyStore;
import com.dorlenex.oslc.server.orm.internal.processscheme.OrmProcessSchemeStore;
import com.dorlenex.oslc.server.orm.internal.settings.OrmSettingStore;
import com.dorlenex.oslc.server.orm.internal.trs.OrmTrsStore;
import com.dorlenex.oslc.server.process.LinksAppearanceStore;
import com.dorlenex.oslc.server.process.ProjectAreaAssociationStore;
import com.dorlenex.oslc.server.process.deliverables.DeliverableConfigurationStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemePolicyStore;
import com.dorlenex.oslc.server.process.scheme.ProcessSchemeStore;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore;
import com.dorlenex.oslc.server.process.types.ArtifactTypeMappingStore.ContainerDefaultsProvider;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;

import jakarta.persistence.EntityManagerFactory;

import java.util.function.Function;

import org.eclipse.lyo.server.oauth.core.consumer.ConsumerStore;

/**
 * Factory of ORM-based stores.
 */
public class OrmStores {
	
	/**
	 * Returns a new setting store.
	 *
	 * @param entityManagerFactory factory to create JPA entity managers
	 * @return a new store instance
	 */
	public static SettingStore setting(EntityManagerFactory entityManagerFactory) {
		// Every factory method here builds a new store on each call, with no caching, so two calls
		// give two independent instances that share only the given factory. This class never
		// closes the factory; the caller keeps that responsibility.
		return new OrmSettingStore(entityManagerFactory);
	}
	
	/**
	 * Returns a new Friend store.
	 *
	 * @param entityManagerFactory factory to create JPA entity managers
	 * @return a new store instance
	 */
	public static FriendStore friend(EntityManagerFactory entityManagerFactory) {		
		// Same factory argument and lifetime rules as the other methods of this class.
		return new OrmFriendStore(entityManagerFactory);
	}
	
	/**
	 * Returns a new Consumer store.
	 *
	 * @param entityManagerFactory factory to create JPA entity managers
	 * @return a new store instance
	 */
	public static ConsumerStore consumer(EntityManagerFactory entityManagerFactory) {		
		// The declared type is Lyo's ConsumerStore rather than a store interface of this server.
		return new OrmConsumerStore(entityManagerFactory);
	}
	
	/**
	 * Returns a new ProjectAreaAssociation store.
	 *
	 * @param entityManagerFactory factory to create JPA entity managers
	 * @return a new store instance
	 */
	public static ProjectAreaAssociationStore projectAreaAssociation(EntityManagerFactory entityManagerFactory) {		
		// This constructor rejects a null factory with a NullPointerException at creation time,
		// not on first use.
		return new OrmProjectAreaAssociationStore(entityManagerFactory);
	}
	
	/**
	 * Returns a new ProcessScheme store.
	 *
	 * @param entityManagerFactory factory to create JPA entity managers
	 * @return a new store instance
	 */
	public static ProcessSchemeStore processScheme(EntityManagerFactory entityManagerFactory) {		
		return new OrmProcessSchemeStore(entityManagerFactory);
	}
	
	/**
	 * Returns a new ProcessSchemePolicy store.
	 *
	 * @param entityManagerFactory factory to create JPA entity managers
	 * @return a new store instance
	 */
	public static ProcessSchemePolicyStore processSchemePolicy(EntityManagerFactory entityManagerFactory) {
		return new OrmProcessSchemePolicyStore(entityManagerFactory);
	}
	
	/**
	 * Returns a new DeliverableConfiguration store.
	 *
	 * @param entityManagerFactory factory to create JPA entity managers
	 * @return a new store instance
	 */
	public static DeliverableConfigurationStore deliverableConfiguration(EntityManagerFactory entityManagerFactory) {
		return new OrmDeliverableConfigurationStore(entityManagerFactory);
	}
	
	/**
	 * Returns a new LinksAppearance store.
	 *
	 * @param entityManagerFactory factory to create JPA entity managers
	 * @return a new store instance
	 */
	public static LinksAppearanceStore linksAppearance(EntityManagerFactory entityManagerFactory) {
		return new OrmLinksAppearanceStore(entityManagerFactory);
	}
	
	/**
	 * Returns a new ArtifactTypeMapping store.
	 *
	 * @param entityManagerFactory factory to create JPA entity managers
	 * @param containerDefaultsProvider provider of the default mappings of the artifact type containers
	 * @return a new store instance
	 */
	public static ArtifactTypeMappingStore artifactTypeMapping(EntityManagerFactory entityManagerFactory, ContainerDefaultsProvider containerDefaultsProvider) {
		return new OrmArtifactTypeMappingStore(entityManagerFactory, containerDefaultsProvider);
	}
	
	/**
	 * Returns a new TRS store.
	 *
	 * @param entityManagerFactory factory to create JPA entity managers
	 * @param feed feed configuration of the TRS store
	 * @return a new store instance
	 */
	public static TrsStore trs(EntityManagerFactory entityManagerFactory, TrsFeed feed) {
		// The feed is passed through unchanged; the store is tied to that single feed, so another
		// feed needs another call.
		return new OrmTrsStore(entityManagerFactory, feed);
	}
	
	/**
	 * Returns a new Audit store.
	 *
	 * @param entityManagerFactory factory to create JPA entity managers
	 * @param defaultUserSupplier the callback to supply a default user in audit history if none is provided by the modified resource
	 * @return a new store instance
	 */
	public static AuditStore audit(EntityManagerFactory entityManagerFactory, Function<AuditEvent, String> defaultUserSupplier) {
		// The supplier receives the audit event being stored and returns the user name to record
		// when the modified resource provides none.
		return new OrmAuditStore(entityManagerFactory, defaultUserSupplier);
	}
	
	/**
	 * Private constructor: only the static factory methods are meant to be used.
	 */
	private OrmStores() {
		super();
	}
	
}

/*
 * Lists the JPA entity classes that the ORM-based stores persist. getClasses builds a new list on
 * each call, grouped by each entity's package: associations, audit, consumers, deliverables,
 * friends, link appearance, artifact type mappings, process schemes, TRS and settings. The class
 * holds no state and cannot be instantiated, so this static method is its only entry point.
 */
package com.dorlenex.oslc.server.orm;

import com.dorlenex.oslc.server.orm.internal.associations.ProjectAreaAssociationEntity;
import com.dorlenex.oslc.server.orm.internal.audit.AffectedResourceEntity;
import com.dorlenex.oslc.server.orm.internal.audit.AuditAttributeEntity;
import com.dorlenex.oslc.server.orm.internal.audit.AuditEventEntity;
import com.dorlenex.oslc.server.orm.internal.audit.ChangedValueEntity;
import com.dorlenex.oslc.server.orm.internal.consumers.ConsumerEntity;
import com.dorlenex.oslc.server.orm.internal.deliverables.DeliverableConfigurationEntity;
import com.dorlenex.oslc.server.orm.internal.friends.FriendEntity;
import com.dorlenex.oslc.server.orm.internal.linksappearance.LinkAttributeEntity;
import com.dorlenex.oslc.server.orm.internal.linksappearance.LinkDecoratorEntity;
import com.dorlenex.oslc.server.orm.internal.process.types.ArtifactTypeMappingEntity;
import com.dorlenex.oslc.server.orm.internal.processscheme.ProcessSchemeEntity;
import com.dorlenex.oslc.server.orm.internal.processscheme.ProcessSchemePolicyEntity;
import com.dorlenex.oslc.server.orm.internal.processscheme.ProcessSchemeProjectEntity;
import com.dorlenex.oslc.server.orm.internal.settings.SettingEntity;
import com.dorlenex.oslc.server.orm.internal.trs.ServiceControlEntity;
import com.dorlenex.oslc.server.orm.internal.trs.am.AmBaseMemberEntity;
import com.dorlenex.oslc.server.orm.internal.trs.am.AmChangeEventEntity;
import com.dorlenex.oslc.server.orm.internal.trs.cm.CmBaseMemberEntity;
import com.dorlenex.oslc.server.orm.internal.trs.cm.CmChangeEventEntity;
import com.dorlenex.oslc.server.orm.internal.trs.process.ProcessBaseMemberEntity;
import com.dorlenex.oslc.server.orm.internal.trs.process.ProcessChangeEventEntity;
import com.dorlenex.oslc.server.orm.internal.trs.qm.QmBaseMemberEntity;
import com.dorlenex.oslc.server.orm.internal.trs.qm.QmChangeEventEntity;
import com.dorlenex.oslc.server.orm.internal.trs.rm.RmBaseMemberEntity;
import com.dorlenex.oslc.server.orm.internal.trs.rm.RmChangeEventEntity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The list of JPA entities used by the ORM-based stores.
 */
public class OrmEntities {
	
	/**
	 * Returns the classes annotated with <code>@Entity</code> that are used by the ORM-based stores.
	 *
	 * @return a collection of classes
	 */
	public static Collection<Class<?>> getClasses() {
		
		// A new ArrayList is built on every call, so a caller may add to or remove from the
		// returned collection without changing what later callers receive.
		Collection<Class<?>> classes = new ArrayList<>();
		
		// The list keeps insertion order; 26 distinct classes are added in all, each once, so the
		// result holds no duplicates.
		classes.add(ProjectAreaAssociationEntity.class);
		
		classes.add(AffectedResourceEntity.class);
		classes.add(AuditAttributeEntity.class);
		classes.add(AuditEventEntity.class);
		classes.add(ChangedValueEntity.class);
		
		classes.add(ConsumerEntity.class);

		classes.add(DeliverableConfigurationEntity.class);

		classes.add(FriendEntity.class);
		
		classes.add(LinkAttributeEntity.class);
		classes.add(LinkDecoratorEntity.class);
		
		classes.add(ArtifactTypeMappingEntity.class);

		classes.add(ProcessSchemeEntity.class);
		classes.add(ProcessSchemePolicyEntity.class); 
		classes.add(ProcessSchemeProjectEntity.class);
		
		// The TRS entities come as a base-member and change-event pair per domain (Am, Cm,
		// Process, Qm, Rm), followed by ServiceControlEntity; a new domain needs both of its
		// classes added here to be listed.
		classes.add(AmBaseMemberEntity.class);
		classes.add(AmChangeEventEntity.class);
		classes.add(CmBaseMemberEntity.class);
		classes.add(CmChangeEventEntity.class);
		classes.add(ProcessBaseMemberEntity.class);
		classes.add(ProcessChangeEventEntity.class);
		classes.add(QmBaseMemberEntity.class);
		classes.add(QmChangeEventEntity.class);
		classes.add(RmBaseMemberEntity.class);
		classes.add(RmChangeEventEntity.class);
		classes.add(ServiceControlEntity.class);

		classes.add(SettingEntity.class);
		
		return classes;
	}
	
	/**
	 * Private constructor, so the class is only used through the static getClasses.
	 */
	private OrmEntities() {
		super();
	}

}

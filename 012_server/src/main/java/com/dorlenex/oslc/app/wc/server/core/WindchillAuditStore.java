/*
 * Writes each audit event as a Windchill AuditRecord. The level becomes the target type and the
 * title the event key; the label is fixed and the time is the moment of storing. User, domain and
 * organization fields come from the session principal only where each link of that chain is
 * non-null. Attributes, changed values and affected resources are flattened into the target name
 * text. A veto or platform failure is logged and the record is dropped, so store does not pass
 * those to its caller.
 */
package com.dorlenex.oslc.app.wc.server.core;

import com.dorlenex.oslc.server.audit.AuditStore;
import com.dorlenex.oslc.server.audit.model.AuditEvent;

import java.sql.Timestamp;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.admin.AdminDomainRef;
import wt.audit.AuditRecord;
import wt.fc.PersistenceHelper;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WindchillAuditStore extends AuditStore {

	private static final Logger LOGGER = LoggerFactory.getLogger(WindchillAuditStore.class);

	public void store(AuditEvent event) {
		try {
			AuditRecord auditRecord = AuditRecord.newAuditRecord();
			auditRecord.setTargetType(event.getLevel());
			auditRecord.setEventKey(event.getTitle());
			auditRecord.setEventLabel("OSLC Connect");
			auditRecord.setEventTime(new Timestamp(System.currentTimeMillis()));

			WTPrincipalReference userref = SessionHelper.manager.getPrincipalReference();
			if (userref != null) {
				// A missing principal or user leaves the user, domain and organization fields
				// unset instead of failing the record.
				WTPrincipal user = (WTPrincipal) userref.getObject();
				if (user != null) {
					AdminDomainRef domainRef = user.getDomainRef();
					if (domainRef != null) {
						auditRecord.setDomainRef(domainRef);
						auditRecord.setDomainPath(domainRef.getName());
					}
					auditRecord.setUserID(user.getPersistInfo().getObjectIdentifier());
					auditRecord.setUserName(user.getName());

					WTOrganization organization = user.getOrganization();
					if (organization != null) {
						auditRecord.setUserOrgName(organization.getName());
					}
				}
			}

			auditRecord.setTargetName(getTargetName(event));
			PersistenceHelper.manager.store(auditRecord);
		} catch (WTPropertyVetoException | WTException e) {
			LOGGER.error("Unable to save Audit event {}", event.getTitle(), e);
		}
	}

	/**
	 * A newline goes only before the second and later lines across all three groups, so the text
	 * never starts with one. One attribute Status:Open and one change of Name from a to b give
	 * "Status:Open\nName:a -> b".
	 */
	private String getTargetName(AuditEvent event) {
		StringBuilder auditDetails = new StringBuilder();
		Arrays.stream(event.getAuditAttributes()).forEach(att -> {
			if (auditDetails.length() > 0) {
				auditDetails.append("\n");
			}
			auditDetails.append(att.getTitle()).append(":").append(att.getValue());
		});
		Arrays.stream(event.getChangedValues()).forEach(cv -> {
			if (auditDetails.length() > 0) {
				auditDetails.append("\n");
			}
			auditDetails.append(cv.getTitle()).append(":").append(cv.getFrom()).append(" -> ").append(cv.getTo());
		});
		Arrays.stream(event.getAffectedResources()).forEach(ar -> {
			if (auditDetails.length() > 0) {
				auditDetails.append("\n");
			}
			auditDetails.append("Affected resource: ").append(ar.getLabel());
		});
		return auditDetails.toString();
	}

}

package com.dorlenex.oslc.app.wc.server.common.util;

import com.ptc.netmarkets.model.NmOid;
import com.dorlenex.oslc.app.wc.server.common.nls.Errors;
import com.dorlenex.oslc.app.wc.server.common.nls.Messages;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.process.ProjectAreaStore;
import com.dorlenex.solstice.core.util.NLS;
import com.dorlenex.solstice.core.util.Strings;

import jakarta.ws.rs.WebApplicationException;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.access.NotAuthorizedException;
import wt.change2.VersionableChangeItem;
import wt.change2.WTChangeIssue;
import wt.change2.WTChangeOrder2;
import wt.change2.WTChangeRequest2;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.ReferenceFactory;
import wt.fc.WTReference;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.pdmlink.PDMLinkProduct;
import wt.pds.ObjectReferenceOidHolder;
import wt.pds.RawOidHolder;
import wt.pom.PersistenceException;
import wt.util.WTException;

/**
 * Utilities for Windchill objects and containers.
 *
 */
public class WindchillObjectUtils {

	/**
	 * Also passed to OslcResponses so that error responses built here are logged.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(WindchillObjectUtils.class);
	private static final String ARTIFACT_TYPE_ERROR = "The object %s must match a Part, a Part Master, a Change Request, a Change Notice or a Problem Report";

	private WindchillObjectUtils() {
	}

	/**
	 * Check Change Request object.
	 *
	 * @param obid the String OBID
	 * @return true if the object is a WTChangeRequest2, otherwise false.
	 */
	public static boolean isChangeRequest(String obid) {
		// False means either another type or an identifier that could not be resolved; lookup
		// failures are only logged.
		try {
			final NmOid nmOid = NmOid.newNmOid(obid);
			final Object object = nmOid.getRefObject();
			if (!(object instanceof WTChangeRequest2)) {
				return false;
			}
		} catch (WTException e) {
			LOGGER.error(e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Check Change Notice object.
	 *
	 * @param obid the String OBID
	 * @return true if the object is a WTChangeOrder2, otherwise false.
	 */
	public static boolean isChangeNotice(String obid) {
		try {
			final NmOid nmOid = NmOid.newNmOid(obid);
			final Object object = nmOid.getRefObject();
			if (!(object instanceof WTChangeOrder2)) {
				return false;
			}
		} catch (WTException e) {
			LOGGER.error(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Check Problem Report object.
	 *
	 * @param obid the String OBID
	 * @return true if the object is a WTChangeIssue, otherwise false.
	 */
	public static boolean isProblemReport(String obid) {
		try {
			final NmOid nmOid = NmOid.newNmOid(obid);
			final Object object = nmOid.getRefObject();
			if (!(object instanceof WTChangeIssue)) {
				return false;
			}
		} catch (WTException e) {
			LOGGER.error(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Check PartMaster object.
	 *
	 * @param ufid the String OBID or VR:...
	 * @return true if the object is a WTPartMaster, otherwise false.
	 */
	public static boolean isPartMaster(String ufid) {
		// Accepts the same identifier forms as NmOid, so a plain OBID or a VR form both work.
		try {
			final NmOid nmOid = NmOid.newNmOid(ufid);
			final Object object = nmOid.getRefObject();
			if (!(object instanceof WTPartMaster)) {
				return false;
			}
		} catch (WTException e) {
			LOGGER.error(e.getMessage());
			return false;
		}

		return true;
	}


	/**
	 * Returns the persitable object.
	 *
	 * @param identifier OBID/UFID
	 * @return an instance of the requested persistable
	 */
	public static Optional<Persistable> findPersistable(String identifier) throws WebApplicationException{
		// Access denial is kept apart from absence: a NotAuthorizedException cause becomes a 403,
		// and any other failure, including a malformed identifier, becomes an empty result.
		try {
			final String shortOid = ObIdUtils.getShortObid(identifier);
			ReferenceFactory referencefactory = new ReferenceFactory();
			WTReference wtreference = referencefactory.getReference(shortOid);
			return Optional.ofNullable(wtreference.getObject());
		}catch (Exception e) {
			if(e.getCause() instanceof NotAuthorizedException) {
				final String message = NLS.bind(Messages.WindchillObjectUtils_PERSISTABLE_UNAUTHORIZED, new Object[] { identifier });
		        final OslcError error = OslcErrors.forbidden(Errors.WindchillObjectUtils_PERSISTABLE_UNAUTHORIZED, message).cause(e).build();
		        throw OslcResponses.of(error, LOGGER).buildException();
			}else {
				return Optional.empty();
			}
		}
		
	}

	/**
	 * Returns the persitable object.
	 *
	 * @param identifier OBID/UFID
	 * @return an instance of the requested persistable
	 */
	public static Persistable getPersistable(String identifier) throws WebApplicationException {
		// Every non-authorization lookup failure ends up here as a 404, since findPersistable
		// reports it as empty.
		return findPersistable(identifier).orElseThrow(() -> {
			final String message = NLS.bind(Messages.WindchillObjectUtils_PERSISTABLE_NOT_FOUND, new Object[] { identifier });
	        final OslcError error = OslcErrors.notFound(Errors.WindchillObjectUtils_PERSISTABLE_NOT_FOUND, message).build();
	        return OslcResponses.of(error, LOGGER).buildException();
		});
	}

	/**
	 * Returns the short OID of the container of the persitable object identified
	 * by a String Windchill UFID, or of the object itself if it is a container.
	 *
	 * @param oid A String WIndchill UFID
	 * @return the short OID of the container.
	 */
	public static String requireContainerShortOid(String oid) {
		// A container is its own answer; any other object must be WTContained, and throws
		// IllegalArgumentException when it has no container reference.
		final Persistable wtRefObject = getPersistable(oid);
		if (wtRefObject instanceof WTContainer) {
			return ObIdUtils.getShortObid(wtRefObject);
		}
		return requireContainerShortOid((WTContained) wtRefObject);
	}

	/**
	 * Returns the container object of the given object.
	 *
	 * @param wtRefObject a Windchill object
	 * @return the container object, could be a Product or a Library.
	 */
	public static WTContainer getContainer(Persistable wtRefObject) {
		// Checks run from most specific to most general, so a container short-circuits before the
		// WTContained branch.
		if (wtRefObject instanceof WTContainer) {
			return (WTContainer) wtRefObject;
		}
		WTContained objectInstance = null;
		// A part's container is read from its master rather than from the iteration itself.
		if (wtRefObject instanceof WTPart) {
			final WTPartMaster partMaster = ((WTPart) wtRefObject).getMaster();
			objectInstance = partMaster;
		} else if (wtRefObject instanceof WTPartMaster) {
			objectInstance = (WTPartMaster) wtRefObject;
		} else if (wtRefObject instanceof WTChangeOrder2) {
			objectInstance = (WTChangeOrder2) wtRefObject;
		} else if (wtRefObject instanceof WTChangeRequest2) {
			objectInstance = (WTChangeRequest2) wtRefObject;
		} else if (wtRefObject instanceof WTChangeIssue) {
			objectInstance = (WTChangeIssue) wtRefObject;
		} else if (wtRefObject instanceof WTContained) {
			objectInstance = (WTContained) wtRefObject;
		} else {
			// Reached only for objects that are neither containers nor contained, which have no
			// container to return.
			throw new IllegalArgumentException(String.format(ARTIFACT_TYPE_ERROR, wtRefObject.toString()));
		}

		return objectInstance.getContainer();
	}

	/**
	 * Returns the container object of the object identified by a String Windchill
	 * UFID
	 *
	 * @param identifier object UFID/OBID
	 * @return a container object.
	 */
	public static WTContainer getContainer(String identifier) {
		final Persistable persistable = getPersistable(identifier);
		return getContainer(persistable);
	}

	/**
	 * Create an ObjectReference Oid Holder.
	 *
	 * @param oidHolder the Oid Holder
	 * @return the Object Reference
	 * @throws PersistenceException - a non-recoverable persistence exception
	 *                              occurred
	 */
	public static ObjectReference createObjectReference(final RawOidHolder oidHolder) throws PersistenceException {
		// The raw id is taken as any Number and narrowed to long.
		final Number id = (Number) oidHolder.getId();
		return ObjectReferenceOidHolder.newObjectReferenceOidHolder(oidHolder.getClassName(), id.longValue());
	}

	/**
	 * Returns a "Library" or "Product" label for given container object identified
	 * by a String Windchill UFID.
	 *
	 * @param containerIdentifier a container Windchill UFID
	 * @return "Library" or "Product" label for given container.
	 */
	public static String getContainerLabel(String containerIdentifier) {
		return getContainerLabel(getContainer(containerIdentifier));
	}

	/**
	 * Returns a "Library" or "Product" label for given container.
	 *
	 * @param container container object
	 * @return "Library" or "Product" label for given container.
	 */
	public static String getContainerLabel(WTContainer container) {
		// Any container other than a PDMLinkProduct is labelled "Library".
		return container instanceof PDMLinkProduct ? "Product" : "Library";
	}

	/**
	 * Returns the type URI of the linking object: the OSLC AM Resource type for a
	 * part, otherwise the OSLC CM Change Request type.
	 * 
	 * @param artifactIdentifier OBID/UFID of the linking object
	 * @return the type URI
	 */
	public static String getArtifactType(String artifactIdentifier) {
		final Persistable artifact = getPersistable(artifactIdentifier);

		// Only a WTPart counts as an AM resource; a part master or any other object gets the CM
		// type.
		if (artifact instanceof WTPart) {
			return "http://open-services.net/ns/am#Resource";
		}
		return "http://open-services.net/ns/cm#ChangeRequest";
	}

	/**
	 * Returns the linking sentence
	 * 
	 * @param artifactIdentifier OBID/UFID of the linking object
	 * @return the type label followed by the bold object name
	 */
	public static String getLinkingSentence(String artifactIdentifier) {
		final Persistable artifact = getPersistable(artifactIdentifier);
		String linkingSentence = "";

		// Names are HTML-escaped because the result embeds them inside bold markup.
		if (artifact instanceof WTPart) {
			linkingSentence += "Part <b>" + escapeHtml(((WTPart) artifact).getName()) + "</b>";
			return linkingSentence;
		}

		// Change items of another subtype keep this generic label.
		String typeLabel = "Change Object";
		if (artifact instanceof WTChangeRequest2) {
			typeLabel = "Change Request";
		} else if (artifact instanceof WTChangeOrder2) {
			typeLabel = "Change Notice";
		} else if (artifact instanceof WTChangeIssue) {
			typeLabel = "Problem Report";
		} else if (artifact instanceof WTPartMaster) {
			typeLabel = "Part Master";
		}

		final String name = artifact instanceof VersionableChangeItem ? ((VersionableChangeItem) artifact).getName()
				: artifact instanceof WTPartMaster ? ((WTPartMaster) artifact).getName() : String.valueOf(artifact);
		linkingSentence += typeLabel + " <b>" + escapeHtml(name) + "</b>";

		return linkingSentence;
	}

	/**
	 * Escapes the five HTML-significant characters; null passes through unchanged.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		final StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
			case '&':
				builder.append("&amp;");
				break;
			case '<':
				builder.append("&lt;");
				break;
			case '>':
				builder.append("&gt;");
				break;
			case '"':
				builder.append("&quot;");
				break;
			case '\'':
				builder.append("&#39;");
				break;
			default:
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * Generate the ETag from the modification date, or creation date if not present
	 * or default to the Unix "Epoch" which is 01/01/1970.
	 *
	 * @param modifyDate the modification date.
	 * @param createDate the creation date.
	 * @return the ETag
	 */
	public static String generateETag(Date modifyDate, Date createDate) {
		// The first non-null date wins, so the modification date takes priority over the creation
		// date; with both null the epoch gives "0". For example, a null modifyDate and a
		// createDate of 1000 ms hashes the string "1000".
		final String timestamp = String.valueOf(Stream
				.of(modifyDate, createDate)
				.filter(Objects::nonNull)
				.findFirst()
				.orElse(new Date(0L))
				.getTime()
		);
		// The ETag changes only when the chosen timestamp changes, at millisecond precision.
		return DigestUtils.sha256Hex(timestamp);
	}

	/**
	 * Returns true if the GC is enabled.
	 *
	 * @param containerIdentifier the OBID/UFID of the container object to check
	 * @return true if the GC is enabled.
	 */
	public static boolean isGcEnabled(String containerIdentifier) {
		try {
			// The store is keyed by short OBID, so the identifier is normalized first.
			return ProjectAreaStore.getInstance().isConfigurationManagementEnabled(ObIdUtils.getShortObid(containerIdentifier));
		} catch (SettingStoreException e) {
			// The checked settings failure is rethrown unchecked so callers need no throws clause.
			throw new RuntimeException("An error occurred while accessing ServerSettings.", e);
		}
	}

	/**
	 * Returns true if the GC is enabled.
	 *
	 * @param container the Windchill container to check
	 * @return true if the GC is enabled.
	 */
	public static boolean isGcEnabled(WTContainer container) {
		// Goes through the UFID so both overloads share the same normalization.
		return isGcEnabled(ObIdUtils.getUfid(container));
	}

	/**
	 * Returns the container short OID of an object provided the object is still
	 * associated to its container.
	 *
	 * @param object the object for which to retrieve its associated container.
	 * @return the container's short OID if the object has a container reference
	 *         resolving to a non-empty OID.
	 */
	public static Optional<String> getContainerShortOid(WTContained object) {
		final WTContainerRef containerRef = object.getContainerReference();
		// A detached object, or one whose reference yields an empty OID, gives an empty result
		// instead of throwing.
		if (containerRef != null) {
			final String shortOid = ObIdUtils.getShortObid(containerRef);
			if (Strings.nonEmpty(shortOid)) {
				return Optional.of(shortOid);
			}
		}
		return Optional.empty();

	}

	/**
	 * Returns the container short OID of an object: throws IllegalArgumentException
	 * if the object is not attached to its container.
	 *
	 * @param object the object for which to retrieve its associated container.
	 * @return the container's OID
	 */
	public static String requireContainerShortOid(WTContained object) {
		return getContainerShortOid(object)
				.orElseThrow(() -> new IllegalArgumentException(String.format(ARTIFACT_TYPE_ERROR, object.toString())));
	}

}

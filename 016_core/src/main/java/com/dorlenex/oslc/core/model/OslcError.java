package com.dorlenex.oslc.core.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcReadOnly;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;
import org.slf4j.Logger;

/**
 * An OSLC error resource.
 * <p>
 * Extends the OSLC4J {@link org.eclipse.lyo.oslc4j.core.model.Error} with an identifier,
 * a description, nested causes and extended properties.
 */
@OslcName("Error")
@OslcNamespace("http://open-services.net/ns/core#")
@OslcResourceShape(title = "OSLC Error Resource Shape", describes = "http://open-services.net/ns/core#Error")
public class OslcError extends org.eclipse.lyo.oslc4j.core.model.Error implements IExtendedResource {

    private Collection<URI> types = new ArrayList<>();
    private Map<QName, Object> extendedProperties = new HashMap<>();

    private String identifier;
    private String description;
    private Collection<OslcError> causes;
    private ServerErrorDetails details;


    /**
     * Always null, so an error is written as a resource without its own URI. It is final so
     * subclasses cannot change that.
     */
    @Override
    public final URI getAbout() {
        return null;
    }

    /**
     * Deliberately ignores the value, keeping getAbout() null.
     */
    @Override
    public final void setAbout(final URI about) {
        // NOOP
    }

    @Override
    public void setExtendedProperties(final Map<QName, Object> pExtendedProperties) {
        // Stores the caller's map itself, so later changes to it show up here. The getter hands
        // out this same live map.
        this.extendedProperties = pExtendedProperties;
    }

    @Override
    public Map<QName, Object> getExtendedProperties() {
        return this.extendedProperties;
    }

    /**
     * @return The identifier for OSLC resource RDF type 
     */
    @Override
    public Collection<URI> getTypes() {
        return this.types;
    }

    /**
     * Set the identifier for OSLC resource RDF type
     * @param type The URI of RDF type 
     */
    public void setTypes(final Collection<URI> type)
    {
        // Replaces the collection. addType() then adds to whatever collection was stored here
        // last, which must allow additions.
        this.types = type;
    }

    /**
     * Add an identifier for OSLC resource RDF type
     * @param type The URI of RDF type 
     */
    public void addType(final URI type)
    {
        this.types.add(type);
    }

    /**
     * ID string meant to be visible to the end-user and able to help
     * properly pinpoint the error during investigation
     *
     * @return the error identifier
     */
    @OslcDescription("A unique identifier for an error, that the end user can see and report to its support management.")
    @OslcOccurs(Occurs.ExactlyOne)
    @OslcPropertyDefinition("http://purl.org/dc/terms/identifier")
    @OslcReadOnly
    @OslcTitle("Identifier")
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(final String pIdentifier) {
        this.identifier = pIdentifier;
    }

    /**
     * Descriptive text about the error, represented as rich text in XHTML content.
     *
     * @return the description
     */
    @OslcDescription("Descriptive text about the error represented as rich text in XHTML content.")
    @OslcPropertyDefinition("http://purl.org/dc/terms/description")
    @OslcTitle("Description")
    @OslcValueType(ValueType.XMLLiteral)
    public String getDescription() {
        return description;
    }

    public void setDescription(final String pDescription) {
        this.description = pDescription;
    }

    /**
     * Errors that were the cause of this error.
     *
     * @return the causes
     */
    @OslcDescription("Errors that were the cause of this error.")
    @OslcOccurs(Occurs.ZeroOrMany)
    @OslcName("cause")
    @OslcPropertyDefinition("http://open-services.net/ns/core#cause")
    @OslcValueType(ValueType.LocalResource)
    @OslcReadOnly
    @OslcTitle("Cause")
    public OslcError[] getCauses() {
        // Never returns null: with no causes, the result is an empty array.
        if (this.causes == null) {
            return new OslcError[0];
        }
        // A new array on every call, so changing it does not alter the stored causes.
        return this.causes.toArray(new OslcError[this.causes.size()]);
    }

    /**
     * Adds a cause for an exception error.
     *
     * @param cause the cause.
     */
    public void addCause(OslcError cause) {
        if (this.causes == null) {
            this.causes = new ArrayList<>();
        }
        this.causes.add(cause);
    }

    /**
     * Sets the causes of an exception error, replacing any existing ones.
     *
     * @param pCauses the causes, or {@code null} to clear them
     */
    public void setCauses(OslcError[] pCauses) {
        // The existing list is emptied in place rather than replaced. A null argument therefore
        // leaves no causes.
        if (this.causes != null) {
        	this.causes.clear();
        }
    	
        if (pCauses != null) {
	        if (this.causes == null) {
	            this.causes = new ArrayList<>();
	        }
	        // The array's elements are copied into the list, so later changes to the array are not
	        // seen here.
	        this.causes.addAll(Arrays.asList(pCauses));
        }
    }

    public ServerErrorDetails getServerDetails() {
        // Created lazily, so callers always get a non-null details object and can set fields
        // directly.
        if (details == null) {
            details = new ServerErrorDetails();
        }
        return details;
    }

    /**
     * Details about the error kept on the server side.
     */
    public static class ServerErrorDetails {

        private String description;
        private Exception remoteError;
        private Throwable cause;
        private String detailedMessage;
        private Logger logger;

        /**
         * Only getServerDetails() creates instances, which ties each details object to one error.
         */
        private ServerErrorDetails() {
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Exception getRemoteError() {
            return remoteError;
        }

        public void setRemoteError(Exception remoteError) {
            this.remoteError = remoteError;
        }

        public Throwable getCause() {
            return cause;
        }

        public void setCause(Throwable cause) {
            this.cause = cause;
        }

        public String getDetailedMessage() {
            return detailedMessage;
        }

        public void setDetailedMessage(String detailedMessage) {
            this.detailedMessage = detailedMessage;
        }

        public Logger getLogger() {
            return logger;
        }

        public void setLogger(Logger logger) {
            this.logger = logger;
        }


    }

}

package com.dorlenex.oslc.app.wc.server.process.db;

import com.ptc.core.meta.common.Hyperlink;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;
import com.dorlenex.oslc.app.wc.server.process.nls.Messages;

import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.util.WTException;
import wt.vc.baseline.Baselineable;

/**
 * Model class of the OSLCLink table.
 *
 */
@GenAsPersistable(superClass = WTObject.class, interfaces = WTContained.class, foreignKeys = {
		@GeneratedForeignKey(name = "WindchillInstanceAdapterLink", foreignKeyRole = @ForeignKeyRole(name = "windchillinstanceadapterlink", type = Baselineable.class, cascade = false, owner = false, columnProperties = @ColumnProperties(columnName = "windchillinstanceadapterlink")), myRole = @MyRole(name = "oslclink", cascade = true)) }, properties = {
				@GeneratedProperty(name = "conceptresourcename", type = String.class, constraints = @PropertyConstraints(upperLimit = 3000, required = true), initialValue = "", javaDoc = "Title of the linked OSLC Resource"),
				@GeneratedProperty(name = "conceptresource", type = String.class, columnProperties = @ColumnProperties(index = true), constraints = @PropertyConstraints(upperLimit = 3000, required = true), initialValue = "", javaDoc = "URI of the linked OSLC Resource"),
				@GeneratedProperty(name = "linktypeuri", type = String.class, constraints = @PropertyConstraints(upperLimit = 3000, required = true), initialValue = "", javaDoc = "URI identifiying the link type"),
				@GeneratedProperty(name = "creator", type = String.class, columnProperties = @ColumnProperties(index = true), constraints = @PropertyConstraints(upperLimit = 200), javaDoc = "Windchill account name of the creator of the link"),
		},
		tableProperties = @TableProperties(compositeUnique1 = "+windchillinstanceadapterlinkReference.key.classname+windchillinstanceadapterlinkReference.key.id+linktypeuri+conceptresource"),
		iconProperties = @IconProperties(standardIcon = "netmarkets/images/stop.gif", openIcon = "netmarkets/images/stop.gif")
		)

public class OslcLink extends _OslcLink {
    // The table allows one row per linked object, link type URI and concept resource URI. Storing
    // the same combination again fails the uniqueness check, which UpdateLinks treats as a
    // duplicate and retries.
    static final long serialVersionUID = 1;

    public static final String CONFIGURATION_DEFAULT_VALUE = "default";

    // These name derived properties computed by getLinktype and getConceptresourcehl, not stored
    // columns.
    public static final String LINKTYPE = "linktype";
    public static final String CONCEPTRESSSOURCEHL = "conceptresourcehl";

    // Instances should come from this factory so that initialize() runs before any property is
    // set.
    public static OslcLink newOslcLink() throws WTException {
        OslcLink instance = new OslcLink();
        instance.initialize();
        return instance;
    }

    /**
     * Converts the String persisted into link type Hyperlink.
     *
     * @return Link type Hyperlink of the properties destination.
     */
    public Hyperlink getLinktype() {
        return OslcLinkUtils.toHyperlink(this.linktypeuri);
    }

    /**
     * Creates a Hyperlink out of the persisted properties.
     *
     * @return The properties concept resource hyperlink.
     */
    public Hyperlink getConceptresourcehl() {
        // This uses the overridden name getter, so the hyperlink label also shows the replacement
        // text.
        return new Hyperlink(getConceptresource(), getConceptresourcename());
    }
    
    /**
     * Overrides the name of the resource by a custom name if a specific hidden value is in the record.
     * 
     * @return The resource name
     */
    @Override
    public String getConceptresourcename() {
        // Every read replaces the marker string with a localized label, while the stored value
        // keeps the marker. This relies on the field never being null; the column is required and
        // starts as "".
        return this.conceptresourcename.replace("com.dorlenex.oslc.security.privateLinking", Messages.OslcLink_NOT_CONNECTED_RESOURCE);
    }

    /**
     * Creates a key by concatenating the link type and concept resource attributes.
     *
     * @return A specific string key
     */
    public String getLinkkey() {
        return getLinktypeuri() + getConceptresource();
    }
}

/*
 * Persistent record tying a Windchill container to an OSLC service provider, with a link to that
 * provider's details page. The annotation generates the stored string columns and the
 * _OslcProjectAssociation base. This class adds a factory and getters that pair each stored URL
 * with its label as a Hyperlink. The table allows only one row per container, association type and
 * service provider URL.
 */
package com.dorlenex.oslc.app.wc.server.process.db;

import com.ptc.core.meta.common.Hyperlink;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.util.WTException;

/**
 * Every property is required. The name, URL and label columns hold up to 3000 characters,
 * associationType up to 50. compositeUnique1 makes a second row for the same container,
 * association type and provider URL violate the unique key.
 */
@GenAsPersistable(superClass=WTObject.class, interfaces = {WTContained.class}, properties={
        @GeneratedProperty(name="associationType", type=String.class, constraints=@PropertyConstraints(required=true, upperLimit=50), javaDoc="OSLC Service Provider Association"),
        @GeneratedProperty(name="serviceProviderName", type=String.class, constraints=@PropertyConstraints(upperLimit=3000, required=true), javaDoc="OSLC service provider url and title"),
        @GeneratedProperty(name="serviceProviderUrl", type=String.class, constraints=@PropertyConstraints(upperLimit=3000, required=true), javaDoc="OSLC service provider url and title"),
        @GeneratedProperty(name="detailsUrl", type=String.class, constraints=@PropertyConstraints(upperLimit=3000, required=true), javaDoc="url of OSLC service provider details"),
        @GeneratedProperty(name="detailsLabel", type=String.class, constraints=@PropertyConstraints(upperLimit=3000, required=true), javaDoc="url of OSLC service provider details"),

}, tableProperties=@TableProperties(compositeUnique1="+containerReference.key.id+associationType+serviceProviderUrl"),
iconProperties=@IconProperties(
        standardIcon="netmarkets/images/stop.gif",
        openIcon="netmarkets/images/stop.gif"
  )
)
public class OslcProjectAssociation extends _OslcProjectAssociation {
    static final long serialVersionUID = 1;


    // Creates and initializes a new record. Use this rather than the bare constructor so that
    // initialize() runs before the object is used.
    public static OslcProjectAssociation newServiceProviderAssociation() throws WTException {
        OslcProjectAssociation instance = new OslcProjectAssociation();
        instance.initialize();
        return instance;
    }

    // Built on each call from the URL and label columns, so it reflects their current values and
    // nothing is cached.
    public Hyperlink getDetails() {
        return new Hyperlink(super.getDetailsUrl(), super.getDetailsLabel());
    }

    public Hyperlink getServiceProvider() {
        return new Hyperlink(super.getServiceProviderUrl(), super.getServiceProviderName());
    }

    // Name of the derived property whose value getServiceProvider builds from the provider URL and
    // name.
    public static final String SERVICE_PROVIDER = "serviceProvider";

    static int SERVICE_PROVIDER_UPPER_LIMIT = -1;
    Hyperlink serviceProvider;

    // Name of the derived property whose value getDetails builds from the details URL and label.
    public static final String DETAILS = "details";
    static int DETAILS_UPPER_LIMIT = -1;
    String details;


}

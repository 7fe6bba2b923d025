/*
 * A bean that maps a user to RDF through its OSLC annotations. Each getter names one RDF property
 * by its property definition; setters carry no annotations and are found by name from the getter,
 * as JenaModelHelper.getSetter does. Every property may appear at most once, and a null field is
 * treated as absent: writeProperties skips getters that return null.
 */
package com.dorlenex.oslc.core.model;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcDescription;
import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcOccurs;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.annotation.OslcTitle;
import org.eclipse.lyo.oslc4j.core.annotation.OslcValueType;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;
import org.eclipse.lyo.oslc4j.core.model.Occurs;
import org.eclipse.lyo.oslc4j.core.model.ValueType;

/**
 * A user, as a FOAF Person resource (foaf:Person).
 */
@OslcNamespace(Foaf.NAMESPACE_URI)
@OslcName("Person")
@OslcResourceShape(title = "FOAF Person Resource Shape", describes = Foaf.TYPE_PERSON)
public class Person extends AbstractResource {

	/**
	 * Every field starts null and stays null when its RDF property is absent from a read model.
	 */
	private String identifier;
	private String name;
	private String givenName;
	private String familyName;
	private String email;
	private String login;
	private URI photo;

	/**
	 * The public no-argument constructor is required: fromResource builds beans with
	 * getDeclaredConstructor().newInstance() before setting any property.
	 */
	public Person() {
		super();
	}

	/**
	 * The property URI comes from this definition, not from the getter name; reading pairs the
	 * predicate with this getter, then calls setIdentifier with the literal's lexical form.
	 */
	@OslcDescription("A unique identifier for the person.")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition(Dcterms.PROPERTY_IDENTIFIER)
	@OslcTitle("Identifier")
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	@OslcDescription("The full name of the person.")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition(Foaf.PROPERTY_NAME)
	@OslcTitle("Name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@OslcDescription("The given name of the person.")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition(Foaf.PROPERTY_GIVEN_NAME)
	@OslcTitle("Given Name")
	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	@OslcDescription("The family name of the person.")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition(Foaf.PROPERTY_FAMILY_NAME)
	@OslcTitle("Family Name")
	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	/**
	 * OslcName gives this property a name that differs from the Java name email; the predicate
	 * itself still comes from the property definition below.
	 */
	@OslcDescription("The e-mail address of the person.")
	@OslcName("mbox")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition(Foaf.PROPERTY_MBOX)
	@OslcTitle("Email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Named nick although the Java property is login; getSetter derives setLogin from getLogin, so
	 * renaming one without the other breaks reading.
	 */
	@OslcDescription("The login name of the person.")
	@OslcName("nick")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition(Foaf.PROPERTY_NICK)
	@OslcTitle("Login")
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * Declared as a resource value: toNode writes the URI as a named RDF resource, not as a
	 * literal. On reading, toValue accepts a named resource, whose URI is taken, or a literal,
	 * whose trimmed lexical form is parsed as a URI.
	 */
	@OslcDescription("An image of the person.")
	@OslcName("img")
	@OslcOccurs(Occurs.ZeroOrOne)
	@OslcPropertyDefinition(Foaf.PROPERTY_IMG)
	@OslcTitle("Photo")
	@OslcValueType(ValueType.Resource)
	public URI getPhoto() {
		return photo;
	}

	public void setPhoto(URI photo) {
		this.photo = photo;
	}

}

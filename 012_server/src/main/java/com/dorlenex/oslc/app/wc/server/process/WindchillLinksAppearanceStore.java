/*
 * Persists the link appearance settings across three tables: attributes, their properties, and
 * their tag or icon decorators. Child rows point to their attribute through its persisted object
 * id. Reading loads all three tables and rebuilds a LinksAppearance attribute by attribute. Saving
 * deletes every row and recreates them inside one transaction, so a failure rolls the tables back
 * to their previous contents.
 */
package com.dorlenex.oslc.app.wc.server.process;

import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkAttribute;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkAttributeDbOperation;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDecorator;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkDecoratorDbOperation;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkProperty;
import com.dorlenex.oslc.app.wc.server.process.db.OslcLinkPropertyDbOperation;
import com.dorlenex.oslc.core.model.Dcterms;
import com.dorlenex.oslc.server.process.LinksAppearanceException;
import com.dorlenex.oslc.server.process.LinksAppearanceStore;
import com.dorlenex.oslc.server.process.model.LinkAttribute;
import com.dorlenex.oslc.server.process.model.LinkDecorator;
import com.dorlenex.oslc.server.process.model.LinksAppearance;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wt.pom.Transaction;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WindchillLinksAppearanceStore extends LinksAppearanceStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillLinksAppearanceStore.class);

    /**
     * These database operation objects are shared by the read and save paths.
     */
    private final OslcLinkAttributeDbOperation linkAttributeDbo = new OslcLinkAttributeDbOperation();
    private final OslcLinkDecoratorDbOperation linkDecoratorDbo = new OslcLinkDecoratorDbOperation();
    private final OslcLinkPropertyDbOperation linkPropertyDbo = new OslcLinkPropertyDbOperation();

    @Override
    public LinksAppearance getLinksAppearance() throws LinksAppearanceException {
        // The initialization runs before every read.
        new LinkAppearanceInitialization().run();

        // The builder stays null until the first attribute, because LinksAppearance.attribute is
        // what starts a builder.
        LinksAppearance.Builder builder = null;
        try {
            // Each table is loaded once, and rows are matched to attributes in memory by filtering
            // on attributeId for every attribute.
            List<OslcLinkAttribute> oslcLinkAttributes = linkAttributeDbo.getAll();
            List<OslcLinkDecorator> oslcLinkDecorators = linkDecoratorDbo.getAll();
            List<OslcLinkProperty> oslcLinkProperties = linkPropertyDbo.getAll();
            for (OslcLinkAttribute oslcLinkAttribute : oslcLinkAttributes) {
                if (builder == null) {
                    builder = LinksAppearance.attribute(oslcLinkAttribute.getTitle(), oslcLinkAttribute.getDescription());
                } else {
                    builder.attribute(oslcLinkAttribute.getTitle(), oslcLinkAttribute.getDescription());
                }

                long identifier = oslcLinkAttribute.getPersistInfo().getObjectIdentifier().getId();
                addPropertiesAndDecorators(builder, oslcLinkDecorators.stream().filter(ld -> ld.getAttributeId().equals(identifier)).collect(Collectors.toList()),
                        oslcLinkProperties.stream().filter(ld -> ld.getAttributeId().equals(identifier)).collect(Collectors.toList()));
            }
        } catch (WTException e) {
            throw new LinksAppearanceException("Could not retrieve the Link appearance attributes.", e);
        }

        // With no attribute rows, an empty LinksAppearance is returned rather than a built one.
        if (builder == null) {
            return new LinksAppearance();
        } else {
            return builder.build();
        }
    }

    /**
     * Properties are added before decorators. The decorator type string selects a tag or an icon,
     * and for icons the stored source is parsed as a URI. Rows of any other type are logged and
     * skipped.
     */
    private void addPropertiesAndDecorators(LinksAppearance.Builder builder, List<OslcLinkDecorator> oslcLinkDecorators, List<OslcLinkProperty> oslcLinkProperties) {
        oslcLinkProperties.stream().forEach(lp -> builder.property(lp.getProperty()));
        oslcLinkDecorators.stream().forEach(ld -> {
            if ("http://www.dorlenex.com/ns/process#TagLinkDecorator".equals(ld.getDecoratorType())) {
                builder.tag(ld.getIdentifier(), ld.getSource(), ld.getLabel());
            } else if ("http://www.dorlenex.com/ns/process#IconLinkDecorator".equals(ld.getDecoratorType())) {
                builder.icon(ld.getIdentifier(), URI.create(ld.getSource()), ld.getLabel());
            } else {
                LOGGER.warn("unknown link decorator type: {}. Value {} won't be decorated", ld.getDecoratorType(), ld.getSource());
            }
        });
    }

    @Override
    protected void saveLinksAppearance(LinksAppearance linksAppearance) throws LinksAppearanceException {
        // The transaction covers both the deletes and the inserts, so readers never see the tables
        // left half-replaced after a failure.
        Transaction transaction = new Transaction();
        try {
            transaction.start();

            linkAttributeDbo.delete();
            linkDecoratorDbo.delete();
            linkPropertyDbo.delete();

            // Attributes get attributeOrder 0, 1, 2 and so on, in the order getAttributes returns
            // them.
            int order = 0;
            for (LinkAttribute attribute : linksAppearance.getAttributes()) {
                // Save the attribute, its properties and its decorators to DB
                OslcLinkAttribute oslcLinkAttribute = new OslcLinkAttribute();
                oslcLinkAttribute.setTitle(attribute.getTitle());
                oslcLinkAttribute.setDescription(attribute.getComment());
                oslcLinkAttribute.setAttributeOrder(order++);
                // The attribute must be created first, because its generated object id becomes the
                // attributeId of its property and decorator rows.
                long identifier = linkAttributeDbo.create(oslcLinkAttribute).getPersistInfo().getObjectIdentifier().getId();

                for (String property : attribute.getProperties()) {
                    OslcLinkProperty oslcLinkProperty = new OslcLinkProperty();
                    oslcLinkProperty.setProperty(property);
                    oslcLinkProperty.setAttributeId(identifier);
                    linkPropertyDbo.create(oslcLinkProperty);
                }

                for (LinkDecorator decorator : attribute.getDecorators()) {
                    Map<QName, Object> extendedProperties = decorator.getExtendedProperties();
                    OslcLinkDecorator oslcLinkDecorator = new OslcLinkDecorator();
                    oslcLinkDecorator.setAttributeId(identifier);
                    oslcLinkDecorator.setIdentifier(decorator.getIdentifier());
                    // getType reduces the decorator's type URIs to one stored type string.
                    oslcLinkDecorator.setDecoratorType(getType(decorator.getTypes()));
                    // The source is taken from the dcterms source extended property; when that
                    // property is absent, String.valueOf stores the text "null".
                    oslcLinkDecorator.setSource(String.valueOf(extendedProperties.get(Dcterms.qname("http://purl.org/dc/terms/source"))));
                    oslcLinkDecorator.setLabel(decorator.getLabel());
                    linkDecoratorDbo.create(oslcLinkDecorator);
                }
            }

            transaction.commit();
            // Clearing the reference after commit stops the finally block from rolling back a
            // committed transaction. Any earlier exception, checked or not, leaves it set and
            // triggers the rollback.
            transaction = null;
        } catch (WTException | WTPropertyVetoException e) {
            throw new LinksAppearanceException("Could not save the Link appearance attributes.", e);
        } finally {
            if (transaction != null) {
                transaction.rollback();
            }
        }
    }

    /**
     * A decorator is stored as an icon if any of its type URIs is the icon type. Every other
     * decorator, including one with no types, is stored as a tag.
     */
    private String getType(Collection<URI> types) {
        for (URI type : types) {
            if ("http://www.dorlenex.com/ns/process#IconLinkDecorator".equals(type.toString())) {
                return "http://www.dorlenex.com/ns/process#IconLinkDecorator";
            }
        }
        return "http://www.dorlenex.com/ns/process#TagLinkDecorator";
    }
}

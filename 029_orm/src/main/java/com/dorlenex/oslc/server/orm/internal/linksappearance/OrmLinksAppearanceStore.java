/*
 * Keeps the links appearance configuration in JPA tables, where each LinkAttributeEntity holds a
 * title, a comment, a property list and a decorator list. Reading loads every attribute row and
 * replays it into a LinksAppearance.Builder, mapping stored decorator type strings to tag or icon
 * decorators. Saving replaces the whole configuration inside one Transactions.run call. It clears
 * the tables with native deletes and then merges fresh entities, so the stored rows mirror the
 * last saved LinksAppearance.
 */
package com.dorlenex.oslc.server.orm.internal.linksappearance;

import com.dorlenex.oslc.core.model.Dcterms;
import com.dorlenex.oslc.server.orm.internal.Transactions;
import com.dorlenex.oslc.server.process.LinksAppearanceException;
import com.dorlenex.oslc.server.process.LinksAppearanceStore;
import com.dorlenex.oslc.server.process.model.LinksAppearance;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link LinksAppearanceStore} that uses an entity manager factory.
 */
public class OrmLinksAppearanceStore extends LinksAppearanceStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(OrmLinksAppearanceStore.class);

    /**
     * Dependencies
     */
    private final EntityManagerFactory entityManagerFactory;

    /**
     * Constructor.
     * 
     * @param entityManagerFactory  an entity manager factory. Cannot be null.
     * @throws NullPointerException if entityManagerFactory is null.
     */
    public OrmLinksAppearanceStore(EntityManagerFactory entityManagerFactory) {
        this.entityManagerFactory = Objects.requireNonNull(entityManagerFactory, "entityManagerFactory must not be null");
    }

    @Override
    @SneakyThrows
    public LinksAppearance getLinksAppearance() throws LinksAppearanceException {
        try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
            List<LinkAttributeEntity> entities = entityManager.createQuery("SELECT a FROM LinkAttributeEntity a", LinkAttributeEntity.class).getResultList();
            // An empty table yields an empty LinksAppearance, which also keeps
            // buildLinksAppearance from calling get(0) on an empty list.
            if (entities.isEmpty()) {
                return new LinksAppearance();
            } else {
                return buildLinksAppearance(entities);
            }
        } catch (RuntimeException e) {
            throw new LinksAppearanceException("Could not get link appearance", e);
        }
    }

    private LinksAppearance buildLinksAppearance(List<LinkAttributeEntity> entities) {
        // The first entity starts the builder through the static attribute factory, and later ones
        // call attribute on that builder. Each entity's properties and decorators are added right
        // after its own attribute call. Attributes come in query result order, which the JPQL
        // query does not fix because it has no ORDER BY.
        LinksAppearance.Builder builder = LinksAppearance.attribute(entities.get(0).getTitle(), entities.get(0).getComment());
        entities.get(0).getProperties().forEach(builder::property);
        addLinkDecorators(entities.get(0).getDecorators(), builder);
        for (int i = 1; i < entities.size(); i++) {
            builder.attribute(entities.get(i).getTitle(), entities.get(i).getComment());
            entities.get(i).getProperties().forEach(builder::property);
            addLinkDecorators(entities.get(i).getDecorators(),builder);
        }
        return builder.build();
    }

    private void addLinkDecorators(List<LinkDecoratorEntity> entities, LinksAppearance.Builder builder) {
        entities.forEach(entity -> {
            // Types are matched by exact string. Tag decorators keep the source as text, while
            // icon decorators parse it with URI.create, which throws for an invalid URI and makes
            // the whole read fail.
            if ("http://www.dorlenex.com/ns/process#TagLinkDecorator".equals(entity.getType())) {
                builder.tag(entity.getIdentifier(), entity.getSource(), entity.getLabel());
            }else if ("http://www.dorlenex.com/ns/process#IconLinkDecorator".equals(entity.getType())) {
                builder.icon(entity.getIdentifier(), URI.create(entity.getSource()), entity.getLabel());
            }else {
                // Unknown types are skipped with a warning rather than failing the read.
                LOGGER.warn("Unknown link decorator type: {}. Value {} won't be decorated", entity.getType(), entity.getSource());
            }
        });
    }

    @Override
    @SneakyThrows
    protected void saveLinksAppearance(LinksAppearance linksAppearance) throws LinksAppearanceException {
        try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
            Transactions.run(entityManager, () -> {
                // clear tables
                entityManager.createNativeQuery("DELETE FROM linkattributeentity_decorators", LinkDecoratorEntity.class).executeUpdate();
                entityManager.createNativeQuery("DELETE FROM linkattributeentity_properties").executeUpdate();
                entityManager.createNativeQuery("DELETE FROM link_attribute", LinkAttributeEntity.class).executeUpdate();
                // add new attributes
                Arrays.stream(linksAppearance.getAttributes()).forEach(linkAttribute -> {
                    LinkAttributeEntity linkAttributeEntity = new LinkAttributeEntity();
                    linkAttributeEntity.setTitle(linkAttribute.getTitle());
                    linkAttributeEntity.setComment(linkAttribute.getComment());
                    // Arrays.asList gives a fixed-size list view backed by the attribute's
                    // property array.
                    linkAttributeEntity.setProperties(Arrays.asList(linkAttribute.getProperties()));
                    Arrays.stream(linkAttribute.getDecorators()).forEach(linkDecorator -> {
                        LinkDecoratorEntity linkDecoratorEntity = new LinkDecoratorEntity();
                        linkDecoratorEntity.setIdentifier(linkDecorator.getIdentifier());
                        linkDecoratorEntity.setLabel(linkDecorator.getLabel());
                        // String.valueOf turns a missing dcterms source entry into the text "null"
                        // rather than a null column value.
                        linkDecoratorEntity.setSource(String.valueOf(linkDecorator.getExtendedProperties().get(Dcterms.qname("http://purl.org/dc/terms/source"))));
                        // getType collapses the decorator's type set to one of the two strings
                        // that addLinkDecorators recognises.
                        linkDecoratorEntity.setType(getType(linkDecorator.getTypes()));

                        linkAttributeEntity.getDecorators().add(linkDecoratorEntity);
                    });
                    // Each attribute is merged as a new entity after the deletes above, so nothing
                    // from the earlier configuration survives.
                    entityManager.merge(linkAttributeEntity);
                });
            });
        } catch (RuntimeException e) {
            throw new LinksAppearanceException("Could not save link appearance", e);
        }
    }

    private String getType(Collection<URI> types){
        // Icon wins if any type URI matches it, and any other case, including an empty collection,
        // falls back to tag. For example, types {TagLinkDecorator, IconLinkDecorator} give
        // IconLinkDecorator.
        for (URI uri : types) {
            if ("http://www.dorlenex.com/ns/process#IconLinkDecorator".equals(uri.toString())) {
                return "http://www.dorlenex.com/ns/process#IconLinkDecorator";
            }
        }
        return "http://www.dorlenex.com/ns/process#TagLinkDecorator";
    }
}

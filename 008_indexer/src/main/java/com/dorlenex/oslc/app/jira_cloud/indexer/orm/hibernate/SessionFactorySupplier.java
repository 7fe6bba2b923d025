/*
 * Builds one Hibernate SessionFactory for the database described by a DbConfig and gives that same
 * instance to every caller of get. The first get runs createConfiguration, which creates a
 * bootstrap registry with three class loaders, applies schema, data-source, SQL-logging and Agroal
 * pool settings, and registers the entity classes before the factory is built. The protected
 * factory methods let a subclass change any of these stages.
 */
package com.dorlenex.oslc.app.jira_cloud.indexer.orm.hibernate;

import com.dorlenex.oslc.app.jira_cloud.core.config.DbConfig;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.GcVersionEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.JiraIssueEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.JiraProjectEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.LinkTypeDeliverableEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.ProjectAssociationEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.ProjectVersionEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.RemoteLinkEntity;
import com.dorlenex.oslc.app.jira_cloud.indexer.orm.entity.RemoteProjectEntity;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.hibernate.SessionFactory;
import org.hibernate.agroal.internal.AgroalConnectionProvider;
import org.hibernate.boot.registry.BootstrapServiceRegistry;
import org.hibernate.boot.registry.BootstrapServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.schema.Action;

/**
 * A {@link Supplier} for {@link SessionFactory} instances, initialized with a Jira DB configuration.
 */
public class SessionFactorySupplier implements Supplier<SessionFactory> {

    /**
     * Null until the first get call, then kept for the life of this supplier, because this class
     * never rebuilds or closes it.
     */
    private SessionFactory sessionFactory;
    private final DbConfig dbConfig;

    public SessionFactorySupplier(DbConfig dbConfig) {
        this.dbConfig = Objects.requireNonNull(dbConfig, "dbConfig must not be null");
    }

    /**
     * Returns an instance of {@link SessionFactory}. Use lazy initialization.
     */
    @Override
    public synchronized SessionFactory get() {
        // Because get is synchronized, two threads calling it at once cannot both see null and
        // build two factories.
        if (sessionFactory == null) {
            sessionFactory = createConfiguration().buildSessionFactory();
        }
        return sessionFactory;
    }

    protected BootstrapServiceRegistryBuilder createBootstrapServiceRegistryBuilder() {
        BootstrapServiceRegistryBuilder builder = new BootstrapServiceRegistryBuilder();
        builder.applyClassLoader(SessionFactorySupplier.class.getClassLoader());
        // Ensure Hibernate will be able to find all resources (Dialect, Driver, etc) when running in OSGi
        builder.applyClassLoader(JiraIssueEntity.class.getClassLoader());
        // Agroal's loader is added so Hibernate can resolve the Agroal connection provider that
        // the hibernate.agroal settings in configureAgroal rely on.
        builder.applyClassLoader(AgroalConnectionProvider.class.getClassLoader());
        return builder;
    }

    /**
     * Creates and configures the {@link Configuration} used to create the Hibernate {@link SessionFactory}.
     */
    protected Configuration createConfiguration() {
        // The Configuration is built on this registry so the class loaders applied above are used
        // when Hibernate resolves the dialect, driver and entity classes.
        BootstrapServiceRegistry bootstrapServiceRegistry = createBootstrapServiceRegistryBuilder().build();
        Configuration configuration = new Configuration(bootstrapServiceRegistry);
        configureSchema(configuration);
        configureDataSource(configuration);
        configureSqlLogging(configuration);
        configureAgroal(configuration);
        // The configure calls each set distinct property keys, so their order does not change the
        // result.
        getAnnotatedClasses().forEach(configuration::addAnnotatedClass);
        return configuration;
    }

    private void configureDataSource(Configuration configuration) {
        configuration.setProperty("jakarta.persistence.jdbc.url", dbConfig.url());
        configuration.setProperty("jakarta.persistence.jdbc.user", dbConfig.username());
        configuration.setProperty("jakarta.persistence.jdbc.password", dbConfig.password());
        // dialectFqcn is passed as the dialect class name, so it must be loadable through the
        // bootstrap class loaders.
        configuration.setProperty("hibernate.dialect", dbConfig.dialectFqcn());
    }

    private void configureSchema(Configuration configuration) {
        // Unqualified table names in the entities resolve against the public schema.
        configuration.setProperty("hibernate.default_schema", "public");
        // Schema generation is off, so Hibernate neither creates nor alters tables here, and each
        // entity must match the existing table columns.
        configuration.setProperty("jakarta.persistence.schema-generation.database.action", Action.NONE);
        configuration.setProperty("jakarta.persistence.create-database-schemas", false);
    }

    private void configureSqlLogging(Configuration configuration) {
        configuration.setProperty("hibernate.show_sql", "false");
    }

    private void configureAgroal(Configuration configuration) {
        // Caps the Agroal pool at five connections.
        configuration.setProperty("hibernate.agroal.maxSize", 5);
        // Has Hibernate assume connections from the provider already have auto-commit disabled, so
        // it does not switch it off at each transaction start.
        configuration.setProperty("hibernate.connection.provider_disables_autocommit", "true");
        configuration.setProperty("hibernate.connection.pool_size", "5");
    }

    /**
     * Returns the classes that must be configured as Hibernate annotated classes.
     * These classes are the primary Hibernate classes (with <code>@Entity</code> or <code>@Embeddable</code> annotations).
     */
    protected Collection<Class<?>> getAnnotatedClasses() {
        // Set.of throws IllegalArgumentException on duplicate elements, so each entity class may
        // be listed only once.
        return Set.of(
                GcVersionEntity.class,
                JiraIssueEntity.class,
                JiraProjectEntity.class,
                ProjectAssociationEntity.class,
                RemoteLinkEntity.class,
                RemoteProjectEntity.class,
                ProjectVersionEntity.class,
                LinkTypeDeliverableEntity.class);
    }

}

/*
 * Lazily builds one shared Hibernate SessionFactory from the context parameters and hands it out
 * through a process-wide instance that must be registered with setInstance before getInstance is
 * called. On the first get, createConfiguration applies the schema, data source, SQL logging and
 * Agroal pool settings and registers the entity classes, and the result is cached. Build failures
 * are turned into OSLC server errors. Subclasses can change the class loaders or the entity set.
 */
package com.dorlenex.oslc.server.orm.hibernate;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.ContextParameters;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.orm.OrmEntities;
import com.dorlenex.oslc.server.orm.OrmStores;
import com.dorlenex.oslc.server.orm.internal.hibernate.nls.Errors;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.agroal.internal.AgroalConnectionProvider;
import org.hibernate.boot.registry.BootstrapServiceRegistry;
import org.hibernate.boot.registry.BootstrapServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.schema.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A supplier for the Hibernate {@link SessionFactory} to use.
 * By default, it builds the database schema on the first call.
 * <p>
 * You can provide your own {@link SessionFactory} by overriding this class and using {@link #setInstance(SessionFactorySupplier)}.
 */
public class SessionFactorySupplier implements Supplier<SessionFactory> {

	private static final Logger LOGGER = LoggerFactory.getLogger(SessionFactorySupplier.class);
	/**
	 * Maps a JDBC URL prefix to the Agroal exception sorter name; configureAgroal picks the first
	 * prefix the URL starts with.
	 */
	private static final Map<String, String> EXCEPTION_SORTER_BY_JDBC_URL_PREFIX = Map.of("jdbc:postgresql", "PostgreSQL");

	/**
	 * Shared by all callers and null until setInstance runs; getInstance refuses to return null.
	 */
	private static SessionFactorySupplier instance;

	private final ContextParameters parameters;
	/**
	 * Built on the first get and then reused; guarded by the synchronized get.
	 */
	private SessionFactory sessionFactory;

	/** Retrieves the single instance of the {@link SessionFactorySupplier} in use. */
	public static synchronized SessionFactorySupplier getInstance() {
		// Without a registered instance, every call throws an OSLC server error with the
		// DATABASE_INSTANTIATION id.
		if (instance == null) {
			String message = "OSLC application is not properly initialized. Please contact your administrator.";
			OslcError error = OslcErrors.serverError(Errors.SessionFactorySupplier_DATABASE_INSTANTIATION, message).build();
			throw OslcResponses.of(error, LOGGER).buildException();
		}
		return instance;
	}

	public static synchronized void setInstance(SessionFactorySupplier instance) {
		SessionFactorySupplier.instance = instance;
	}

	public SessionFactorySupplier(ContextParameters parameters) {
		this.parameters = Objects.requireNonNull(parameters, "contextParameters must not be null");
	}

	@Override
	public synchronized SessionFactory get() {
		// The field is assigned only after a successful build, so a failed attempt leaves it null
		// and the next call tries again.
		if (sessionFactory == null) {
			try {
				sessionFactory = createConfiguration().buildSessionFactory();
			} catch (HibernateException e) {
				String message = "An error occurred while initializing the database schema";
				OslcError error = OslcErrors.serverError(Errors.SessionFactorySupplier_SCHEMA_INITIALIZATION_ERROR, message).cause(e).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			} catch (RuntimeException e) {
				String message = "An error occurred while initializing the JDBC connection";
				OslcError error = OslcErrors.serverError(Errors.SessionFactorySupplier_INITIALIZATION_ERROR, message).cause(e).build();
				throw OslcResponses.of(error, LOGGER).buildException();
			}
		}
		return sessionFactory;
	}

	protected BootstrapServiceRegistryBuilder createBootstrapServiceRegistryBuilder() {
		BootstrapServiceRegistryBuilder builder = new BootstrapServiceRegistryBuilder();
		// Hibernate resolves classes and services through these loaders, covering this module, the
		// store module and the Agroal provider.
		builder.applyClassLoader(SessionFactorySupplier.class.getClassLoader());
		builder.applyClassLoader(OrmStores.class.getClassLoader());
		builder.applyClassLoader(AgroalConnectionProvider.class.getClassLoader());
		return builder;
	}

	protected Configuration createConfiguration() {
		BootstrapServiceRegistry bootstrapServiceRegistry = createBootstrapServiceRegistryBuilder().build();
		Configuration configuration = new Configuration(bootstrapServiceRegistry);
		configureSchema(configuration);
		configureDataSource(configuration);
		configureSqlLogging(configuration);
		configureAgroal(configuration);
		// The entity set comes from getAnnotatedClasses, so an override changes which classes are
		// mapped.
		getAnnotatedClasses().forEach(configuration::addAnnotatedClass);
		return configuration;
	}

	private void configureDataSource(Configuration configuration) {

		String databaseURI = HibernateParameters.JDBC_URL.getValue(this.parameters);
		String user = HibernateParameters.JDBC_USER.getValue(this.parameters);
		String password = HibernateParameters.JDBC_PASSWORD.getValue(this.parameters);

		if (LOGGER.isInfoEnabled()) {
			// Logs only the printable forms of the URL and user; the password is never logged.
			LOGGER.info("Connecting to database {} with user {}",
					HibernateParameters.JDBC_URL.getPrintableValue(this.parameters),
					HibernateParameters.JDBC_USER.getPrintableValue(this.parameters));
		}

		configuration.setProperty("jakarta.persistence.jdbc.url", databaseURI);
		configuration.setProperty("jakarta.persistence.jdbc.user", user);
		configuration.setProperty("jakarta.persistence.jdbc.password", password);
	}

	private void configureSchema(Configuration configuration) {
		configuration.setProperty("hibernate.default_schema", "public");
		// UPDATE alters the existing tables to match the entities on build without dropping them.
		// create-database-schemas also creates the public schema if it is missing. halt_on_error
		// makes a failing DDL statement throw, and get reports that as a schema error.
		configuration.setProperty("jakarta.persistence.schema-generation.database.action", Action.UPDATE);
		configuration.setProperty("jakarta.persistence.create-database-schemas", true);
		configuration.setProperty("hibernate.hbm2ddl.halt_on_error", true);
	}

	private void configureSqlLogging(Configuration configuration) {
		configuration.setProperty("hibernate.show_sql", HibernateParameters.SHOW_SQL.getValue(this.parameters));
		configuration.setProperty("hibernate.format_sql", HibernateParameters.FORMAT_SQL.getValue(this.parameters));
		configuration.setProperty("hibernate.highlight_sql", HibernateParameters.HIGHLIGHT_SQL.getValue(this.parameters));
		configuration.setProperty("hibernate.generate_statistics", HibernateParameters.GENERATE_STATISTICS.getValue(this.parameters));
	}

	private void configureAgroal(Configuration configuration) {
		Optional<Integer> maxSize = HibernateParameters.AGROAL_MAX_SIZE.getValue(this.parameters);
		// The pool size is set only when the parameter is present; otherwise the Agroal default
		// applies.
		maxSize.ifPresent(size -> configuration.setProperty("hibernate.agroal.maxSize", size));

		// Select an RDBMS-specific exception sorter based on the JDBC URL prefix
		String jdbcUrl = HibernateParameters.JDBC_URL.getValue(this.parameters);
		EXCEPTION_SORTER_BY_JDBC_URL_PREFIX.entrySet().stream()
			.filter(entry -> jdbcUrl.startsWith(entry.getKey()))
			.map(Map.Entry::getValue)
			.findFirst()
			.ifPresent(sorter -> configuration.setProperty("hibernate.agroal.exceptionSorter", sorter));
	}

	/**
	 * @return the set of classes to register
	 */
	protected Collection<Class<?>> getAnnotatedClasses() {
		return OrmEntities.getClasses();
	}

}

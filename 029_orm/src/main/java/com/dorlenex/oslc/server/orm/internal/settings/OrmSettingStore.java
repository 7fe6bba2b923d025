/*
 * Stores string settings as SettingEntity rows keyed by key and scope through a JPA
 * EntityManagerFactory, with an absent scope mapped to a fixed server scope value. Reading,
 * writing and deleting each open their own EntityManager, which try-with-resources closes, and
 * look the row up by its composite id through find. Only writes and deletes run inside
 * Transactions.run. Any RuntimeException, from lookup or commit, is rethrown as a
 * SettingStoreException whose message names the key and scope.
 */
package com.dorlenex.oslc.server.orm.internal.settings;

import com.dorlenex.oslc.server.SettingStore;
import com.dorlenex.oslc.server.SettingStoreException;
import com.dorlenex.oslc.server.orm.internal.Transactions;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;

/**
 * A {@link SettingStore} implementation that relies on an ORM.
 */
public class OrmSettingStore extends SettingStore {

    /**
     * Stored in the scope column when no scope is given; find and setValue both use it, so
     * server-wide and scoped settings share one table and must map to the same id.
     */
    private static final String SERVER_SCOPE = "setting_scope_server";

    private final EntityManagerFactory entityManagerFactory;

    /**
     * Constructs a new setting store.
     *
     * @param entityManagerFactory the entity manager factory to use to access the server settings, must not be {@code null}.
     * @throws NullPointerException if {@code entityManagerFactory} is {@code null}.
     */
    public OrmSettingStore(EntityManagerFactory entityManagerFactory) {
        this.entityManagerFactory = Objects.requireNonNull(entityManagerFactory, "entityManagerFactory must not be null");
    }

    @Override
    protected Optional<String> getValue(String key, Optional<String> scope) throws SettingStoreException {
        try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
            // A missing row yields an empty Optional rather than an error.
            return find(entityManager, key, scope).map(SettingEntity::getValue);
        } catch (RuntimeException e) {
            String message = MessageFormat.format("Could not read setting {0} for scope {1}", key, scope);
            throw new SettingStoreException(message, e);
        }
    }

    @Override
    protected void setValue(String key, String value, Optional<String> scope) throws SettingStoreException {
        try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
            SettingEntity setting;
            Optional<SettingEntity> existingSetting = find(entityManager, key, scope);
            // A new entity gets its scope and key here; an existing one keeps them and only its
            // value changes.
            if (existingSetting.isEmpty()) {
                setting = new SettingEntity();
                setting.setScope(scope.orElse(SERVER_SCOPE));
                setting.setKey(key);
            } else {
                setting = existingSetting.get();
            }
            setting.setValue(value);

            // merge covers both cases in one call: it inserts the new entity and updates the one
            // loaded by find.
            Transactions.run(entityManager, () -> entityManager.merge(setting));
        } catch (RuntimeException e) {
            String message = MessageFormat.format("Could not create nor update setting {0} for scope {1}", key, scope);
            throw new SettingStoreException(message, e);
        }
    }

    @Override
    protected void delete(String key, Optional<String> scope) throws SettingStoreException {
        try (EntityManager entityManager = entityManagerFactory.createEntityManager()) {
            Optional<SettingEntity> settings = find(entityManager, key, scope);
            // Deleting a setting that does not exist does nothing and opens no transaction.
            if (settings.isPresent()) {
                Transactions.run(entityManager, () -> {
                    entityManager.remove(settings.get());
                });
            }
        } catch (RuntimeException e) {
            String message = MessageFormat.format("Could not delete setting {0} for scope {1}", key, scope);
            throw new SettingStoreException(message, e);
        }
    }

    /**
     * entityManager.find returns null when no row matches, hence Optional.ofNullable; for example,
     * key "x" with an empty scope is looked up as ("x", SERVER_SCOPE).
     */
    private Optional<SettingEntity> find(EntityManager entityManager, String key, Optional<String> scope) {
        SettingEntity.SettingId id = new SettingEntity.SettingId(key, scope.orElse(SERVER_SCOPE));
        return Optional.ofNullable(entityManager.find(SettingEntity.class, id));
    }
}

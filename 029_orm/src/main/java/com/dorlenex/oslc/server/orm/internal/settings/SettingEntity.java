package com.dorlenex.oslc.server.orm.internal.settings;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.Objects;

/**
 * One setting value per pair of key and scope. Server-wide settings are stored under the scope
 * chosen by {@link OrmSettingStore}.
 */
@Entity
@IdClass(SettingEntity.SettingId.class)
@Table(name = "setting")
public class SettingEntity {

    @Id
    @NotNull
    @Column(name = "setting_key")
    private String key;

    @Id
    @NotNull
    @Column(name = "setting_scope")
    private String scope;

    // Large enough for texts such as a licence.
    @Column(name = "setting_value", length = 32600)
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Key class: field names and types match the @Id fields of the entity.
     */
    public static class SettingId implements Serializable {

        private static final long serialVersionUID = 1L;

        private String key;
        private String scope;

        public SettingId(String key, String scope) {
            this.key = key;
            this.scope = scope;
        }

        /**
         * No-argument constructor required by JPA for key classes.
         */
        public SettingId() {
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, scope);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            SettingId other = (SettingId) obj;
            return Objects.equals(key, other.key) && Objects.equals(scope, other.scope);
        }
    }
}

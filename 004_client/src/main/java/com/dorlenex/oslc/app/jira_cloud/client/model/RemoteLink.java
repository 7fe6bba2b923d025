/*
 * Wraps a Jira remote-link JSON object and assembles new ones from parts. The builder turns the
 * application, object, optional icon and relationship into JSON pieces. build merges the icon into
 * the object and hands the result to the JiraIdentifiedObject constructor. The getters read the
 * same keys back.
 */
package com.dorlenex.oslc.app.jira_cloud.client.model;

import com.dorlenex.solstice.core.util.Strings;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Objects;

public class RemoteLink extends JiraIdentifiedObject {

    public static RemoteLinkBuilder builder() {
        return new RemoteLinkBuilder();
    }

    public static class RemoteLinkBuilder {
        private JsonObject application;
        private JsonObject object;
        private JsonObject objectIcon;
        private String relationship;

        private RemoteLinkBuilder() {
        }

        public RemoteLinkBuilder application(String name, String type) {
            application = Json.createObjectBuilder()
                    .add("name", Strings.requireNonEmpty(name, "name must not be null"))
                    .add("type", Strings.requireNonEmpty(type, "type must not be null"))
                    .build();
            return this;
        }

        public RemoteLinkBuilder object(String title, String url) {
            object = Json.createObjectBuilder()
                    .add("title", Strings.requireNonEmpty(title, "title must not be null"))
                    .add("url", Strings.requireNonEmpty(url, "url must not be null"))
                    .build();
            return this;
        }

        public RemoteLinkBuilder objectIcon(String iconUrl) {
            // The icon is kept apart from the object until build, so objectIcon and object may be
            // called in either order.
            objectIcon = Json.createObjectBuilder()
                    .add("url16x16", iconUrl)
                    .build();
            return this;
        }

        public RemoteLinkBuilder relationship(String relationship) {
            this.relationship = Strings.requireNonEmpty(relationship, "relationship must not be null");
            return this;
        }

        public RemoteLink build() {
            // The icon is nested under the object's "icon" key only when both are set. For
            // example, title "Spec" plus icon "i.png" gives an object holding title, url and
            // {"url16x16":"i.png"}.
            if (object != null && objectIcon != null) {
                object = Json.createObjectBuilder(object)
                        .add("icon", objectIcon)
                        .build();
            }

            JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
            // application and object are mandatory and build fails without them. relationship is
            // written only when it was set. The builder writes no "id" key.
            objectBuilder.add("application", Objects.requireNonNull(application, "application is required and is missing"));
            objectBuilder.add("object", Objects.requireNonNull(object, "object is required and is missing"));
            if (relationship != null) {
                objectBuilder.add("relationship", relationship);
            }

            return new RemoteLink(objectBuilder.build());
        }
    }

    /**
     * Public so that link objects read from a response can be wrapped directly, not only ones made
     * by the builder.
     */
    public RemoteLink(JsonObject linkObject) {
        super(linkObject);
    }

    public RemoteLinkApplication getApplication() {
        return getJiraObject("application", RemoteLinkApplication::new);
    }

    @Override
    public String getId() {
        // The id is held as a JSON number and returned as its text form.
        return String.valueOf(getInteger("id"));
    }

    public RemoteLinkObject getObject() {
        return getJiraObject("object", RemoteLinkObject::new);
    }

    public String getRelationship() {
        return getString("relationship");
    }

}

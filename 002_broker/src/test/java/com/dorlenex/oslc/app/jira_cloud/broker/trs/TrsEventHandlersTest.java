/*
 * Checks the TRS events that Jira events become. The stored helper gives a handler a proxied
 * ResourceEventStore that collects every event array passed to it, then returns them in order. An
 * issue is keyed by its key within its project area, and a project change also marks the access
 * context list as modified.
 */
package com.dorlenex.oslc.app.jira_cloud.broker.trs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlenex.oslc.app.jira_cloud.client.model.Issue;
import com.dorlenex.oslc.app.jira_cloud.client.model.JiraIdentifiedObject;
import com.dorlenex.oslc.app.jira_cloud.client.model.Project;
import com.dorlenex.oslc.broker.trs.TrsResourceType;
import com.dorlenex.oslc.server.trs.model.ResourceEvent;
import com.dorlenex.oslc.server.trs.store.ResourceEventStore;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The TRS events a Jira event becomes: which resources change, in which project area.
 */
class TrsEventHandlersTest {

    /**
     * A fixed time lets the expected events compare equal to the stored ones.
     */
    private static final Date TIME = new Date(1_700_000_000_000L);

    private static JsonObject json(String text) {
        // Single quotes keep the JSON literals readable; every apostrophe becomes a double quote,
        // so values cannot contain one.
        return Json.createReader(new StringReader(text.replace('\'', '"'))).readObject();
    }

    private static <T extends JiraIdentifiedObject> List<ResourceEvent> stored(TrsEventHandler<T> handler, ResourceEvent.Type type, T resource) {
        List<ResourceEvent> events = new ArrayList<>();
        ResourceEventStore store = (ResourceEventStore) Proxy.newProxyInstance(ResourceEventStore.class.getClassLoader(),
                new Class<?>[] { ResourceEventStore.class }, (proxy, method, args) -> events.addAll(List.of((ResourceEvent[]) args[0])) ? null : null);
        handler.storeEvent(type, resource, null, store, TIME);
        return events;
    }

    @Test
    void issuesAreKeyedByKeyInTheirProjectArea() {
        Issue issue = new Issue(json("{'id':'10042','key':'ALPHA-2','fields':{'project':{'id':'10000'}}}"));
        // The seed uses the key ALPHA-2, not the id 10042, and the project id 10000 as its project
        // area.
        assertEquals(List.of(ResourceEvent.Type.DELETED.of(TrsResourceType.CHANGE_REQUEST.seedOf("ALPHA-2", Optional.of("10000")), TIME)),
                stored(new IssueTrsEventHandler(), ResourceEvent.Type.DELETED, issue));
    }

    @Test
    void aProjectEventAlsoModifiesTheAccessContextList() {
        Project project = new Project(json("{'id':'10001','key':'BETA','name':'Beta Support'}"));
        // The project is both the resource and its own project area, 10001. It is followed by one
        // access context list event with id 0 and no project area, and the list assertion also
        // fixes this order.
        assertEquals(List.of(ResourceEvent.Type.MODIFIED.of(TrsResourceType.PROJECT_AREA.seedOf("10001", Optional.of("10001")), TIME),
                ResourceEvent.Type.MODIFIED.of(TrsResourceType.ACCESS_CONTEXT_LIST.seedOf("0", Optional.empty()), TIME)),
                stored(new ProjectTrsEventHandler(), ResourceEvent.Type.MODIFIED, project));
    }
}

/*
 * Decodes GWT-RPC reply bodies. parse checks the //OK prefix, reads the rest as a JSON array,
 * takes the first nested list as the string table and reverses the elements before it, so the last
 * wire element is consumed first. Both public entry points call parse, then read tokens in a fixed
 * order through take, which moves a single cursor forward. decode also appends one slot to
 * resolved for each object it reads, so that negative references from domain can find strings read
 * earlier.
 */
package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal;

import com.dorlenex.oslc.app.jira_cloud.core.util.Jsons;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.DecodedProjectAssociations;
import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionAssociation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Decoding of a GWT-RPC response and of the XSRF mint.
 * <p>
 * The token stream is read from the last element to the first. String references resolve to the
 * 1-based string table, or, when negative, to an object already read. An association shape the
 * library does not know makes the decoding fail instead of reading a wrong field.
 */
public final class GwtRpcResponse {

    private static final String STRING_TYPE_PREFIX = "java.lang.String/";

    /**
     * Tokens that come before the string table, in reversed order; only take reads them, through
     * cursor.
     */
    private final List<Object> tokens;
    private final List<String> table;
    /**
     * One slot per object read, in read order. Each skipped add moves every later back-reference
     * onto the wrong slot.
     */
    private final List<String> resolved = new ArrayList<>();
    private int cursor;

    private GwtRpcResponse(List<Object> tokens, List<String> table) {
        this.tokens = tokens;
        this.table = table;
    }

    /** The association list of one project. */
    public static DecodedProjectAssociations decodeAssociations(String body) throws IOException {
        GwtRpcResponse response = parse(body);
        return response.decode(body);
    }

    /** The XSRF token minted by the server. */
    public static String decodeXsrfToken(String body) throws IOException {
        GwtRpcResponse response = parse(body);
        try {
            // The first reversed token is discarded; the token string follows it, and a 0 there
            // means null.
            response.take();
            String token = response.string();
            if (token == null) {
                throw new IOException("XSRF mint returned no token");
            }
            return token;
        } catch (IndexOutOfBoundsException | ClassCastException e) {
            throw new IOException("Malformed GWT-RPC XSRF response", e);
        }
    }

    private static GwtRpcResponse parse(String body) throws IOException {
        // An error body is quoted up to its first 160 characters.
        if (!body.startsWith("//OK")) {
            throw new IOException("GWT-RPC call failed: " + body.substring(0, Math.min(160, body.length())));
        }
        // Dropping the four characters of //OK leaves the JSON array.
        List<Object> array = readArray(body.substring(4));
        int tableIndex = indexOfStringTable(array);
        @SuppressWarnings("unchecked")
        List<String> table = (List<String>) array.get(tableIndex);
        // For example [a, b, c, table, …] becomes [c, b, a]; elements after the table are ignored.
        List<Object> reversed = new ArrayList<>(array.subList(0, tableIndex));
        Collections.reverse(reversed);
        return new GwtRpcResponse(reversed, table);
    }

    private DecodedProjectAssociations decode(String body) throws IOException {
        try {
            // every object read takes a back-reference slot; slots of non-string objects stay null
            take();
            resolved.add(null);
            String projectId = string();
            take();
            resolved.add(null);
            take();
            resolved.add(null);
            int count = intToken();
            List<PolarionAssociation> rows = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // The row's type reference is 1-based. Its CRC chooses whether an extra string is
                // read between the friend name and the url.
                PolarionAssociationLayout layout = PolarionAssociationLayout.of(table.get(intToken() - 1));
                resolved.add(null);
                take();
                resolved.add(null);
                take();
                resolved.add(null);
                String domain = domain();
                String friendName = string();
                // The reads follow the field order that encodeSave writes, so their order cannot
                // change.
                String extra = layout.hasExtra() ? string() : null;
                String url = string();
                String provider = string();
                rows.add(new PolarionAssociation(domain, friendName, extra, url, provider));
            }
            return new DecodedProjectAssociations(projectId, rows);
        } catch (IndexOutOfBoundsException | ClassCastException | IllegalStateException e) {
            throw new IOException("Cannot decode GWT-RPC LOAD response (" + e.getMessage() + "): "
                    + body.substring(0, Math.min(4000, body.length())), e);
        }
    }

    private String domain() {
        int size = intToken();
        // The domains come as a list that must hold exactly one entry.
        if (size != 1) {
            throw new IllegalStateException("an association has " + size + " domains, one is expected");
        }
        int token = intToken();
        // A negative token names a string already read. For example, -3 returns resolved.get(2).
        if (token < 0) {
            return backReference(token);
        }
        // A positive token is the element's type reference and must be java.lang.String.
        if (!table.get(token - 1).startsWith(STRING_TYPE_PREFIX)) {
            throw new IllegalStateException("domain is a " + table.get(token - 1) + ", not a string");
        }
        // The next token indexes the value in the table, and the value is recorded in resolved for
        // later back-references.
        return fromTable(intToken());
    }

    /** A string: a reference to the table, zero for null. */
    private String string() {
        int token = intToken();
        // For example, token 5 returns table.get(4). Plain strings do not take a slot in resolved.
        return token == 0 ? null : table.get(token - 1);
    }

    private String fromTable(int token) {
        String value = table.get(token - 1);
        resolved.add(value);
        return value;
    }

    /** A negative reference names the object read at position {@code -token}, counted from 1. */
    private String backReference(int token) {
        // A null slot means the referenced object was not a string read by fromTable.
        String value = resolved.get(-token - 1);
        if (value == null) {
            throw new IllegalStateException("back-reference " + token + " is not a string");
        }
        return value;
    }

    private int intToken() {
        // A token that is not a number raises ClassCastException, which the public callers turn
        // into IOException.
        return ((Number) take()).intValue();
    }

    private Object take() {
        return tokens.get(cursor++);
    }

    private static List<Object> readArray(String json) throws IOException {
        List<?> raw = Jsons.MAPPER.readValue(json, List.class);
        return asObjectList(raw);
    }

    private static int indexOfStringTable(List<Object> array) throws IOException {
        for (int i = 0; i < array.size(); i++) {
            // The string table is the first element that is itself a JSON array.
            if (array.get(i) instanceof List) {
                return i;
            }
        }
        throw new IOException("No string table in the GWT-RPC response");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asObjectList(List<?> value) {
        return (List<Object>) value;
    }
}

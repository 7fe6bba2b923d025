package com.dorlenex.oslc.app.jira_cloud.polarion.indexer.gwt.internal;

import com.dorlenex.oslc.app.jira_cloud.polarion.indexer.model.PolarionAssociation;

import java.util.ArrayList;
import java.util.List;

/**
 * The three GWT-RPC bodies this library sends: one mints the XSRF token, one reads the association
 * list of a project and one writes a complete list back.
 * <p>
 * Each type is written under its signature from the serialization policy, with its
 * {@code /<crc>} suffix.
 */
public final class GwtRpcRequest {

    private static final String XSRF_TOKEN_CLASS = "com.google.gwt.user.client.rpc.XsrfToken";
    private static final String XSRF_SERVICE = "com.polarion.alm.client.xsrf.XsrfTokenService";
    private static final String SERVICE = "com.polarion.alm.shared.UniversalService";
    private static final String CAN_BE_INITIALIZED = "com.polarion.alm.shared.CanBeInitializedOnServer";
    private static final String CAN_BE_PERSISTED = "com.polarion.alm.shared.CanBePersistedOnServer";
    private static final String LOAD_REQUEST = "com.polarion.alm.shared.oslc.LoadServiceProvidersConfigurations";
    private static final String SAVE_REQUEST = "com.polarion.alm.shared.oslc.OslcServiceProvidersAdministrationPageUiProxy$SaveConfigurationsRequest";
    private static final String ASSOCIATION = "com.polarion.alm.shared.api.model.oslc.internal.ServiceProviderConfiguration";
    private static final String STRICT_LIST = "com.polarion.alm.shared.api.utils.collections.StrictListImpl";
    private static final String ARRAY_LIST = "java.util.ArrayList";
    private static final String STRING = "java.lang.String";

    private GwtRpcRequest() {
    }

    /** The body asking the server for an XSRF token. */
    public static String encodeXsrfMint(String moduleBase, String xsrfPolicyStrongName) {
        GwtStringTable strings = new GwtStringTable();
        List<Integer> tokens = new ArrayList<>();
        tokens.add(strings.ref(moduleBase));             // client module base URL
        tokens.add(strings.ref(xsrfPolicyStrongName));   // serialization policy strong name
        tokens.add(0);                                   // no XSRF token yet
        tokens.add(strings.ref(XSRF_SERVICE));           // service type name
        tokens.add(strings.ref("getNewXsrfToken"));      // method
        tokens.add(0);                                   // no parameters
        return payload(strings, tokens);
    }

    /** The body asking the server for the association list of one project. */
    public static String encodeLoad(String moduleBase, String policyStrongName, String xsrfToken, String projectId, GwtSerializationPolicy policy) {
        GwtStringTable strings = new GwtStringTable();
        List<Integer> tokens = new ArrayList<>();
        tokens.add(strings.ref(moduleBase));
        tokens.add(strings.ref(policyStrongName));
        tokens.add(strings.ref(policy.signatureOf(XSRF_TOKEN_CLASS)));
        tokens.add(strings.ref(xsrfToken));
        tokens.add(strings.ref(SERVICE));
        tokens.add(strings.ref("initialize"));
        // Parameter count 1, followed by the declared parameter type and then the argument object.
        tokens.add(1);
        tokens.add(strings.ref(CAN_BE_INITIALIZED));
        // The argument object starts with its concrete type signature, followed by its fields in
        // order: the project id, then the list.
        tokens.add(strings.ref(policy.signatureOf(LOAD_REQUEST)));
        tokens.add(strings.ref(projectId));               // the target project
        tokens.add(strings.ref(policy.signatureOf(STRICT_LIST)));
        tokens.add(strings.ref(policy.signatureOf(ARRAY_LIST)));
        tokens.add(0);                                   // empty list
        return payload(strings, tokens);
    }

    /** The body writing the association list of one project back to the server. */
    public static String encodeSave(String moduleBase, String policyStrongName, String xsrfToken,
            String projectId, List<PolarionAssociation> associations, GwtSerializationPolicy policy) {
        GwtStringTable strings = new GwtStringTable();
        List<Integer> tokens = new ArrayList<>();
        tokens.add(strings.ref(moduleBase));
        tokens.add(strings.ref(policyStrongName));
        tokens.add(strings.ref(policy.signatureOf(XSRF_TOKEN_CLASS)));
        tokens.add(strings.ref(xsrfToken));
        tokens.add(strings.ref(SERVICE));
        tokens.add(strings.ref("persist"));
        tokens.add(1);
        tokens.add(strings.ref(CAN_BE_PERSISTED));
        tokens.add(strings.ref(policy.signatureOf(SAVE_REQUEST)));
        tokens.add(strings.ref(projectId));               // the target project
        tokens.add(strings.ref(policy.signatureOf(STRICT_LIST)));
        tokens.add(strings.ref(policy.signatureOf(ARRAY_LIST)));
        // Element count of the outer list. Each association then follows as a whole object.
        tokens.add(associations.size());
        String rowType = policy.signatureOf(ASSOCIATION);
        // The layout is resolved before the loop, so an unknown association shape fails even when
        // the list is empty.
        PolarionAssociationLayout layout = PolarionAssociationLayout.of(rowType);
        for (PolarionAssociation row : associations) {
            tokens.add(strings.ref(rowType));
            // The domain of each row is written as a one-element list of strings. The decoder
            // rejects any other size.
            tokens.add(strings.ref(policy.signatureOf(STRICT_LIST)));
            tokens.add(strings.ref(policy.signatureOf(ARRAY_LIST)));
            tokens.add(1);
            tokens.add(strings.ref(policy.signatureOf(STRING)));
            tokens.add(strings.ref(row.domain()));
            tokens.add(strings.ref(row.friendName()));
            // Only the shape with the extra field writes it. The field order must match the
            // decoder's: domain, friend name, extra, url, provider.
            if (layout.hasExtra()) {
                tokens.add(strings.ref(row.extra()));
            }
            tokens.add(strings.ref(row.url()));
            tokens.add(strings.ref(row.provider()));
        }
        return payload(strings, tokens);
    }

    private static String payload(GwtStringTable strings, List<Integer> tokens) {
        // The table is complete only once every token has been built, so the strings are written
        // from the finished table, ahead of the tokens.
        List<String> entries = strings.entries();
        StringBuilder out = new StringBuilder();
        // After the fixed header come the string count, the strings and then the tokens. Every
        // element ends with a pipe, the last one included.
        out.append("7|2|").append(entries.size()).append('|');
        for (String entry : entries) {
            out.append(escape(entry)).append('|');
        }
        for (Integer token : tokens) {
            out.append(token).append('|');
        }
        return out.toString();
    }

    /**
     * Escapes only the characters that break the format: backslash, pipe and the NUL character.
     */
    private static String escape(String entry) {
        // Only string table entries are escaped. Tokens are plain integers and never contain these
        // characters.
        StringBuilder out = new StringBuilder(entry.length());
        for (char c : entry.toCharArray()) {
            switch (c) {
                // The backslash is doubled so that the server cannot read it as the start of one
                // of the two sequences below.
                case '\\' -> out.append("\\\\");
                case '|' -> out.append("\\!");
                case 0 -> out.append("\\0");
                default -> out.append(c);
            }
        }
        return out.toString();
    }
}

/*
 * Stand-in for Siemens Polarion ALM: the GWT-RPC wire format of its web UI (request reading, answer writing) and the
 * serialization policy of the module.
 */
package com.dorlenex.oslc.stub.polarion;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * GWT-RPC as the module {@code com.polarion.UI} speaks it: a request is {@code version|flags|n|strings...|tokens...|},
 * tokens being integers or 1-based references into the string table; an answer is {@code //OK[tokens...,[strings],0,7]}
 * (or {@code //EX} for an exception), its tokens written backwards, the client reading them from the end.
 */
final class GwtRpc {

    static final String MODULE = "com.polarion.UI";
    static final String XSRF_TOKEN = "com.google.gwt.user.client.rpc.XsrfToken";
    static final String XSRF_SERVICE = "com.polarion.alm.client.xsrf.XsrfTokenService";
    static final String UNIVERSAL_SERVICE = "com.polarion.alm.shared.UniversalService";
    static final String CAN_BE_INITIALIZED = "com.polarion.alm.shared.CanBeInitializedOnServer";
    static final String CAN_BE_PERSISTED = "com.polarion.alm.shared.CanBePersistedOnServer";
    static final String LOAD_REQUEST = "com.polarion.alm.shared.oslc.LoadServiceProvidersConfigurations";
    static final String SAVE_REQUEST = "com.polarion.alm.shared.oslc.OslcServiceProvidersAdministrationPageUiProxy$SaveConfigurationsRequest";
    static final String ASSOCIATION = "com.polarion.alm.shared.api.model.oslc.internal.ServiceProviderConfiguration";
    static final String STRICT_LIST = "com.polarion.alm.shared.api.utils.collections.StrictListImpl";
    static final String ARRAY_LIST = "java.util.ArrayList";
    static final String STRING = "java.lang.String";
    static final String INCOMPATIBLE = "com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException";
    static final String RPC_TOKEN_EXCEPTION = "com.google.gwt.user.client.rpc.RpcTokenException";

    /** Thrown when a request does not follow the format or the policy; answered as an exception. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String type;

        Failure(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    private GwtRpc() {
    }

    // ---- policy

    /** The serialization policy of a service: the class names it (de)serializes, with their signatures. */
    record Policy(Map<String, String> signatures, String text, String strongName) {

        static Policy of(Map<String, String> crcs) {
            Map<String, String> signatures = new LinkedHashMap<>();
            StringBuilder text = new StringBuilder("@FinalFields, true\n");
            crcs.forEach((className, crc) -> {
                signatures.put(className, className + "/" + crc);
                text.append(className).append(", true, true, false, false, ").append(className).append('/').append(crc)
                    .append(", ").append(crc).append('\n');
            });
            return new Policy(signatures, text.toString(), GwtRpc.strongName(text.toString()));
        }

        /** The signature of a class, failing as GWT does for a class the policy does not allow. */
        String signature(String className) {
            String signature = signatures.get(className);
            if (signature == null) {
                throw new Failure(INCOMPATIBLE, "Type '" + className + "' was not included in the set of types which can be serialized by this policy");
            }
            return signature;
        }

        /** Checks that a signature read from a request is the one of the class in this policy. */
        void check(String signature, String className) {
            if (!signature(className).equals(signature)) {
                throw new Failure(INCOMPATIBLE, "Invalid type signature for " + signature);
            }
        }
    }

    /** A class signature suffix computed from the class name, as stable as GWT's own CRCs. */
    static String crc(String className) {
        CRC32 crc = new CRC32();
        crc.update(className.getBytes(StandardCharsets.UTF_8));
        return Long.toString(crc.getValue());
    }

    /** A GWT strong name: the upper-case MD5 of the content it names. */
    static String strongName(String content) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- requests

    /** A request being read, token after token. */
    static final class Request {
        private final List<String> strings;
        private final List<String> tokens;
        private int cursor;

        Request(String payload) {
            List<String> fields = split(payload);
            if (fields.size() < 3 || !"7".equals(fields.get(0))) {
                throw new Failure(INCOMPATIBLE, "Expecting version 7 from client, got " + (fields.isEmpty() ? "nothing" : fields.get(0)));
            }
            int count = Integer.parseInt(fields.get(2));
            if (fields.size() < 3 + count) {
                throw new Failure(INCOMPATIBLE, "Truncated string table");
            }
            this.strings = fields.subList(3, 3 + count);
            this.tokens = fields.subList(3 + count, fields.size());
        }

        int integer() {
            if (cursor >= tokens.size()) {
                throw new Failure(INCOMPATIBLE, "Too few tokens in the request");
            }
            try {
                return Integer.parseInt(tokens.get(cursor++));
            } catch (NumberFormatException e) {
                throw new Failure(INCOMPATIBLE, "Not a token: " + tokens.get(cursor - 1));
            }
        }

        /** A string reference: 0 for null, else a 1-based index into the string table. */
        String string() {
            int ref = integer();
            if (ref < 0 || ref > strings.size()) {
                throw new Failure(INCOMPATIBLE, "Bad string reference " + ref);
            }
            return ref == 0 ? null : strings.get(ref - 1);
        }

        private static List<String> split(String payload) {
            List<String> fields = new ArrayList<>();
            StringBuilder field = new StringBuilder();
            for (int i = 0; i < payload.length(); i++) {
                char c = payload.charAt(i);
                if (c == '|') {
                    fields.add(field.toString());
                    field.setLength(0);
                } else if (c == '\\' && i + 1 < payload.length()) {
                    char next = payload.charAt(++i);
                    field.append(switch (next) {
                        case '!' -> '|';
                        case '0' -> '\0';
                        default -> next;
                    });
                } else {
                    field.append(c);
                }
            }
            return fields;
        }
    }

    // ---- answers

    /** An answer being written in reading order; {@link #toString()} gives the wire form. */
    static final class Answer {
        private final List<Integer> tokens = new ArrayList<>();
        private final List<String> strings = new ArrayList<>();
        private final Map<String, Integer> refs = new LinkedHashMap<>();
        private final boolean ok;

        Answer(boolean ok) {
            this.ok = ok;
        }

        Answer integer(int value) {
            tokens.add(value);
            return this;
        }

        /** A string reference (0 for null). */
        Answer string(String value) {
            return integer(value == null ? 0 : refs.computeIfAbsent(value, v -> {
                strings.add(v);
                return strings.size();
            }));
        }

        @Override
        public String toString() {
            StringBuilder wire = new StringBuilder(ok ? "//OK[" : "//EX[");
            for (int i = tokens.size() - 1; i >= 0; i--) {
                wire.append(tokens.get(i)).append(',');
            }
            wire.append('[');
            for (int i = 0; i < strings.size(); i++) {
                wire.append(i > 0 ? "," : "").append(quote(strings.get(i)));
            }
            return wire.append("],0,7]").toString();
        }

        private static String quote(String s) {
            StringBuilder q = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"' -> q.append("\\\"");
                    case '\\' -> q.append("\\\\");
                    default -> {
                        if (c < 0x20 || c > 0x7e) {
                            q.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                        } else {
                            q.append(c);
                        }
                    }
                }
            }
            return q.append('"').toString();
        }
    }

    /** The answer carrying an exception of the given type and message. */
    static String exception(String type, String message) {
        return new Answer(false).string(type + "/" + crc(type)).string(message).toString();
    }
}

/*
 * Turns scheme, friend and linking policies into a URL-encoded name-value string and applies such
 * a string back onto a policy. Each public of method builds handlers for its policy type, lets
 * each append its pairs, and formats the list with UTF-8 form encoding. Each applyOn method parses
 * the string and hands every pair to the first matching handler of the same kind. Equality, hash
 * and string form rest only on the stored value.
 */
package com.dorlenex.oslc.server.process.internal.scheme;

import com.dorlenex.oslc.server.process.scheme.InvalidProcessSchemePolicyException;
import com.dorlenex.oslc.server.process.scheme.model.FriendPolicy;
import com.dorlenex.oslc.server.process.scheme.model.LinkingPolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;
import com.dorlenex.solstice.core.util.Strings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class ProcessSchemePolicyValue {
    
    private final String value;

    public static ProcessSchemePolicyValue of(String value) {
        return new ProcessSchemePolicyValue(value);
    }
    
    public static ProcessSchemePolicyValue of(ProcessSchemePolicy policy) throws InvalidProcessSchemePolicyException {
        return of(
                new ProcessSchemePolicyBinaryFlagsValueHandler(policy),
                new NativeLinkMappingValueHandler(policy)
        );
    }
    
    public static ProcessSchemePolicyValue of(FriendPolicy policy) throws InvalidProcessSchemePolicyException {
        return of(
                new FriendPolicyBinaryFlagsValueHandler(policy)
        );
    }
    
    public static ProcessSchemePolicyValue of(LinkingPolicy policy) throws InvalidProcessSchemePolicyException {
        return of(
                new LinkingPolicyBinaryFlagsValueHandler(policy)
        );
    }
    
    /**
     * Handlers append in array order, so the order of pairs in the value follows the order the
     * handlers are given in.
     */
    private static ProcessSchemePolicyValue of(PolicyValueHandler... handlers) throws InvalidProcessSchemePolicyException {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        for(PolicyValueHandler handler : handlers) {
            handler.appendTo(nameValuePairs);
        }
        // A policy that yields no pairs gets a null value rather than a formatted empty string, so
        // it equals of(null).
        if(nameValuePairs.isEmpty()) {
            return new ProcessSchemePolicyValue(null);
        } else {
            return new ProcessSchemePolicyValue(URLEncodedUtils.format(nameValuePairs, StandardCharsets.UTF_8));
        }
    }
    
    private ProcessSchemePolicyValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    private void applyOn(PolicyValueHandler... handlers) {
        // Parsing is skipped when the value does not pass Strings.nonEmpty or when no handler is
        // given, leaving the policy untouched.
        if(Strings.nonEmpty(value) && handlers.length > 0) {
            URLEncodedUtils.parse(value, StandardCharsets.UTF_8).forEach(valueTerm -> {
                for(PolicyValueHandler handler : handlers) {
                    if(handler.canHandle(valueTerm)) {
                        handler.handle(valueTerm);
                        // Only the first handler whose canHandle accepts a pair sees it; for a
                        // scheme policy the binary-flags handler is asked before the native link
                        // mapping handler.
                        break; // handle the next name-value pair
                    }
                }
            });
        }
    }
    
    /**
     * Same handler types and order as of(ProcessSchemePolicy), so a value built from a scheme
     * policy can be applied back onto one.
     */
    public void applyOn(ProcessSchemePolicy policy) {
        applyOn(
                new ProcessSchemePolicyBinaryFlagsValueHandler(policy),
                new NativeLinkMappingValueHandler(policy)
        );
    }
    
    public void applyOn(FriendPolicy policy) {
        applyOn(
                new FriendPolicyBinaryFlagsValueHandler(policy)
        );
    }

    public void applyOn(LinkingPolicy policy) {
        applyOn(
                new LinkingPolicyBinaryFlagsValueHandler(policy)
        );
    }
    
    @Override
    public int hashCode() {
        // Consistent with equals: both look only at value, and two null values are equal.
        return Objects.hashCode(value);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof ProcessSchemePolicyValue)) {
            return false;
        }
        ProcessSchemePolicyValue other = (ProcessSchemePolicyValue) obj;
        return Objects.equals(this.value, other.value);
    }
    
    @Override
    public String toString() {
        // Returns null when no pairs were produced.
        return value;
    }
}

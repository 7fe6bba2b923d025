/*
 * Stand-in for Atlassian Forge: mints the tokens Forge sends to an app's remote (the broker), signed with the key the
 * Jira Cloud stand-in publishes as its JWKS.
 */
package com.dorlenex.oslc.stub.jira_cloud;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Mints a Forge invocation token (FIT: the {@code Authorization: Bearer} of Forge's calls to /cloud/lifecycle and
 * /cloud/event) or a Forge system token (the {@code x-forge-oauth-system} header), and prints it.
 *
 * <pre>
 * ForgeTokens [--fit | --system-token] [--data file.json] [--key signing-key.json] [--app-id YOUR-FORGE-APP-ID]
 *             [--environment ENV-ID-OR-ARI] [--environment-app-id APP-UUID] [--environment-type DEVELOPMENT]
 *             [--cloud-id ID] [--principal ACCOUNT-ID] [--account ACCOUNT-ID] [--ttl SECONDS]
 * </pre>
 *
 * The site's cloud id, the Forge app id and the system account come from the data file (the sample by default) unless
 * given; the key file is the server's (same default).
 */
public final class ForgeTokens {

    /** The app id of the environment ARIs the broker accepts (its scrubbed placeholder). */
    public static final String DEFAULT_ENVIRONMENT_APP_ID = "00000000-0000-0000-0000-000000000000";

    private ForgeTokens() {
    }

    /**
     * A FIT for an app and environment of a site, signed with the key of {@code keyFile}.
     */
    public static String mintFit(Path keyFile, String appId, String environment, String environmentAppId,
            String environmentType, String cloudId, String principal, long ttlSeconds) throws IOException {
        return new Tokens(keyFile).fit(appId, environment, environmentAppId, environmentType, cloudId, principal, ttlSeconds);
    }

    /**
     * A Forge system token of an app account, which the stand-in takes as that account's bearer token.
     */
    public static String mintSystemToken(Path keyFile, String accountId, long ttlSeconds) throws IOException {
        return new Tokens(keyFile).accessToken(accountId, Principal.SYSTEM, "", null, ttlSeconds);
    }

    public static void main(String[] args) throws IOException {
        boolean system = false;
        Path data = null;
        Path key = Tokens.DEFAULT_KEY_FILE;
        String appId = null;
        String environment = "stub-environment";
        String environmentAppId = DEFAULT_ENVIRONMENT_APP_ID;
        String environmentType = "DEVELOPMENT";
        String cloudId = null;
        String principal = null;
        String account = null;
        long ttl = 3600;
        for (int i = 0; i < args.length; i++) {
            String option = args[i];
            if (option.equals("--fit") || option.equals("--system-token")) {
                system = option.equals("--system-token");
                continue;
            }
            if (i + 1 >= args.length) {
                usage("Option " + option + " needs a value");
            }
            String value = args[++i];
            switch (option) {
                case "--data" -> data = Path.of(value);
                case "--key" -> key = Path.of(value);
                case "--app-id" -> appId = value;
                case "--environment" -> environment = value;
                case "--environment-app-id" -> environmentAppId = value;
                case "--environment-type" -> environmentType = value;
                case "--cloud-id" -> cloudId = value;
                case "--principal" -> principal = value;
                case "--account" -> account = value;
                case "--ttl" -> ttl = Long.parseLong(value);
                default -> usage("Unknown option " + option);
            }
        }
        Store store;
        try (InputStream in = data == null ? ForgeTokens.class.getResourceAsStream("/jira-cloud-sample.json") : Files.newInputStream(data)) {
            store = Store.load(in);
        }
        if (system) {
            String accountId = account != null ? account : store.forgeSystemAccountId;
            if (accountId == null) {
                usage("No --account and no forge.systemAccountId in the data file");
            }
            System.out.println(mintSystemToken(key, accountId, ttl));
        } else {
            String app = appId != null ? appId : store.forgeAppId != null ? store.forgeAppId : "YOUR-FORGE-APP-ID";
            System.out.println(mintFit(key, app, environment, environmentAppId, environmentType,
                    cloudId != null ? cloudId : store.cloudId, principal, ttl));
        }
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("Usage: ForgeTokens [--fit | --system-token] [--data file.json] [--key signing-key.json] [--app-id ID]"
                + " [--environment ENV] [--environment-app-id UUID] [--environment-type TYPE] [--cloud-id ID]"
                + " [--principal ACCOUNT-ID] [--account ACCOUNT-ID] [--ttl SECONDS]");
        System.exit(2);
    }
}

/*
 * Stand-in for Atlassian's auth host and Forge: the signing key (published as the JWKS), the access tokens it signs
 * (OAuth 2.0 3LO, Forge system and offline user tokens), authorization codes, refresh tokens and Forge invocation
 * tokens (FIT).
 */
package com.dorlenex.oslc.stub.jira_cloud;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.NumericDate;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.lang.JoseException;

/**
 * Issues and checks tokens with one RSA key, kept in a file so that the server and {@link ForgeTokens} share it.
 */
final class Tokens {

    /** Issuer and audience of the access tokens this stand-in signs. */
    static final String ISSUER = "stub-jira-cloud";
    static final String AUDIENCE = "api.atlassian.com";

    /** Issuer of Forge invocation tokens, and the audience prefix they name the app with. */
    static final String FIT_ISSUER = "forge/invocation-token";
    static final String APP_ARI_PREFIX = "ari:cloud:ecosystem::app/";
    static final String ENVIRONMENT_ARI_PREFIX = "ari:cloud:ecosystem::environment/";

    static final Path DEFAULT_KEY_FILE = Path.of(System.getProperty("java.io.tmpdir"), "stub-jira-cloud", "forge-signing-key.json");

    private static final long CODE_TTL_SECONDS = 600;
    private static final SecureRandom RANDOM = new SecureRandom();

    record Code(String clientId, String redirectUri, String accountId, String scope, Instant expires) {
    }

    record Refresh(String clientId, String accountId, String scope) {
    }

    /** The checked claims of an access token. */
    record Access(String accountId, String kind, String scope, String clientId) {
    }

    private final RsaJsonWebKey key;
    private final JwtConsumer accessConsumer;
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, Refresh> refreshTokens = new ConcurrentHashMap<>();

    Tokens(Path keyFile) throws IOException {
        this.key = loadOrCreateKey(keyFile);
        this.accessConsumer = new JwtConsumerBuilder()
                .setRequireExpirationTime()
                .setAllowedClockSkewInSeconds(5)
                .setExpectedIssuer(ISSUER)
                .setExpectedAudience(AUDIENCE)
                .setRequireSubject()
                .setVerificationKey(key.getPublicKey())
                .build();
    }

    /**
     * Reads the RSA key of the file, or makes one and writes it there (with its private part) when the file is missing.
     */
    static RsaJsonWebKey loadOrCreateKey(Path file) throws IOException {
        try {
            if (Files.exists(file)) {
                return (RsaJsonWebKey) JsonWebKey.Factory.newJwk(Files.readString(file, StandardCharsets.UTF_8));
            }
            RsaJsonWebKey created = RsaJwkGenerator.generateJwk(2048);
            created.setKeyId("stub-" + UUID.randomUUID());
            created.setAlgorithm(AlgorithmIdentifiers.RSA_USING_SHA256);
            created.setUse("sig");
            Files.createDirectories(file.toAbsolutePath().getParent());
            Path temporary = Files.createTempFile(file.toAbsolutePath().getParent(), "key", ".tmp");
            Files.writeString(temporary, created.toJson(JsonWebKey.OutputControlLevel.INCLUDE_PRIVATE), StandardCharsets.UTF_8);
            Files.move(temporary, file, StandardCopyOption.ATOMIC_MOVE);
            return created;
        } catch (JoseException | ClassCastException e) {
            throw new IOException("Unusable signing key file " + file + ": " + e.getMessage(), e);
        }
    }

    /** The JWKS document: the public part of the key. */
    String jwks() {
        return new JsonWebKeySet(key).toJson(JsonWebKey.OutputControlLevel.PUBLIC_ONLY);
    }

    private String sign(JwtClaims claims) {
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(key.getPrivateKey());
        jws.setKeyIdHeaderValue(key.getKeyId());
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        jws.setHeader("typ", "JWT");
        try {
            return jws.getCompactSerialization();
        } catch (JoseException e) {
            throw new IllegalStateException("Cannot sign a token", e);
        }
    }

    private static JwtClaims baseClaims(long ttlSeconds) {
        JwtClaims claims = new JwtClaims();
        claims.setIssuedAtToNow();
        claims.setNotBeforeMinutesInThePast(1);
        NumericDate expiration = NumericDate.now();
        expiration.addSeconds(ttlSeconds);
        claims.setExpirationTime(expiration);
        claims.setGeneratedJwtId();
        return claims;
    }

    /**
     * An access token for an account: {@code kind} is user (3LO, limited to {@code scope}), system or offline.
     */
    String accessToken(String accountId, String kind, String scope, String clientId, long ttlSeconds) {
        JwtClaims claims = baseClaims(ttlSeconds);
        claims.setIssuer(ISSUER);
        claims.setAudience(AUDIENCE);
        claims.setSubject(accountId);
        claims.setClaim("kind", kind);
        claims.setClaim("scope", scope == null ? "" : scope);
        if (clientId != null) {
            claims.setClaim("client_id", clientId);
        }
        return sign(claims);
    }

    /** The claims of an access token this key signed and that has not expired; empty for any other token. */
    Optional<Access> verify(String token) {
        try {
            JwtClaims claims = accessConsumer.processToClaims(token);
            return Optional.of(new Access(claims.getSubject(), claims.getStringClaimValue("kind"),
                    claims.getStringClaimValue("scope"), claims.getStringClaimValue("client_id")));
        } catch (InvalidJwtException | MalformedClaimException e) {
            return Optional.empty();
        }
    }

    /**
     * A Forge invocation token for an app, an environment and a site, as Forge sends to an app's remote.
     *
     * @param appId the app id its audience names ({@code ari:cloud:ecosystem::app/<appId>})
     * @param environmentId the environment ARI, or an environment id joined to {@code environmentAppId} to make it
     * @param environmentAppId the app id of the environment ARI, used when {@code environmentId} is not an ARI
     * @param environmentType DEVELOPMENT, STAGING or PRODUCTION
     * @param cloudId the site the invocation comes from
     * @param principal the account id of the user the invocation runs for, or null
     */
    String fit(String appId, String environmentId, String environmentAppId, String environmentType, String cloudId,
            String principal, long ttlSeconds) {
        String environmentAri = environmentId.startsWith("ari:") ? environmentId
                : ENVIRONMENT_ARI_PREFIX + environmentAppId + "/" + environmentId;
        String installation = UUID.nameUUIDFromBytes((appId + "/" + cloudId).getBytes(StandardCharsets.UTF_8)).toString();
        JwtClaims claims = baseClaims(ttlSeconds);
        claims.setIssuer(FIT_ISSUER);
        claims.setAudience(APP_ARI_PREFIX + appId);
        Map<String, Object> environment = new LinkedHashMap<>();
        environment.put("type", environmentType);
        environment.put("id", environmentAri);
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("installationId", "ari:cloud:ecosystem::installation/" + installation);
        app.put("id", APP_ARI_PREFIX + appId);
        app.put("environment", environment);
        claims.setClaim("app", app);
        claims.setClaim("context", Map.of("cloudId", cloudId));
        if (principal != null) {
            claims.setClaim("principal", principal);
        }
        return sign(claims);
    }

    private static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    String newCode(String clientId, String redirectUri, String accountId, String scope) {
        String code = random();
        codes.put(code, new Code(clientId, redirectUri, accountId, scope, Instant.now().plusSeconds(CODE_TTL_SECONDS)));
        return code;
    }

    /** Takes a code once: a code that was used, is unknown or has expired gives empty. */
    Optional<Code> takeCode(String code) {
        Code taken = code == null ? null : codes.remove(code);
        return Optional.ofNullable(taken).filter(c -> c.expires().isAfter(Instant.now()));
    }

    String newRefreshToken(String clientId, String accountId, String scope) {
        String token = random();
        refreshTokens.put(token, new Refresh(clientId, accountId, scope));
        return token;
    }

    /** Takes a refresh token once (they rotate): a used or unknown token gives empty. */
    Optional<Refresh> takeRefreshToken(String token) {
        return Optional.ofNullable(token == null ? null : refreshTokens.remove(token));
    }
}

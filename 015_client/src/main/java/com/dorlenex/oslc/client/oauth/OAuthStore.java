/*
 * Obtains OAuth 1.0a tokens for each remote OSLC application, keeps them, and turns them into
 * signed Authorization header values for HTTP requests. Each public method resolves the friend for
 * a resource, then finds or creates that friend's FriendAccessor in a map keyed by root services
 * URI and credential hashes, all while holding the map's lock. When no access token exists, the
 * accessor runs the dance: request token, user authorization through an OAuthHandler, then access
 * token with a verifier that setVerifier places in the static VERIFIERS cache. Token changes are
 * announced through OAuthStoreManager, and OAuthStoreSerializable can write the whole map out
 * encrypted.
 */
package com.dorlenex.oslc.client.oauth;

import com.dorlenex.oslc.client.ClientRuntimeException;
import com.dorlenex.oslc.client.OslcClients;
import com.dorlenex.oslc.client.internal.oauth.OAuthMessages;
import com.dorlenex.oslc.client.internal.oauth.OAuthStores;
import com.dorlenex.oslc.client.requests.cache.RootServicesCache;
import com.dorlenex.oslc.core.cache.Cache;
import com.dorlenex.oslc.core.internal.cache.Caches;
import com.dorlenex.oslc.core.model.RootServices;
import com.dorlenex.solstice.core.util.Strings;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.OAuthServiceProvider;
import net.oauth.client.OAuthClient;
import net.oauth.client.httpclient4.HttpClient4;
import net.oauth.client.httpclient4.HttpClientPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuthStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(OAuthStore.class);

    /**
     * Sent as oauth_callback by validate so the provider issues a request token with no redirect
     * target.
     */
    private static final String CALLBACK_OUT_OF_BAND = "oob";

    // short-lived verifiers
    private static final Cache<String, String> VERIFIERS = Caches.oauthVerifier("com.dorlenex.oslc.client.oauth.OAuthVerifierStore");

    /**
     * Stores the verifier under the verifierId that getAuthorization passed to createCallback; the
     * access-token step looks it up as soon as handler.authorize returns, so it has to be stored
     * by then or the dance restarts.
     */
    public static void setVerifier(String verifierId, String verifier) {
        LOGGER.debug("Set verifier - ID: {} - verifier: {}", verifierId, verifier);
        VERIFIERS.put(verifierId, verifier);
    }

    /**
     * Reads and then drops the entry, so each verifier is used at most once; returns null when the
     * id was never set or the cache no longer holds it.
     */
    private static String removeVerifier(String verifierId) {
        LOGGER.debug("Remove verifier - ID: {}", verifierId);
        final String verifier = VERIFIERS.getIfPresent(verifierId);
        if (verifier != null) {
            VERIFIERS.invalidate(verifierId);
        }
        return verifier;
    }

    /**
     * Provider of Friends (OSLC applications)
     */
    private final FriendProvider friendProvider;

    /**
     * Map from OSLC application identifier (root services URI) to Friend accessors
     */
    private final Map<String, FriendAccessor> friendAccessors;

    /**
     * A random UUID when the one-argument constructor is used; the OAuth logic never reads it, and
     * only getIdentifier returns it.
     */
    private final String identifier;

    /**
     * This object keeps tracks of friends accessors
     *
     * @param friendProvider the friends
     */
    public OAuthStore(FriendProvider friendProvider) {
        this(UUID.randomUUID().toString(), friendProvider);
    }

    public OAuthStore(String identifier, FriendProvider friendProvider) {
        this.identifier = identifier;
        this.friendProvider = friendProvider;
        this.friendAccessors = new HashMap<>();
    }

    /**
     * Adopts the deserialized map object itself, so this store and the OAuthStoreSerializable
     * share the same accessors and the same lock.
     */
    public OAuthStore(String identifier, FriendProvider friendProvider, OAuthStoreSerializable oAuthStoreSerializable) {
        this.identifier = identifier;
        this.friendProvider = friendProvider;
        this.friendAccessors = oAuthStoreSerializable.friendAccessors;
    }

    private final RootServices getRootServices(URI rootServicesURI) {
        return RootServicesCache.getInstance().getRootServices(rootServicesURI);
    }

    /**
     * @param httpMethod an HTTP method
     * @param resource an OSLC resource to access
     * @param loginHandler the handler to used for OAuth dance if required
     * @return The OAuth authorization for the resource
     */
    public String getAuthorization(String httpMethod, URI resource, OAuthHandler loginHandler) {
        // Every public token operation locks this map, so a store runs at most one OAuth dance at
        // a time, including the handler calls made during it.
        synchronized (friendAccessors) {
            Friend friend = OAuthStores.verifyFriend(resource, friendProvider);
            try {
                return getFriendAccessor(friend).getAuthorization(httpMethod, resource, loginHandler, this, false);
            } catch (OAuthProblemException e) {
                // Tags the problem with the friend's root services URI before wrapping it, so
                // callers can tell which remote application reported it.
                e.setParameter("rootservices", friend.getRootServices().toString());
                throw new ClientRuntimeException(e);
            } catch (IOException | URISyntaxException | OAuthException e) {
                throw new ClientRuntimeException(e);
            }
        }
    }

    /**
     * @param httpMethod an HTTP method
     * @param resource an OSLC resource to access
     * @return the OAuth authorization for the resource. It will exist if a former OAuth connection has been requested.
     */
    public Optional<String> getExistingAuthorization(String httpMethod, URI resource) {
        synchronized (friendAccessors) {
            Friend friend = OAuthStores.verifyFriend(resource, friendProvider);
            try {
                // Only signs with an access token that already exists; it never requests tokens or
                // calls a handler, and it returns empty when there is no access token.
                return getFriendAccessor(friend).getExistingAuthorization(httpMethod, resource);
            } catch (OAuthProblemException e) {
                e.setParameter("rootservices", friend.getRootServices().toString());
                throw new ClientRuntimeException(e);
            } catch (IOException | URISyntaxException | OAuthException e) {
                throw new ClientRuntimeException(e);
            }
        }
    }

    /**
     * A helper method to clear the authorization for the resource
     *
     * @param resource an OSLC resource to access
     */
    public void clearAuthorization(URI resource) {
        synchronized (friendAccessors) {
            // A resource with no matching friend yields an empty Optional here and is ignored
            // without error.
            Optional<Friend> friend = friendProvider.getFriend(resource);
            if (friend.isPresent()) {
                // getFriendAccessor creates an accessor if the key has none, so clearing a friend
                // that was never used still adds an entry with no tokens.
                getFriendAccessor(friend.get()).clearAuthorization();
                OAuthStoreManager.getInstance().notifyUpdate(this);
                LOGGER.debug("Revoked OAuth tokens for {}", resource);
            }
        }
    }

    private FriendAccessor getFriendAccessor(Friend friend) {
        // Root services are fetched from the cache on each call, though they are only used when
        // the map has no accessor for this key yet.
        return getFriendAccessor(friend, getRootServices(friend.getRootServices()));
    }

    private FriendAccessor getFriendAccessor(Friend friend, RootServices rootServices) {

        synchronized (friendAccessors) {
            String key = friend.getRootServices().toString() + "_" + friend.getConsumerToken().hashCode() + "_" + friend.getConsumerSecret().hashCode();
            return friendAccessors.computeIfAbsent(key, k -> new FriendAccessor(friend, rootServices));
        }
    }

    /**
     * Checks a friend's consumer credentials by requesting an out-of-band request token with a
     * throwaway accessor; nothing is kept, and success just means no exception was thrown.
     */
    public static void validate(Friend friend, RootServices rootServices) throws OAuthException, URISyntaxException, IOException {

        try {
            FriendAccessor accessor = new FriendAccessor(friend, rootServices);

            List<OAuth.Parameter> parameters = OAuthStores.newParameterList(OAuth.OAUTH_CALLBACK, OAuthStore.CALLBACK_OUT_OF_BAND);
            OAuthClient client = createOAuthClient();
            client.getRequestToken(accessor.getOAuthAccessor(), null, parameters);
        } catch (OAuthProblemException e) {
            e.setParameter("rootservices", friend.getRootServices().toString());
            List<Locale> locales = Arrays.asList(Locale.ENGLISH);
            // Provider problems are rethrown as a message built for the English locale, carrying
            // the rootservices parameter set above.
            throw OAuthMessages.createOAuthProblemException(locales, e);
        }
    }

    private static OAuthClient createOAuthClient() {
        // The pool ignores the URL and asks OslcClients for a new HTTP client each time it is
        // queried.
        HttpClientPool clientPool = url -> OslcClients.createHttpClient();
        return new OAuthClient(new HttpClient4(clientPool));
    }

    /**
     * Holds the OAuth state for one friend: the net.oauth accessor with its tokens and the
     * verifierId of the dance in progress. The friend and root services are rebuilt by
     * readExternal from the values that writeExternal stores.
     */
    private static class FriendAccessor implements Externalizable {

        private static final long serialVersionUID = 3804237734987190649L;
        private transient RootServices rootServices;
        private transient Friend friend;
        private String verifierId;
        private OAuthAccessor accessor;

        // constructor for externalizable
        public FriendAccessor() {
            super();
        }

        /**
         * Rejects root services that lack any of the three OAuth endpoint URLs, since
         * getOAuthAccessor builds the service provider from all three.
         */
        private FriendAccessor(Friend friend, RootServices rootServices) {
            if (rootServices.getOAuthRequestToken() == null) {
                throw new ClientRuntimeException("The root services misses a <jfs:oauthRequestTokenUrl> declaration: " + rootServices.getAbout());
            }
            if (rootServices.getOAuthUserAuthorization() == null) {
                throw new ClientRuntimeException("The root services misses a <jfs:oauthUserAuthorizationUrl> declaration: " + rootServices.getAbout());
            }
            if (rootServices.getOAuthAccessToken() == null) {
                throw new ClientRuntimeException("The root services misses a <jfs:oauthAccessTokenUrl> declaration: " + rootServices.getAbout());
            }
            this.rootServices = rootServices;
            this.friend = friend;
        }

        /**
         * Completeness is judged only by the request token URL.
         */
        private RootServices getRootServices() {
            if (rootServices.getOAuthRequestToken() == null) {
                // re-fetch root services if not complete, in case it was loaded from serialized session
                rootServices = RootServicesCache.getInstance().getRootServices(rootServices.getAbout());
            }
            return rootServices;
        }

        /**
         * Built lazily once and then reused, so tokens set on it persist between calls; the
         * consumer's callback URL is empty because the callback goes out as an oauth_callback
         * parameter instead. The lock is this accessor, separate from the store's map lock.
         */
        private synchronized OAuthAccessor getOAuthAccessor() {
            if (accessor == null) {
                OAuthServiceProvider provider = //
                    new OAuthServiceProvider(getRootServices().getOAuthRequestToken().toString(), //
                        getRootServices().getOAuthUserAuthorization().toString(), //
                        getRootServices().getOAuthAccessToken().toString());

                OAuthConsumer consumer = new OAuthConsumer("", friend.getConsumerToken(), friend.getConsumerSecret(), provider);
                accessor = new OAuthAccessor(consumer);
            }
            return accessor;
        }

        /**
         * Drops all three tokens but keeps the consumer, so the next getAuthorization starts a
         * fresh dance with the same credentials; does nothing before the accessor has been built.
         */
        private void clearAuthorization() {
            if (accessor != null) {
                accessor.requestToken = null;
                accessor.accessToken = null;
                accessor.tokenSecret = null;
            }
        }

        private Optional<String> getExistingAuthorization(String httpMethod, URI url) throws IOException, OAuthException, URISyntaxException {
            if (getOAuthAccessor().accessToken != null) {
                return Optional.of(getAuthorization(httpMethod, url, getOAuthAccessor()));
            } else {
                return Optional.empty();
            }
        }

        /**
         * Runs the dance in two phases guarded by token state, then signs the request. restart
         * marks a recursive retry: every retry passes true and both retry points check it, so one
         * call recurses at most once.
         */
        private String getAuthorization(String httpMethod, URI url, OAuthHandler handler, OAuthStore oAuthStore, boolean restart) throws IOException, OAuthException, URISyntaxException {

            OAuthAccessor accessor = getOAuthAccessor();

            // Phase one, run when no request token is held: the stale access token and secret are
            // dropped, a request token is fetched, and the user is sent to authorize it.
            if (accessor.requestToken == null) {
                accessor.accessToken = null;
                accessor.tokenSecret = null;

                // get OAuth request token
                List<OAuth.Parameter> parameters = OAuthStores.newParameterList();

                // A fresh id for each dance, so a verifier left over from an earlier attempt is
                // not picked up.
                this.verifierId = UUID.randomUUID().toString();

                URI callbackUrl = handler.createCallback(getRootServices(), verifierId);

                // A null callback means out-of-band verification: any verifier under the new id is
                // dropped and verifierId becomes null, which later makes phase two request the
                // access token without a verifier.
                if (callbackUrl == null) {
                    // handle problem of only-out-of-band callback
                    OAuthStore.removeVerifier(verifierId);
                    verifierId = null;
                } else {
                    parameters.add(new OAuth.Parameter("oauth_callback", callbackUrl.toString()));
                }

                if (LOGGER.isDebugEnabled()) {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append("Requesting OAuth request token for " + url + " [");
                    buffer.append("verifier=" + verifierId);
                    buffer.append(", callback=" + callbackUrl);
                    buffer.append(']');
                    LOGGER.debug(buffer.toString());
                }

                OAuthClient client = createOAuthClient();
                // Fills the request token into the accessor; listeners are notified right after,
                // so saved state includes it.
                client.getRequestToken(accessor, null, parameters);
                LOGGER.debug("Completed OAuth request token: {}", accessor.requestToken);
                OAuthStoreManager.getInstance().notifyUpdate(oAuthStore);

                URI authorizationUrl = URI.create(accessor.consumer.serviceProvider.userAuthorizationURL + "?oauth_token=" + accessor.requestToken);

                LOGGER.debug("Requesting OAuth user authorization: {}", authorizationUrl);
                // Phase two runs in the same call as soon as this returns; if the verifier has not
                // been stored by then, the restart path below is taken.
                handler.authorize(getRootServices(), authorizationUrl);
                LOGGER.debug("Completed OAuth user authorization: {}", accessor.requestToken);
            }

            // Phase two, run when no access token is held: exchange the request token for an
            // access token, adding the verifier when one is known.
            if (accessor.accessToken == null) {

                Optional<String> verifier;
                if (this.verifierId == null) {
                    verifier = Optional.empty();
                } else {
                    // Reading consumes the verifier, so a second lookup with the same verifierId
                    // finds nothing.
                    verifier = Optional.ofNullable(removeVerifier(this.verifierId));
                    if (!verifier.isPresent()) {

                        LOGGER.debug("Authorization was not completed, clearing the OAuth tokens and restarting the OAuth connection");

                        // Clearing the request token makes the recursive call run phase one again
                        // with a new verifierId.
                        this.clearTokens(oAuthStore, accessor);

                        // On a retry a missing verifier no longer restarts the dance; the access
                        // token is requested with no verifier instead.
                        if (restart) {
                            LOGGER.warn("Detected a loop in OAuth dance, restart is aborted. Behavior of {} should be reviewed", handler.getClass().getName());
                            verifier = Optional.empty();
                        } else {
                            return getAuthorization(httpMethod, url, handler, oAuthStore, true);
                        }
                    }
                }
                try {
                    // get OAuth access token
                    List<OAuth.Parameter> parameters = OAuthStores.newParameterList();
                    if (verifier.isPresent()) {
                        // 1.0a upgrade: add token + verifier into request
                        parameters.add(new OAuth.Parameter(OAuth.OAUTH_TOKEN, accessor.requestToken));
                        parameters.add(new OAuth.Parameter(OAuth.OAUTH_VERIFIER, verifier.get()));
                    }

                    if (LOGGER.isDebugEnabled()) {
                        StringBuilder buffer = new StringBuilder();
                        buffer.append("Requesting OAuth access token for " + url + " [");
                        buffer.append("verifier=" + this.verifierId);
                        buffer.append(", requestToken=" + accessor.requestToken);
                        buffer.append(']');

                        buffer.append(" with parameters: ").append(parameters);
                        LOGGER.debug(buffer.toString());
                    }

                    OAuthClient client = createOAuthClient();
                    // Sent as POST; on success the accessor holds the access token that later
                    // signatures use until it is cleared.
                    client.getAccessToken(accessor, "POST", parameters);
                    LOGGER.debug("Completed OAuth access token: {}", accessor.accessToken);
                    OAuthStoreManager.getInstance().notifyUpdate(oAuthStore);

                } catch (OAuthException e) {
                    // Any failure drops the request and access tokens, so the next call starts
                    // over from phase one.
                    this.clearTokens(oAuthStore, accessor);

                    if (e instanceof OAuthProblemException) {
                        OAuthProblemException pe = (OAuthProblemException) e;
                        // An expired token gets one retry: the tokens are already cleared, so the
                        // recursive call runs the full dance with restart set to true.
                        if (!restart && (OAuth.Problems.TOKEN_EXPIRED.equals(pe.getProblem()) || "invalid_expired_token".equals(pe.getProblem()))) {
                            LOGGER.debug("Access token expired, clearing the OAuth tokens and restarting the OAuth connection", e);
                            return getAuthorization(httpMethod, url, handler, oAuthStore, true);

                        } else if (HttpURLConnection.HTTP_UNAUTHORIZED == pe.getHttpStatusCode() && Strings.isEmpty(pe.getProblem())) {
                            // A 401 with no problem code gets a named problem so the rejection can
                            // be reported; the exception is still rethrown below.
                            pe.setParameter("oauth_problem", "oslc_connect_access_token_rejected");
                        }
                    }

                    LOGGER.error("Access token was rejected, clearing the OAuth tokens", e);

                    throw e;
                }
            }

            // Reached with an access token already in place, or right after obtaining one.
            return getAuthorization(httpMethod, url, accessor);
        }

        /**
         * tokenSecret is left as it is here; phase one clears it before fetching a new request
         * token.
         */
        private void clearTokens(OAuthStore oAuthStore, OAuthAccessor accessor) {
            accessor.accessToken = null;
            accessor.requestToken = null;
            OAuthStoreManager.getInstance().notifyUpdate(oAuthStore);
        }

        /**
         * Signs httpMethod and the full URL with no extra parameters and returns the Authorization
         * header value with the realm taken from the root services.
         */
        private String getAuthorization(String httpMethod, URI url, OAuthAccessor accessor) throws IOException, OAuthException, URISyntaxException {
            List<OAuth.Parameter> parameters = OAuthStores.newParameterList();
            OAuthMessage message = accessor.newRequestMessage(httpMethod, url.toString(), parameters);
            return message.getAuthorizationHeader(getRootServices().getOAuthRealmName());
        }

        /**
         * The order of fields here must match readExternal exactly. A null verifierId is written
         * as an empty string because writeUTF cannot take null; the root services are written only
         * as their about URI.
         */
        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // friend's verifier identifier
            out.writeUTF(this.verifierId == null ? "" : this.verifierId);

            // friend's oauth accessor
            out.writeObject(this.accessor);

            // friend's rootservices
            out.writeObject(this.rootServices.getAbout());

            // friend's friend information
            out.writeObject(this.friend.getRootServices());
            // Consumer token and secret are written as UTF strings in this stream; the encryption
            // is applied around the whole map in OAuthStoreSerializable.
            out.writeUTF(this.friend.getConsumerToken());
            out.writeUTF(this.friend.getConsumerSecret());
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // friend's verifier identifier
            this.verifierId = in.readUTF();
            // Turns the empty marker back into null, so an out-of-band dance still has no verifier
            // after reloading.
            if (this.verifierId.isEmpty()) {
                this.verifierId = null;
            }

            // friend's oauth accessor
            this.accessor = (OAuthAccessor) in.readObject();

            // friend's rootservices
            URI rootServicesURI = (URI) in.readObject();

            // friend's friend information
            URI friendURI = (URI) in.readObject();
            String friendConsumerToken = in.readUTF();
            String friendConsumerSecret = in.readUTF();

            // Only the about URI is restored; getRootServices sees the missing request token URL
            // and reloads the full root services from the cache on first use.
            this.rootServices = new RootServices();
            rootServices.setAbout(rootServicesURI);

            // The friend is rebuilt from the stored root services URI and credentials, not looked
            // up in a FriendProvider.
            this.friend = Friends.createFriend(friendURI, friendConsumerToken, friendConsumerSecret);
        }
    }

    public String getIdentifier() {
        return identifier;
    }


    /**
     * Wraps the live map itself, not a snapshot, so a later write reflects whatever the map holds
     * at that moment; both sides lock the same map object.
     */
    public OAuthStoreSerializable getExternalizable() {
        synchronized (friendAccessors) {
            return new OAuthStoreSerializable(friendAccessors);
        }
    }

    /**
     * Store Externalization using AES encoding
     *
     */
    public static class OAuthStoreSerializable implements Externalizable {

        private static final long serialVersionUID = -1727415072737503501L;

        /**
         * Either the live map of a store, or the map decoded by readExternal, which the
         * three-argument OAuthStore constructor then adopts.
         */
        private Map<String, FriendAccessor> friendAccessors;

        // constructor for externalizable
        public OAuthStoreSerializable() {
            // Empty until readExternal replaces it with the decoded map.
            this.friendAccessors = new HashMap<>();
        }

        private OAuthStoreSerializable(Map<String, FriendAccessor> friendAccessors) {
            this.friendAccessors = friendAccessors;
        }

        /**
         * Seals the whole map with AES. SealedObject serializes it in one pass, which calls
         * writeExternal on each FriendAccessor, and the store's locked operations wait until
         * sealing ends.
         */
        @Override
        public synchronized void writeExternal(ObjectOutput out) throws IOException {
            try {
                Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
                SealedObject sealedObject;
                synchronized (friendAccessors) {
                    // The cast relies on the map being Serializable, which holds for the HashMap
                    // each constructor path here supplies.
                    sealedObject = new SealedObject((Serializable) friendAccessors, cipher);
                }
                out.writeObject(sealedObject);
            } catch (IllegalBlockSizeException e) {
                throw new IOException("Aborting serialization", e);
            }
        }

        @Override
        public synchronized void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Expects exactly the single SealedObject that writeExternal wrote.
            SealedObject sealedObject = (SealedObject) in.readObject();

            try {
                // The decoded object is cast to the accessor map without a type check; a wrong key
                // or corrupted data surfaces as an IOException.
                this.friendAccessors = (Map<String, FriendAccessor>) sealedObject.getObject(createCipher(Cipher.DECRYPT_MODE));
            } catch (ClassNotFoundException | IllegalBlockSizeException | BadPaddingException e) {
                throw new IOException("Aborting deserialization", e);
            }
        }

        /**
         * Both modes derive the key the same way from a fixed string, so only data sealed with
         * this same derivation can be opened.
         */
        private Cipher createCipher(int cipherMode) throws IOException {
            try {
                byte[] key = "STORE_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                // SHA-1 yields 20 bytes, and the first 16 of them form an AES-128 key.
                key = sha.digest(key);
                key = Arrays.copyOf(key, 16); // use only first 128 bit
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

                // Plain "AES" leaves mode and padding to the provider's defaults, which must match
                // on the writing side and the reading side.
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(cipherMode, secretKeySpec);

                return cipher;

            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                throw new IOException("Failed to create the cipher to encode/decode content", e);
            }
        }
    }
}

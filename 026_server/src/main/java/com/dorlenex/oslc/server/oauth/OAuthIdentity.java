package com.dorlenex.oslc.server.oauth;

import com.dorlenex.oslc.core.model.Person;
import com.dorlenex.oslc.core.util.OslcStreams;
import com.dorlenex.oslc.server.RequestContextProvider;
import com.dorlenex.oslc.server.internal.util.RequestInheritableThreadLocal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;

import jakarta.servlet.http.HttpServletRequest;

import org.eclipse.lyo.oslc4j.core.model.OslcMediaType;

/**
 * Authenticated user plus administrator flag, carried on a request as an attribute and
 * serializable although Person is not.
 */
@SuppressWarnings("javadoc")
public class OAuthIdentity implements Serializable {

	/**
	 * Changing this makes previously serialized identities fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long    serialVersionUID = 1592093601089886109L;

	/**
	 * Returns null when no identity was set on the request.
	 */
	public static OAuthIdentity getInstance(HttpServletRequest request) {
		return (OAuthIdentity) request.getAttribute(OAuthIdentity.class.getName());
	}

	public static void setInstance(HttpServletRequest request, OAuthIdentity identity) {
		request.setAttribute(OAuthIdentity.class.getName(), identity);
	}

	/**
	 * The identity set on the current thread, kept together with the request of the thread (if any)
	 * and inherited by the worker threads spawned from it.
	 */
	private static final RequestInheritableThreadLocal<OAuthIdentity> THREAD_INSTANCE = new RequestInheritableThreadLocal<>(identity -> RequestContextProvider.getThreadRequest());

	/**
	 * Returns the identity set on the current thread, or else the one set on the request of the
	 * current thread.
	 */
	public static Optional<OAuthIdentity> getThreadInstance() {
		OAuthIdentity identity = THREAD_INSTANCE.get();
		if (identity != null) {
			return Optional.of(identity);
		}
		return RequestContextProvider.getThreadRequest().map(OAuthIdentity::getInstance);
	}

	/**
	 * @throws IllegalStateException when no identity is known on the current thread
	 */
	public static OAuthIdentity requireThreadInstance() {
		return getThreadInstance().orElseThrow(() -> new IllegalStateException("No OAuthIdentity is associated to the current thread"));
	}

	/**
	 * Sets the identity of the current thread; null removes it.
	 */
	public static void setThreadInstance(OAuthIdentity identity) {
		THREAD_INSTANCE.set(identity);
	}

	/**
	 * A call made on behalf of an impersonated user, throwing X at most.
	 */
	public interface ImpersonatedCall<V, X extends Exception> extends Callable<V> {
		@Override
		V call() throws X;
	}

	/**
	 * Runs the call with the given user as the identity of the current thread, then restores the
	 * identity the thread had before, even when the call throws. The user stays the identity while the call
	 * runs, even once the request the thread inherited has ended.
	 */
	public static <V, X extends Exception> V executeImpersonated(Person user, ImpersonatedCall<V, X> call) throws X {
		OAuthIdentity previousIdentity = THREAD_INSTANCE.get();
		THREAD_INSTANCE.setUnbound(new OAuthIdentity(user));
		try {
			return call.call();
		} finally {
			setThreadInstance(previousIdentity);
		}
	}

	/**
	 * Transient because Person is not Serializable; writeObject and readObject carry it as Turtle
	 * text.
	 */
	private transient Person user;
	private final boolean    isAdministrator;

	/**
	 * An identity without administrator privilege.
	 */
	public OAuthIdentity(Person user) {
		this(user, false);
	}

	public OAuthIdentity(Person user, boolean isAdministrator) {
		super();
		this.user = Objects.requireNonNull(user, "user cannot be null");
		this.isAdministrator = isAdministrator;
	}

	public Person getUser() {
		return this.user;
	}

	public final boolean isAdministrator() {
		return this.isAdministrator;
	}

	private String toRdf(Person person) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OslcStreams.toStream(person, OslcMediaType.TEXT_TURTLE_TYPE).write(baos);
		return baos.toString(StandardCharsets.UTF_8.name());
	}

	/**
	 * Serialize this.user as RDF simply because OSLC Person does not implement Serializable and is not expected to.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// writeUTF limits the encoded text to 65535 bytes and throws UTFDataFormatException beyond
		// that. Must stay after defaultWriteObject to match the read order.
		out.writeUTF(toRdf(user));
	}

	private <T> T fromRdf(String rdf, Class<T> clazz) throws IOException {
		ByteArrayInputStream stream = new ByteArrayInputStream(rdf.getBytes(StandardCharsets.UTF_8));
		return OslcStreams.toEntity(clazz, stream, OslcMediaType.TEXT_TURTLE_TYPE);
	}

	/**
	 * Deserialize this.user as RDF simply because OSLC Person does not implement Serializable and is not expected to.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Mirrors writeObject: default fields first, then the Turtle string.
		user = fromRdf(in.readUTF(), Person.class);
	}

}

package com.dorlenex.oslc.core.util;

import java.util.Iterator;
import java.util.Optional;

/**
 * Utility class to analyze exceptions. Delegates to Solstice core utilities, marked as deprecated.
 */
@Deprecated(since = "3.12.0", forRemoval = true)
public class Throwables {

	/**
	 * Gets an iterator over the whole cause chain, including the input <code>throwable</code> itself.
	 * 
	 * @param throwable
	 * @return the cause chain
	 */
	public static Iterator<Throwable> getCauseChain(Throwable throwable) {
		// Deprecated for removal; all behaviour comes from the Solstice class, so this wrapper
		// only keeps the old package name working for existing callers.
		return com.dorlenex.solstice.core.util.Throwables.getCauseChain(throwable);
	}

	/**
	 * Gets the root cause of the exception. The cause chain is walked until a cause can no longer be determined.
	 * The last non-null exception is returned.
	 * 
	 * @param throwable
	 * @return the root cause
	 */
	public static Throwable getRootCause(Throwable throwable) {
		return com.dorlenex.solstice.core.util.Throwables.getRootCause(throwable);
	}

	/**
	 * Gets the cause of the input <code>throwable</code> exception being one of the <code>causeClasses</code>. The cause chain is walked until a cause can no
	 * longer be determined. The first cause corresponding to one of classes is returned. The input <code>throwable</code> is included in the cause chain.
	 * 
	 * @param throwable
	 * @param causeClasses
	 * @return the cause
	 * 
	 * @see #getRootCause(Throwable)
	 */
	public static Optional<Throwable> getCauseInChain(Throwable throwable, Class<?>... causeClasses) {
		// Callers passing exactly one class bind to the generic overload below, because Java tries
		// fixed-arity methods before varargs ones.
		return com.dorlenex.solstice.core.util.Throwables.getCauseInChain(throwable, causeClasses);
	}

	/**
	 * Gets the cause of the input <code>throwable</code> exception being an instance of the <code>causeClass</code>. The cause chain is walked until a cause
	 * can no longer be determined. The first cause corresponding to the class is returned. The input <code>throwable</code> is included in the cause chain.
	 * 
	 * @param <T>
	 *            the type of the cause to return
	 * @param throwable
	 * @param causeClass
	 * @return the cause
	 */
	public static <T extends Throwable> Optional<T> getCauseInChain(Throwable throwable, Class<T> causeClass) {
		return com.dorlenex.solstice.core.util.Throwables.getCauseInChain(throwable, causeClass);
	}

	/**
	 * Static-only utility; the private constructor blocks instantiation.
	 */
	private Throwables() {
	}

}

/*
 * A plain ArrayList subtype with no added behaviour; both constructors delegate to ArrayList's
 * empty and copying constructors.
 */
package com.dorlenex.oslc.core.model;

import java.util.ArrayList;
import java.util.Collection;

public class SequenceList<E> extends ArrayList<E> {

	private static final long serialVersionUID = -3068267850713183435L;

	public SequenceList() {
		super();
	}

	public SequenceList(final Collection<? extends E> collection) {
		super(collection);
	}

}

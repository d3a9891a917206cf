/*
 * Wraps a LinkedHashSet, so iteration and toArray keep insertion order.
 */
package de.mn77.base.data.struct;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Stand-in for the maker's base library: a set that keeps insertion order.
 */
public class SimpleSet<T> implements I_Iterable<T> {

	private final LinkedHashSet<T> set = new LinkedHashSet<>();


	public boolean add( final T value ) {
		return this.set.add( value );
	}

	public boolean contains( final Object value ) {
		return this.set.contains( value );
	}

	public boolean isEmpty() {
		return this.set.isEmpty();
	}

	public Iterator<T> iterator() {
		return this.set.iterator();
	}

	public boolean remove( final Object value ) {
		return this.set.remove( value );
	}

	public Object[] toArray() {
		return this.set.toArray();
	}

	@Override
	public String toString() {
		return this.set.toString();
	}
}

package de.mn77.base.data.struct.atomic;

import java.util.ArrayList;

/**
 * Stand-in for the maker's base library: a growing list of ints.
 */
public class IntList {

	private final ArrayList<Integer> list = new ArrayList<>();


	public void add( final int value ) {
		this.list.add( value );
	}

	public int get( final int index ) {
		return this.list.get( index );
	}

	public void set( final int index, final int value ) {
		this.list.set( index, value );
	}

	public int size() {
		return this.list.size();
	}

	@Override
	public String toString() {
		return this.list.toString();
	}
}

package de.mn77.base.data.struct;

/**
 * Stand-in for the maker's base library: something that can be iterated.
 */
public interface I_Iterable<T> extends Iterable<T> {}

package de.mn77.base.data.struct;

import de.mn77.base.data.group.Group2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * Stand-in for the maker's base library: a map that keeps its keys in insertion order.
 */
public class SimpleMap<K, V> implements I_Iterable<Group2<K, V>> {

	private final LinkedHashMap<K, V> map = new LinkedHashMap<>();


	/**
	 * The entry at this position, in insertion order.
	 */
	public Group2<K, V> get( final int index ) {
		return this.iEntries().get( index );
	}

	public Iterator<Group2<K, V>> iterator() {
		return this.iEntries().iterator();
	}

	/**
	 * @return the previous value of the key, or null
	 */
	public V put( final K key, final V value ) {
		return this.map.put( key, value );
	}

	public V remove( final Object key ) {
		return this.map.remove( key );
	}

	/**
	 * Removes the key only while it holds this value.
	 */
	public boolean remove( final K key, final V value ) {
		return this.map.remove( key, value );
	}

	public int size() {
		return this.map.size();
	}

	@Override
	public String toString() {
		return this.map.toString();
	}

	private List<Group2<K, V>> iEntries() {
		final List<Group2<K, V>> list = new ArrayList<>( this.map.size() );
		for( final Entry<K, V> e : this.map.entrySet() )
			list.add( new Group2<>( e.getKey(), e.getValue() ) );
		return list;
	}
}

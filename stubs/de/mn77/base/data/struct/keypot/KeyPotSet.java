package de.mn77.base.data.struct.keypot;

import de.mn77.base.data.struct.I_Iterable;
import de.mn77.base.data.struct.SimpleSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * Stand-in for the maker's base library: each key holds a pot, a set of values. Keys stay in
 * insertion order, and a key whose pot gets empty is dropped.
 */
public class KeyPotSet<K, V> implements I_Iterable<KeyPotItem<K, V>> {

	private final LinkedHashMap<K, SimpleSet<V>> map = new LinkedHashMap<>();


	public void add( final K key, final V value ) {
		this.put( key, value );
	}

	public List<K> getKeys() {
		return new ArrayList<>( this.map.keySet() );
	}

	/**
	 * An unknown key gives an empty pot.
	 */
	public SimpleSet<V> getPot( final K key ) {
		final SimpleSet<V> pot = this.map.get( key );
		return pot == null ? new SimpleSet<>() : pot;
	}

	/**
	 * One row per key: the key, then the values of its pot.
	 */
	public Object[][] getValues() {
		final Object[][] result = new Object[this.map.size()][];
		int i = 0;
		for( final Entry<K, SimpleSet<V>> e : this.map.entrySet() ) {
			final Object[] values = e.getValue().toArray();
			final Object[] row = new Object[values.length + 1];
			row[0] = e.getKey();
			System.arraycopy( values, 0, row, 1, values.length );
			result[i++] = row;
		}
		return result;
	}

	/**
	 * Runs over a copy of the keys, so the set may be changed while iterating.
	 */
	public Iterator<KeyPotItem<K, V>> iterator() {
		final List<KeyPotItem<K, V>> items = new ArrayList<>( this.map.size() );
		for( final Entry<K, SimpleSet<V>> e : this.map.entrySet() )
			items.add( new KeyPotItem<>( e.getKey(), e.getValue() ) );
		return items.iterator();
	}

	public boolean knows( final K key ) {
		return this.map.containsKey( key );
	}

	/**
	 * @return true if the pair was new
	 */
	public boolean put( final K key, final V value ) {
		return this.map.computeIfAbsent( key, k -> new SimpleSet<>() ).add( value );
	}

	/**
	 * @return true if the pair was there
	 */
	public boolean remove( final K key, final V value ) {
		final SimpleSet<V> pot = this.map.get( key );
		if( pot == null || !pot.remove( value ) ) return false;
		if( pot.isEmpty() ) this.map.remove( key );
		return true;
	}

	/**
	 * The number of keys.
	 */
	public int size() {
		return this.map.size();
	}

	@Override
	public String toString() {
		return this.map.toString();
	}
}

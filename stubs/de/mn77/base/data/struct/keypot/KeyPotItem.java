package de.mn77.base.data.struct.keypot;

import de.mn77.base.data.struct.SimpleSet;

/**
 * Stand-in for the maker's base library: one key of a KeyPotSet with its pot of values.
 */
public class KeyPotItem<K, V> {

	public final K				key;
	public final SimpleSet<V>	pot;


	public KeyPotItem( final K key, final SimpleSet<V> pot ) {
		this.key = key;
		this.pot = pot;
	}
}

/*
 * Keeps a fixed number of key sets, each mapping a string key to a pot of several values, and
 * mirrors each real change into the shared writer. add and del change one set and log only when
 * the set reports a change, so repeated or missing entries write nothing. rewrite writes the whole
 * current content as ADD entries only, which is enough to rebuild the sets. clear swaps in empty
 * sets without writing anything.
 */
package de.mn77.logdb.mem;

import de.mn77.base.data.struct.SimpleSet;
import de.mn77.base.data.struct.keypot.KeyPotItem;
import de.mn77.base.data.struct.keypot.KeyPotSet;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.MOut;
import de.mn77.logdb.LogDB;
import de.mn77.logdb.file.LogDB_Writer;
import de.mn77.logdb.util.ACTION;

public class Mem_KeySets implements I_Mem {
	private final LogDB_Writer logger;
	private KeyPotSet<String, Object>[] keysets;
	private final int amount;


	public Mem_KeySets(final LogDB_Writer logger, final int amount) {
		Err.ifToBig( LogDB.KEYSETS, amount );
		this.amount = amount;
		this.logger = logger;
		// clear() builds the array, so every set exists before the first add or get.
		this.clear();
	}

	public void add(final int number, final String key, final Object value) throws Err_FileSys {
		// Valid numbers run from 0 to amount - 1.
		Err.ifOutOfBounds( 0, this.keysets.length - 1, number );
		final boolean added = this.keysets[number].put( key, value );
		if(added)
			this.logger.logKeySet( number, ACTION.ADD, key, value );
	}

	/**
	 * A new array is made instead of emptying the old sets, so an array returned by an earlier
	 * clear keeps its content; nothing is logged.
	 */
	public KeyPotSet<String, Object>[] clear() {
		this.keysets = new KeyPotSet[this.amount];
		for(int i = 0; i < this.amount; i++)
			this.keysets[i] = new KeyPotSet<>();
		return this.keysets;
	}

	public void del(final int number, final String key, final Object value) throws Err_FileSys {
		Err.ifOutOfBounds( 0, this.keysets.length - 1, number );
		final boolean removed = this.keysets[number].remove( key, value );
		if(removed)
			this.logger.logKeySet( number, ACTION.DEL, key, value );
	}

	public Object[] get(final int number, final String key) {
		Err.ifOutOfBounds( 0, this.keysets.length - 1, number );
		return this.keysets[number].getPot( key ).toArray();
	}

	/**
	 * Unlike get, there is no bounds check here, so a bad number fails with Java's
	 * ArrayIndexOutOfBoundsException.
	 */
	public Object[][] getAllValues(final int number) {
		return this.keysets[number].getValues();
	}

	public boolean knowsKey(final int number, final String key) {
		return this.keysets[number].knows( key );
	}

	/**
	 * Goes through del and add so both halves are logged. Example: key "a" with pot {x, y} and
	 * replaceAll(n, "x", "z") leaves {y, z} and logs DEL a x, then ADD a z; if z was already
	 * there, only the DEL is written.
	 */
	public void replaceAll(final int number, final String tagOld, final String tagNew) throws Err_FileSys {
		for(final KeyPotItem<String, Object> item : this.keysets[number])
			if(item.pot.contains( tagOld )) {
				this.del( number, item.key, tagOld );
				this.add( number, item.key, tagNew );
			}
	}

	@Override
	public void rewrite() throws Err_FileSys {
		// Every value of every key is logged as ADD, in key order per set, with no DEL entries.
		for(int n = 0; n < this.keysets.length; n++) {
			final KeyPotSet<String, Object> curPotSet = this.keysets[n];
			for(int s = 0; s < curPotSet.size(); s++) {
				final String key = curPotSet.getKeys().get( s );
				final SimpleSet<Object> pot = curPotSet.getPot( key );
				for(final Object pobj : pot)
					this.logger.logKeySet( n, ACTION.ADD, key, pobj );
			}
		}
	}

	public void show(final int number) {
		Err.ifOutOfBounds( 0, this.keysets.length - 1, number );
		MOut.print( this.keysets[number].toString() );
	}

}

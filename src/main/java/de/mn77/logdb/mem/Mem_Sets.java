/*
 * Holds a fixed number of hash sets of plain values and mirrors each real change into the shared
 * writer. add and del log only when the HashSet reports a change, so duplicates and absent values
 * write nothing. rewrite writes every current value as ADD; clear replaces all sets with empty
 * ones without writing.
 */
package de.mn77.logdb.mem;

import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.MOut;
import de.mn77.logdb.LogDB;
import de.mn77.logdb.file.LogDB_Writer;
import de.mn77.logdb.util.ACTION;

import java.util.HashSet;

public class Mem_Sets implements I_Mem {
	private final LogDB_Writer logger;
	private HashSet<Object>[] sets;
	private int amount;


	public Mem_Sets(final LogDB_Writer logger, final int amount) {
		Err.ifToBig( LogDB.SETS, amount );
		this.amount = amount;
		this.logger = logger;
		this.clear();
	}

	public void add(final int number, final Object value) throws Err_FileSys {
		Err.ifOutOfBounds( 0, this.sets.length - 1, number );
		// HashSet.add returns false for a value already present, so a duplicate logs nothing.
		final boolean added = this.sets[number].add( value );
		if(added)
			this.logger.logSet( number, ACTION.ADD, value );
	}

	public HashSet<Object>[] clear() {
		this.sets = new HashSet[this.amount];
		for(int i = 0; i < this.amount; i++)
			this.sets[i] = new HashSet<>();
		return this.sets;
	}

	public void del(final int number, final Object value) throws Err_FileSys {
		Err.ifOutOfBounds( 0, this.sets.length - 1, number );
		final boolean removed = this.sets[number].remove( value );
		if(removed)
			this.logger.logSet( number, ACTION.DEL, value );
	}

	public Object[] get(final int number) throws Err_FileSys {
		Err.ifOutOfBounds( 0, this.sets.length - 1, number );
		return this.sets[number].toArray();
	}

	@Override
	public void rewrite() throws Err_FileSys {
		for(int n = 0; n < this.sets.length; n++) {
			final HashSet<Object> curSet = this.sets[n];
			// The array is taken once and indexed by the set's size. Values come out in HashSet
			// iteration order, not insertion order: {a, b} may log b before a.
			final Object[] curArr = curSet.toArray();
			for(int i = 0; i < curSet.size(); i++)
				this.logger.logSet( n, ACTION.ADD, curArr[i] );
		}
	}

	public void show(final int number) {
		Err.ifOutOfBounds( 0, this.sets.length - 1, number );
		MOut.print( this.sets[number].toString() );
	}

}

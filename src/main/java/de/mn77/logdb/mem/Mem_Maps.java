/*
 * Holds a fixed number of string-keyed maps and mirrors each real change into the shared writer.
 * add logs a new key or a changed value, del logs only when the map reports a removal, and rewrite
 * writes every current entry as ADD so the log alone rebuilds the maps. clear replaces all maps
 * with empty ones and writes nothing.
 */
package de.mn77.logdb.mem;

import de.mn77.base.data.group.Group2;
import de.mn77.base.data.struct.I_Iterable;
import de.mn77.base.data.struct.SimpleMap;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.MOut;
import de.mn77.logdb.LogDB;
import de.mn77.logdb.file.LogDB_Writer;
import de.mn77.logdb.util.ACTION;

public class Mem_Maps implements I_Mem {
	private final LogDB_Writer logger;
	private SimpleMap<String, Object>[] maps;
	private final int amount;


	public Mem_Maps(final LogDB_Writer logger, final int amount) {
		Err.ifToBig( LogDB.MAPS, amount );
		this.amount = amount;
		this.logger = logger;
		this.clear();
	}

	public void add(final int number, final String key, final Object value) throws Err_FileSys {
		Err.ifOutOfBounds( 0, this.maps.length - 1, number );
		// A new key or a changed value is logged. An equal value writes nothing.
		final Object old = this.maps[number].put( key, value );
		if(old == null || !old.equals( value ))
			this.logger.logMap( number, ACTION.ADD, key, value );
	}

	/**
	 * The old maps are dropped, not emptied, and no log entry is written.
	 */
	public SimpleMap<String, Object>[] clear() {
		this.maps = new SimpleMap[this.amount];
		for(int i = 0; i < this.amount; i++)
			this.maps[i] = new SimpleMap<>();
		return this.maps;
	}

	public void del(final int number, final String key, final Object value) throws Err_FileSys {
		Err.ifOutOfBounds( 0, this.maps.length - 1, number );
		// Both key and value are handed to the map, and the DEL entry is written only when it
		// reports a removal.
		final boolean removed = this.maps[number].remove( key, value );
		if(removed)
			this.logger.logMap( number, ACTION.DEL, key, value );
	}

	/**
	 * The result is the map itself for this number, iterated as key/value pairs.
	 */
	public I_Iterable<Group2<String, Object>> get(final int number, final String key) throws Err_FileSys {
		Err.ifOutOfBounds( 0, this.maps.length - 1, number );
		return this.maps[number];
	}

	@Override
	public void rewrite() throws Err_FileSys {
		// Entries are written in the map's index order, one ADD per key.
		for(int n = 0; n < this.maps.length; n++) {
			final SimpleMap<String, Object> curMap = this.maps[n];
			for(int i = 0; i < curMap.size(); i++) {
				final Group2<String, Object> item = curMap.get( i );
				this.logger.logMap( n, ACTION.ADD, item.o1, item.o2 );
			}
		}
	}

	public void show(final int number) {
		Err.ifOutOfBounds( 0, this.maps.length - 1, number );
		MOut.print( this.maps[number].toString() );
	}

}

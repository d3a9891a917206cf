/*
 * Keeps one Mem_Table per entry of widths; a table's ID is its position, and all tables write to
 * one shared writer. Each public call checks the table ID and forwards to that table, which does
 * its own logging. rewrite runs the tables in ID order; clear rebuilds them all empty with IDs
 * starting again at 0.
 */
package de.mn77.logdb.mem;

import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.MOut;
import de.mn77.logdb.LogDB;
import de.mn77.logdb.file.LogDB_Writer;

public class Mem_Tables implements I_Mem {
	private final LogDB_Writer logger;
	private Mem_Table[] tables;
	private final int[] widths;


	public Mem_Tables(final LogDB_Writer logger, final int[] widths) {
		// The widths array is kept as given and getWidths returns that same array.
		Err.ifToBig( LogDB.TABLES, widths.length );
		this.widths = widths;
		this.logger = logger;
		this.clear();
	}

	public int add(final int tableID) throws Err_FileSys {
		this.iCheckTableID( tableID );
		return this.tables[tableID].add();
	}

	/**
	 * Fresh Mem_Table objects drop all rows and reset each nextID; nothing is logged.
	 */
	public Mem_Table[] clear() {
		this.tables = new Mem_Table[this.widths.length];
		for(int tableID = 0; tableID < this.widths.length; tableID++)
			this.tables[tableID] = new Mem_Table( tableID, this.logger, this.widths[tableID] );
		return this.tables;
	}

	public Object get(final int tableID, final int metaID, final int column) {
		this.iCheckTableID( tableID );
		return this.tables[tableID].get( metaID, column );
	}

	public int getLength(final int tableID) {
		this.iCheckTableID( tableID );
		return this.tables[tableID].getLength();
	}

	public int[] getWidths() {
		return this.widths;
	}

	public boolean isDeleted(final int tableID, final int index) {
		this.iCheckTableID( tableID );
		return this.tables[tableID].isDeleted( index );
	}

	@Override
	public void rewrite() throws Err_FileSys {
		for(final Mem_Table curTable : this.tables)
			curTable.rewrite();
	}

	public Integer searchID(final int tableID, final Object obj, final int column) {
		this.iCheckTableID( tableID );
		return this.tables[tableID].searchID( obj, column );
	}

	public void set(final int tableID, final int index, final int column, final Object obj) throws Err_FileSys {
		this.iCheckTableID( tableID );
		Err.ifEqual( column, 0 );
		// Check if value was changed!:
		final Object current = this.tables[tableID].get( index, column );
		// Both null is filtered here because Mem_Table.set alone would log a SET of null.
		if(current == null && obj == null)
			return;
		// The table itself writes the log entry
		if(current == null || obj == null || !current.equals( obj ))
			this.tables[tableID].set( index, column, obj );
	}

	public void show(final int tableID) {
		this.iCheckTableID( tableID );
		MOut.print( this.tables[tableID].toString() );
	}

	private void iCheckTableID(final int tableID) {
		Err.ifOutOfBounds( 0, this.tables.length - 1, tableID );
	}

}

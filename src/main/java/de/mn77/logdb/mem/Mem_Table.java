/*
 * Stores one table whose rows are object arrays with the encoded ID string in column 0, plus a
 * list mapping each numeric ID to its row index. add and set change rows and log ADD or SET
 * through the shared writer; directAdd and directSet change rows without logging. rewrite emits,
 * per row, an ADD followed by a SET for each non-null cell. IDs are read through iIndex2Row, which
 * rejects unknown IDs and IDs whose entry is negative.
 */
package de.mn77.logdb.mem;

import de.mn77.base.data.struct.atomic.IntList;
import de.mn77.base.data.struct.table.ArrayTable;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.MOut;
import de.mn77.logdb.file.LogDB_Writer;
import de.mn77.logdb.util.ACTION;
import de.mn77.logdb.util.U_Id;

public class Mem_Table implements I_Mem {
	private final int tableID;
	private final LogDB_Writer logger;
	private final int width;
	private ArrayTable<Object> table;
	/**
	 * Position is the numeric ID and the value is its row in table; -1 means the ID has no row.
	 * Its length always equals nextID.
	 */
	private IntList indexRowMap;
	private int nextID;


	public Mem_Table(final int tableID, final LogDB_Writer logger, final int width) {
		this.tableID = tableID;
		this.logger = logger;
		this.width = width;
		this.clear();
	}

	public int add() throws Err_FileSys {
		// IDs count up from 0, and add never hands out an ID twice.
		final int itemID = this.nextID++;
		final String idString = U_Id.encode( itemID );
		final Object[] row = new Object[this.width];
		row[0] = idString;
		this.table.add( row );
		// Appending puts the entry at position itemID, because the list length equals nextID.
		this.indexRowMap.add( this.table.size() - 1 );
		// The ADD entry only announces the row; column 0 and null carry no cell data.
		this.logger.logTable( this.tableID, ACTION.ADD, idString, 0, null );
		return itemID;
	}

	public void clear() {
		this.table = new ArrayTable<>( this.width );
		this.indexRowMap = new IntList();
		this.nextID = 0;
	}

	/**
	 * Example on an empty table: an sid decoding to 5 lands in row 0, so max is 5, the list is
	 * padded to six -1 entries, entry 5 is set to 0, and nextID becomes 6. Taking the larger of ID
	 * and row also keeps the list at least as long as the row count.
	 */
	public void directAdd(final String sid, final Object[] row) {
		row[0] = sid;
		final int iid = U_Id.decode( sid );
		this.table.add( row );
		final int rowIndex = this.table.size() - 1;
		// Look, if the list is long enough:
		final int max = Math.max( iid, rowIndex );
		while(this.indexRowMap.size() <= max)
			this.indexRowMap.add( -1 );
		this.indexRowMap.set( iid, rowIndex );
		// Update next free ID:
		if(max >= this.nextID)
			this.nextID = max + 1;
	}

	/**
	 * No change check and no log entry, unlike set.
	 */
	public void directSet(final String sid, final int column, final Object obj) {
		this.iCheckColumn( column );
		final int index = U_Id.decode( sid );
		final int row = this.iIndex2Row( index );
		this.table.set( column, row, obj );
	}

	/**
	 * index is the numeric ID, not the row position.
	 */
	public Object get(final int index, final int column) {
		this.iCheckColumn( column );
		final int rowIndex = this.iIndex2Row( index );
		return this.table.get( column, rowIndex );
	}

	public String getID(final int index) {
		final int rowIndex = this.iIndex2Row( index );
		return (String)this.table.get( 0, rowIndex );
	}

	public int getLength() {
		return this.table.size();
	}

	public int getWidth() {
		return this.width;
	}

	/**
	 * Also true for IDs that directAdd padded with -1 and never filled.
	 */
	public boolean isDeleted(final int index) {
		Err.ifOutOfBounds( 0, this.indexRowMap.size() - 1, index );
		return this.indexRowMap.get( index ) < 0;
	}

	@Override
	public void rewrite() throws Err_FileSys {
		// Rows are written in table order, so after directAdd the IDs can come out of numeric
		// order.
		for(int r = 0; r < this.table.size(); r++) {
			final Object[] row = this.table.getRow( r );
			final String idString = (String)row[0];
			this.logger.logTable( this.tableID, ACTION.ADD, idString, 0, null );
			// Column 0 is skipped because the ADD entry carries the ID; null cells are skipped
			// since a new row starts empty.
			for(int c = 1; c < row.length; c++) {
				final Object cell = this.table.get( c, r );
				if(cell != null)
					this.logger.logTable( this.tableID, ACTION.SET, idString, c, cell );
			}
		}
	}

	/**
	 * Returns the ID of the first row in table order whose cell equals obj, reading the ID string
	 * as base 16; prints a line and returns null when no row matches.
	 */
	public Integer searchID(final Object obj, final int column) {
		this.iCheckColumn( column );
		for(int y = 0; y < this.table.size(); y++) {
			final Object cur = this.table.get( column, y );
			if(cur != null && cur.equals( obj )) {
				final String sid = (String)this.table.get( 0, y );
				return Integer.parseInt( sid, 16 );
			}
		}
		MOut.line( "No MetaID found for: " + obj );
		return null;
	}

	public void set(final int index, final int column, final Object obj) throws Err_FileSys {
		// Check, if correct column is used:
		this.iCheckColumn( column );
		final int rowIndex = this.iIndex2Row( index );
		Err.ifEqual( column, 0 ); // Note: Can eat MetaID!
		// Check if value was changed!:
		final Object current = this.table.get( column, rowIndex );
		// If both values are null, the condition still holds, so null is written and logged again.
		if(current == null || obj == null || !current.equals( obj )) {
			this.table.set( column, rowIndex, obj );
			final String logID = (String)this.table.get( 0, rowIndex );
			this.logger.logTable( this.tableID, ACTION.SET, logID, column, obj );
		}
	}

	public void show() {
		MOut.print( this.table.toString(), this.indexRowMap.toString(), this.nextID );
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append( "Index:\n" );
		sb.append( this.indexRowMap.toString() );
		sb.append( '\n' );
		sb.append( "Table:\n" );
		sb.append( this.table.toString() );
		return sb.toString();
	}

	private void iCheckColumn(final int column) {
		// Column 0 is excluded, so the ID column can only be filled by add and directAdd.
		Err.ifOutOfBounds( 1, this.width - 1, column );
	}

	private int iIndex2Row(final int index) {
		Err.ifOutOfBounds( 0, this.indexRowMap.size() - 1, index );
		final int row = this.indexRowMap.get( index );
		if(row < 0)
			throw Err.direct( "Deleted ID", index );
		return row;
	}

}

/*
 * Holds version 4 tables as ArrayTables, one per configured width, where column 0 of each row is
 * the row's log ID and the row index serves as the meta ID. LogDB_Reader4 fills the arrays
 * returned by clear, and add and set change rows and also report each change to the writer. update
 * copies every row into the current Mem_Tables and gives each row a new ID encoded from its row
 * index.
 */
package de.mn77.logdb.update.v4;

import de.mn77.base.data.struct.table.ArrayTable;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.error.Err_Runtime;
import de.mn77.base.sys.MOut;
import de.mn77.logdb.LogDB;
import de.mn77.logdb.file.LogDB_Writer;
import de.mn77.logdb.mem.Mem_Table;
import de.mn77.logdb.mem.Mem_Tables;
import de.mn77.logdb.util.ACTION;
import de.mn77.logdb.util.U_Id;

public class Mem_Tables4 {

		private final LogDB_Writer					logger;
		/**
		 * Replaced by each clear call, so an array handed out earlier no longer changes with this
		 * object.
		 */
		private ArrayTable<Object>[]	tables;
		private final int[]							widths;


		public Mem_Tables4( final LogDB_Writer logger, final int[] widths ) {
			// Checks the number of widths against LogDB.TABLES before any table is built.
			Err.ifToBig( LogDB.TABLES, widths.length );
			this.widths = widths;
			this.logger = logger;
			this.clear();
		}

		/**
		 * @return The inner-ID (number of row), that is equivalent to the MetaID
		*/
		public int add( final int number, final String logID ) throws Err_FileSys {
			Err.ifOutOfBounds( 0, this.tables.length - 1, number );

			final Object[] row = new Object[this.tables[number].width()];
			row[0] = logID;

			// Zuerst auf Existenz pruefen
			for( int y = 0; y < this.tables[number].size(); y++ )
				if( this.tables[number].get( 0, y ).equals( logID ) ) return y;

			this.tables[number].add( row );
			this.logger.logTable( number, ACTION.ADD, logID, 0, null );
			// For example, a table with 3 rows gets the new row at index 3.
			return this.tables[number].size() - 1;
		}

		public ArrayTable<Object>[] clear() {
			this.tables = new ArrayTable[this.widths.length];
			for( int i = 0; i < this.widths.length; i++ )
				this.tables[i] = new ArrayTable<>( this.widths[i] );
			return this.tables;
		}

		public Object get( final int number, final int metaID, final int column ) {
			Err.ifOutOfBounds( 0, this.tables.length - 1, number );
			return this.tables[number].get( column, metaID );
		}

		public int getLength( final int number ) {
			return this.tables[number].size();
		}

		public Integer searchID( final int number, final Object obj, final int column ) {
			Err.ifOutOfBounds( 0, this.tables.length - 1, number );
			final ArrayTable<Object> table = this.tables[number];
			for( int y = 0; y < table.size(); y++ ) {
				final Object cur = table.get( column, y );
				// Returns the first matching row; null cells never match.
				if( cur != null && cur.equals( obj ) ) return y;
			}
			MOut.line( "No MetaID found for: " + obj );
			return null;
		}

		public void set( final int number, final int id, final int column, final Object obj ) throws Err_FileSys {
			Err.ifOutOfBounds( 0, this.tables.length - 1, number );
			Err.ifEqual( column, 0 ); // ID-column is protected against override

			final Object o = this.tables[number].get( column, id );
			// An equal non-null value is a no-op; if both values are null, the cell is still
			// written and the change is logged.
			if( o != null && obj != null && o.equals( obj ) ) return;
			this.tables[number].set( column, id, obj );
			// The log entry names the row by its log ID from column 0, not by its index.
			final String logID = (String)this.tables[number].get( 0, id );
			this.logger.logTable( number, ACTION.SET, logID, column, obj );
		}

		public void show( final int number ) {
			Err.ifOutOfBounds( 0, this.tables.length - 1, number );
			MOut.print( this.tables[number].toString() );
		}

		public void update( final Mem_Tables newTables ) {
			// The new tables are cleared here and again one by one below, so all earlier content
			// of the target is dropped.
			final Mem_Table[] newTableArr = newTables.clear();
			if( newTableArr.length != this.tables.length ) throw new Err_Runtime( "Update failed, table amount is different: " + this.tables.length + " != " + newTableArr.length );

			for( int tab = 0; tab < newTableArr.length; tab++ ) {
				final ArrayTable<Object> oldTable = this.tables[tab];
				final Mem_Table newTable = newTableArr[tab];
				newTable.clear();
				if( oldTable.width() != newTable.getWidth() ) throw new Err_Runtime( "Update failed, width of table " + tab + " is different: " + oldTable.width() + " != " + newTable.getWidth() );

				final int width = oldTable.width();
				for( int row = 0; row < oldTable.size(); row++ ) {
					final Object[] oldRow = oldTable.getRow( row );
					final Object[] newRow = new Object[width];
					// Copying into a fresh array keeps the new table from sharing row arrays with
					// the old one.
					System.arraycopy( oldRow, 0, newRow, 0, oldRow.length );
					// The new ID comes from the row position, so row 0 gets U_Id.encode(0),
					// whatever log ID column 0 held.
					final String sid = U_Id.encode( row );
					newTable.directAdd( sid, newRow );
				}
			}

		}

}

/*
 * Turns each change to a container into one appended log line of the form
 * <ident><action>[<key>,]<value> plus a newline, which is the layout LogDB_Reader replays. Each
 * log method checks the container number against its letter range and maps it to its letter. Keys
 * and values are encoded through U_FieldData, and iLog then writes the bytes. open must run before
 * any log call, and a brand-new file first gets a header line.
 */
package de.mn77.logdb.file;

import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.logdb.LogDB;
import de.mn77.logdb.util.ACTION;
import de.mn77.logdb.util.U_FieldData;

public class LogDB_Writer {

	private final LogDB					db;
	private final LockAppendTextFile	latf;


	public LogDB_Writer( final LogDB db ) {
		this.db = db;
		this.latf = new LockAppendTextFile( db.dir, db.filename );
	}

	public void clean() {
		try {
			// The file is closed first because makeBackup and clean refuse an open file. Reopening
			// writes a fresh header because the old file has been renamed away. Failures are only
			// shown, not thrown.
			final boolean wasOpen = this.isOpen();
			if( wasOpen ) this.close();
			this.latf.makeBackup();
			this.latf.clean();
			if( wasOpen ) this.open();
		}
		catch( final Throwable t ) {
			Err.show( t );
		}
	}

	public void close() {
		this.latf.close();
	}

	public boolean isOpen() {
		return this.latf.isOpenForWrite();
	}

	public void logKeySet( final int listNr, final ACTION com, final String key, final Object value ) throws Err_FileSys {
		Err.ifOutOfBounds( 0, LogDB.KEYSETS - 1, listNr );
		// For example, listNr 3 gives 'K' + 3 = 'N'.
		final char listID = (char)(LogDB.KEYSET_IDENT_FIRST + listNr);
		this.iLog( listID, com, U_FieldData.stringEncode( key ), U_FieldData.fieldToData( value ) );
	}

	public void logMap( final int listNr, final ACTION com, final String key, final Object value ) throws Err_FileSys {
		Err.ifOutOfBounds( 0, LogDB.MAPS - 1, listNr );
		final char listID = (char)(LogDB.MAP_IDENT_FIRST + listNr);
		// DEL lines carry only the encoded key, as the readers expect.
		if( com == ACTION.DEL ) this.iLog( listID, com, null, U_FieldData.stringEncode( key ) );
		else this.iLog( listID, com, U_FieldData.stringEncode( key ), U_FieldData.fieldToData( value ) );
	}

	public void logSet( final int listNr, final ACTION com, final Object value ) throws Err_FileSys {
		Err.ifOutOfBounds( 0, LogDB.SETS - 1, listNr );
		final char listID = (char)(LogDB.SET_IDENT_FIRST + listNr);
		// Sets have no key part, so the line is just the letter, the action and the value.
		this.iLog( listID, com, null, U_FieldData.fieldToData( value ) );
	}

	public void logTable( final int tableNr, final ACTION com, final String id, final int column, final Object value ) throws Err_FileSys {
		Err.ifOutOfBounds( 0, LogDB.TABLES - 1, tableNr );
		final char tableID = (char)(LogDB.TABLE_IDENT_FIRST + tableNr);
		// A cell update writes "<id>,<column>," before the value, for example "r1,2,…" for column
		// 2. Other actions write only the row id.
		if( com == ACTION.SET ) {
			final String xy = id + "," + column;
			this.iLog( tableID, com, xy, U_FieldData.fieldToData( value ) );
		}
		else this.iLog( tableID, com, null, id );
	}

	public void open() throws Err_FileSys {
		final boolean exists = this.latf.openWrite();
		if( !exists ) this.iWriteHeader();
	}

	private void iLog( final char ident, final ACTION com, final String xy, final String data ) throws Err_FileSys {
		try {
			this.latf.appendChar1( ident );
			this.latf.appendChar1( com.ident );
			if( xy != null ) {
				this.latf.appendString( xy );
				this.latf.appendChar1( ',' );
			}
			this.latf.appendString( data );
			// Byte 10 is the newline that ends the record, so the reader can split the file into
			// lines.
			this.latf.appendByte( 10 );
		}
		catch( final Exception err ) {
			// Any failure, including appending while the file is closed, is rethrown as a
			// file-system error.
			throw Err.fsAccess( err );
		}
	}

	private void iWriteHeader() throws Err_FileSys {
		final StringBuilder sb = new StringBuilder();
		// <Format-Name>,<Format-Version>,<App-Ident>,<App-Version>
		sb.append( LogDB.FORMAT_NAME );
		sb.append( ',' );
		sb.append( LogDB.FORMAT_VERSION_MAJOR );
		sb.append( LogDB.FORMAT_VERSION_MINOR );
		sb.append( ',' );
		sb.append( this.db.ident );
		sb.append( ',' );
		sb.append( this.db.version );

		// The header goes through iLog with the '#' ident, so the reader sees '#' first and skips
		// two characters before the fields.
		this.iLog( '#', ACTION.SET, null, sb.toString() );
	}
}

/*
 * Rebuilds the in-memory containers by replaying the log file line by line, so later lines
 * override or undo earlier ones. read first empties all four containers and works on the arrays
 * returned by their clear(). Each line is dispatched by its first character to a handler for its
 * container kind, and by its second character to the action. A '#' header line is checked. If the
 * header shows an older major format, the whole job passes to Updater and replay stops.
 */
package de.mn77.logdb.file;

import de.mn77.base.data.convert.ConvertString;
import de.mn77.base.data.struct.SimpleMap;
import de.mn77.base.data.struct.keypot.KeyPotSet;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.error.Err_Runtime;
import de.mn77.base.sys.MOut;
import de.mn77.logdb.LogDB;
import de.mn77.logdb.mem.Mem_KeySets;
import de.mn77.logdb.mem.Mem_Maps;
import de.mn77.logdb.mem.Mem_Sets;
import de.mn77.logdb.mem.Mem_Table;
import de.mn77.logdb.mem.Mem_Tables;
import de.mn77.logdb.update.Updater;
import de.mn77.logdb.util.U_FieldData;

import java.util.HashSet;
import java.util.List;

public class LogDB_Reader {

	private final LockAppendTextFile	latf;
	private final LogDB					db;
	private final LogDB_Writer			logger;


	public LogDB_Reader( final LogDB db, final LogDB_Writer logger ) {
		this.db = db;
		this.logger = logger;
		this.latf = new LockAppendTextFile( db.dir, db.filename );
	}

	/**
	 * Returns false only when no file exists. Otherwise it returns true after a full replay, or
	 * Updater's result.
	 */
	public boolean read( final Mem_Tables mTables, final Mem_Sets mSets, final Mem_Maps mMaps, final Mem_KeySets mKeysets ) throws Err_FileSys {
		final Mem_Table[] tables = mTables.clear();
		final HashSet<Object>[] sets = mSets.clear();
		final SimpleMap<String,Object>[] maps = mMaps.clear();
		final KeyPotSet<String,Object>[] keysets = mKeysets.clear();

		final String data = this.latf.read();
		if( data == null ) return false;

		final Iterable<String> lines = ConvertString.toLines( data );
		for( final String line : lines ) {
			// Every line needs at least one character, or charAt throws.
			final char firstChar = line.charAt( 0 );

			if( firstChar == '#' ) {
				// Read header...
				final Character major = this.iReadHeader( line );
				// A null result means the header matches the current format, so replay continues
				// with the next line.
				if( major == null ) continue;
				// Call Updater and return...
				return new Updater().update( this.db, this.logger, major, mTables, mSets, mMaps, mKeysets );
			}

			// Read table...
			if( firstChar >= LogDB.TABLE_IDENT_FIRST && firstChar <= LogDB.TABLE_IDENT_LAST )
				this.iReadTable( firstChar, tables, line );

			// Read set...
			else if( firstChar >= LogDB.SET_IDENT_FIRST && firstChar <= LogDB.SET_IDENT_LAST )
				this.iReadSet( firstChar, sets, line );

			// Read map...
			else if( firstChar >= LogDB.MAP_IDENT_FIRST && firstChar <= LogDB.MAP_IDENT_LAST )
				this.iReadMap( firstChar, maps, line );

			// Read keyset...
			else if( firstChar >= LogDB.KEYSET_IDENT_FIRST && firstChar <= LogDB.KEYSET_IDENT_LAST )
				this.iReadKeySet( firstChar, keysets, line );

			// Invalid line...
			else throw new Err_Runtime( "Invalid function type: " + line );
		}
		return true;
	}

	private Character iReadHeader( final String line ) {
		// Skips the '#' and the action character that the writer puts after it.
		final String[] parts = ConvertString.toStringArray( ',', line.substring( 2 ) );
		// The header must have exactly four fields, for example "LogDB,5a,App,3": format name,
		// major and minor version, app ident, app version.
		Err.ifNot( parts.length, 4 );

		if( !parts[ 0 ].equals( LogDB.FORMAT_NAME ) )
			throw new Err_Runtime( "Invalid file" );

		final char dbVersionMajor = parts[ 1 ].charAt( 0 );
		final char dbVersionMinor = parts[ 1 ].charAt( 1 );

		// The comparison is on chars. A major of '4' is returned for the Updater, and any major
		// above '5' ends in the unknown-format error. With major '5', a minor 'b' is rejected and
		// a minor of 'a' or lower is accepted.
		if( dbVersionMajor < LogDB.FORMAT_VERSION_MAJOR ) {
			MOut.print( "Old DB-Format: " + dbVersionMajor + " < " + LogDB.FORMAT_VERSION_MAJOR );
			return dbVersionMajor;
		}

		if( dbVersionMajor != LogDB.FORMAT_VERSION_MAJOR )
			throw new Err_Runtime( "Unknown DB-Format: " + dbVersionMajor + " != " + LogDB.FORMAT_VERSION_MAJOR );

		if( dbVersionMinor > LogDB.FORMAT_VERSION_MINOR )
			throw new Err_Runtime( "DB-Version not supported: " + dbVersionMajor + dbVersionMinor + " > " + LogDB.FORMAT_VERSION_MAJOR + LogDB.FORMAT_VERSION_MINOR );

		if( !parts[ 2 ].equals( this.db.ident ) )
			throw new Err_Runtime( "This file is from a different application: " + parts[ 2 ] );

		// A non-numeric version field makes parseInt throw NumberFormatException.
		if( Integer.parseInt( parts[ 3 ] ) != this.db.version )
			throw new Err_Runtime( "This file is from a dirfferent version: " + parts[ 3 ] + " != " + this.db.version );

		return null;
	}

	private void iReadKeySet( final char firstChar, final KeyPotSet<String,Object>[] keysets, final String line ) {
		// For example, 'M' - 'K' = 2 selects the third keyset. A letter beyond the array's length
		// makes the access throw.
		final int number = firstChar - LogDB.KEYSET_IDENT_FIRST;
		final KeyPotSet<String,Object> keyset = keysets[ number ];

		final char action = line.charAt( 1 );
		if( action == '+' ) this.iReadKeysetAdd( keyset, line );
		else if( action == '-' ) this.iReadKeysetDel( keyset, line );
		else throw new Err_Runtime( "Invalid function type: " + line );
	}

	private void iReadKeysetAdd( final KeyPotSet<String,Object> keyset, final String line ) {
		// The key is the text between position 2 and the next comma. The value is the rest of the
		// line, so it may contain commas. A line with no comma makes substring throw.
		final int iDelimiter = line.indexOf( ',', 2 );
		final String key = U_FieldData.stringDecode( line.substring( 2, iDelimiter ) );
		final Object value = U_FieldData.dataToField( line.substring( iDelimiter + 1 ) );
		keyset.add( key, value );
	}

	private void iReadKeysetDel( final KeyPotSet<String,Object> keyset, final String line ) {
		final int iDelimiter = line.indexOf( ',', 2 );
		final String key = U_FieldData.stringDecode( line.substring( 2, iDelimiter ) );
		final Object value = U_FieldData.dataToField( line.substring( iDelimiter + 1 ) );
		// Removal is given both the key and the value, not the key alone.
		keyset.remove( key, value );
	}

	private void iReadMap( final char firstChar, final SimpleMap<String,Object>[] maps, final String line ) {
		final int number = firstChar - LogDB.MAP_IDENT_FIRST;
		final SimpleMap<String,Object> map = maps[ number ];

		final char action = line.charAt( 1 );
		if( action == '+' ) this.iReadMapAdd( map, line );
		else if( action == '-' ) {
			// Map delete lines carry only the encoded key, with no comma and no value.
			final Object obj = U_FieldData.stringDecode( line.substring( 2 ) );
			map.remove( obj );
		}
		else throw new Err_Runtime( "Invalid function type: " + line );
	}

	private void iReadMapAdd( final SimpleMap<String,Object> map, final String line ) {
		final int iDelimiter = line.indexOf( ',', 2 );
		final String key = U_FieldData.stringDecode( line.substring( 2, iDelimiter ) );
		final Object value = U_FieldData.dataToField( line.substring( iDelimiter + 1 ) );
		map.put( key, value );
	}

	private void iReadSet( final char firstChar, final HashSet<Object>[] sets, final String line ) {
		final int number = firstChar - LogDB.SET_IDENT_FIRST;
		final HashSet<Object> set = sets[ number ];

		final char action = line.charAt( 1 );
		// The whole payload after the action character is the value, since sets have no key.
		final Object obj = U_FieldData.dataToField( line.substring( 2 ) );

		if( action == '+' ) set.add( obj );
		else if( action == '-' ) set.remove( obj );
		else throw new Err_Runtime( "Invalid function type: " + line );
	}

	private void iReadTable( final char firstChar, final Mem_Table[] tables, final String line ) {
		final int tableID = firstChar - LogDB.TABLE_IDENT_FIRST;
		final Mem_Table table = tables[ tableID ];

		final char action = line.charAt( 1 );
		// In a table line, '+' creates a row and '=' sets one cell of that row.
		if( action == '+' ) this.iReadTableAdd( table, line );
		else if( action == '=' ) this.iReadTableSet( table, line );
		else if( action == '-' ) Err.todo( line );
		else throw new Err_Runtime( "Invalid function type: " + line );
	}

	private void iReadTableAdd( final Mem_Table table, final String line ) {
		final String id = line.substring( 2 );
		// A new row starts as table-width nulls, the Java array default; later '=' lines fill in
		// its cells.
		final Object[] row = new Object[ table.getWidth() ];
		table.directAdd( id, row );
	}

	private void iReadTableSet( final Mem_Table table, final String line ) {
		// The payload is <id>,<column>,<value>, as written by LogDB_Writer.logTable. The value is
		// the rest of the line, as a char ',' holds a comma.
		final List<String> data = ConvertString.toList( ',', line.substring( 2 ) );
		final String id = data.get( 0 );
		final int column = Integer.parseInt( data.get( 1 ) );
		// For example, "r1,3,x,y" gives id "r1", column 3 and the decoded value of "x,y".
		final Object obj = U_FieldData.dataToField( String.join( ",", data.subList( 2, data.size() ) ) );
		table.directSet( id, column, obj );
	}
}

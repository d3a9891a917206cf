/*
 * Replays a version 4 LogDB text log line by line into in-memory tables, sets, maps and key-sets.
 * read first clears each store and fills the arrays those clear calls return, so earlier content
 * is dropped. It then sends each line to a handler chosen by its first character. The second
 * character is the action ('+', '-' or '=' for tables), and the rest is the payload decoded
 * through U_FieldData. A header line is checked against the expected format version and the
 * LogDB's ident and version, and any failed check throws.
 */
package de.mn77.logdb.update.v4;

import de.mn77.base.data.convert.ConvertString;
import de.mn77.base.data.struct.SimpleMap;
import de.mn77.base.data.struct.keypot.KeyPotSet;
import de.mn77.base.data.struct.table.ArrayTable;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.error.Err_Runtime;
import de.mn77.logdb.LogDB;
import de.mn77.logdb.file.LockAppendTextFile;
import de.mn77.logdb.mem.Mem_KeySets;
import de.mn77.logdb.mem.Mem_Maps;
import de.mn77.logdb.mem.Mem_Sets;
import de.mn77.logdb.util.U_FieldData;

import java.util.HashSet;
import java.util.List;

/**
 * Not thread-safe!
*/
public class LogDB_Reader4 {

		/**
		 * Expected header version: major must equal '4', minor may be at most 'a'.
		 */
		private static final char	FORMAT_VERSION_MAJOR	= '4';
		private static final char	FORMAT_VERSION_MINOR	= 'a';
		private final LockAppendTextFile	latf;
		private final LogDB				db;


		public LogDB_Reader4( final LogDB db ) {
			this.db = db;
			// The log file is located by the LogDB's directory and file name.
			this.latf = new LockAppendTextFile( db.dir, db.filename );
		}

		public boolean read( final Mem_Tables4 mTables, final Mem_Sets mSets, final Mem_Maps mMaps, final Mem_KeySets mKeysets ) throws Err_FileSys {
			final ArrayTable<Object>[] tables = mTables.clear();
			final HashSet<Object>[] sets = mSets.clear();
			final SimpleMap<String, Object>[] maps = mMaps.clear();
			final KeyPotSet<String, Object>[] keysets = mKeysets.clear();

			final String data = this.latf.read();
			// A null read (no data) reports failure to the caller instead of throwing.
			if( data == null ) return false;
			final Iterable<String> lines = ConvertString.toLines( data );

			for( final String line : lines ) {
				final char c0 = line.charAt( 0 );

				// HEADER
				if( c0 == '#' ) {
					this.iReadHeader( line );
					continue;
				}

				// TABLE
				if( c0 >= 'a' && c0 <= 'j' ) {
					this.iReadTable( c0, tables, line );
					continue;
				}

				// SET
				if( c0 >= 'k' && c0 <= 't' ) {
					this.iReadSet( c0, sets, line );
					continue;
				}

				// MAP
				if( c0 >= 'A' && c0 <= 'J' ) {
					this.iReadMap( c0, maps, line );
					continue;
				}

				// KEY_SET
				if( c0 >= 'K' && c0 <= 'T' ) {
					this.iReadKeySet( c0, keysets, line );
					continue;
				}

				// Any other leading character aborts the whole read, so a partly replayed file is
				// never reported as success.
				throw new Err_Runtime( "Invalid function type: " + line );
			}

			return true;
		}

		// !!! Diese Methode funktioniert nur fuer die Endung 'a'
		private void iReadHeader( final String line ) {
			// The first two characters are skipped, and the rest must split into exactly four
			// comma fields, for example "LogDB", "4a", the ident and the version number.
			final String[] parts = ConvertString.toStringArray( ',', line.substring( 2 ) );
			Err.ifNot( parts.length, 4 );

			if( !parts[0].equals( "LogDB" ) ) throw new Err_Runtime( "Invalid file" );

			final char dbVersionMajor = parts[1].charAt( 0 );
			final char dbVersionMinor = parts[1].charAt( 1 );

			if( dbVersionMajor != LogDB_Reader4.FORMAT_VERSION_MAJOR ) throw new Err_Runtime( "Unknown DB-Format: " + dbVersionMajor + " != " + LogDB_Reader4.FORMAT_VERSION_MAJOR );
			// Minor versions compare by character code, so "4a" passes and "4b" is rejected.
			if( dbVersionMinor > LogDB_Reader4.FORMAT_VERSION_MINOR ) throw new Err_Runtime( "DB-Version not supported: " + dbVersionMajor + dbVersionMinor + " > " + LogDB_Reader4.FORMAT_VERSION_MAJOR + LogDB_Reader4.FORMAT_VERSION_MINOR );

			if( !parts[2].equals( this.db.ident ) ) throw new Err_Runtime( "This file is from a different application: " + parts[2] );
			// The fourth field is parsed as an int, so a non-numeric value throws
			// NumberFormatException.
			if( Integer.parseInt( parts[3] ) != this.db.version ) throw new Err_Runtime( "This file is from a dirfferent version: " + parts[3] + " != " + this.db.version );
		}

		private void iReadKeySet( final char c0, final KeyPotSet<String, Object>[] keysets, final String line ) {
			// For example 'M' gives key-set 2.
			final int number = c0 - 'K';
			final KeyPotSet<String, Object> keyset = keysets[number];
			final char action = line.charAt( 1 );
			if( action == '+' ) this.iReadKeysetAdd( keyset, line );
			else
			if( action == '-' ) this.iReadKeysetDel( keyset, line );
			else throw new Err_Runtime( "Invalid function type: " + line );
		}

		private void iReadKeysetAdd( final KeyPotSet<String, Object> keyset, final String line ) {
			// The key ends at the first comma after the two prefix characters, so the value part
			// may itself contain commas.
			final int iDelimiter = line.indexOf( ',', 2 );
			final String key = U_FieldData.stringDecode( line.substring( 2, iDelimiter ) );
			final Object value = U_FieldData.dataToField( line.substring( iDelimiter + 1 ) );
			keyset.add( key, value );
		}

		private void iReadKeysetDel( final KeyPotSet<String, Object> keyset, final String line ) {
			final int iDelimiter = line.indexOf( ',', 2 );
			final String key = U_FieldData.stringDecode( line.substring( 2, iDelimiter ) );
			final Object value = U_FieldData.dataToField( line.substring( iDelimiter + 1 ) );
			keyset.remove( key, value );
		}

		private void iReadMap( final char c0, final SimpleMap<String, Object>[] maps, final String line ) {
			final int number = c0 - 'A';
			final SimpleMap<String, Object> map = maps[number];
			final char action = line.charAt( 1 );
			if( action == '+' ) this.iReadMapAdd( map, line );
			else
			if( action == '-' ) {
				// A removal carries only the key, decoded the same way as an added key.
				final Object obj = U_FieldData.stringDecode( line.substring( 2 ) );
				map.remove( obj );
			} else throw new Err_Runtime( "Invalid function type: " + line );
		}

		private void iReadMapAdd( final SimpleMap<String, Object> map, final String line ) {
			final int iDelimiter = line.indexOf( ',', 2 );
			final String key = U_FieldData.stringDecode( line.substring( 2, iDelimiter ) );
			final Object value = U_FieldData.dataToField( line.substring( iDelimiter + 1 ) );
			map.put( key, value );
		}

		private void iReadSet( final char c0, final HashSet<Object>[] sets, final String line ) {
			final int number = c0 - 'k';
			final HashSet<Object> set = sets[number];
			final char action = line.charAt( 1 );
			// The value is decoded before the action is checked, so an invalid action still
			// decodes the payload first.
			final Object obj = U_FieldData.dataToField( line.substring( 2 ) );
			if( action == '+' ) set.add( obj );
			else
			if( action == '-' ) set.remove( obj );
			else throw new Err_Runtime( "Invalid function type: " + line );
		}

		private void iReadTable( final char c0, final ArrayTable<Object>[] tables, final String line ) {
			final int number = c0 - 'a';
			final ArrayTable<Object> table = tables[number];
			final char action = line.charAt( 1 );
			if( action == '+' ) this.iReadTableAdd( table, line );
			else
			if( action == '=' ) this.iReadTableSet( table, line );
			else
			if( action == '-' ) Err.todo( line );
			else throw new Err_Runtime( "Invalid function type: " + line );
		}

		/**
		 * Appends a row of the table's width with the ID in column 0 and null in the rest;
		 * existing IDs are not checked, so a repeated '+' line adds a second row.
		 */
		private void iReadTableAdd( final ArrayTable<Object> table, final String line ) {
			final String id = line.substring( 2 );
			final Object[] row = new Object[table.width()];
			row[0] = id;
			table.add( row );
		}

		private void iReadTableSet( final ArrayTable<Object> table, final String line ) {
			// The payload is id,column,value, and the value is the rest of the line. Only the first
			// row with a matching ID is changed, and an unknown ID changes nothing.
			final List<String> data = ConvertString.toList( ',', line.substring( 2 ) );
			final String id = data.get( 0 );
			final int column = Integer.parseInt( data.get( 1 ) );
			// Joining the split fields back with commas restores a value that contained commas,
			// for example "X1,3,a,b" gives ID X1, column 3 and value text "a,b".
			final Object obj = U_FieldData.dataToField( String.join( ",", data.subList( 2, data.size() ) ) );
			for( int y = 0; y < table.size(); y++ )
				if( table.get( 0, y ).equals( id ) ) {
					table.set( column, y, obj );
					break;
				}
		}

}

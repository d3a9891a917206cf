/*
 * Runs LogDB end to end against a temporary folder. Each test opens a fresh LogDB through open(),
 * works on table 0, set 0, map 0 or keyset 0, and closes it. It then either checks the raw log
 * lines or reopens the folder to check that replay restores the same state. The helpers db(),
 * open(), lines() and backups() all use the TempDir path, so every instance in a test shares one
 * log file. Expected lines are built with U_FieldData, so they follow its encoding rather than
 * fixed text.
 */
package de.mn77.logdb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mn77.base.data.group.Group2;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.error.Err_Runtime;
import de.mn77.base.sys.file.Directory;
import de.mn77.logdb.util.U_FieldData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogDBTest {

	/**
	 * The lock file is this name plus ".lock", and backups start with this name plus ".backup_".
	 */
	private static final String	FILE	= "test.logdb";
	/**
	 * A log is refused if its header differs in app name, app version or format. Format 4a is the
	 * exception: it is converted and gets this header.
	 */
	private static final String	HEADER	= "#=LogDB,5a,test,1";

	/**
	 * JUnit gives each test its own empty folder, so log files never carry over between tests.
	 */
	@TempDir
	Path dir;


	@Test
	void open_writesOneHeader_andReplaysOnReopen() throws Exception {
		LogDB db = this.open();
		db.sets().add( 0, "x" );
		db.close();
		// The value is stored in its field encoding, after the single header line.
		assertEquals( List.of( HEADER, "k+" + U_FieldData.fieldToData( "x" ) ), this.lines() );

		db = this.open();
		assertArrayEquals( new Object[]{ "x" }, db.sets().get( 0 ) );
		db.close();
		// Replay and close add no lines, so the header is not written a second time.
		assertEquals( 2, this.lines().size() );
	}

	@Test
	void tables_storeEachType_andKeepIDsAcrossReopen() throws Exception {
		// Comma, line break, non-ASCII and over 32 bytes, so the position shift wraps.
		final String text = "Grüße, from a log line\nthat is longer than 32 bytes";
		// Column c gets values[c - 1]. Each type must come back with its own class, since 42 and
		// 7L are not equal as objects.
		final Object[] values = { null, true, 42, 7L, 'c', text };
		LogDB db = this.open();
		// The two rows get IDs 0 and 1, so the next add after reopen gives 2.
		final int first = db.tables().add( 0 );
		final int second = db.tables().add( 0 );
		db.tables().set( 0, first, 6, "first" );
		// A char equal to the field separator must survive encoding and replay.
		db.tables().set( 0, first, 5, ',' );
		for( int c = 1; c <= values.length; c++ )
			db.tables().set( 0, second, c, values[c - 1] );
		db.close();

		db = this.open();
		assertEquals( 2, db.tables().getLength( 0 ) );
		for( int c = 1; c <= values.length; c++ )
			assertEquals( values[c - 1], db.tables().get( 0, second, c ) );
		assertEquals( ',', db.tables().get( 0, first, 5 ) );
		// searchID matches a value in the given column and returns the row ID.
		assertEquals( first, db.tables().searchID( 0, "first", 6 ) );
		assertEquals( second, db.tables().searchID( 0, text, 6 ) );
		// A value held by no row gives null instead of an error.
		assertNull( db.tables().searchID( 0, "none", 6 ) );
		assertFalse( db.tables().isDeleted( 0, second ) );
		// Replayed IDs are not handed out again.
		assertEquals( 2, db.tables().add( 0 ) );
		db.close();

		// A gap in the replayed IDs: the next new row is still found by its ID.
		Files.writeString( this.dir.resolve( FILE ), "a+0005\n", StandardOpenOption.APPEND );
		db = this.open();
		final int afterGap = db.tables().add( 0 );
		db.tables().set( 0, afterGap, 1, "after gap" );
		assertEquals( "after gap", db.tables().get( 0, afterGap, 1 ) );
		db.close();
	}

	@Test
	void tables_logOnlyChanges_andGuardIdColumnAndUnknownIDs() throws Exception {
		final LogDB db = this.open();
		final int id = db.tables().add( 0 );
		db.tables().set( 0, id, 1, "a" );
		// Setting the same value again writes no line.
		db.tables().set( 0, id, 1, "a" );
		// Null into a column that is still empty writes no line.
		db.tables().set( 0, id, 2, null );
		// Column 0 holds the ID and cannot be set.
		assertThrows( Err_Runtime.class, () -> db.tables().set( 0, id, 0, "x" ) );
		// An ID that was never added throws rather than giving null.
		assertThrows( Err_Runtime.class, () -> db.tables().get( 0, id + 1, 1 ) );
		db.close();
		// Three lines: the header, one add and one set.
		assertEquals( 3, this.lines().size() );
		// The row ID is written as four digits, then the column, then the encoded value.
		assertEquals( "a=0000,1," + U_FieldData.fieldToData( "a" ), this.lines().get( 2 ) );
	}

	@Test
	void sets_addDuplicateAndDel() throws Exception {
		LogDB db = this.open();
		db.sets().add( 0, "a" );
		db.sets().add( 0, 1 );
		// The duplicate add writes nothing.
		db.sets().add( 0, "a" );
		db.sets().del( 0, 1 );
		db.sets().del( 0, 2 );
		db.close();
		// The second del writes no line, since the four lines are the header, two adds and one
		// delete.
		assertEquals( 4, this.lines().size() );

		db = this.open();
		assertArrayEquals( new Object[]{ "a" }, db.sets().get( 0 ) );
		db.close();
	}

	@Test
	void maps_overwriteAndDel_comeBackAsInMemory() throws Exception {
		LogDB db = this.open();
		db.maps().add( 0, "k1", "v1" );
		db.maps().add( 0, "k1", "v2" );
		db.maps().add( 0, "k1", "v2" );
		db.maps().add( 0, "k2", 7 );
		db.maps().del( 0, "k2", 7 );
		// A del whose value does not match leaves k1 as v2 and writes no line.
		db.maps().del( 0, "k1", "v1" );
		final List<String> before = this.entries( db );
		db.close();
		assertEquals( List.of( "k1=v2" ), before );
		// Header, two adds of k1, add and del of k2: the equal re-add writes nothing.
		assertEquals( 5, this.lines().size() );
		// The delete line carries only the encoded key.
		assertEquals( "A-" + U_FieldData.stringEncode( "k2" ), this.lines().get( 4 ) );

		db = this.open();
		// Replay gives the same entries in the same order.
		assertEquals( before, this.entries( db ) );
		db.close();
	}

	@Test
	void keysets_addDelReplaceAll() throws Exception {
		LogDB db = this.open();
		db.keysets().add( 0, "a", "x" );
		db.keysets().add( 0, "a", "y" );
		db.keysets().add( 0, "a", "y" );
		db.keysets().add( 0, "b", "x" );
		db.keysets().add( 0, "c", 1 );
		// After this, key a holds only x.
		db.keysets().del( 0, "a", "y" );
		// Removing the last value of c drops key c.
		db.keysets().del( 0, "c", 1 );
		// Replaces x with z in every key: a and b both end with z.
		db.keysets().replaceAll( 0, "x", "z" );
		db.close();

		db = this.open();
		assertArrayEquals( new Object[]{ "z" }, db.keysets().get( 0, "a" ) );
		assertArrayEquals( new Object[]{ "z" }, db.keysets().get( 0, "b" ) );
		// An unknown key gives an empty array.
		assertArrayEquals( new Object[0], db.keysets().get( 0, "c" ) );
		assertTrue( db.keysets().knowsKey( 0, "b" ) );
		assertFalse( db.keysets().knowsKey( 0, "c" ) );
		assertArrayEquals( new Object[][]{ { "a", "z" }, { "b", "z" } }, db.keysets().getAllValues( 0 ) );
		db.close();
	}

	@Test
	void clean_emptiesStoresAndKeepsBackup() throws Exception {
		LogDB db = this.open();
		db.tables().add( 0 );
		db.sets().add( 0, "s" );
		db.maps().add( 0, "k", "v" );
		db.keysets().add( 0, "k", "v" );
		// Taken before clean, this is the whole log so far.
		final List<String> old = this.lines();
		// clean empties every store and moves the old log to a backup.
		db.clean();
		assertEquals( 0, db.tables().getLength( 0 ) );
		// Writes made after clean go to the new log, which replays on reopen.
		db.sets().add( 0, "new" );
		db.close();

		final File[] backups = this.backups();
		assertEquals( 1, backups.length );
		assertEquals( old, Files.readAllLines( backups[0].toPath() ) );
		db = this.open();
		assertEquals( 0, db.tables().getLength( 0 ) );
		assertArrayEquals( new Object[]{ "new" }, db.sets().get( 0 ) );
		assertEquals( List.of(), this.entries( db ) );
		assertFalse( db.keysets().knowsKey( 0, "k" ) );
		db.close();
	}

	@Test
	void lock_refusesSecondOpenUntilClose() throws Exception {
		final LogDB first = this.open();
		final LogDB second = this.db();
		// The first instance's lock blocks any second instance on the same file.
		assertThrows( Err_FileSys.class, second::open );
		// The refused open leaves the first one's lock in place.
		assertThrows( Err_FileSys.class, second::open );
		first.close();
		// close removes the lock file.
		assertFalse( this.dir.resolve( FILE + ".lock" ).toFile().exists() );
		second.open();
		second.close();
	}

	@Test
	void header_refusesOtherAppVersionOrNewerFormat() throws Exception {
		// Each header differs from HEADER in one part.
		for( final String header : new String[]{ "#=LogDB,5a,other,1", "#=LogDB,5a,test,2", "#=LogDB,5b,test,1", "#=LogDB,6a,test,1", "#=Other,5a,test,1" } ) {
			Files.writeString( this.dir.resolve( FILE ), header + "\n" );
			// The header is passed as the failure message, so a failing case names itself.
			assertThrows( Err_Runtime.class, this.db()::open, header );
		}
	}

	@Test
	void update_convertsFormat4LogAndKeepsBackup() throws Exception {
		// Format 4a log. After conversion, rows 7 and 9 become IDs 0 and 1, and the removed map
		// key stays gone.
		final String v4 = String.join( "\n",
			"#=LogDB,4a,test,1",
			"a+0007",
			"a=0007,1," + U_FieldData.fieldToData( "old" ),
			"a=0007,2,c,",
			"a+0009",
			"a=0009,2,i5",
			"k+i3",
			"A+" + U_FieldData.stringEncode( "k" ) + "," + U_FieldData.fieldToData( "v" ),
			"A+" + U_FieldData.stringEncode( "gone" ) + ",i1",
			"A-" + U_FieldData.stringEncode( "gone" ),
			"K+" + U_FieldData.stringEncode( "t" ) + ",cx",
			"" );
		Files.writeString( this.dir.resolve( FILE ), v4 );

		// The first run converts and rewrites the log. The second run reads the converted log.
		for( int run = 0; run < 2; run++ ) {
			final LogDB db = this.open();
			assertEquals( 2, db.tables().getLength( 0 ) );
			assertEquals( "old", db.tables().get( 0, 0, 1 ) );
			assertEquals( ',', db.tables().get( 0, 0, 2 ) );
			assertEquals( 5, db.tables().get( 0, 1, 2 ) );
			assertArrayEquals( new Object[]{ 3 }, db.sets().get( 0 ) );
			assertEquals( List.of( "k=v" ), this.entries( db ) );
			assertArrayEquals( new Object[]{ 'x' }, db.keysets().get( 0, "t" ) );
			db.close();
			assertEquals( HEADER, this.lines().get( 0 ) );
		}
		final File[] backups = this.backups();
		// One backup shows the second run did not convert again.
		assertEquals( 1, backups.length );
		// The backup keeps the old log unchanged.
		assertEquals( v4, Files.readString( backups[0].toPath() ) );
	}

	private File[] backups() {
		return this.dir.toFile().listFiles( ( d, name ) -> name.startsWith( FILE + ".backup_" ) );
	}

	/**
	 * Built without opening, so the lock test can call open itself.
	 */
	private LogDB db() {
		// Table 0 has the ID column and six data columns.
		return new LogDB( new Directory( this.dir.toFile() ), "test", 1, FILE, new int[]{ 7 }, 1, 1, 1 );
	}

	/**
	 * Map 0 as "key=value" strings, in the order get returns them.
	 */
	private List<String> entries( final LogDB db ) throws Err_FileSys {
		final List<String> result = new ArrayList<>();
		for( final Group2<String, Object> e : db.maps().get( 0, null ) )
			result.add( e.o1 + "=" + e.o2 );
		return result;
	}

	private List<String> lines() throws IOException {
		return Files.readAllLines( this.dir.resolve( FILE ) );
	}

	private LogDB open() throws Err_FileSys {
		final LogDB db = this.db();
		db.open();
		return db;
	}
}

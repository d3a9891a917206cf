/*
 * Keeps an application's data in memory as tables, sets, maps and keysets, and records changes in
 * a text log file in a directory. The constructor creates one writer and one reader over the same
 * file name, and hands the writer to each in-memory container. open() must come first: it replays
 * the whole log into the containers and then opens the file for appending. close() releases the
 * file. clean() empties the containers and restarts the log after moving the old file to a backup.
 */
package de.mn77.logdb;

import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.error.Err_Runtime;
import de.mn77.base.sys.file.I_Directory;
import de.mn77.logdb.file.LogDB_Reader;
import de.mn77.logdb.file.LogDB_Writer;
import de.mn77.logdb.mem.Mem_KeySets;
import de.mn77.logdb.mem.Mem_Maps;
import de.mn77.logdb.mem.Mem_Sets;
import de.mn77.logdb.mem.Mem_Tables;

public class LogDB {

	public static final String	FORMAT_NAME			= "LogDB";
	public static final char	FORMAT_VERSION_MAJOR= '5';
	public static final char	FORMAT_VERSION_MINOR= 'a';

	/**
	 * Each container kind has its own range of one-letter prefixes in the log, and the range gives
	 * the count: 'j' - 'a' + 1 = 10 tables.
	 */
	public static final char	TABLE_IDENT_LAST	= 'j';
	public static final char	TABLE_IDENT_FIRST	= 'a';
	public static final int		TABLES				= TABLE_IDENT_LAST - TABLE_IDENT_FIRST + 1;

	/**
	 * The four ranges do not overlap: a–j are tables, k–t sets, A–J maps and K–T keysets. The
	 * reader picks the kind from the range that a line's first character falls in.
	 */
	public static final char	SET_IDENT_FIRST		= 'k';
	public static final char	SET_IDENT_LAST		= 't';
	public static final int		SETS				= SET_IDENT_LAST - SET_IDENT_FIRST + 1;

	public static final char	MAP_IDENT_FIRST		= 'A';
	public static final char	MAP_IDENT_LAST		= 'J';
	public static final int		MAPS				= MAP_IDENT_LAST - MAP_IDENT_FIRST + 1;

	public static final char	KEYSET_IDENT_FIRST	= 'K';
	public static final char	KEYSET_IDENT_LAST	= 'T';
	public static final int		KEYSETS				= KEYSET_IDENT_LAST - KEYSET_IDENT_FIRST + 1;


	public final I_Directory	dir;
	public final String			ident;
	public final int			version;
	public final String			filename;

	private final LogDB_Writer	logger;
	private final LogDB_Reader	reader;
	private final Mem_Sets		sets;
	private final Mem_Tables	tables;
	private final Mem_KeySets	keysets;
	private final Mem_Maps		maps;


	public LogDB( final I_Directory dir, final String ident, final int version, final String filename, final int[] tableWidth, final int sets, final int maps, final int keysets ) {
		// The ident is written into the header of a new log, and a log whose header names another
		// ident is rejected on reading; it must be 1 to 8 characters long.
		Err.ifOutOfBounds( 1, 8, ident.length() );

		this.dir = dir;
		this.filename = filename;
		this.ident = ident;
		this.version = version;

		// The writer is built first because the reader needs it to pass on to the Updater.
		this.logger = new LogDB_Writer( this );
		this.reader = new LogDB_Reader( this, this.logger );

		this.tables = new Mem_Tables( this.logger, tableWidth );
		this.sets = new Mem_Sets( this.logger, sets );
		this.maps = new Mem_Maps( this.logger, maps );
		this.keysets = new Mem_KeySets( this.logger, keysets );
	}

	public void clean() {
		this.tables.clear();
		this.sets.clear();
		this.maps.clear();
		this.keysets.clear();
		this.logger.clean();
	}

	public void close() {
		this.logger.close();
	}

	public Mem_KeySets keysets() {
		return this.keysets;
	}

	public Mem_Maps maps() {
		return this.maps;
	}

	public void open() throws Err_FileSys {
		// Reading must happen before the writer opens, because reading takes the lock file that an
		// open writer holds.
		this.read();
		this.logger.open();
	}

	public Mem_Sets sets() {
		return this.sets;
	}

	public Mem_Tables tables() {
		return this.tables;
	}

	private void read() throws Err_FileSys {
		// The reader and the writer each use their own file object, so reading while the writer is
		// open would fail on the writer's lock file anyway; this check gives a clearer message.
		if( this.logger.isOpen() ) throw new Err_Runtime( "Read error, file is open for logging! Please close it first!" );
		this.reader.read( this.tables, this.sets, this.maps, this.keysets );
	}

}

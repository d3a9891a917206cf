/*
 * Migrates a LogDB file written in major format version 4 into the current in-memory stores and
 * writes it back through the current writer. update picks the migration by the major version
 * character. update_v4 reads the old log with LogDB_Reader4 into a Mem_Tables4 and the current
 * sets, maps and key-sets, then copies the tables across. It then cleans the writer, opens it if
 * needed, has each store rewrite itself, and closes the writer.
 */
package de.mn77.logdb.update;

import de.mn77.base.error.Err_FileSys;
import de.mn77.base.error.Err_Runtime;
import de.mn77.base.sys.MOut;
import de.mn77.logdb.LogDB;
import de.mn77.logdb.file.LogDB_Writer;
import de.mn77.logdb.mem.Mem_KeySets;
import de.mn77.logdb.mem.Mem_Maps;
import de.mn77.logdb.mem.Mem_Sets;
import de.mn77.logdb.mem.Mem_Tables;
import de.mn77.logdb.update.v4.LogDB_Reader4;
import de.mn77.logdb.update.v4.Mem_Tables4;

public class Updater {

		public boolean update( final LogDB db, final LogDB_Writer logger, final char major, final Mem_Tables mTables, final Mem_Sets mSets, final Mem_Maps mMaps, final Mem_KeySets mKeysets ) throws Err_FileSys {
			// Only '4' has a migration path; any other major version returns false and leaves the
			// stores alone.
			if( major == '4' ) return this.update_v4( db, logger, mTables, mSets, mMaps, mKeysets );
			return false;
		}

		public boolean update_v4( final LogDB db, final LogDB_Writer logger, final Mem_Tables mTables, final Mem_Sets mSets, final Mem_Maps mMaps, final Mem_KeySets mKeysets ) throws Err_FileSys {
			// The old tables are sized from the current table widths, so Mem_Tables4.update later
			// rejects a file whose layout differs.
			final Mem_Tables4 oldTables = new Mem_Tables4( logger, mTables.getWidths() );
			final LogDB_Reader4 dbr = new LogDB_Reader4( db );

			final boolean ok4 = dbr.read( oldTables, mSets, mMaps, mKeysets );
			if( !ok4 ) throw new Err_Runtime( "DB update failed from version 4" );

			oldTables.update( mTables );
			// Reached only after reading and copying succeeded, because a failed read throws above
			// before the writer is cleaned.
			logger.clean();
			if( !logger.isOpen() ) logger.open();
			mTables.rewrite();
			mSets.rewrite();
			mMaps.rewrite();
			mKeysets.rewrite();
			logger.close();

			MOut.print( "Update successful: 4 -> 5" );
			return true;
		}

}

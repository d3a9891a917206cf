import de.mn77.base.sys.file.Directory;
import de.mn77.logdb.LogDB;

import java.io.File;

/**
 * Opens a LogDB in the folder given as argument, adds a few items to a table, a set, a map and a
 * keyset, shows them and closes. A second run replays the first run's data and adds its own.
 */
public class LogDBExample {

	public static void main( final String[] args ) throws Exception {
		final File folder = new File( args.length > 0 ? args[0] : "logdb-example" );
		folder.mkdirs();
		// One table of width 3 (the ID column and two data columns), one set, one map, one keyset.
		final LogDB db = new LogDB( new Directory( folder ), "example", 1, "example.logdb", new int[]{ 3 }, 1, 1, 1 );
		db.open();

		final int id = db.tables().add( 0 );
		db.tables().set( 0, id, 1, "run " + id );
		db.tables().set( 0, id, 2, System.currentTimeMillis() );
		db.sets().add( 0, "run " + id );
		db.maps().add( 0, "last run", id );
		db.keysets().add( 0, id % 2 == 0 ? "even" : "odd", id );

		db.tables().show( 0 );
		db.sets().show( 0 );
		db.maps().show( 0 );
		db.keysets().show( 0 );
		db.close();
	}
}

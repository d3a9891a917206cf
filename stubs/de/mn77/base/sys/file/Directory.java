package de.mn77.base.sys.file;

import java.io.File;

/**
 * Stand-in for the maker's base library: an I_Directory over java.io.File.
 */
public class Directory implements I_Directory {

	private final File dir;


	public Directory( final File dir ) {
		this.dir = dir;
	}

	public I_File fileMay( final String name ) {
		return new DirFile( new File( this.dir, name ) );
	}
}

/*
 * Wraps a java.io.File; after rename, this object points at the renamed file.
 */
package de.mn77.base.sys.file;

import de.mn77.base.error.Err_FileSys;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the maker's base library: an I_File over java.io.File.
 */
public class DirFile implements I_File {

	private File file;


	public DirFile( final File file ) {
		this.file = file;
	}

	public void create() throws Err_FileSys {
		try {
			if( !this.file.createNewFile() ) throw new Err_FileSys( "File already exists", this.getPathAbsolute() );
		}
		catch( final IOException e ) {
			throw new Err_FileSys( "Can't create file", this.getPathAbsolute(), e );
		}
	}

	public void delete() throws Err_FileSys {
		if( !this.file.delete() ) throw new Err_FileSys( "Can't delete file", this.getPathAbsolute() );
	}

	public boolean exists() {
		return this.file.exists();
	}

	public File getFile() {
		return this.file;
	}

	public String getPathAbsolute() {
		return this.file.getAbsolutePath();
	}

	public void rename( final String newName ) throws Err_FileSys {
		final File target = new File( this.file.getParentFile(), newName );
		if( target.exists() || !this.file.renameTo( target ) ) throw new Err_FileSys( "Can't rename file to " + newName, this.getPathAbsolute() );
		this.file = target;
	}
}

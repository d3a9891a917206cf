package de.mn77.base.sys.file;

import de.mn77.base.error.Err_FileSys;

import java.io.File;

/**
 * Stand-in for the maker's base library: a file that may or may not exist yet.
 */
public interface I_File {

	/**
	 * Creates the file empty. Fails if it exists already.
	 */
	void create() throws Err_FileSys;

	void delete() throws Err_FileSys;

	boolean exists();

	File getFile();

	String getPathAbsolute();

	/**
	 * Renames the file within its folder. Afterwards this object stands for the new name.
	 */
	void rename( String newName ) throws Err_FileSys;
}

package de.mn77.base.sys.file;

/**
 * Stand-in for the maker's base library: a folder.
 */
public interface I_Directory {

	/**
	 * The file with this name in the folder, whether or not it exists.
	 */
	I_File fileMay( String name );
}

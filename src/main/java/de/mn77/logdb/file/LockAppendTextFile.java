/*
 * Guards one text file with a sibling "<name>.lock" file and offers either a one-shot full read or
 * an append-only write session. openWrite creates the lock file and keeps a RandomAccessFile
 * positioned at the end until close deletes the lock. read holds the lock only while loading the
 * whole file into a String. Whether rafWrite is null is the open/closed state: appends need it
 * set, while read, clean, makeBackup and openWrite need it null.
 */
package de.mn77.logdb.file;

import de.mn77.base.data.datetime.MDateTime;
import de.mn77.base.error.Err;
import de.mn77.base.error.Err_FileSys;
import de.mn77.base.error.Err_Runtime;
import de.mn77.base.sys.file.I_Directory;
import de.mn77.base.sys.file.I_File;

import java.io.IOException;
import java.io.RandomAccessFile;

public class LockAppendTextFile {

	private final I_Directory	directory;
	private final String		filename;
	private final I_File		lockFile;
	/**
	 * This field is not final because makeBackup renames the file and then resolves the original
	 * name again.
	 */
	private I_File				file;
	private RandomAccessFile	rafWrite	= null;


	public LockAppendTextFile( final I_Directory dir, final String filename ) {
		this.directory = dir;
		this.filename = filename;

		this.file = this.directory.fileMay( filename );
		this.lockFile = this.directory.fileMay( filename + ".lock" );
	}

	public void appendByte( final int b ) throws IOException {
		this.iCheckIsOpen();
		this.rafWrite.write( b );
	}

	public void appendChar1( final char ch ) throws IOException {
		this.iCheckIsOpen();
		// write(int) keeps only the low eight bits, so each call writes exactly one byte.
		this.rafWrite.write( ch );
	}

	public void appendString( final String str ) throws IOException {
		this.iCheckIsOpen();
		// Encodes with the platform default charset, the same one read() uses to decode.
		this.rafWrite.write( str.getBytes() );
	}

	public void clean() throws Err_FileSys {
		this.iCheckIsClosed();
		if( this.file.exists() ) this.file.delete();
	}

	public void close() {
		if( this.rafWrite == null ) throw new Err_Runtime( "Database already closed!" );
		// A failing unlock or close is only shown, and rafWrite is reset anyway, so the instance
		// always counts as closed afterwards.
		this.iUnlock();
		try {
			if( this.rafWrite != null ) this.rafWrite.close();
		}
		catch( final Exception e ) {
			Err.show( e );
		}
		this.rafWrite = null;
	}

	public boolean isOpenForWrite() {
		return this.rafWrite != null;
	}

	public void makeBackup() {
		this.iCheckIsClosed();
		try {
			// A failed rename goes to Err.exit instead of being thrown to the caller.
			this.file.rename( this.filename + ".backup_" + new MDateTime().toStringFileSysSlim() );
			this.file = this.directory.fileMay( this.filename );
		}
		catch( final Err_FileSys e ) {
			Err.exit( e );
		}
	}

	public boolean openWrite() throws Err_FileSys {
		this.iCheckIsClosed();
		try {
			this.iLock();
			final boolean exists = this.file.exists();
			this.rafWrite = new RandomAccessFile( this.file.getFile(), "rw" );
			// Returns false for a new file so the caller knows to write a header. An existing file
			// is positioned at its end so that appends never overwrite earlier records.
			if( !exists ) return false;
			this.rafWrite.seek( this.rafWrite.length() );
			return true;
		}
		catch( final Exception err ) {
			throw Err.fsAccess( err, this.file );
		}
	}

	public String read() throws Err_FileSys {
		this.iCheckIsClosed();

		if( this.rafWrite != null )
			throw new Err_Runtime( "Database is open for write!" );
		// A missing file returns null without taking the lock, which the reader treats as nothing
		// to replay.
		if( !this.file.getFile().exists() ) return null;

		this.iLock();
		RandomAccessFile raf = null;

		try {
			raf = new RandomAccessFile( this.file.getFile(), "r" );
			final long len = raf.length();
			// The file is loaded into one byte array, which limits its size to Integer.MAX_VALUE
			// bytes.
			if( len > Integer.MAX_VALUE ) throw new Err_Runtime( "Maximum filesize reached" );
			final byte[] buffer = new byte[ (int)len ];
			raf.read( buffer );
			return new String( buffer );
		}
		catch( final Exception err ) {
			Err.show( err );
			throw Err.fsAccess( err, this.file );
		}
		finally {
			try {
				if( raf != null ) raf.close();
			}
			catch( final Exception e ) {
				Err.show( e );
			}
			// The lock is released in finally, so it is released on both success and failure.
			this.iUnlock();
		}
	}

	private void iCheckIsClosed() {
		if( this.rafWrite != null ) throw new Err_Runtime( "File is open!" );
	}

	private void iCheckIsOpen() {
		if( this.rafWrite == null ) throw new Err_Runtime( "File is closed!" );
	}

	private void iLock() throws Err_FileSys {
		// An existing lock file, whether it belongs to another open instance or was left behind,
		// makes this call throw instead of wait.
		if( this.lockFile.exists() ) throw new Err_FileSys( "Lockfile already exists", this.lockFile.getPathAbsolute() );
		this.lockFile.create();
	}

	private void iUnlock() {
		try {
			this.lockFile.delete();
		}
		catch( final Exception err ) {
			Err.show( err );
		}
	}
}

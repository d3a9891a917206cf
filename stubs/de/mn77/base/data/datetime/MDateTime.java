package de.mn77.base.data.datetime;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the maker's base library: a date and time, taken when it is created.
 */
public class MDateTime {

	private static final DateTimeFormatter FILESYS_SLIM = DateTimeFormatter.ofPattern( "yyyyMMdd_HHmmss_SSS" );

	private final LocalDateTime dateTime = LocalDateTime.now();


	/**
	 * Digits and underscores only, fit for a file name, e.g. "20260801_134500_123".
	 */
	public String toStringFileSysSlim() {
		return this.dateTime.format( MDateTime.FILESYS_SLIM );
	}
}

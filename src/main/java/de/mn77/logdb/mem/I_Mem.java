/*
 * Contract for in-memory stores whose content can be rewritten; rewriting may fail with a
 * file-system error.
 */
package de.mn77.logdb.mem;

import de.mn77.base.error.Err_FileSys;

public interface I_Mem {
	void rewrite() throws Err_FileSys;
}

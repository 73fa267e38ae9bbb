package com.vmware.cell;

/**
 * Specifies that an exit code is associated with the object.
 */
public interface ExitCode {
    /**
     * Returns the numeric exit code, which callers use as a process exit status.
     */
    int code();
}

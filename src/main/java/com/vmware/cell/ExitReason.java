/*
 * Enumerates exit codes for Cell entities, each constant carrying the fixed int that code()
 * returns; SUCCESS is 0, ERROR_EXIT_CODE is -1, and the others are positive.
 */
package com.vmware.cell;

/**
 * Used to specify exit codes for all Cell entities.
 */

public enum ExitReason implements ExitCode {
    ERROR_EXIT_CODE(-1),
    SUCCESS(0),
    FILE_NOT_FOUND(101),
    IO_ERROR(102),
    MISSING_REQUIRED_OPTION(103),
    OTHER(106),
    INVALID_OPTION_VALUE(117),
    ENV_NOT_OK(121),
    SSH_CONNECTION_FAILURE(125),
    BROKER_FAILURE(201);


    private final int code;

    private ExitReason(int c) {
        code = c;
    }

    @Override
    public int code() {
        return code;
    }
}

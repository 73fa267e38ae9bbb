/*
 * A heartbeat failure that never declares the subject dead; it can carry just a message or wrap an
 * underlying cause.
 */
package com.vmware.cell.heartbeat;

public class NonFatalHeartbeatException extends HeartbeatException {

    private static final long serialVersionUID = 1L;

    public NonFatalHeartbeatException(final String message) {
        super(message);
    }

    public NonFatalHeartbeatException(final Throwable t) {
        super(t);
    }

    @Override
    public boolean isDeclaredDead() {
        return false;
    }

}

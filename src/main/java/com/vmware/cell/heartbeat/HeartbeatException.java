/*
 * Base checked exception for heartbeat failures; each subclass answers isDeclaredDead(), which
 * separates fatal failures from non-fatal ones.
 */
package com.vmware.cell.heartbeat;

public abstract class HeartbeatException extends Exception {

    private static final long serialVersionUID = 1L;

    protected HeartbeatException(final String message) {
        super(message);
    }

    protected HeartbeatException(final Throwable t) {
        super(t);
    }

    abstract public boolean isDeclaredDead();

}

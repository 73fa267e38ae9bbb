/*
 * A heartbeat failure that always reports the subject as declared dead, built from a message only.
 */
package com.vmware.cell.heartbeat;

public class FatalHeartbeatException extends HeartbeatException {

    private static final long serialVersionUID = 1L;

    public FatalHeartbeatException(final String message) {
        super(message);
    }

    @Override
    public boolean isDeclaredDead() {
        return true;
    }
}

/*
 * Callback for heartbeat outcomes, given the heartbeat id and, on failure, the exception.
 */
package com.vmware.cell.heartbeat;

import java.util.UUID;

public interface Listener {

    void success(UUID heartbeatId);

    void failure(UUID heartbeatId, HeartbeatException e);

}

/*
 * A heartbeat source with an id and an interval; record() signals failure by throwing.
 */
package com.vmware.cell.heartbeat;

import java.util.UUID;

public interface Recorder {

    void record() throws HeartbeatException;

    long getInterval();

    UUID getId();
}

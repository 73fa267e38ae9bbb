package com.vmware.cell.heartbeat;

public interface HeartbeatService {

    /**
     * Returns whether the recorder was added.
     */
    boolean addRecorder(Recorder recorder);

    boolean removeRecorder(Recorder recorder);

    /**
     * Registers a listener for heartbeat success and failure events.
     *
     * @param listener The heartbeat listener to register
     * @return whether the listener was registered
     */
    boolean registerListener(Listener listener);

    /**
     * Returns whether the listener was removed.
     */
    boolean unregisterListener(Listener listener);

}

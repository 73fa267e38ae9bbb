/*
 * Lets callers add and remove lifecycle listeners. The boolean reports the outcome of each call.
 */
package com.vmware.cell.runtime.app;

public interface LifecycleEventEmitter {

    public boolean register(LifecycleEventListener listener);

    public boolean unregister(LifecycleEventListener listener);

}

/*
 * Receives callbacks when a lifecycle transition starts, succeeds or fails. A failure also carries
 * the throwable that caused it.
 */
package com.vmware.cell.runtime.app;

import java.util.EventListener;

public interface LifecycleEventListener extends EventListener {

    public void onInitiation(LifecycleEvent evt);

    public void onSuccess(LifecycleEvent evt);

    public void onFailure(LifecycleEvent evt, Throwable exception);

}

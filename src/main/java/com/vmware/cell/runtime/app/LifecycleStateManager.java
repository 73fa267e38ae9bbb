/*
 * Tracks the current lifecycle state, which starts at STOPPED, and reports each step to one
 * listener. A transition begins with initiateTransition, which builds an event from the current
 * state and switches to the intermediate state. It ends with completeTransition, which moves to
 * the target, or failTransition, which returns to the origin. The same event is passed back in
 * both cases.
 */
package com.vmware.cell.runtime.app;

import com.vmware.vcloud.logging.Logger;
import com.vmware.vcloud.logging.helper.LoggerHelper;

/**
 * Utility class to help maintain the lifecycle state of a {@link CellApplication}.
 * It keeps the current state and notifies the listener when a transition is initiated, completed or failed.
 */
public class LifecycleStateManager {

    private static final Logger log = LoggerHelper.getLogger(LifecycleStateManager.class);

    private LifecycleState state = LifecycleState.STOPPED;
    
    private final CellApplication cellApplication;
    private final LifecycleEventListener lifecycleEventListener;

    public LifecycleStateManager(CellApplication cellApplication, LifecycleEventListener lifecycleEventListener) {
        this.cellApplication = cellApplication;
        this.lifecycleEventListener = lifecycleEventListener;
    }

    public LifecycleState getState() {
        return state;
    }

    public LifecycleEvent initiateTransition(LifecycleState intermediate, LifecycleState target) {
        // The event constructor requires a stable origin. Initiating again while a transition is
        // in progress therefore throws IllegalArgumentException and leaves the state unchanged.
        LifecycleEvent lifecycleEvent = new LifecycleEvent(cellApplication, getState(), intermediate, target);

        log.debug("Initiating transition: {0}", lifecycleEvent);

        // The state changes before the listener is notified.
        state = intermediate;
        lifecycleEventListener.onInitiation(lifecycleEvent);
        return lifecycleEvent;
    }

    public void completeTransition(LifecycleEvent lifecycleEvent) {
        log.debug("Transition complete: {0}", lifecycleEvent);

        state = lifecycleEvent.getTargetState();
        lifecycleEventListener.onSuccess(lifecycleEvent);
    }

    public void failTransition(LifecycleEvent lifecycleEvent, Exception e) {
        log.debug("Transition failed: {0} - {1}", lifecycleEvent, e);

        // Example: a failed start from STOPPED via STARTING_FROM_STOPPED puts the state back to
        // STOPPED, not to the intermediate state.
        state = lifecycleEvent.getOriginState();
        lifecycleEventListener.onFailure(lifecycleEvent, e);
    }

}

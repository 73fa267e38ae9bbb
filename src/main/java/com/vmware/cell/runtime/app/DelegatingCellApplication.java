/*
 * Routes the final lifecycle hooks doStart, doStop, doQuiesce and doLimit to one abstract method
 * per source state. Each hook first checks that lifecycleStateManager reports a transition state,
 * then switches on that state to pick the subclass method. Any transition state a hook does not
 * list throws UnsupportedOperationException. Subclasses therefore supply only the per-state
 * methods, never the dispatch.
 */
package com.vmware.cell.runtime.app;

import java.util.concurrent.Future;

public abstract class DelegatingCellApplication
                                               extends AbstractEventEmittingCellApplication {

    public DelegatingCellApplication(String name) {
        super(name);
    }

    @Override
    final protected void doStart() throws Exception {
        requireInTransition();

        // The state read here is the intermediate one. For example, STARTING_FROM_LIMITED selects
        // doStartFromLimited. The plain STARTING state is not listed and falls to default.
        switch (lifecycleStateManager.getState()) {
        case STARTING_FROM_QUIESCED:
            doStartFromQuiesced();
            break;
        case STARTING_FROM_QUIESCE_COMPLETED:
            doStartFromQuiesceCompleted();
            break;
        case STARTING_FROM_LIMITED:
            doStartFromLimited();
            break;
        case STARTING_FROM_STOPPED:
            doStartFromStopped();
            break;
        default:
            throw new UnsupportedOperationException();
        }
    }

    // used by implementing classes
    protected abstract void doStartFromQuiesced();

    protected abstract void doStartFromQuiesceCompleted();

    protected abstract void doStartFromLimited();

    protected abstract void doStartFromStopped();

    @Override
    final protected void doStop() {
        requireInTransition();
        switch (lifecycleStateManager.getState()) {
        case STOPPING_FROM_STARTED:
            doStopFromStarted();
            break;
        case STOPPING_FROM_QUIESCED:
            doStopFromQuiesced();
            break;
        case STOPPING_FROM_QUIESCE_COMPLETED:
            doStopFromQuiesceCompleted();
            break;
        case STOPPING_FROM_LIMITED:
            doStopFromLimited();
            break;
        default:
            throw new UnsupportedOperationException();
        }
    }

    // used by implementing classes
    protected abstract void doStopFromStarted();

    protected abstract void doStopFromQuiesced();

    protected abstract void doStopFromQuiesceCompleted();

    protected abstract void doStopFromLimited();

    @Override
    protected final Future<Void> doQuiesce() {
        requireInTransition();
        switch (lifecycleStateManager.getState()) {
        // Only QUIESCING is accepted, so in the QUIESCING_FROM_LIMITED state this throws
        // UnsupportedOperationException. The subclass's Future is returned unchanged to the
        // caller.
        case QUIESCING:
            return doQuiescedFromStarted();
        default:
            throw new UnsupportedOperationException();
        }
    }

    protected abstract Future<Void> doQuiescedFromStarted();

    @Override
    protected final void doLimit() {
        requireInTransition();
        switch (lifecycleStateManager.getState()) {
        // LIMITING is the only case, and it is always handled as a limit from QUIESCE_COMPLETED.
        case LIMITING:
            doLimitFromQuiesceCompleted();
            return;
        default:
            throw new UnsupportedOperationException();
        }
    }

    protected abstract void doLimitFromQuiesceCompleted();

    /**
     * Throws AssertionError rather than an exception when the state is stable (STARTED, for
     * example). This flags a do-method called outside a transition.
     */
    private void requireInTransition() throws AssertionError {
        if (!lifecycleStateManager.getState().isTransition()) {
            String msg = String.format("Currently in the %s state. Must be in a transition state for do [operation] (e.g. doStop) calls.",
                                       lifecycleStateManager.getState());
            throw new AssertionError(msg);
        }
    }

}

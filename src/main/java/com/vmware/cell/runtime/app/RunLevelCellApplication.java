/*
 * Builds every multi-level start and stop path from single-level steps along the chain stopped,
 * limited, quiesce-completed, started. Starting from STOPPED runs limit-from-stopped, then
 * quiesce-completed-from-limited, then start-from-quiesced. Stopping from STARTED runs the
 * reverse. Subclasses implement only the six single steps, and every composite path is final.
 */
package com.vmware.cell.runtime.app;

import java.util.concurrent.Future;

public abstract class RunLevelCellApplication
                                             extends DelegatingCellApplication {

    public RunLevelCellApplication(String name) {
        super(name);
    }

    @Override
    final protected void doStartFromQuiesceCompleted() {
        // QUIESCE_COMPLETED and QUIESCED share one start step.
        doStartFromQuiesced();
    }

    @Override
    final protected void doStartFromLimited() {
        doQuiesceCompletedFromLimited();
        doStartFromQuiesced();
    }

    @Override
    final protected void doStartFromStopped() {
        doLimitFromStopped();
        doQuiesceCompletedFromLimited();
        doStartFromQuiesced();
    }

    @Override
    final protected void doStopFromStarted() {
        // The Future from the quiesce step is discarded here. The limit step runs right after the
        // call returns, without waiting on that Future.
        doQuiescedFromStarted();
        doLimitFromQuiesceCompleted();
        doStopFromLimited();
    }

    @Override
    final protected void doStopFromQuiesced() {
        // A stop from QUIESCED skips the quiesce step and goes straight to limit, then stop.
        doLimitFromQuiesceCompleted();
        doStopFromLimited();
    }

    @Override
    final protected void doStopFromQuiesceCompleted() {
        doLimitFromQuiesceCompleted();
        doStopFromLimited();
    }

    /**
     * First step when starting from STOPPED: bring the application to the limited run level.
     */
    protected abstract void doLimitFromStopped();

    /**
     * Raise the application from the limited run level to the quiesce-completed run level.
     */
    protected abstract void doQuiesceCompletedFromLimited();

    @Override
    // used by implementing classes
    protected abstract void doStartFromQuiesced();

    @Override
    protected abstract Future<Void> doQuiescedFromStarted();

    @Override
    protected abstract void doLimitFromQuiesceCompleted();

    @Override
    protected abstract void doStopFromLimited();

}

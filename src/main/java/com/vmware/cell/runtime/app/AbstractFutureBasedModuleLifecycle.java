/*
 * Implements the quiesce part of the module lifecycle by collecting the futures returned by
 * doQuiesce into a shared list and polling that list until it is empty. monitorQuiesce runs on the
 * monitor thread and removes finished futures each round. It then waits on the first remaining
 * future with a back-off that doubles from 8 ms up to 1024 ms. The start and stop hooks are final
 * here and route to doStart and doStop, clearing the list first on stop and on a restart from
 * QUIESCED.
 */
package com.vmware.cell.runtime.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A {@link ModuleLifecycle} whose quiesce completes once all {@link Future}s returned by
 * {@link #doQuiesce()} are done. An empty collection makes the quiesce complete right away.
 */
public abstract class AbstractFutureBasedModuleLifecycle extends AbstractModuleLifecycle {

    private static final int FIRST = 0;

    private static final int INITIAL_WAIT_MS = 8;

    private static final int MAX_WAIT_MS = 1024;

    /**
     * Doubles the wait up to MAX_WAIT_MS: 8, 16, 32 and so on to 512, then 1024, and 1024 from
     * then on.
     */
    private static final int increaseWait(int current) {
        if (current == MAX_WAIT_MS) {
            return current;
        } else {
            int next = current * 2;
            if (next < MAX_WAIT_MS) {
                return next;
            }

            return MAX_WAIT_MS;
        }
    }

    /**
     * A synchronized list locks on itself, so the synchronized(work) blocks below share the lock
     * used by clear() and addAll().
     */
    private final List<Future<?>> work = Collections.synchronizedList(new ArrayList<Future<?>>());

    @Override
    protected final void quiesceStarted() {
        // The list must be empty when a quiesce starts; this check runs only with assertions
        // enabled.
        assert (work.isEmpty());
        work.addAll(doQuiesce());
    }

    @Override
    protected final void monitorQuiesce() throws InterruptedException, ExecutionException {
        int wait = INITIAL_WAIT_MS;
        while (!work.isEmpty()) {
            synchronized (work) {
                checkEachAndRemoveDone();
                // The lock is held during the timed get, so a clear() from another thread waits
                // for up to the current wait.
                waitOnFirstAndRemoveIfDone(wait);
            }
            wait = increaseWait(wait);
        }
    }

    private void checkEachAndRemoveDone() throws InterruptedException {
        synchronized (work) {
            // iterate backwards so removals do not shift the indices still to be checked
            for (int i = work.size() - 1; i >= 0; i--) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                final Future<?> unit = work.get(i);
                if (unit.isDone()) {
                    work.remove(i);
                }
            }
        }
    }

    private void waitOnFirstAndRemoveIfDone(int wait) throws InterruptedException, ExecutionException {
        synchronized (work) {
            if (!work.isEmpty()) {
                final Future<?> unit = work.get(FIRST);
                try {
                    // A timeout leaves the future in place for the next round; an
                    // ExecutionException from a failed future propagates out of monitorQuiesce, so
                    // the state is not moved to QUIESCE_COMPLETED.
                    unit.get(wait, TimeUnit.MILLISECONDS);
                    work.remove(FIRST);
                } catch (TimeoutException e) {}
            }
        }
    }

    @Override
    protected final void startStopped() throws Exception {
        doStart();
    }

    @Override
    protected final void stopStarted() {
        work.clear();
        doStop();
    }

    @Override
    protected final void stopAbortedQuiesced() {
        super.stopAbortedQuiesced();
    }

    @Override
    protected final void stopQuiesceCompleted() {
        super.stopQuiesceCompleted();
    }

    @Override
    protected final void startQuiesced() throws Exception {
        // Drops the cancelled quiesce's work so a later quiesce starts with an empty list.
        work.clear();
        super.startQuiesced();
    }

    @Override
    protected final void startQuiesceCompleted() throws Exception {
        super.startQuiesceCompleted();
    }

    protected abstract void doStart() throws Exception;

    protected abstract void doStop();

    protected abstract Collection<Future<?>> doQuiesce();
}

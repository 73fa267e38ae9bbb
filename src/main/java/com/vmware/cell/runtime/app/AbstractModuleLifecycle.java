/*
 * Runs a module through STOPPED, STARTED, QUIESCED, QUIESCE_COMPLETED and LIMITED, with each
 * public transition synchronized. A transition sets a transition state, calls the subclass hook
 * for the current state, then sets the target state. Quiescing from STARTED has two stages:
 * quiesceStarted runs on the caller and the state becomes QUIESCED. A task on a lazily created
 * single daemon thread then runs monitorQuiesce and moves the state to QUIESCE_COMPLETED, so the
 * state sits in an AtomicReference that both threads update. Starting or stopping while QUIESCED
 * cancels that task, and the non-abstract hooks chain by default down to startStopped and
 * stopStarted.
 */
package com.vmware.cell.runtime.app;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractModuleLifecycle implements ModuleLifecycle {

    /**
     * Read by getCurrentState without locking and changed by the monitor task outside the object
     * lock, hence atomic.
     */
    private final AtomicReference<LifecycleState> state;

    /**
     * The monitor task of the latest quiesce from STARTED; null before the first such quiesce and
     * after abortQuiesceTask.
     */
    private final AtomicReference<FutureTask<Void>> quiesceFuture;

    /**
     * Created on the first quiesce from STARTED and reused afterwards; its one daemon thread runs
     * monitor tasks in submission order and does not keep the JVM alive.
     */
    private ExecutorService executor;

    private String id;

    private Set<String> dependencies;

    private static ExecutorService createExecutorService() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = Executors.defaultThreadFactory().newThread(r);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public AbstractModuleLifecycle() {
        state = new AtomicReference<LifecycleState>(LifecycleState.STOPPED);
        quiesceFuture = new AtomicReference<FutureTask<Void>>(null);
        id = "";
        dependencies = Collections.emptySet();
    }

    @Override
    public final LifecycleState getCurrentState() {
        return state.get();
    }

    @Override
    public final synchronized void start() throws Exception {
        LifecycleState current = getCurrentState();
        requireNotInTransition(current);
        // If a hook throws, the transition state (for example STARTING) stays set, and every later
        // public call then fails in requireNotInTransition.
        switch (current) {
            case STARTED:
                return;
            case QUIESCED:
                // STARTING is set before aborting, so even a monitor task that finishes during the
                // cancel fails its compare-and-set from QUIESCED.
                state.set(LifecycleState.STARTING);
                abortQuiesceTask();
                startQuiesced();
                state.set(LifecycleState.STARTED);
                break;
            case QUIESCE_COMPLETED:
                state.set(LifecycleState.STARTING);
                startQuiesceCompleted();
                state.set(LifecycleState.STARTED);
                break;
            case STOPPED:
                state.set(LifecycleState.STARTING);
                startStopped();
                state.set(LifecycleState.STARTED);
                break;
            case LIMITED:
                state.set(LifecycleState.STARTING_FROM_LIMITED);
                startFromLimited();
                state.set(LifecycleState.STARTED);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final synchronized void stop() {
        LifecycleState current = getCurrentState();
        requireNotInTransition(current);
        switch (current) {
            case STARTED:
                state.set(LifecycleState.STOPPING);
                stopStarted();
                state.set(LifecycleState.STOPPED);
                return;
            case QUIESCED:
                abortQuiesceTask();
                // The state is re-read after cancelling because the monitor may have set
                // QUIESCE_COMPLETED before the cancel took effect.
                LifecycleState cancelledState = getCurrentState();
                if (cancelledState == LifecycleState.QUIESCED) {
                    state.set(LifecycleState.STOPPING);
                    stopAbortedQuiesced();
                    state.set(LifecycleState.STOPPED);
                    return;
                }
                // otherwise the monitor task had already completed the quiesce
                break;
            case QUIESCE_COMPLETED:
                break;
            case STOPPED:
                return;
            case LIMITED:
                state.set(LifecycleState.STOPPING);
                stopFromLimited();
                state.set(LifecycleState.STOPPED);
                return;
            default:
                throw new UnsupportedOperationException();
        }
        // Shared tail for QUIESCE_COMPLETED and for a quiesce that finished during the abort
        // above.
        state.set(LifecycleState.STOPPING);
        stopQuiesceCompleted();
        state.set(LifecycleState.STOPPED);
    }

    @Override
    public final synchronized Future<Void> quiesce() {
        LifecycleState current = getCurrentState();
        requireNotInTransition(current);
        switch (current) {
            case STARTED:
                // QUIESCED is set before the monitor task is spawned so that its compare-and-set
                // has a state to match.
                state.set(LifecycleState.QUIESCING);
                quiesceStarted();
                state.set(LifecycleState.QUIESCED);
                spawnMonitorQuiesceTask();
                break;
            case QUIESCED:
            case QUIESCE_COMPLETED:
                break;
            // Quiescing a stopped module changes nothing and returns an already completed future.
            case STOPPED:
                return createDummyFuture();
            case LIMITED:
                // From LIMITED the quiesce is done synchronously, going straight to
                // QUIESCE_COMPLETED with no monitor task.
                state.set(LifecycleState.QUIESCING_FROM_LIMITED);
                quiesceCompletedFromLimited();
                state.set(LifecycleState.QUIESCE_COMPLETED);
                return createDummyFuture();
            default:
                throw new UnsupportedOperationException();
        }
        // For STARTED, QUIESCED and QUIESCE_COMPLETED, callers get the stored monitor task, which
        // they can wait on until the quiesce completes, fails or is cancelled.
        return quiesceFuture.get();
    }

    @Override
    public final synchronized void limit() {
        LifecycleState current = getCurrentState();
        requireNotInTransition(current);
        switch (current) {
            case STARTED:
            case QUIESCED:
            case STOPPED:
                throw new IllegalStateException("Entering maintenance mode is only possible when the module is in the "
                        + LifecycleState.QUIESCE_COMPLETED + " state. Module is currently: "
                        + current);
            case QUIESCE_COMPLETED:
                state.set(LifecycleState.LIMITING);
                limitFromQuiescedCompleted();
                state.set(LifecycleState.LIMITED);
                return;
            case LIMITED:
                return;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Set<String> getDependencies() {
        return dependencies;
    }

    public void setDependencies(Set<String> dependencies) {
        // Stores an unmodifiable view, not a copy, so later changes to the caller's set still show
        // through getDependencies.
        this.dependencies = Collections.unmodifiableSet(dependencies);
    }

    /**
     * Gets the identifier or the ClassName to help with error-tracing.
     *
     * @return A description of this Module for the purposes of logging.
     */
    @Override
    public String toString() {
        // A null or empty id falls back to the fully qualified class name.
        if (StringUtils.isEmpty(id)) {
            return this.getClass().getName();
        }
        return id;
    }

    /**
     * The default start and stop hooks chain down. stopAbortedQuiesced calls stopQuiesceCompleted,
     * then stopFromLimited, then stopStarted. startQuiesced calls startQuiesceCompleted, then
     * startFromLimited, then startStopped. A subclass that implements only the abstract hooks
     * therefore starts and stops the same way from any state.
     */
    protected void stopAbortedQuiesced() {
        stopQuiesceCompleted();
    }

    protected void stopQuiesceCompleted() {
        stopFromLimited();
    }

    protected void startQuiesced() throws Exception {
        startQuiesceCompleted();
    }

    protected void startQuiesceCompleted() throws Exception {
        startFromLimited();
    }

    protected abstract void stopStarted();

    protected abstract void startStopped() throws Exception;

    /**
     * Begins quiescing a started module. Note that the {@link #limit()} method can not
     * be called until the module has reached {@link LifecycleState#QUIESCE_COMPLETED}.
     */
    protected abstract void quiesceStarted();

    protected void startFromLimited() throws Exception {
        startStopped();
    }

    protected void stopFromLimited() {
        stopStarted();
    }

    /**
     * Called when {@link #quiesce()} is invoked from a state of {@link LifecycleState#LIMITED}.
     */
    protected void quiesceCompletedFromLimited() {
        // nothing to do by default
    }

    protected void limitFromQuiescedCompleted() {
        // nothing to do by default
    }

    /**
     * Blocks until the quiesce work is done; afterwards the module moves to
     * {@link LifecycleState#QUIESCE_COMPLETED}.
     *
     * @throws InterruptedException if the monitoring task is cancelled
     * @throws ExecutionException if the awaited work failed
     */
    protected abstract void monitorQuiesce() throws InterruptedException, ExecutionException;


    private void requireNotInTransition(LifecycleState current) throws AssertionError {
        if (current.isTransition()) {
            throw new AssertionError("An operation should not be able to begin while a module is " + current);
        }
    }

    /**
     * Runs its empty body immediately, so the returned future is already done with a null result.
     */
    private Future<Void> createDummyFuture() {
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {

            @Override
            public void run() {
                // dummy
            }
        }, null);

        task.run();

        return task;
    }

    private void spawnMonitorQuiesceTask() {
        FutureTask<Void> quiesceTask = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws InterruptedException, ExecutionException {
                if (Thread.interrupted()) {
                    // the task was cancelled before it started running
                    throw new InterruptedException();
                }
                monitorQuiesce();
                // Set only after monitorQuiesce returns normally and only over QUIESCED; an
                // exception, or a stop or start in the meantime, leaves the state as it is.
                state.compareAndSet(LifecycleState.QUIESCED, LifecycleState.QUIESCE_COMPLETED);
                return null;
            }
        });
        // Stored before submitting so that an abort, which runs under the object lock, can find
        // and cancel it.
        quiesceFuture.set(quiesceTask);
        if (executor == null) {
            executor = createExecutorService();
        }
        // The Future returned by submit is dropped; callers wait on and cancel quiesceTask itself.
        executor.submit(quiesceTask);
    }

    private void abortQuiesceTask() {
        // cancel(true) interrupts the monitor thread if the task is running, so monitorQuiesce can
        // stop with InterruptedException; on a finished task it has no effect.
        quiesceFuture.get().cancel(true);
        quiesceFuture.set(null);
    }
}

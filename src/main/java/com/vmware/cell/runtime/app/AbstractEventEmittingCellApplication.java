/*
 * Drives a cell application through start, stop, quiesce and limit, and reports each move to
 * lifecycle listeners. Every public transition method is synchronized and follows one pattern: it
 * maps the current stable state to a transition state and opens the transition with the
 * LifecycleStateManager. It then calls the subclass's do* hook and completes the transition, or
 * fails it and rethrows if the hook throws. The manager is built with the DelegatingEventListener
 * that register and unregister add to and remove from. A call made when the application is already
 * in the target state returns without a transition.
 */
package com.vmware.cell.runtime.app;

import com.vmware.vcloud.logging.Logger;
import com.vmware.vcloud.logging.helper.LoggerHelper;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public abstract class AbstractEventEmittingCellApplication implements CellApplication {

    private static final Logger log =
            LoggerHelper.getLogger(AbstractEventEmittingCellApplication.class.getName());

    protected final String cellApplicationName;

    private final DelegatingEventListener eventListener;

    protected final LifecycleStateManager lifecycleStateManager;

    public AbstractEventEmittingCellApplication(String name) {
        cellApplicationName = name;
        // The delegating listener is named from this object's toString(), which runs here before
        // any subclass constructor body has executed.
        eventListener = new DelegatingEventListener(this.toString());
        lifecycleStateManager = new LifecycleStateManager(this, eventListener);
    }

    @Override
    public synchronized void start() throws Exception {
        requireNotInTransition();

        LifecycleState transitionState;
        // Each stable state picks its own STARTING_FROM_* transition state; for example, STOPPED
        // goes through STARTING_FROM_STOPPED to STARTED.
        switch (lifecycleStateManager.getState()) {
            case QUIESCED:
                transitionState = LifecycleState.STARTING_FROM_QUIESCED;
                break;
            case QUIESCE_COMPLETED:
                transitionState = LifecycleState.STARTING_FROM_QUIESCE_COMPLETED;
                break;
            case STOPPED:
                transitionState = LifecycleState.STARTING_FROM_STOPPED;
                break;
            case LIMITED:
                transitionState = LifecycleState.STARTING_FROM_LIMITED;
                break;
            case STARTED:
                return;
            default:
                throw new UnsupportedOperationException();
        }
        LifecycleEvent event = lifecycleStateManager.initiateTransition(transitionState,
                LifecycleState.STARTED);

        try {
            doStart();
        } catch (Exception e) {
            // failTransition is called with the event and the exception before rethrowing, so the
            // caller still receives doStart's original exception.
            log.warn(e, "Exception starting cell application.");
            lifecycleStateManager.failTransition(event, e);
            throw e;
        }

        lifecycleStateManager.completeTransition(event);
    }

    protected abstract void doStart() throws Exception;

    @Override
    public synchronized void stop() {
        requireNotInTransition();

        LifecycleState transitionState;
        switch (lifecycleStateManager.getState()) {
            case QUIESCED:
                transitionState = LifecycleState.STOPPING_FROM_QUIESCED;
                break;
            case QUIESCE_COMPLETED:
                transitionState = LifecycleState.STOPPING_FROM_QUIESCE_COMPLETED;
                break;
            case STOPPED:
                return;
            case LIMITED:
                transitionState = LifecycleState.STOPPING_FROM_LIMITED;
                break;
            case STARTED:
                transitionState = LifecycleState.STOPPING_FROM_STARTED;
                break;
            default:
                throw new UnsupportedOperationException();
        }
        LifecycleEvent event = lifecycleStateManager.initiateTransition(transitionState,
                LifecycleState.STOPPED);

        try {
            doStop();
        } catch (UnsupportedOperationException e) {
            log.error(e, "Unsupported transition.");
            throw e;
        } catch (Exception e) {
            log.error(e, "Uncaught exception stopping cell application.");
        }

        lifecycleStateManager.completeTransition(event);
    }

    protected abstract void doStop();

    @Override
    public synchronized Future<Void> quiesce() {
        requireNotInTransition();

        switch (lifecycleStateManager.getState()) {
            case QUIESCED:
                return createDummyFuture();
            case QUIESCE_COMPLETED:
            case STOPPED:
            case LIMITED:
                // throwIllegalStateException always throws, so these states never fall through
                // into the STARTED case.
                throwIllegalStateException();
            case STARTED:
                Future<Void> future;

                // The transition to QUIESCED completes as soon as doQuiesce returns its future,
                // not when that future finishes; the caller waits on the returned future for the
                // work itself.
                LifecycleEvent event = lifecycleStateManager.initiateTransition(LifecycleState.QUIESCING,
                        LifecycleState.QUIESCED);

                try {
                    future = doQuiesce();
                } catch (Exception e) {
                    log.debug(e, "Exception quiescing cell application.");
                    lifecycleStateManager.failTransition(event, e);
                    // Precise rethrow: doQuiesce declares no checked exceptions, so e can only be
                    // unchecked, and this compiles without a throws clause.
                    throw e;
                }

                lifecycleStateManager.completeTransition(event);
                return future;
            default:
                throw new UnsupportedOperationException();
        }
    }

    protected abstract Future<Void> doQuiesce();

    @Override
    public synchronized void limit() throws IllegalStateException {
        requireNotInTransition();

        LifecycleState transitionState;
        // Limiting is allowed only from QUIESCED or QUIESCE_COMPLETED, and both go through
        // LIMITING; STOPPED and STARTED are rejected with IllegalStateException.
        switch (lifecycleStateManager.getState()) {
            case QUIESCED:
            case QUIESCE_COMPLETED:
                transitionState = LifecycleState.LIMITING;
                break;
            case LIMITED:
                return;
            case STOPPED:
            case STARTED:
                throwIllegalStateException();
                return;
            default:
                throw new UnsupportedOperationException();
        }

        LifecycleEvent event = lifecycleStateManager.initiateTransition(transitionState,
                LifecycleState.LIMITED);

        try {
            doLimit();
        } catch (Exception e) {
            log.debug(e, "Exception limiting cell application.");
            lifecycleStateManager.failTransition(event, e);
            throw e;
        }

        lifecycleStateManager.completeTransition(event);
    }

    protected abstract void doLimit();

    /**
     * Listeners are kept by the DelegatingEventListener shared with the state manager, and the
     * boolean is that listener's answer.
     */
    @Override
    public boolean register(LifecycleEventListener listener) {
        return eventListener.register(listener);
    }

    @Override
    public boolean unregister(LifecycleEventListener listener) {
        return eventListener.unregister(listener);
    }

    private void throwIllegalStateException() {
        throw new IllegalStateException(String.format("Can not initiate operation from state %s.", lifecycleStateManager.getState()));
    }

    private void requireNotInTransition() throws AssertionError {
        if (lifecycleStateManager.getState().isTransition()) {
            // All public methods that initiate a transition are synchronized, so this
            // should never happen.
            throw new AssertionError("As all public state-transition methods are synchronized, " +
                    "it should not be possible to reach this code.");
        }
    }

    /**
     * Returns a FutureTask that has already run its empty body, so isDone() is true and get()
     * returns null at once; quiesce uses it when the application is already QUIESCED.
     */
    protected Future<Void> createDummyFuture() {
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {

            @Override
            public void run() {
                // dummy
            }
        }, null);

        task.run();

        return task;
    }
}

/*
 * Fans lifecycle events out to a set of registered listeners on a private single-thread executor.
 * It acts both as a listener and as an emitter. Each onInitiation, onSuccess or onFailure call
 * queues one task, which walks the current listener set and calls the same method on each
 * listener. The caller returns without waiting for delivery. A throwable from one listener is
 * logged and delivery continues to the rest. With one worker thread and a FIFO queue, listeners
 * see events in the order this object received them.
 */
package com.vmware.cell.runtime.app;

import com.vmware.vcloud.logging.Logger;
import com.vmware.vcloud.logging.helper.LoggerHelper;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An entirely thread-safe mechanism for maintaining and publishing to listeners of a {@link CellApplication}.
 */
public class DelegatingEventListener implements LifecycleEventEmitter, LifecycleEventListener {

    private static final Logger log = LoggerHelper.getLogger(DelegatingEventListener.class.getName());

    /**
     * The copy-on-write set ignores a listener already present by equals, so add returns false for
     * it. Each dispatch loop iterates over a snapshot. A register or unregister during delivery
     * does not throw and does not change the loop already running; it takes effect for tasks that
     * iterate afterwards.
     */
    private final CopyOnWriteArraySet<LifecycleEventListener> listeners = new CopyOnWriteArraySet<>();
    private final ExecutorService listenerDispatcher;

    public DelegatingEventListener(String name) {
        listenerDispatcher = genThreadPoolExecutor(name);
    }

    @Override
    public boolean register(LifecycleEventListener listener) {
        // Registering itself would make every event queue a new task that calls this object again,
        // which would repeat endlessly.
        if (listener == this) {
            throw new IllegalArgumentException("a DelegatingEventListener cannot register itself");
        }
        return listeners.add(listener);
    }

    @Override
    public boolean unregister(LifecycleEventListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public void onInitiation(final LifecycleEvent event) {
        log.trace("Received initiation: {0}. Notifying listeners.", event);
        try {
            listenerDispatcher.submit(new Runnable() {

                @Override
                public void run() {
                    // Listeners are called one after another on the dispatcher thread. Throwable,
                    // including Error, is caught per listener, so one failing listener does not
                    // skip those after it.
                    for (LifecycleEventListener listener : listeners) {
                        try {
                            listener.onInitiation(event);
                        } catch (Throwable t) {
                            log.warn(t, "Uncaught exception invoking EventListener for initiation of {0}. Listener: {1}", event, listener);
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            log.error(e, "Unable to notify listeners of initiation of {0}.", event);
        }

    }

    @Override
    public void onSuccess(final LifecycleEvent event) {
        log.trace("Received success: {0}. Notifying listeners.", event);
        try {
            listenerDispatcher.submit(new Runnable() {

                @Override
                public void run() {
                    for (LifecycleEventListener listener : listeners) {
                        try {
                            // Calls run on the dispatcher thread, not the thread that reported
                            // success. A slow listener therefore delays all later events.
                            listener.onSuccess(event);
                        } catch (Throwable t) {
                            log.warn(t, "Uncaught exception invoking EventListener for success of {0}. Listener: {1}", event, listener);
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            log.error(e, "Unable to notify listeners of success of {0}.", event);
        }
    }

    @Override
    public void onFailure(final LifecycleEvent event, final Throwable exception) {
        log.trace("Received failure: {0}. Notifying listeners.", event);
        try {
            listenerDispatcher.submit(new Runnable() {

                @Override
                public void run() {
                    for (LifecycleEventListener listener : listeners) {
                        try {
                            // The same exception object goes to every listener in turn.
                            listener.onFailure(event, exception);
                        } catch (Throwable t) {
                            log.warn(t, "Uncaught exception invoking EventListener for failure of {0}. Listener: {1}", event, listener);
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            log.error(e, "Unable to notify listeners of failure of {0}.", event);
        }
    }

    /**
     * One core thread and one max thread with an unbounded queue keep delivery in order. The
     * core thread times out after the keep-alive, so a discarded listener leaves no thread behind.
     * Daemon threads do not keep the JVM running.
     */
    private static ThreadPoolExecutor genThreadPoolExecutor(final String name) {
        // Queued tasks wait in the unbounded LinkedBlockingQueue, and a single worker thread runs
        // them one at a time.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setDaemon(true);
                // Threads are named from the constructor argument. For the name "app1", the thread
                // is "app1 - listener dispatcher".
                t.setName(name + " - listener dispatcher");
                return t;
            }
        }, new ThreadPoolExecutor.CallerRunsPolicy());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

}

/*
 * Schedules each added recorder on one daemon thread at a fixed rate and fans each outcome out to
 * the registered listeners. The recorder-to-task map is touched only in the synchronized add and
 * remove, so a recorder is scheduled at most once. The listener set is copy-on-write, so
 * registering needs no lock and each run iterates a snapshot. record runs on the scheduler thread
 * and turns a HeartbeatException into a failure notice; otherwise it sends success.
 */
package com.vmware.cell.heartbeat;

import com.vmware.vcloud.logging.Logger;
import com.vmware.vcloud.logging.helper.LoggerHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Records each added {@link Recorder} every {@link Recorder#getInterval()} milliseconds on a daemon
 * thread and tells every registered {@link Listener} of the outcome.
 */
public class ScheduledHeartbeatService implements HeartbeatService {

    private static final Logger log = LoggerHelper.getLogger(ScheduledHeartbeatService.class);

    /**
     * Keyed by the recorder's equals and hashCode, so an equal recorder counts as already added.
     */
    private final Map<Recorder, ScheduledFuture<?>> recorders = new HashMap<>();

    /**
     * A set, so registering the same listener twice returns false and it is told once per run.
     */
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    /**
     * With a single thread, all recorders' runs happen one after another, never in parallel. The
     * daemon flag keeps this thread from holding the JVM open.
     */
    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = Executors.defaultThreadFactory().newThread(r);
                    t.setDaemon(true);
                    t.setName("heartbeat recorder");
                    return t;
                }
            });

    @Override
    public synchronized boolean addRecorder(final Recorder recorder) {
        if (recorders.containsKey(recorder)) {
            return false;
        }
        // The first run comes one interval after adding, then every interval, e.g. 20 ms gives
        // runs near 20, 40 and 60 ms. A non-positive interval makes scheduleAtFixedRate throw
        // before put, so nothing is stored.
        recorders.put(recorder, scheduler.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                record(recorder);
            }
        }, recorder.getInterval(), recorder.getInterval(), TimeUnit.MILLISECONDS));
        return true;
    }

    @Override
    public synchronized boolean removeRecorder(Recorder recorder) {
        ScheduledFuture<?> recording = recorders.remove(recorder);
        if (recording == null) {
            return false;
        }
        // cancel(false) does not interrupt a run already under way, so that run still records and
        // notifies listeners.
        recording.cancel(false);
        return true;
    }

    @Override
    public boolean registerListener(Listener listener) {
        return listeners.add(listener);
    }

    @Override
    public boolean unregisterListener(Listener listener) {
        return listeners.remove(listener);
    }

    /**
     * A listener that throws is logged and does not stop the others.
     */
    private void record(Recorder recorder) {
        HeartbeatException failure = null;
        try {
            recorder.record();
        } catch (HeartbeatException e) {
            failure = e;
        }
        for (Listener listener : listeners) {
            try {
                if (failure == null) {
                    listener.success(recorder.getId());
                } else {
                    listener.failure(recorder.getId(), failure);
                }
            } catch (Throwable t) {
                log.warn(t, "Uncaught exception invoking heartbeat Listener {0} for {1}", listener,
                        recorder.getId());
            }
        }
    }
}

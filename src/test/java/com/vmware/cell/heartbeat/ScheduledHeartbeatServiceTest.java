/*
 * Drives ScheduledHeartbeatService with a recorder that succeeds and one that always fails, each
 * recording every 20 ms. A listener that always throws is registered first; the checking listener
 * after it releases a permit per outcome. Mismatches seen on the scheduler thread are queued for
 * the test thread to assert, since an assertion failing there would not reach JUnit.
 */
package com.vmware.cell.heartbeat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ScheduledHeartbeatServiceTest {

    static class CountingRecorder implements Recorder {
        final UUID id = UUID.randomUUID();
        /**
         * Atomic because it is incremented on the scheduler thread and read on the test thread.
         */
        final AtomicInteger records = new AtomicInteger();
        final HeartbeatException failure;

        CountingRecorder(HeartbeatException failure) {
            this.failure = failure;
        }

        @Override
        public void record() throws HeartbeatException {
            records.incrementAndGet();
            if (failure != null) {
                throw failure;
            }
        }

        @Override
        public long getInterval() {
            return 20;
        }

        @Override
        public UUID getId() {
            return id;
        }
    }

    @Test
    void recordsEachRecorderAndTellsEveryListenerUntilTheRecorderIsRemoved() throws Exception {
        HeartbeatService service = new ScheduledHeartbeatService();
        CountingRecorder alive = new CountingRecorder(null);
        CountingRecorder dead = new CountingRecorder(new FatalHeartbeatException("gone"));
        Semaphore successes = new Semaphore(0);
        Semaphore failures = new Semaphore(0);
        // Copy-on-write because the scheduler thread adds to it while the test thread reads it at
        // the end.
        List<String> unexpected = new CopyOnWriteArrayList<>();
        Listener broken = new Listener() {
            @Override
            public void success(UUID heartbeatId) {
                throw new IllegalStateException("listener broken");
            }

            @Override
            public void failure(UUID heartbeatId, HeartbeatException e) {
                throw new IllegalStateException("listener broken");
            }
        };
        // The set iterates in insertion order, so this listener runs first each time; permits
        // arriving prove its exceptions did not stop the loop.
        assertTrue(service.registerListener(broken));
        assertTrue(service.registerListener(new Listener() {
            @Override
            public void success(UUID heartbeatId) {
                if (!heartbeatId.equals(alive.id)) {
                    unexpected.add("success of " + heartbeatId);
                }
                successes.release();
            }

            @Override
            public void failure(UUID heartbeatId, HeartbeatException e) {
                if (!heartbeatId.equals(dead.id) || !e.isDeclaredDead()) {
                    unexpected.add("failure of " + heartbeatId + ": " + e);
                }
                failures.release();
            }
        }));

        assertTrue(service.addRecorder(alive));
        // The refused second add schedules no second task.
        assertFalse(service.addRecorder(alive));
        assertTrue(service.addRecorder(dead));
        // Three successes within ten seconds means at least three runs of alive at about 20 ms
        // apart.
        assertTrue(successes.tryAcquire(3, 10, TimeUnit.SECONDS));
        assertTrue(failures.tryAcquire(1, 10, TimeUnit.SECONDS));

        assertTrue(service.removeRecorder(alive));
        assertFalse(service.removeRecorder(alive));
        // a recording of alive already under way when it was removed is over after two more
        assertTrue(failures.tryAcquire(2, 10, TimeUnit.SECONDS));
        int recorded = alive.records.get();
        assertTrue(failures.tryAcquire(3, 10, TimeUnit.SECONDS));
        // Three more runs of dead, about 60 ms, with alive's count unchanged shows alive is no
        // longer scheduled.
        assertEquals(recorded, alive.records.get());
        assertEquals(List.of(), unexpected);
        // Cancels dead's task so it stops recording after the test.
        service.removeRecorder(dead);
    }
}

/*
 * Tests RunLevelCellApplication, whose moves walk the run levels one step at a time and run one
 * hook per step. Application records hook names and can make the start-from-quiesced step throw.
 * RecordingListener turns events into "kind origin>intermediate>target" strings and queues them
 * with the receiving thread's name for the test thread to read. The tests cover the hook order for
 * each move and the moves limit refuses. They check event order and the dispatcher thread despite
 * a throwing listener, and rollback after a failed start. The last two check the argument checks
 * of DelegatingEventListener and LifecycleEvent.
 */
package com.vmware.cell.runtime.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RunLevelCellApplicationTest {

    static class Application extends RunLevelCellApplication {
        final List<String> hooks = new ArrayList<>();
        /**
         * Null by default, so the start hook succeeds unless a test sets it.
         */
        RuntimeException failStart;

        Application() {
            super("test");
        }

        @Override
        protected void doLimitFromStopped() {
            hooks.add("limitFromStopped");
        }

        @Override
        protected void doQuiesceCompletedFromLimited() {
            hooks.add("quiesceCompletedFromLimited");
        }

        @Override
        protected void doStartFromQuiesced() {
            hooks.add("startFromQuiesced");
            // Throws after recording, so a failed start has already run the lower steps' hooks.
            if (failStart != null) {
                throw failStart;
            }
        }

        @Override
        protected Future<Void> doQuiescedFromStarted() {
            hooks.add("quiescedFromStarted");
            // Already complete, so quiesce().get() returns without waiting.
            return CompletableFuture.completedFuture(null);
        }

        @Override
        protected void doLimitFromQuiesceCompleted() {
            hooks.add("limitFromQuiesceCompleted");
        }

        @Override
        protected void doStopFromLimited() {
            hooks.add("stopFromLimited");
        }

        @Override
        public Map<String, String> getParameters() {
            return Collections.emptyMap();
        }

        LifecycleState state() {
            // lifecycleStateManager is the protected field inherited from RunLevelCellApplication.
            return lifecycleStateManager.getState();
        }
    }

    /** Records each event as "kind origin>intermediate>target", with the thread that got it. */
    static class RecordingListener implements LifecycleEventListener {
        /**
         * Blocking queues because events arrive on another thread; next() waits on them.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final BlockingQueue<Throwable> failures = new LinkedBlockingQueue<>();
        /**
         * Volatile so the test thread sees the name written by the dispatcher thread.
         */
        volatile String thread;

        private void add(String kind, LifecycleEvent evt) {
            thread = Thread.currentThread().getName();
            events.add(kind + " " + evt.getOriginState() + ">" + evt.getIntermediateState() + ">"
                    + evt.getTargetState());
        }

        @Override
        public void onInitiation(LifecycleEvent evt) {
            add("initiation", evt);
        }

        @Override
        public void onSuccess(LifecycleEvent evt) {
            add("success", evt);
        }

        @Override
        public void onFailure(LifecycleEvent evt, Throwable exception) {
            // Queued before the event, so once the failure event is read the exception is already
            // there for a plain poll().
            failures.add(exception);
            add("failure", evt);
        }

        String next() throws InterruptedException {
            // Returns null after ten seconds without an event, so a following assertEquals fails
            // instead of hanging.
            return events.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void movesThroughRunLevelsRunningHooksInOrder() throws Exception {
        Application application = new Application();

        application.start();
        // start returns with the state already set; only the listener events come later on another
        // thread.
        assertEquals(LifecycleState.STARTED, application.state());
        application.quiesce().get();
        assertEquals(LifecycleState.QUIESCED, application.state());
        application.limit();
        assertEquals(LifecycleState.LIMITED, application.state());
        application.start();
        assertEquals(LifecycleState.STARTED, application.state());
        application.stop();
        assertEquals(LifecycleState.STOPPED, application.state());

        // Trace: start from STOPPED climbs limitFromStopped, quiesceCompletedFromLimited,
        // startFromQuiesced. Quiesce runs quiescedFromStarted, and limit from QUIESCED runs
        // limitFromQuiesceCompleted. Start from LIMITED runs the two steps above it. Stop from
        // STARTED walks down through quiesce, limit and stop.
        assertEquals(List.of("limitFromStopped", "quiesceCompletedFromLimited", "startFromQuiesced",
                "quiescedFromStarted",
                "limitFromQuiesceCompleted",
                "quiesceCompletedFromLimited", "startFromQuiesced",
                "quiescedFromStarted", "limitFromQuiesceCompleted", "stopFromLimited"),
                application.hooks);
    }

    @Test
    void limitIsRefusedFromStartedAndStopped() throws Exception {
        Application application = new Application();
        // Refused from STOPPED and from STARTED, and the refused limit leaves the state as it was.
        assertThrows(IllegalStateException.class, application::limit);
        application.start();
        assertThrows(IllegalStateException.class, application::limit);
        assertEquals(LifecycleState.STARTED, application.state());
    }

    @Test
    void listenersGetEventsInOrderOnTheDispatcherThreadDespiteAThrowingListener()
            throws Exception {
        Application application = new Application();
        // Registered first, so the recording listener after it shows that its exceptions do not
        // stop delivery.
        application.register(new LifecycleEventListener() {
            @Override
            public void onInitiation(LifecycleEvent evt) {
                throw new IllegalStateException("listener broken");
            }

            @Override
            public void onSuccess(LifecycleEvent evt) {
                throw new IllegalStateException("listener broken");
            }

            @Override
            public void onFailure(LifecycleEvent evt, Throwable exception) {
                throw new IllegalStateException("listener broken");
            }
        });
        RecordingListener listener = new RecordingListener();
        application.register(listener);

        application.start();
        // The quiesce future is not awaited here; next() waits for its events instead.
        application.quiesce();

        // One initiation and one success per move, though start ran three hooks: origin STOPPED,
        // intermediate STARTING_FROM_STOPPED, target STARTED.
        assertEquals("initiation STOPPED>STARTING_FROM_STOPPED>STARTED", listener.next());
        assertEquals("success STOPPED>STARTING_FROM_STOPPED>STARTED", listener.next());
        assertEquals("initiation STARTED>QUIESCING>QUIESCED", listener.next());
        assertEquals("success STARTED>QUIESCING>QUIESCED", listener.next());
        // Events come on a thread whose name ends in " - listener dispatcher", not on the test
        // thread.
        assertTrue(listener.thread.endsWith(" - listener dispatcher"), listener.thread);
    }

    @Test
    void failedStartRollsBackToItsOriginAndRethrows() throws Exception {
        Application application = new Application();
        RecordingListener listener = new RecordingListener();
        application.register(listener);
        application.failStart = new IllegalStateException("start failed");

        RuntimeException thrown = assertThrows(RuntimeException.class, application::start);

        // The hook's own exception is rethrown, not wrapped.
        assertSame(application.failStart, thrown);
        // Rolled back to the origin STOPPED, though the lower steps' hooks had already run.
        assertEquals(LifecycleState.STOPPED, application.state());
        assertEquals("initiation STOPPED>STARTING_FROM_STOPPED>STARTED", listener.next());
        assertEquals("failure STOPPED>STARTING_FROM_STOPPED>STARTED", listener.next());
        assertSame(application.failStart, listener.failures.poll());
    }

    @Test
    void delegatingEventListenerRefusesItself() {
        DelegatingEventListener listener = new DelegatingEventListener("self");
        // A delegating listener cannot be registered with itself.
        assertThrows(IllegalArgumentException.class, () -> listener.register(listener));
    }

    @Test
    void eventRefusesStatesOfTheWrongKind() {
        Application application = new Application();
        // Each call puts a state of the wrong kind in one slot, measured against the
        // STOPPED>STARTING_FROM_STOPPED>STARTED shape: a transitional origin, then a settled
        // intermediate, then a transitional target.
        assertThrows(IllegalArgumentException.class, () -> new LifecycleEvent(application,
                LifecycleState.STARTING, LifecycleState.STARTING, LifecycleState.STARTED));
        assertThrows(IllegalArgumentException.class, () -> new LifecycleEvent(application,
                LifecycleState.STOPPED, LifecycleState.STARTED, LifecycleState.STARTED));
        assertThrows(IllegalArgumentException.class, () -> new LifecycleEvent(application,
                LifecycleState.STOPPED, LifecycleState.STARTING, LifecycleState.STARTING));
    }
}

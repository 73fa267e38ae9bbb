/*
 * Exercises AbstractFutureBasedModuleLifecycle with a module whose doQuiesce hands back the test's
 * own list of work futures. quiesce() moves to QUIESCED at once and to QUIESCE_COMPLETED only when
 * every future is done. limit needs QUIESCE_COMPLETED. A failing future fails the quiesce and
 * leaves QUIESCED. A stop or start during a pending quiesce cancels it. The calls list shows which
 * of doStart, doQuiesce and doStop each path runs.
 */
package com.vmware.cell.runtime.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class AbstractFutureBasedModuleLifecycleTest {

    static class Module extends AbstractFutureBasedModuleLifecycle {
        final List<String> calls = new ArrayList<>();
        /**
         * The list itself is returned, so futures added or cleared before quiesce() decide what
         * that quiesce waits on.
         */
        final List<Future<?>> work = new ArrayList<>();

        @Override
        protected void doStart() {
            calls.add("start");
        }

        @Override
        protected void doStop() {
            calls.add("stop");
        }

        @Override
        protected Collection<Future<?>> doQuiesce() {
            calls.add("quiesce");
            return work;
        }
    }

    @Test
    void quiesceCompletesOnceAllWorkIsDone() throws Exception {
        Module module = new Module();
        CompletableFuture<Void> first = new CompletableFuture<>();
        CompletableFuture<Void> second = new CompletableFuture<>();
        module.work.add(first);
        module.work.add(second);

        module.start();
        Future<Void> quiesced = module.quiesce();
        // The state is already QUIESCED while both futures are pending.
        assertEquals(LifecycleState.QUIESCED, module.getCurrentState());
        second.complete(null);
        // Completing only second is not enough: first is still pending, so the wait covers every
        // future whatever order they finish in.
        assertThrows(TimeoutException.class, () -> quiesced.get(50, TimeUnit.MILLISECONDS));
        first.complete(null);
        quiesced.get(10, TimeUnit.SECONDS);
        assertEquals(LifecycleState.QUIESCE_COMPLETED, module.getCurrentState());

        module.limit();
        assertEquals(LifecycleState.LIMITED, module.getCurrentState());
        // From LIMITED, quiesce returns a done future and goes straight to QUIESCE_COMPLETED
        // without calling doQuiesce again, as the single "quiesce" in calls shows.
        assertTrue(module.quiesce().isDone());
        assertEquals(LifecycleState.QUIESCE_COMPLETED, module.getCurrentState());
        module.stop();
        assertEquals(LifecycleState.STOPPED, module.getCurrentState());
        // limit added no call, and the stop from LIMITED ran doStop.
        assertEquals(List.of("start", "quiesce", "stop"), module.calls);
    }

    @Test
    void limitIsRefusedBeforeQuiesceCompletes() throws Exception {
        Module module = new Module();
        module.work.add(new CompletableFuture<Void>());
        // Refused from STOPPED, STARTED and QUIESCED alike, the last because the added future
        // never completes.
        assertThrows(IllegalStateException.class, module::limit);
        module.start();
        assertThrows(IllegalStateException.class, module::limit);
        module.quiesce();
        assertThrows(IllegalStateException.class, module::limit);
    }

    @Test
    void workFailingWhileAwaitedFailsTheQuiesce() throws Exception {
        Module module = new Module();
        IllegalStateException failure = new IllegalStateException("work failed");
        // This future fails itself the moment it is awaited with a timed get, the wait the quiesce
        // is expected to use.
        module.work.add(new CompletableFuture<Void>() {
            @Override
            public Void get(long timeout, TimeUnit unit)
                    throws InterruptedException, ExecutionException, TimeoutException {
                completeExceptionally(failure);
                return super.get(timeout, unit);
            }
        });

        module.start();
        ExecutionException thrown = assertThrows(ExecutionException.class,
                () -> module.quiesce().get(10, TimeUnit.SECONDS));

        // The failure sits two causes down: the quiesce future's exception wraps one that wraps
        // the work's failure.
        assertSame(failure, thrown.getCause().getCause());
        // A failed quiesce leaves the state at QUIESCED rather than QUIESCE_COMPLETED.
        assertEquals(LifecycleState.QUIESCED, module.getCurrentState());
    }

    @Test
    void stopCancelsARunningQuiesce() throws Exception {
        Module module = new Module();
        module.work.add(new CompletableFuture<Void>());

        module.start();
        Future<Void> quiesced = module.quiesce();
        module.stop();

        // Stop during a pending quiesce cancels its future and still runs doStop.
        assertTrue(quiesced.isCancelled());
        assertEquals(LifecycleState.STOPPED, module.getCurrentState());
        assertEquals(List.of("start", "quiesce", "stop"), module.calls);
    }

    @Test
    void startCancelsARunningQuiesceAndDropsItsWork() throws Exception {
        Module module = new Module();
        CompletableFuture<Void> pending = new CompletableFuture<>();
        module.work.add(pending);

        module.start();
        Future<Void> quiesced = module.quiesce();
        module.start();
        // Completing the old work after the restart must not move the state, as the next assert
        // checks.
        pending.complete(null);

        assertTrue(quiesced.isCancelled());
        assertEquals(LifecycleState.STARTED, module.getCurrentState());
        // Cleared so the next quiesce has no work and completes at once.
        module.work.clear();
        module.quiesce().get(10, TimeUnit.SECONDS);
        assertEquals(LifecycleState.QUIESCE_COMPLETED, module.getCurrentState());
    }
}

/*
 * Runs one application through five lifecycle moves and prints what each move triggers.
 * ExampleApplication overrides each transition hook with a print line. The listener registered in
 * main prints every event and releases one permit on success or failure. Each step prints the
 * call, makes the move and acquires one permit. Only then does it print the state, so the output
 * shows each move's hooks and events ahead of the state that move left behind.
 */
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import com.vmware.cell.runtime.app.LifecycleEvent;
import com.vmware.cell.runtime.app.LifecycleEventListener;
import com.vmware.cell.runtime.app.RunLevelCellApplication;

/**
 * Drives a small cell application through start, quiesce, limit, start and stop, printing each
 * lifecycle event and the state after each move. Run it as the README says.
 */
public class CellLifecycleExample {

    /**
     * Every hook only prints, so the output shows which steps a move walks through; a single move
     * such as start() from stopped can run several of them in turn.
     */
    static class ExampleApplication extends RunLevelCellApplication {

        ExampleApplication() {
            super("example");
        }

        @Override
        protected void doLimitFromStopped() {
            System.out.println("  hook: limit from stopped");
        }

        @Override
        protected void doQuiesceCompletedFromLimited() {
            System.out.println("  hook: quiesce completed from limited");
        }

        @Override
        protected void doStartFromQuiesced() {
            System.out.println("  hook: start from quiesced");
        }

        @Override
        protected Future<Void> doQuiescedFromStarted() {
            System.out.println("  hook: quiesce from started");
            // The returned future is already complete, so quiesce leaves no work pending.
            return CompletableFuture.completedFuture(null);
        }

        @Override
        protected void doLimitFromQuiesceCompleted() {
            System.out.println("  hook: limit from quiesce completed");
        }

        @Override
        protected void doStopFromLimited() {
            System.out.println("  hook: stop from limited");
        }

        @Override
        public Map<String, String> getParameters() {
            return Collections.emptyMap();
        }

        String state() {
            // lifecycleStateManager is a protected field inherited from RunLevelCellApplication;
            // the state is read from it.
            return lifecycleStateManager.getState().toString();
        }
    }

    public static void main(String[] args) throws Exception {
        ExampleApplication application = new ExampleApplication();
        // Events arrive on the dispatcher thread; each move waits for its outcome before printing.
        Semaphore outcomes = new Semaphore(0);
        application.register(new LifecycleEventListener() {

            @Override
            public void onInitiation(LifecycleEvent evt) {
                System.out.println("  event: initiation of " + evt);
            }

            @Override
            public void onSuccess(LifecycleEvent evt) {
                System.out.println("  event: success of " + evt);
                // Both onSuccess and onFailure release a permit, so main's acquire returns after a
                // failed move as well as a successful one.
                outcomes.release();
            }

            @Override
            public void onFailure(LifecycleEvent evt, Throwable exception) {
                System.out.println("  event: failure of " + evt + ": " + exception);
                outcomes.release();
            }
        });

        System.out.println("start()");
        application.start();
        outcomes.acquire();
        System.out.println("state: " + application.state());

        System.out.println("quiesce()");
        // The get() waits on the quiesce future itself, and the acquire after it waits for that
        // move's outcome event.
        application.quiesce().get();
        outcomes.acquire();
        System.out.println("state: " + application.state());

        System.out.println("limit()");
        // Limit starts here from the state that quiesce left.
        application.limit();
        outcomes.acquire();
        System.out.println("state: " + application.state());

        System.out.println("start()");
        // Starting from the limited state climbs back up through the quiesce-completed and start
        // hooks.
        application.start();
        outcomes.acquire();
        System.out.println("state: " + application.state());

        System.out.println("stop()");
        // Stop from started walks down through the quiesce, limit and stop hooks before the final
        // state print.
        application.stop();
        outcomes.acquire();
        System.out.println("state: " + application.state());
    }
}

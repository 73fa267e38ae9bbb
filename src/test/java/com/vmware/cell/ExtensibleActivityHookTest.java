/*
 * Checks how ExtensibleActivityHook fans each callback out to its activity hooks and phase hooks.
 * hook() builds one dynamic proxy that implements both interfaces. A healthy proxy appends each
 * callback's name to the shared calls list, and a broken proxy throws from every callback.
 * fanOut() puts the same objects into both hook lists. The first test puts a broken hook ahead of
 * a healthy one. It captures the class logger's messages and checks that every guarded callback
 * still reaches the healthy hook and is logged. The second shows that a throwing delegate-submit
 * hook is not guarded.
 */
package com.vmware.cell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.vmware.vcloud.activity.Activity;
import com.vmware.vcloud.activity.ActivityPhase;
import com.vmware.vcloud.activity.InitialActivityState;
import com.vmware.vcloud.activity.executors.ActivityExecutionState;
import com.vmware.vcloud.activity.hooks.ActivityHook;
import com.vmware.vcloud.activity.hooks.ActivityPhaseHook;

class ExtensibleActivityHookTest {

    private final Activity<String> activity = new Activity<String>() {};
    private final ActivityPhase phase = new ActivityPhase() {};
    /**
     * Its toString gives the "[state-1] " prefix expected at the start of state-bound log
     * messages.
     */
    private final ActivityExecutionState<String> state = new ActivityExecutionState<String>() {
        @Override
        public String toString() {
            return "state-1";
        }
    };
    private final ExecutionException failure = new ExecutionException(new Exception("activity failed"));
    /**
     * Shared by every hook this test builds, so it records the order of calls across hooks.
     */
    private final List<String> calls = new ArrayList<>();

    /** A hook of both kinds that records each callback, or throws from each when broken. */
    private Object hook(boolean broken) {
        return Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ActivityHook.class, ActivityPhaseHook.class},
                (proxy, method, args) -> {
                    // toString still answers on a broken hook because the log message ends with
                    // the hook's text; if it threw, the logging would throw too.
                    if (method.getName().equals("toString")) {
                        return broken ? "broken hook" : "hook";
                    }
                    if (broken) {
                        throw new IllegalStateException("hook broken");
                    }
                    // A broken hook never gets here, so calls holds only the healthy hook's
                    // callbacks.
                    calls.add(method.getName());
                    return null;
                });
    }

    private ExtensibleActivityHook fanOut(Object... hooks) {
        ExtensibleActivityHook fanOut = new ExtensibleActivityHook();
        List<ActivityHook> activityHooks = new ArrayList<>();
        List<ActivityPhaseHook> phaseHooks = new ArrayList<>();
        for (Object hook : hooks) {
            // Each hook must implement both interfaces or the cast throws ClassCastException; the
            // same object sits at the same index in both lists.
            activityHooks.add((ActivityHook) hook);
            phaseHooks.add((ActivityPhaseHook) hook);
        }
        fanOut.setActivityHooks(activityHooks);
        fanOut.setActivityPhaseHooks(phaseHooks);
        return fanOut;
    }

    @Test
    void everyCallbackReachesTheOtherHooksWhenOneThrowsAndIsLoggedAgainstTheState() {
        // The broken hook goes first, so if the fan-out stopped at a failure the healthy hook's
        // calls would be missing.
        ExtensibleActivityHook fanOut = fanOut(hook(true), hook(false));
        List<String> logged = new ArrayList<>();
        // The handler sees records only if the hook logs under its class name through
        // java.util.logging.
        Logger log = Logger.getLogger(ExtensibleActivityHook.class.getName());
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        log.addHandler(handler);
        try {
            fanOut.onActivitySubmit(activity, new InitialActivityState() {});
            fanOut.beforeActivityPhase(activity, phase, state);
            fanOut.afterActivityPhase(activity, phase, state);
            fanOut.onUncaughtException(activity, phase, state, failure);
            fanOut.onActivitySuccess(activity, state, "result");
            fanOut.onActivityFailure(activity, state, failure);
            fanOut.afterActivityComplete(activity, state);
        } finally {
            // Loggers are global, so the handler is removed even if a callback throws, and later
            // tests are not affected.
            log.removeHandler(handler);
        }

        assertEquals(List.of("onActivitySubmit", "beforeActivityPhase", "afterActivityPhase",
                "onUncaughtException", "onActivitySuccess", "onActivityFailure",
                "afterActivityComplete"), calls);
        // Seven messages means one per callback, all from the broken hook.
        assertEquals(7, logged.size());
        // Submit has no execution state yet, so its message carries no prefix.
        assertEquals("Error running Activity submit hook: broken hook", logged.get(0));
        // subList(1, 7) covers the six callbacks that take the execution state, each logged
        // against "state-1".
        for (String message : logged.subList(1, 7)) {
            assertTrue(message.startsWith("[state-1] ") && message.endsWith(": broken hook"),
                    message);
        }
    }

    @Test
    void aThrowingDelegateSubmitHookStopsTheRest() {
        ExtensibleActivityHook fanOut = fanOut(hook(true), hook(false));
        assertThrows(IllegalStateException.class,
                () -> fanOut.onActivityDelegateSubmit(activity, state));
        // The healthy hook after the broken one was never called.
        assertEquals(List.of(), calls);

        // With only a healthy hook the callback is forwarded, so the empty list above comes from
        // stopping at the throw.
        fanOut(hook(false)).onActivityDelegateSubmit(activity, state);
        assertEquals(List.of("onActivityDelegateSubmit"), calls);
    }
}

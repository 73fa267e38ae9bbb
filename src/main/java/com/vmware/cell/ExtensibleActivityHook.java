/*
 * Fans each activity lifecycle callback out to two replaceable lists of extension hooks.
 * Completion, submit, delegate-submit, failure and success events go to the ActivityHook list,
 * while phase events and uncaught exceptions go to the ActivityPhaseHook list. Hooks run in list
 * order on the calling thread. Except in onActivityDelegateSubmit, each hook call is wrapped, so a
 * Throwable it raises is logged and the loop goes on to the next hook without reaching the caller.
 * Both lists start empty, so no hooks run until the setters are called.
 */
package com.vmware.cell;

import com.vmware.vcloud.activity.Activity;
import com.vmware.vcloud.activity.ActivityPhase;
import com.vmware.vcloud.activity.InitialActivityState;
import com.vmware.vcloud.activity.executors.ActivityExecutionState;
import com.vmware.vcloud.activity.executors.ActivityLogger;
import com.vmware.vcloud.activity.executors.ActivityLoggerHelper;
import com.vmware.vcloud.activity.hooks.AbstractActivityHook;
import com.vmware.vcloud.activity.hooks.ActivityHook;
import com.vmware.vcloud.activity.hooks.ActivityPhaseHook;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Delegates {@link ActivityPhaseHook} and {@link ActivityHook} callbacks to
 * lists of extension implementations of these interfaces.
 */
public class ExtensibleActivityHook extends AbstractActivityHook {

    /**
     * Shared by every instance and thread; logError locks on it because configuring and logging
     * are two separate steps.
     */
    private static final ActivityLogger logger = ActivityLoggerHelper
            .getLogger(ExtensibleActivityHook.class.getName());

    /**
     * Volatile so that a list installed by a setter on one thread is seen by callbacks on other
     * threads; each loop iterates the reference it read when it started.
     */
    private volatile List<ActivityHook> activityHooks = Collections.emptyList();

    private volatile List<ActivityPhaseHook> activityPhaseHooks = Collections.emptyList();

    public <T> void afterActivityComplete(Activity<T> activity,
            ActivityExecutionState<T> activityExecutionState) {
        for (ActivityHook activityHook : activityHooks) {
            try {
                activityHook.afterActivityComplete(activity, activityExecutionState);
            } catch (Throwable t) {
                // The error is logged with this execution state and the loop continues, so a
                // failing hook never stops the later hooks or reaches the activity.
                logError(activityExecutionState, t, "Error running after Activity Complete hook: {0}",
                        activityHook);
            }
        }
    }

    public <T> void afterActivityPhase(Activity<T> activity, ActivityPhase activityPhase,
            ActivityExecutionState<T> activityExecutionState) {
        for (ActivityPhaseHook activityPhaseHook : activityPhaseHooks) {
            try {
                activityPhaseHook.afterActivityPhase(activity, activityPhase, activityExecutionState);
            } catch (Throwable t) {
                logError(activityExecutionState, t, "Error running after Activity Phase hook: {0}",
                        activityPhaseHook);
            }
        }
    }

    public <T> void beforeActivityPhase(Activity<T> activity, ActivityPhase activityPhase,
            ActivityExecutionState<T> activityExecutionState) {
        for (ActivityPhaseHook activityPhaseHook : activityPhaseHooks) {
            try {
                activityPhaseHook
                        .beforeActivityPhase(activity, activityPhase, activityExecutionState);
            } catch (Throwable t) {
                logError(activityExecutionState, t, "Error running before Activity Phase hook: {0}",
                        activityPhaseHook);
            }
        }
    }

    public <T> void onUncaughtException(Activity<T> activity, ActivityPhase activityPhase,
            ActivityExecutionState<T> activityExecutionState, ExecutionException executionException) {
        // Runs the same phase hooks as the before and after phase callbacks, passing along the
        // original ExecutionException; a hook's own failure is only logged.
        for (ActivityPhaseHook activityPhaseHook : activityPhaseHooks) {
            try {
                activityPhaseHook.onUncaughtException(activity, activityPhase, activityExecutionState,
                        executionException);
            } catch (Throwable t) {
                logError(activityExecutionState, t, "Error running uncaught exception hook: {0}",
                        activityPhaseHook);
            }
        }
    }

    public <T> void onActivitySubmit(Activity<T> activity,
            InitialActivityState initialActivityState) {
        for (ActivityHook activityHook : activityHooks) {
            try {
                activityHook.onActivitySubmit(activity, initialActivityState);
            } catch (Throwable t) {
                // Only an InitialActivityState is available here, so this logs through the shared
                // logger without calling configure.
                logger.error(t, "Error running Activity submit hook: {0}", activityHook);
            }
        }
    }

    public <T> void onActivityDelegateSubmit(Activity<T> activity,
            ActivityExecutionState<T> activityExecutionState) {
        for (ActivityHook activityHook : activityHooks) {
            // Unlike the other callbacks, this call is not guarded: an exception from one hook
            // propagates to the caller and the remaining hooks are skipped.
            activityHook.onActivityDelegateSubmit(activity, activityExecutionState);
        }
    }

    public <T> void onActivityFailure(Activity<T> activity,
            ActivityExecutionState<T> activityExecutionState, ExecutionException executionException) {
        for (ActivityHook activityHook : activityHooks) {
            try {
                activityHook.onActivityFailure(activity, activityExecutionState, executionException);
            } catch (Throwable t) {
                logError(activityExecutionState, t, "Error running Activity failure hook: {0}",
                        activityHook);
            }
        }
    }

    public <T> void onActivitySuccess(Activity<T> activity,
            ActivityExecutionState<T> activityExecutionState, T result) {
        for (ActivityHook activityHook : activityHooks) {
            try {
                activityHook.onActivitySuccess(activity, activityExecutionState, result);
            } catch (Throwable t) {
                logError(activityExecutionState, t, "Error running Activity success hook: {0}", activityHook);
            }
        }
    }

    /**
     * Replaces the whole list by reference; the given list is not copied and is iterated as-is by
     * later callbacks.
     */
    public final void setActivityHooks(List<ActivityHook> activityHooks) {
        this.activityHooks = activityHooks;
    }

    public final void setActivityPhaseHooks(List<ActivityPhaseHook> activityPhaseHooks) {
        this.activityPhaseHooks = activityPhaseHooks;
    }

    /**
     * Holding the logger lock between configure and error keeps another thread from reconfiguring
     * the shared logger with its own execution state before this message is written.
     */
    private <T> void logError(ActivityExecutionState<T> activityExecutionState, Throwable t,
            String text, Object... args) {
        synchronized (logger) {
            logger.configure(activityExecutionState);
            logger.error(t, text, args);
        }
    }
}

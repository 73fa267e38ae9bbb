/*
 * Stand-in for com.vmware.vcloud.activity, a package that no registry serves: only the members
 * this project calls.
 */
package com.vmware.vcloud.activity.hooks;

import java.util.concurrent.ExecutionException;

import com.vmware.vcloud.activity.Activity;
import com.vmware.vcloud.activity.ActivityPhase;
import com.vmware.vcloud.activity.executors.ActivityExecutionState;

public interface ActivityPhaseHook {

    <T> void beforeActivityPhase(Activity<T> activity, ActivityPhase activityPhase,
            ActivityExecutionState<T> activityExecutionState);

    <T> void afterActivityPhase(Activity<T> activity, ActivityPhase activityPhase,
            ActivityExecutionState<T> activityExecutionState);

    <T> void onUncaughtException(Activity<T> activity, ActivityPhase activityPhase,
            ActivityExecutionState<T> activityExecutionState, ExecutionException executionException);
}

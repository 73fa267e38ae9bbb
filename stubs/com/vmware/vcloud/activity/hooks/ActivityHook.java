/*
 * Stand-in for com.vmware.vcloud.activity, a package that no registry serves: only the members
 * this project calls.
 */
package com.vmware.vcloud.activity.hooks;

import java.util.concurrent.ExecutionException;

import com.vmware.vcloud.activity.Activity;
import com.vmware.vcloud.activity.InitialActivityState;
import com.vmware.vcloud.activity.executors.ActivityExecutionState;

public interface ActivityHook {

    <T> void onActivitySubmit(Activity<T> activity, InitialActivityState initialActivityState);

    <T> void onActivityDelegateSubmit(Activity<T> activity,
            ActivityExecutionState<T> activityExecutionState);

    <T> void onActivitySuccess(Activity<T> activity,
            ActivityExecutionState<T> activityExecutionState, T result);

    <T> void onActivityFailure(Activity<T> activity,
            ActivityExecutionState<T> activityExecutionState, ExecutionException executionException);

    <T> void afterActivityComplete(Activity<T> activity,
            ActivityExecutionState<T> activityExecutionState);
}

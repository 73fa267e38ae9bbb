/*
 * Stand-in for com.vmware.vcloud.activity, a package that no registry serves: only the members
 * this project calls.
 */
package com.vmware.vcloud.activity.executors;

public interface ActivityExecutionState<T> {
}

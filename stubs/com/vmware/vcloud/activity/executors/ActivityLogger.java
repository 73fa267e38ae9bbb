/*
 * Stand-in for com.vmware.vcloud.activity, a package that no registry serves: only the members
 * this project calls.
 */
package com.vmware.vcloud.activity.executors;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * configure(state) makes the next error log against that execution state; an error without it
 * logs plainly.
 */
public class ActivityLogger {

    private final Logger delegate;

    private ActivityExecutionState<?> state;

    public ActivityLogger(String name) {
        delegate = Logger.getLogger(name);
    }

    public void configure(ActivityExecutionState<?> activityExecutionState) {
        state = activityExecutionState;
    }

    public void error(Throwable t, String pattern, Object... args) {
        final String prefix = state == null ? "" : "[" + state + "] ";
        state = null;
        delegate.log(Level.SEVERE, t, () -> prefix + MessageFormat.format(pattern, args));
    }
}

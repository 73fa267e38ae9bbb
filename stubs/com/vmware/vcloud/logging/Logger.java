/*
 * Stand-in for com.vmware.vcloud.logging, a package that no registry serves: only the members this
 * project calls. Formats {0}-style patterns with java.text.MessageFormat and writes through
 * java.util.logging.
 */
package com.vmware.vcloud.logging;

import java.text.MessageFormat;
import java.util.logging.Level;

public class Logger {

    private final java.util.logging.Logger delegate;

    public Logger(String name) {
        delegate = java.util.logging.Logger.getLogger(name);
    }

    public void trace(String pattern, Object... args) {
        log(Level.FINEST, null, pattern, args);
    }

    public void debug(String pattern, Object... args) {
        log(Level.FINE, null, pattern, args);
    }

    public void debug(Throwable t, String pattern, Object... args) {
        log(Level.FINE, t, pattern, args);
    }

    public void warn(Throwable t, String pattern, Object... args) {
        log(Level.WARNING, t, pattern, args);
    }

    public void error(Throwable t, String pattern, Object... args) {
        log(Level.SEVERE, t, pattern, args);
    }

    private void log(Level level, Throwable t, String pattern, Object... args) {
        delegate.log(level, t, () -> MessageFormat.format(pattern, args));
    }
}

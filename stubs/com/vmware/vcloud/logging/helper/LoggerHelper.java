/*
 * Stand-in for com.vmware.vcloud.logging.helper, a package that no registry serves: only the
 * members this project calls.
 */
package com.vmware.vcloud.logging.helper;

import com.vmware.vcloud.logging.Logger;

public final class LoggerHelper {

    private LoggerHelper() {
    }

    public static Logger getLogger(Class<?> type) {
        return getLogger(type.getName());
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}

/*
 * Keeps one Equinox OSGi framework as the single SYSTEM constant, started when the enum is
 * initialized; a start failure surfaces as an AssertionError. call() returns the framework's
 * bundle context.
 */
package com.vmware.cell;

import java.util.concurrent.Callable;

import org.eclipse.osgi.launch.Equinox;
import org.osgi.framework.BundleContext;

/**
 * Holds a started Equinox framework and exposes its bundle context.
 */
public enum ServiceRegistry implements Callable<BundleContext> {
    SYSTEM;

    private final Equinox serviceRegistry = new Equinox(null);

    private ServiceRegistry() {
        try {
            serviceRegistry.start();
        } catch (final Exception e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public BundleContext call() {
        return serviceRegistry.getBundleContext();
    }

}

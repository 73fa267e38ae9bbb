package com.vmware.cell.runtime.app;

import java.util.Set;
import java.util.concurrent.Future;

/**
 * Describes how one module moves through its lifecycle, and its dependencies by id.
 */
public interface ModuleLifecycle {

    /**
     * Start up a module to be ready to receive work.
     */
    void start() throws Exception;

    /**
     * Gracefully stop a module.
     */
    void stop();

    /**
     * Initiated Quiesce of a module, stop work flowing into the module then
     * wait for it to reach an idle state i.e. tasks, messages, threads, etc are all stopped.
     */
    Future<Void> quiesce();

    /**
     * Prevent a module from being started again and stop it immediately. Stops
     * current work in progress immediately and refuse new work flowing into the
     * module.
     */
    void limit();

    /**
     * Get the current state of the module i.e. Running, Stopped, etc.
     */
    LifecycleState getCurrentState();

    /**
     * An identifier for the Module e.g. {@code ManagedCellApplicationFactory.id()}
     */
    String getId();

    /**
     * Return the ids of the modules that must be started before it can be started.
     */
    Set<String> getDependencies();
}

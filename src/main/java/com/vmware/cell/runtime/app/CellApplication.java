package com.vmware.cell.runtime.app;

import java.util.Map;
import java.util.concurrent.Future;

/** 
 * CellApplication defines two stages of preparing the application for termination before stopping it:
 * quiescing and limiting.
 * Additionally, Start operation will always return an application to the STARTED state, even if it is currently in LIMITED 
 * (if started from an outer state such as QUIESCED or STOPPED the application will be advanced to the STARTED state).
 */
public interface CellApplication extends LifecycleEventEmitter {
    /**
     * These names are fixed strings; anything that matches on them depends on the exact text.
     */
    public static final String APPLICATION_STARTUP_EVENT = "Application startup event";
    public static final String APPLICATION_SHUTDOWN_EVENT = "Application shutdown event";
    public static final String APPLICATION_QUIESCE_EVENT = "Application quiesce event";
   
    /**
     * Starts the application.
     */
    public void start() throws Exception;
   
    /**
     * Stops the application.
     */
    public void stop();
    
    /**
     * Initiate quiesce on the application. 
     * This method is non-blocking; the returned future completes when the quiesce is done.
     */
    public Future<Void> quiesce();
    
    /**
     * Second preparation stage before stopping. May throw IllegalStateException when the
     * application is not in a state from which limiting is allowed.
     */
    public void limit() throws IllegalStateException;
    
    /**
     * Returns the set of parameters for an
     * application instance. The parameters are expressed as key-value pairs.
     *
     * @return a set of parameters
     */
    public Map<String, String> getParameters();
    
}

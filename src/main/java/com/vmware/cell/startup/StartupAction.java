package com.vmware.cell.startup;

import java.util.concurrent.Callable;

/**
 * Plugin interface for actions that have to happen as application initializes.
 *
 */
public interface StartupAction extends Callable<Void> {

   /**
    * Override and do whatever needs to be done.
    *
    */
   @Override
   Void call() throws Exception;
}

package com.vmware.cell.startup;

/**
 * Marker interface for startup actions that usually insert a configuration object into the
 * DI container. This interface is mainly used so that there is one well defined ordering for
 * configuration enabling startup actions (which are executed first) and all the other startup
 * actions. Note that this ordering is deterministic but nevertheless it is better to try and get
 * your startup actions to not have hidden dependencies on the order of initialization, but to
 * actually lazily initialize configuration when they need it.
 *
 */


public interface ConfigEnablingStartupAction extends StartupAction {

}

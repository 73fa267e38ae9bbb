package com.vmware.cell;

/**
 * Core interface for modules.
 */
public interface Module {

    /**
     * Gets the name of the module
     *
     * @return a String that identifies the module.
     */
    String name();

    /**
     * A list of context in which the module is available.
     *
     * @return context name strings
     */
    String[] contexts();
}

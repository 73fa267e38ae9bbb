/*
 * Receives a SpringContextFactory through a setter.
 */
package com.vmware.cell.runtime.app;

public interface SpringAwareCellApplicationFactory {

    public void setSpringContextFactory(SpringContextFactory springContextFactory);
}

/*
 * Produces Spring ApplicationContext instances, each returned as a Future. One variant takes no
 * arguments and the other takes an array of location strings.
 */
package com.vmware.cell.runtime.app;

import java.util.concurrent.Future;

import org.springframework.context.ApplicationContext;

public interface SpringContextFactory {

    public Future<ApplicationContext> create();

    public Future<ApplicationContext> create(String[] locations);

}

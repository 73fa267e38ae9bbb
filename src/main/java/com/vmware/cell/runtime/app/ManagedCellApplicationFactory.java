/*
 * Marks a type, with the annotation kept at runtime, with an application's id, name, description,
 * dependency and context names, and an active flag that defaults to true.
 */
package com.vmware.cell.runtime.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ManagedCellApplicationFactory {
	/**
	 * Each constant equals the name of an element below. For example, ID is "id" for id() and
	 * ACTIVE is "active" for active().
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String DEPENDENCIES = "dependencies";
	public static final String CONTEXTS = "contexts";
	public static final String ACTIVE = "active";

	public abstract String id();

	public abstract String name();

	public abstract String description();

	public abstract String[] dependencies();

	public abstract String[] contexts();

	public abstract boolean active() default true;

}

/*
 * Holds the metadata for one application: name, configuration id, description, and its lists of
 * dependency and context names. Equality and hashing are defined over all five fields.
 */
package com.vmware.cell.runtime.app;

import java.util.List;
import java.util.Objects;

public class CellApplicationDescriptor {

    private final String name;
    private final String configurationId;
    private final String description;
    private final List<String> dependencies;
    private final List<String> contexts;

    /**
     * Each argument is stored as given. Null is accepted for any field. The two lists are kept by
     * reference, so a later change to a caller's list shows through the getters and changes the
     * hash code.
     */
    public CellApplicationDescriptor(String name, String configurationId,
                                     String description, List<String> dependencies, List<String> contexts) {
        this.name = name;
        this.configurationId = configurationId;
        this.description = description;
        this.dependencies = dependencies;
        this.contexts = contexts;
    }

    public String getName() {
        return name;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getDependencies() {
        return dependencies;
    }

    public List<String> getContexts() {
        return contexts;
    }


    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal descriptors hash alike. List fields
        // compare with List.equals, which depends on order: dependencies ["a","b"] and ["b","a"]
        // make descriptors unequal.
        return Objects.hash(name, description, configurationId, dependencies, contexts);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof check lets a subclass instance compare equal to a plain descriptor with
        // the same five field values.
        if (!(obj instanceof CellApplicationDescriptor)) {
            return false;
        }
        CellApplicationDescriptor other = (CellApplicationDescriptor) obj;
        return Objects.equals(name, other.getName())
                && Objects.equals(description, other.getDescription())
                && Objects.equals(configurationId, other.getConfigurationId())
                && Objects.equals(dependencies, other.getDependencies())
                && Objects.equals(contexts, other.getContexts());
    }

}

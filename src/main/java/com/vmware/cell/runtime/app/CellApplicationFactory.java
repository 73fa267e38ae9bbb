/*
 * Creates instances of one CellApplication type and exposes that type's descriptor and class.
 * Creation may fail with a reflection exception.
 */
package com.vmware.cell.runtime.app;

public interface CellApplicationFactory<T extends CellApplication> {

    public T create() throws ReflectiveOperationException;

    /**
     * @deprecated Use {@link CellApplicationFactory#getDescriptor()}
     */
    @Deprecated
    public String getConfigurationId();

    public CellApplicationDescriptor getDescriptor();

    public Class<T> getCellApplicationClass();
}

/*
 * Records one lifecycle transition of a CellApplication: the stable state it left, the transition
 * state it passes through, and the stable state it aims for. The application is the event source.
 */
package com.vmware.cell.runtime.app;

import java.util.EventObject;

public class LifecycleEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private final LifecycleState originState;
    private final LifecycleState intermediateState;
    private final LifecycleState targetState;

    public LifecycleEvent(CellApplication source, LifecycleState originState, LifecycleState intermediateState,
            LifecycleState targetState) {
        // EventObject rejects a null source with IllegalArgumentException. The checks below
        // accept, for example, STOPPED → STARTING_FROM_STOPPED → STARTED. They reject STARTED as
        // the intermediate state, and a null state fails with NullPointerException.
        super(source);
        if (originState.isTransition()) throw new IllegalArgumentException();
        if (!intermediateState.isTransition()) throw new IllegalArgumentException();
        if (targetState.isTransition()) throw new IllegalArgumentException();

        this.originState = originState;
        this.intermediateState = intermediateState;
        this.targetState = targetState;
    }

    public LifecycleState getOriginState() {
        return originState;
    }

    public LifecycleState getIntermediateState() {
        return intermediateState;
    }

    public LifecycleState getTargetState() {
        return targetState;
    }

    @Override
    public String toString() {
        // Example output: "<source> transition from STOPPED to STARTED via STARTING_FROM_STOPPED".
        return this.getSource() + " transition from " + originState + " to " + targetState + " via " + intermediateState;
    }

}

/*
 * Lists the application's lifecycle states, each flagged as stable or as a transition between
 * stable states. The stable states are STOPPED, STARTED, QUIESCED, QUIESCE_COMPLETED and LIMITED.
 * Four read-only sets group the states by operation, and together they cover every constant
 * exactly once.
 */
package com.vmware.cell.runtime.app;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum LifecycleState {
    STOPPING(true),
    STOPPING_FROM_STARTED(true),
    STOPPING_FROM_QUIESCED(true),
    STOPPING_FROM_QUIESCE_COMPLETED(true),
    STOPPING_FROM_LIMITED(true),
    STOPPED(false),
    STARTING(true),
    STARTING_FROM_STOPPED(true),
    STARTING_FROM_QUIESCED(true),
    STARTING_FROM_QUIESCE_COMPLETED(true),
    STARTED(false),
    QUIESCING(true),
    QUIESCED(false),
    QUIESCE_COMPLETED(false),
    LIMITING(true),
    LIMITED(false),
    STARTING_FROM_LIMITED(true),
    QUIESCING_FROM_LIMITED(true);

    /**
     * Each set holds one operation's transition states plus its resulting stable state(s). For
     * example, STOPPING_FROM_LIMITED and STOPPED are both in STOP_STATES. STARTING_FROM_LIMITED
     * belongs to START_STATES and QUIESCING_FROM_LIMITED to QUIESCE_STATES, not to LIMIT_STATES.
     */
    public static final Set<LifecycleState> STOP_STATES = createSet(STOPPING, STOPPING_FROM_STARTED,
                                                                    STOPPING_FROM_QUIESCED,
                                                                    STOPPING_FROM_QUIESCE_COMPLETED, STOPPING_FROM_LIMITED,
                                                                    STOPPED);

    public static final Set<LifecycleState> START_STATES = createSet(STARTING, STARTING_FROM_STOPPED, STARTING_FROM_QUIESCED,
                                                                     STARTING_FROM_QUIESCE_COMPLETED, STARTING_FROM_LIMITED, STARTED);

    public static final Set<LifecycleState> QUIESCE_STATES = createSet(QUIESCING, QUIESCED, QUIESCE_COMPLETED, QUIESCING_FROM_LIMITED);

    public static final Set<LifecycleState> LIMIT_STATES = createSet(LIMITING, LIMITED);

    /**
     * Set only by the constructor, so each constant's flag never changes.
     */
    private boolean transition;

    private LifecycleState(boolean transition) {
        this.transition = transition;
    }

    /**
     * Whether this is an intermediate state entered while moving between two stable states.
     */
    public boolean isTransition() {
        return this.transition;
    }

    /**
     * Callers receive an unmodifiable view, so add or remove throws UnsupportedOperationException.
     * The backing HashSet is referenced nowhere else.
     */
    private static Set<LifecycleState> createSet(LifecycleState... lifecycleStates) {
        Set<LifecycleState> states = new HashSet<>();
        Collections.addAll(states, lifecycleStates);
        return Collections.unmodifiableSet(states);
    }
}

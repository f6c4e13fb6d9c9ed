package com.ixvoria.lib.tasksprovider.ui.target;

/**
 * Defines the current build target store.
 */
public class CurrentBuildTarget {
    
    /**
     * A compile-time constant, so readers inline its value when compiled.
     */
    public final static String STORE = BuildTargetDefinition.GOOGLE_PLAY;
    
}

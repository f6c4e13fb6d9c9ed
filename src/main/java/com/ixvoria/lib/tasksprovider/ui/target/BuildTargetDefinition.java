/*
 * Package-private display names for the supported store targets, one constant per store.
 */
package com.ixvoria.lib.tasksprovider.ui.target;

public class BuildTargetDefinition {

    static final String GOOGLE_PLAY = "Google Play Store";
    static final String SAMSUNG_APPS = "Samsung Apps";
    static final String AMAZON_STORE = "Amazon Store";
}

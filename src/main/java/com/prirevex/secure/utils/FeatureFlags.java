/*
 * staging selects WebLauncher's staging host when true and the default host when false.
 */
package com.prirevex.secure.utils;

public class FeatureFlags {
    public final static Boolean staging = false;
}

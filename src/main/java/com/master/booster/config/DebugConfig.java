package com.master.booster.config;

/**
 * Turns the debug logging of every class on or off.
 */
public class DebugConfig {
    public static final boolean DEBUG = false;
}

/*
 * Marks how MainActivity was opened, read from its activityAccesedVia extra.
 */
package com.prirevex.secure.utils;

public enum AccessSource {
    VIANOTIFICATION,DEFAULT,
}

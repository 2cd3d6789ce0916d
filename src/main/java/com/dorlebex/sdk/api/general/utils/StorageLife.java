package com.dorlebex.sdk.api.general.utils;

/**
 * How long stored web data lives: for the session, or until it expires.
 */
public enum StorageLife {
    SESSION,
    PERSISTENT
}

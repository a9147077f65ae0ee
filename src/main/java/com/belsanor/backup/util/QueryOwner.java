package com.belsanor.backup.util;

/**
 * Marker interface for query requestors, to make sure we don't reference inexistant objects
 * 
 */
public interface QueryOwner {
}

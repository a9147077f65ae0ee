package com.belsanor.backup.model;

/** Processing state of an entity. */
public enum EntityState
{
    /**
     * Parceled by name, so renaming a constant changes the parcel format.
     */
    PENDING,
    RUNNING,
    SUCCESS,
    FAILURE;
}

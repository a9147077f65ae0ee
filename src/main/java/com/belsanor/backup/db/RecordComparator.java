/*
 * Orders DbRecord objects by ascending getId, for sorting a table's records before they are
 * rewritten.
 */
package com.belsanor.backup.db;

import java.util.Comparator;

/**
 * @see TableBackup отсортить список записей по их идентификаторам
 */
final class RecordComparator implements Comparator
{
    final TableBackup owner;
    
    RecordComparator(TableBackup table)
    {
        this.owner = table;
    }
    
    @Override
    public final int compare(Object firstObject, Object secondObject)
    {
        DbRecord firstRecord = (DbRecord)firstObject;
        DbRecord secondRecord = (DbRecord)secondObject;
        // For example, ids 7 and 3 give 4, so the record with id 3 sorts first.
        long diff = firstRecord.getId() - secondRecord.getId();
        return (int)diff;
    }    
}

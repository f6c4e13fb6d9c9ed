/*
 * Counts inserts, updates and deletes separately for the local and remote sides of a sync. The
 * count of each kind is summed across both sides, and those totals are added into Android's
 * SyncStats. A separate flag records whether a full sync was done, independent of the counts.
 */
package com.ixvoria.tasks.adapter.common;

import android.content.SyncStats;

public class Stat {
    public SyncStat local = new SyncStat();
    public SyncStat remote = new SyncStat();
    /**
     * flag indicate a full sync done, whatever updated stats are
     */
    private boolean fullSync = false;

    /**
     * Inner non-static class, so each instance belongs to an enclosing Stat; its public counters
     * start at zero.
     */
    public class SyncStat {
        public int insertCount;
        public int updateCount;
        public int deleteCount;

        @Override
        public String toString() {
            // Prints insert/update/delete counts, for example "2/0/1".
            return insertCount + "/" + updateCount + "/" + deleteCount;
        }

        public boolean hasUpdates() {
            // True when the three counts sum above zero, for example 0/1/0.
            return deleteCount + updateCount + insertCount > 0;
        }

    }

    @Override
    public String toString() {
        return "local " + local + " remote " + remote;
    }

    public int getInsertCount() {
        return local.insertCount + remote.insertCount;
    }

    public int getUpdateCount() {
        return local.updateCount + remote.updateCount;
    }

    public int getDeleteCount() {
        return local.deleteCount + remote.deleteCount;
    }

    /**
     * Adds to the existing values instead of replacing them: local 2 plus remote 1 inserts raise
     * numInserts by 3, and a second call adds 3 again.
     */
    public void add(SyncStats stats) {
        stats.numInserts += getInsertCount();
        stats.numUpdates += getUpdateCount();
        stats.numDeletes += getDeleteCount();
    }

    public boolean isFullSync() {
        return fullSync;
    }

    public void setFullSync(boolean fullSync) {
        this.fullSync = fullSync;
    }
}

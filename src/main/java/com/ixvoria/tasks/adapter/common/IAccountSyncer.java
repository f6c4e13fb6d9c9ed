package com.ixvoria.tasks.adapter.common;

/**
 * Syncs an account; sync(ref) takes a single remote task list reference.
 */
public interface IAccountSyncer {

    void sync() throws SyncException;

    void sync(IRefRemoteTaskList ref) throws SyncException;

    /**
     * Used to obtain synchronisation statistics.
     */
    SyncerStat getStat();
}

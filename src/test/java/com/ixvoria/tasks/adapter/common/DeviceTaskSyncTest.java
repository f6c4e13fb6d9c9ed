/*
 * Robolectric test of a sync built on the DeviceAccount, DeviceTaskList and DeviceTask entities
 * against an in-memory remote service. For each remote list, the sync helper finds or creates the
 * local list and pushes never-synced local tasks, storing their remote ids. It then unflags the
 * list's tasks, writes every remote task back, and deletes those left unflagged. The test runs it
 * twice: first checking that lists and tasks come down with their done state, then that a
 * device-written task goes up and a remotely deleted one is removed.
 */
package com.ixvoria.tasks.adapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.database.Cursor;

import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.tasks.adapter.common.test.Test;
import com.ixvoria.tasks.adapter.test.MemoryRemoteService;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sync through the framework's device entities, against an in-memory remote service. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTaskSyncTest {
    final MemoryRemoteService remote = new MemoryRemoteService();
    /**
     * Set by the test before sync runs; every lookup and write in sync goes through it.
     */
    SyncInfo syncInfo;

    /** Pulls the remote lists and tasks into the account (mark and sweep), pushes new local tasks. */
    void sync(long accountId) throws SyncException {
        remote.listTaskLists(remoteList -> {
            // Lists are matched by remote id within the account, so a second pass updates the same
            // local list instead of adding another.
            DeviceTaskList list = DeviceTaskList.findBySyncId(syncInfo, accountId, remoteList.getId());
            if (list == null) list = new DeviceTaskList(syncInfo, accountId, remoteList.getId());
            list.setName(remoteList.getTitle());
            list.setSynced(true);
            // isNew picks insert for a list created just above and update for one found by its
            // sync id.
            if (list.isNew()) list.insert(); else list.update();
            long listId = list.getId();
            // Pushing comes first, so each pushed task already has its remote id when the remote
            // tasks are read back; it is then matched and updated rather than added a second time.
            try (Cursor local = DeviceTask.queryNeverSyncTasks(syncInfo, listId, DeviceTask.LOAD_PROJECTION)) {
                while (local.moveToNext()) {
                    // Each row is reloaded as a full entity by id before its title is copied to a
                    // new remote task.
                    DeviceTask task = DeviceTask.findById(syncInfo, DeviceTask.readId(local));
                    IRemoteTask created = remote.createTask(remoteList);
                    created.setTitle(task.getTitle());
                    // insertTask returns the stored remote task, and its id becomes the local sync
                    // id.
                    task.setSyncId(remote.insertTask(created).getId());
                    task.update();
                }
            }
            // From here, only tasks that are written from the remote listing below are expected to
            // survive deleteUnflagged.
            DeviceTask.unflagAll(syncInfo, listId);
            remote.listTasks(remoteList, null, remoteTask -> {
                DeviceTask task = DeviceTask.findBySyncId(syncInfo, listId, remoteTask.getId());
                if (task == null) task = new DeviceTask(syncInfo, listId, remoteTask.getId());
                task.setTitle(remoteTask.getTitle());
                // A done remote task maps to status 1, otherwise 0; the completion date is copied
                // as given.
                task.setStatus(remoteTask.isDone() ? 1 : 0);
                task.setDateDone(remoteTask.getDateCompleted());
                if (task.isNew()) task.insert(); else task.update();
            });
            DeviceTask.deleteUnflagged(syncInfo, listId);
        });
    }

    @org.junit.Test
    public void remoteListsAndTasksComeDownAndLocalTasksGoUp() throws SyncException {
        TasksProvider provider = Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
        // The account name and type come from the test constants; the last argument is null.
        syncInfo = new SyncInfo(RuntimeEnvironment.getApplication(), "com.ixvoria.tasks.adapter.test",
                new Account(Test.ACCOUNT_NAME, Test.ACCOUNT_TYPE), null);
        IRemoteTaskList groceries = remote.createTaskList();
        groceries.setTitle("Groceries");
        groceries = remote.insertTaskList(groceries);
        IRemoteTask milk = remote.createTask(groceries);
        milk.setTitle("Milk");
        // This done time is expected to come down as status 1 with the same done date.
        milk.setDone(1700000000000L);
        remote.insertTask(milk);
        IRemoteTask bread = remote.createTask(groceries);
        bread.setTitle("Bread");
        // The returned task keeps the remote id needed later to delete it and to check that it is
        // gone.
        bread = remote.insertTask(bread);

        DeviceAccount account = new DeviceAccount(syncInfo);
        account.setSynced(true);
        account.insert();
        sync(account.getId());

        DeviceTaskList list = DeviceTaskList.findBySyncId(syncInfo, account.getId(), groceries.getId());
        assertEquals("Groceries", list.getName());
        DeviceTask doneMilk = DeviceTask.findBySyncId(syncInfo, list.getId(), milk.getId());
        assertEquals(1, doneMilk.getStatus());
        assertEquals(Long.valueOf(1700000000000L), doneMilk.getDateDone());
        // Tasks written by the sync are expected not to be dirty.
        assertFalse(doneMilk.isDirty());

        // A task written on the device goes up; one removed remotely goes from the device
        DeviceTask eggs = new DeviceTask(syncInfo, list.getId());
        eggs.setTitle("Eggs");
        // appInsert writes the task without a sync id, so the next sync's never-synced query picks
        // it up and pushes it.
        eggs.appInsert();
        remote.deleteTask(bread);
        sync(account.getId());

        assertNull(DeviceTask.findBySyncId(syncInfo, list.getId(), bread.getId()));
        String eggsId = DeviceTask.findById(syncInfo, eggs.getId()).getSyncId();
        assertNotNull(eggsId);
        assertEquals("Eggs", remote.getTask(new RefRemoteTask(groceries, eggsId)).getTitle());
        try (Cursor tasks = DeviceTask.queryTasks(syncInfo, list.getId())) {
            // Two tasks remain, Milk and Eggs; Bread was swept after its remote deletion.
            assertEquals(2, tasks.getCount());
        }
        assertTrue(DeviceAccount.findById(syncInfo, account.getId()).isSynced());
        // Shuts down the provider instance this test registered.
        provider.shutdown();
    }
}

// Stand-in for a remote tasks server (the concrete adapters' services are not in the tree): keeps
// task lists and tasks in memory and answers the IRemoteService calls of the sync framework.
package com.ixvoria.tasks.adapter.test;

import com.ixvoria.tasks.adapter.common.BaseRemoteService;
import com.ixvoria.tasks.adapter.common.IRefRemoteTask;
import com.ixvoria.tasks.adapter.common.IRefRemoteTaskList;
import com.ixvoria.tasks.adapter.common.IRemoteTask;
import com.ixvoria.tasks.adapter.common.IRemoteTaskEnumHandler;
import com.ixvoria.tasks.adapter.common.IRemoteTaskList;
import com.ixvoria.tasks.adapter.common.IRemoteTaskListEnumHandler;
import com.ixvoria.tasks.adapter.common.SyncException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists and tasks live in two insertion-ordered maps that every call shares, keyed by ids m1, m2
 * and so on from one counter, so a list and a task never share an id. Each id drawn, each lookup
 * through list or task and each listTaskLists call adds one to statRemoteCalls, and a missing or
 * null reference throws SyncException. The insert methods cast their argument back to this class's
 * own types, so objects must come from createTask or createTaskList. Updates copy fields onto the
 * stored object and stamp the current time, which listTasks compares inclusively with since.
 * Deleting a list also drops its tasks.
 */
public class MemoryRemoteService extends BaseRemoteService {

    final Map<String, MemoryTaskList> lists = new LinkedHashMap<>();
    final Map<String, MemoryTask> tasks = new LinkedHashMap<>();
    int nextId = 1;

    public static class MemoryTaskList implements IRemoteTaskList {
        String id;
        String title;
        long updated;

        public String getId() { return id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public long getLastUpdateMs() { return updated; }
        public String toString() { return "list " + id + " " + title; }
    }

    public static class MemoryTask implements IRemoteTask {
        String id;
        IRefRemoteTaskList taskList;
        String title;
        String notes;
        Long dueDate;
        Long dateCompleted;
        String parentId;
        boolean deleted;
        long updated;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public IRefRemoteTaskList getTaskList() { return taskList; }
        public boolean isDeleted() { return deleted; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getNotes() { return notes; }
        public void setNotes(String notes) { this.notes = notes; }
        public boolean isDone() { return dateCompleted != null; }
        public void setDone(Long dateCompleted) { this.dateCompleted = dateCompleted; }
        public void setNotDone() { dateCompleted = null; }
        public Long getDueDate() { return dueDate; }
        public void setDueDate(Long dueDate) { this.dueDate = dueDate; }
        public Long getDateCompleted() { return dateCompleted; }
        public String getParentId() { return parentId; }
        public void setParentId(String parentId) { this.parentId = parentId; }
        public Map<String, String> getEmailLink() { return new HashMap<>(); }
        public long getLastUpdateMs() { return updated; }
        public String toString() { return "task " + id + " " + title; }
    }

    String newId() {
        statRemoteCalls++;
        return "m" + nextId++;
    }

    MemoryTaskList list(IRefRemoteTaskList ref) throws SyncException {
        statRemoteCalls++;
        MemoryTaskList list = ref == null ? null : lists.get(ref.getId());
        if (list == null) throw new SyncException("no task list " + ref);
        return list;
    }

    MemoryTask task(IRefRemoteTask ref) throws SyncException {
        statRemoteCalls++;
        MemoryTask task = ref == null ? null : tasks.get(ref.getId());
        if (task == null) throw new SyncException("no task " + ref);
        return task;
    }

    public void listTaskLists(IRemoteTaskListEnumHandler handler) throws SyncException {
        statRemoteCalls++;
        for (MemoryTaskList list : new ArrayList<>(lists.values())) handler.handle(list);
    }

    public IRemoteTaskList createTaskList() {
        return new MemoryTaskList();
    }

    public IRemoteTaskList insertTaskList(IRemoteTaskList taskList) throws SyncException {
        MemoryTaskList list = (MemoryTaskList) taskList;
        list.id = newId();
        list.updated = System.currentTimeMillis();
        lists.put(list.id, list);
        return list;
    }

    public IRemoteTaskList getTaskList(IRefRemoteTaskList ref) throws SyncException {
        return list(ref);
    }

    public IRemoteTaskList updateTaskList(IRemoteTaskList taskList) throws SyncException {
        MemoryTaskList list = list(taskList);
        list.title = taskList.getTitle();
        list.updated = System.currentTimeMillis();
        return list;
    }

    public void deleteTaskList(IRefRemoteTaskList taskList) throws SyncException {
        list(taskList);
        lists.remove(taskList.getId());
        tasks.values().removeIf(task -> task.taskList.getId().equals(taskList.getId()));
    }

    public void listTasks(IRefRemoteTaskList taskList, Long since, IRemoteTaskEnumHandler handler) throws SyncException {
        list(taskList);
        for (MemoryTask task : new ArrayList<>(tasks.values())) {
            if (task.taskList.getId().equals(taskList.getId()) && (since == null || task.updated >= since)) {
                handler.handle(task);
            }
        }
    }

    public IRemoteTask createTask(IRefRemoteTaskList taskList) {
        MemoryTask task = new MemoryTask();
        task.taskList = taskList;
        return task;
    }

    public IRemoteTask insertTask(IRemoteTask task) throws SyncException {
        list(task.getTaskList());
        MemoryTask memoryTask = (MemoryTask) task;
        memoryTask.id = newId();
        memoryTask.updated = System.currentTimeMillis();
        tasks.put(memoryTask.id, memoryTask);
        return memoryTask;
    }

    public IRemoteTask getTask(IRefRemoteTask ref) throws SyncException {
        return task(ref);
    }

    public IRemoteTask updateTask(IRemoteTask task) throws SyncException {
        MemoryTask stored = task(task);
        stored.title = task.getTitle();
        stored.notes = task.getNotes();
        stored.dueDate = task.getDueDate();
        stored.dateCompleted = task.getDateCompleted();
        stored.parentId = task.getParentId();
        stored.updated = System.currentTimeMillis();
        return stored;
    }

    public void deleteTask(IRefRemoteTask task) throws SyncException {
        task(task);
        tasks.remove(task.getId());
    }
}

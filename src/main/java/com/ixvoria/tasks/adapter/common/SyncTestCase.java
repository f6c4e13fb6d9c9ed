/*
 * Base for instrumented Android tests of a task sync engine. Subclasses supply the remote service,
 * the account syncer and the empty account and tasklist preparation; the defaults here throw
 * SyncException. The class also holds helpers that reset remote lists by title, count or insert
 * local accounts, lists and tasks, and run shared sync scenarios. One SyncInfo is built lazily and
 * cached in syncInfo until setUp clears it, so every local query in a test shares that context.
 * Each scenario prepares state, changes one side, calls sync, then checks insert, update and
 * delete counts per direction with checkStat and inspects the device rows.
 */
package com.ixvoria.tasks.adapter.common;

import android.accounts.Account;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.test.AndroidTestCase;
import android.util.Log;

import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.tasks.adapter.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SyncTestCase extends AndroidTestCase {

	final public static String TEST_TASK_LIST_NAME = "com.ixvoria.tasks.sync.test";
	final public static String TEST_TASK_LIST_NAME_2 = "com.ixvoria.tasks.sync.test2";
	final public static String TEST_TASK_LIST_NAME_3 = "com.ixvoria.tasks.sync.test3";
	public static final String TAG = LogUtils.tag("SyncTestCase");


	/**
	 * true if all elements of content in container, and no element duplicated in either
	 * @param container
	 * @param content
	 */
	public static boolean	contains(String[] container, String[] content) {
		// First every entry of content must appear in container; the method returns false at the
		// first missing one. Then both arrays must be free of duplicates. Example: container {a,b}
		// and content {b,a,b} pass the presence check, but content repeats b, so the result is
		// false. An empty content skips straight to the duplicate checks.
		for (String test: content) {
			boolean found = false;
			for (String name: container) {
				if (test.equals(name)) {
					found = true;
					break;
				}
			}
			if (!found) {
				Log.e(TAG, "field '" + test + "' not in " + container);
				return false;
			}
		}
		if (!noDuplicate(container))
			return false;
		if (!noDuplicate(content))
			return false;
		return true;
	}
	/**
	 * true if no element duplicated
	 * @param content
	 */
	public static boolean	noDuplicate(String[] content) {
		// Compares every pair (i, j) with j > i, so the cost is quadratic in the length. It stops
		// at the first equal pair and logs both indexes.
		for (int i = 0; i < content.length; i++) {
			for (int j = i + 1; j < content.length; j++) {
				if (content[i].equals(content[j])) {
					Log.e(TAG, "field '" + content[i] + "' duplicated " + "(" + i + ", " + j + ")");
					return false;
				}						
			}
		}
		return true;
	}
	
	@Override
	protected void setUp() throws Exception {
		// Clearing the cache makes the first getSyncInfo call in each test build a fresh SyncInfo,
		// which also rereads the provider version.
		syncInfo = null;
		super.setUp();
	}

	/**
	 * Local account row id. It is written by setupEmptyDeviceAccount, findAccountId (only when an
	 * account is found) and setAccountId. It is read by getDeviceTaskListCount() and
	 * findLocalTasklist, and stays 0 until one of the writers runs.
	 */
	long	mAccountId;

	public long getAccountId() {
		return mAccountId;
	}


	/**
	 *  set for real implementation Sync engine
	 */
	protected IRemoteService getRemoteService()
			throws SyncException {
		// Every remote helper below calls this again for each operation, so a subclass must
		// override it before any remote scenario can run.
		throw new SyncException("implement me for your test engine");	
	}

	protected BaseRemoteService getBaseRemoteService()
			throws SyncException {
		// Throws ClassCastException when the subclass's service is not a BaseRemoteService.
		return (BaseRemoteService)getRemoteService();
	}

	/*
	 * Methods overrided by sub classes for part specific test
	 */

	/*
	 *  implement for ALL sync
	 */
	/**
	 * prepare an empty Account 
	 * delete all accounts data
	 * delete Account
	 * create an empty Account
	 * @throws SyncException
	 */
	protected void prepareEmptyAccount() throws SyncException {
		throw new SyncException("Not supported");
	}

	/**
	 * prepare an empty remote tasklist
	 * @throws SyncException
	 */
	protected IRemoteTaskList prepareEmptyTasklist() throws SyncException {
		throw new SyncException("Not supported");
	}

	protected String		getPackageName() {
		return getContext().getPackageName();
	}
	/**
	 *  return the real implementation Account syncer
	 */
	protected IAccountSyncer getAccountSyncer()
			throws SyncException {
		throw new SyncException("Not supported");
	}

	/**
	 * Lazily built by getSyncInfo(Account) and reset to null in setUp.
	 */
	SyncInfo				syncInfo;
	
	protected String getAccountType() {
		return "test_type_com.ixvoria.tasks.test.account_type";
	}
	protected String getAccountName() {
		return "test_name";
	}

	protected Account getAccount() {
		Account account = new Account(getAccountName(), getAccountType());
		return account;
	}

	protected SyncInfo getSyncInfo() {
		return getSyncInfo(getAccount());
	}

	protected TasksProviderContext getClient() {
		return getSyncInfo();
	}

	protected SyncInfo getSyncInfo(Account account) {
		// The account argument is used only when nothing is cached yet; later calls with a
		// different account still return the first SyncInfo.
		if (syncInfo == null) {
			// Can yield null; the SyncInfo constructor receives it as is.
			Long		tasksProviderVersion = TasksContract.Settings.getVersion(getContext().getContentResolver());
			syncInfo = new SyncInfo(getContext(),
					getPackageName(),
					account, tasksProviderVersion);
		}
		return syncInfo;
	}
	/**
	 * Asserts the three counters in insert, update, delete order; the message names the counter
	 * that differs.
	 */
	protected void checkStat(Stat.SyncStat stat, int inserts, int	updates, int	deletes) {
		assertEquals("created", inserts, stat.insertCount);
		assertEquals("updated", updates, stat.updateCount);
		assertEquals("deleted", deletes, stat.deleteCount);		
	}

	protected int getDeviceTaskListCount(long accountId) {
		// Counts the rows, then closes the cursor so the test does not hold provider cursors open.
		Cursor	c =  DeviceTaskList.queryTaskLists(getSyncInfo(), accountId, null);
		int n = c.getCount();
		c.close();
		return n;		
	}
	protected int getAccountCount() {
		Cursor	c = queryAccounts();
		int n = c.getCount();
		c.close();
		return n;
	}

	protected Cursor queryAccounts() {
		return DeviceAccount.queryAccounts(getSyncInfo());
	}


	protected DeviceAccount queryAccount() {
		return DeviceAccount.queryAccount(getSyncInfo());
	}


	protected int getDeviceTaskCount(long taskListId) {
		Cursor	c =  DeviceTask.queryTasks(getSyncInfo(), taskListId);
		int n = c.getCount();
		c.close();
		return n;
	}

	protected void setAccountId(long id) {
		this.mAccountId = id;
	}

	protected void setupNoDeviceAccount() throws SyncException {
		// Deletes every account reachable through the cached SyncInfo, not only the test account
		// type.
		DeviceAccount.deleteAccounts(getSyncInfo());
	}

	protected void setupNoDeviceAccountForType()
			throws SyncException {
		// Restricted to the test account type and this package, unlike setupNoDeviceAccount.
		DeviceAccount.deleteAccountsForType(getSyncInfo().getContentResolver(), getAccountType(), getPackageName());
	}

	protected int getAccountCountForType() {
		Cursor	c = DeviceAccount.queryAccountsForType(getSyncInfo().getContentResolver(), getAccountType(), getPackageName());
		int n = c.getCount();
		c.close();
		return n;
	}

	protected DeviceAccount setupEmptyDeviceAccount()
			throws SyncException {
		// Clears the accounts, asserts none remain, then inserts one account flagged syncable and
		// synced and stores its new row id in mAccountId for later count and lookup helpers.
		DeviceAccount.deleteAccounts(getSyncInfo());

		assertEquals(0, getAccountCount());
		DeviceAccount deviceAccount = new DeviceAccount(getSyncInfo());
		deviceAccount.syncable = true;
		deviceAccount.synced = true;

		mAccountId = deviceAccount.insert();
		return deviceAccount;
	}

	protected DeviceAccount findDeviceAccount() {
		DeviceAccount deviceAccount =  DeviceAccount.queryAccount(getSyncInfo());
		return deviceAccount;
	}

	protected long findAccountId() {
		DeviceAccount account = findDeviceAccount();
		// Returns -1 when no account exists; mAccountId is then left as it was.
		long l = -1;
		if (account != null) {
			mAccountId = account.getId();
			l = mAccountId;
		}
		return l;
	}

	/**
	 * insert a device account with the name and type of the given account
	 * @param account
	 * @throws SyncException
	 */
	protected DeviceAccount insertAccount(Account account)
			throws SyncException {
		// The SyncInfo may belong to an earlier account, so name and type are copied explicitly to
		// make the new row carry the given account.
		SyncInfo syncInfo = getSyncInfo(account);
		DeviceAccount deviceAccount = new DeviceAccount(syncInfo);
		deviceAccount.name = account.name;
		deviceAccount.type = account.type;
		deviceAccount.setSyncAdapterPackageName(getPackageName());
		deviceAccount.insert();
		return deviceAccount;
	}
	protected int	getDeviceTaskListCount() {
		return getDeviceTaskListCount(getAccountId());
	}

	/**
	 * remove all tasks in remote task list
	 * @param remoteTaskList
	 * @throws SyncException
	 */
	public void remoteEmptyTestTaskList(IRemoteTaskList remoteTaskList)
			throws SyncException {
		Log.v(TAG, "## remoteEmptyTestTaskList");
		// Enumerates every task in the list (no extra filter is passed) and deletes each one from
		// inside the handler, during the enumeration.
		getRemoteService().listTasks(remoteTaskList, null, new IRemoteTaskEnumHandler() {
			/**
			 * @param task
			 * @throws SyncException 
			 */
			public void handle(IRemoteTask task) throws SyncException {
				getRemoteService().deleteTask(task);
			}
		});

	}
	/**
	 * create a new remote task list with the given title
	 * @throws SyncException
	 */
	public IRemoteTaskList remoteCreateTaskListWithTitle(String title)
			throws SyncException {
		IRemoteTaskList remoteTaskList = getRemoteService().createTaskList();
		remoteTaskList.setTitle(title);
		return getRemoteService().insertTaskList(remoteTaskList);
	}

	public void remoteDeleteTasklist(IRefRemoteTaskList refTasklist)
			throws SyncException {
		getRemoteService().deleteTaskList(refTasklist);
	}

	public IRemoteTaskList remoteCreateTestTasklist()
			throws SyncException {
		IRemoteTaskList remoteTaskList = getRemoteService().createTaskList();
		remoteTaskList.setTitle(TEST_TASK_LIST_NAME);
		return getRemoteService().insertTaskList(remoteTaskList);
	}

	/**
	 * empty test remote tasklist, or create if absent
	 * @throws SyncException
	 */
	public IRemoteTaskList remoteEmptyOrCreateTestTaskList()
			throws SyncException {
		// Empties all three test lists, but only a list titled TEST_TASK_LIST_NAME is returned. If
		// several share that title, the last one enumerated is kept.
		class EmptyOrCreateEnumHandler implements IRemoteTaskListEnumHandler {
			IRemoteTaskList		testTaskList = null;
			public void handle(IRemoteTaskList remoteTaskList) throws SyncException {
				if (ValueUtils.equals(remoteTaskList.getTitle(), TEST_TASK_LIST_NAME) )
					testTaskList = remoteTaskList;
				if (ValueUtils.equals(remoteTaskList.getTitle(), TEST_TASK_LIST_NAME)
						|| ValueUtils.equals(remoteTaskList.getTitle(), TEST_TASK_LIST_NAME_2)
						|| ValueUtils.equals(remoteTaskList.getTitle(), TEST_TASK_LIST_NAME_3) ) {
					remoteEmptyTestTaskList(remoteTaskList);
				}
			}
		}; 
		EmptyOrCreateEnumHandler handler = new EmptyOrCreateEnumHandler();
		getRemoteService().listTaskLists(handler);
		IRemoteTaskList testTaskList = handler.testTaskList;
		// Only the first test list is created when absent; lists named with the _2 and _3 titles
		// are emptied but never created.
		if (testTaskList == null) {
			testTaskList = remoteCreateTaskListWithTitle(TEST_TASK_LIST_NAME);
		}
		return testTaskList;
	}

	/**
	 * empty test remote tasklists
	 * @throws SyncException
	 */
	public void remoteEmptyTestTaskLists()
			throws SyncException {
		class EmptyOrCreateEnumHandler implements IRemoteTaskListEnumHandler {
			public void handle(IRemoteTaskList remoteTaskList) throws SyncException {
				if (ValueUtils.equals(remoteTaskList.getTitle(), TEST_TASK_LIST_NAME)
						|| ValueUtils.equals(remoteTaskList.getTitle(), TEST_TASK_LIST_NAME_2)
						|| ValueUtils.equals(remoteTaskList.getTitle(), TEST_TASK_LIST_NAME_3) ) {
					remoteEmptyTestTaskList(remoteTaskList);
				}
			}
		}; 
		EmptyOrCreateEnumHandler handler = new EmptyOrCreateEnumHandler();
		getRemoteService().listTaskLists(handler);
	}

	/**
	 * empty the remote tasklists with the given names, or create the absent ones
	 * @throws SyncException
	 */
	public Map<String, IRemoteTaskList>	remoteEmptyOrCreateTaskListWithNames(List<String> input_names)
			throws SyncException {
		class EmptyWithNamesEnumHandler implements IRemoteTaskListEnumHandler {
			List<String>		names;
			Map<String, IRemoteTaskList>	map;
			EmptyWithNamesEnumHandler(List<String>		names) {
				// Works on a copy, so the caller's list is not changed. Each matched title is
				// removed from the copy so that only the first remote list with that title is
				// emptied and mapped. Example: with names [A,B] and remote lists A, A, C, the
				// first A is emptied and mapped, the second A and C are ignored, and B is created
				// afterwards. With names [A,A] and one remote A, the leftover A creates a new list
				// that replaces the map entry.
				this.names = new ArrayList<String>(names);
				this.map = new HashMap<String, IRemoteTaskList>();
			}
			public void handle(IRemoteTaskList remoteTaskList) throws SyncException {
				String title = remoteTaskList.getTitle();
				int index =  names.indexOf(title);
				if (index != -1) {
					names.remove(index);
					remoteEmptyTestTaskList(remoteTaskList);
					map.put(title, remoteTaskList);
				}
			}
		}; 
		EmptyWithNamesEnumHandler handler = new EmptyWithNamesEnumHandler(input_names);
		getRemoteService().listTaskLists(handler);
		for (String	name: handler.names) {
			handler.map.put(name, remoteCreateTaskListWithTitle(name));
		}
		return handler.map;
	}

	/**
	 * delete test remote tasklists
	 * @throws SyncException
	 */
	public void remoteDeleteTestTaskLists()
			throws SyncException {
		class EmptyOrCreateEnumHandler implements IRemoteTaskListEnumHandler {
			public void handle(IRemoteTaskList remoteTaskList) throws SyncException {
				if (ValueUtils.equals(remoteTaskList.getTitle(), TEST_TASK_LIST_NAME)
						|| ValueUtils.equals(remoteTaskList.getTitle(), TEST_TASK_LIST_NAME_2)
						|| ValueUtils.equals(remoteTaskList.getTitle(), TEST_TASK_LIST_NAME_3) ) {
					// Deletes matching lists from inside the enumeration, without emptying them
					// first.
					getRemoteService().deleteTaskList(remoteTaskList);
				}
			}
		}; 
		EmptyOrCreateEnumHandler handler = new EmptyOrCreateEnumHandler();
		getRemoteService().listTaskLists(handler);
	}


	public void	dumpTasklistTasks(long taskListId, String[]  projection) {

		String[] taskIdSelectionArgs = new String[] { Long.toString(taskListId) };
		String selection;
		selection = "taskListId = ?";

		// Reads the syncInfo field directly rather than getSyncInfo(), so a SyncInfo must already
		// be cached or this throws NullPointerException. The query runs as sync adapter and prints
		// the matching rows to standard output.
		Uri taskListUri = syncInfo.asSyncAdapter(TasksContract.Tasks.CONTENT_URI);
		Cursor c = syncInfo.getContentResolver().query(
				taskListUri,
				projection,
				selection,
				taskIdSelectionArgs, null);
		DatabaseUtils.dumpCursor(c);
		c.close();
	}

	/*
	 * scenario for sync
	 */
	protected void runTestCreateTasklistAndTask()
			throws SyncException {
		// Starts from an empty account and a new remote list holding one task. The first sync must
		// create both locally, and the second sync must change nothing.
		prepareEmptyAccount();
		long accountId = findAccountId();
		IRemoteTaskList remoteTaskList = remoteCreateTaskListWithTitle(TEST_TASK_LIST_NAME);
		IRemoteTask remoteTask = remoteCreateTaskWithTitle(remoteTaskList, "test 1");
		IAccountSyncer accountSyncer;
		accountSyncer = getAccountSyncer();

		accountSyncer.sync(remoteTaskList);
		// In these scenarios the local counters record changes written to the device and the
		// remote counters record changes sent to the server.
		checkStat(accountSyncer.getStat().tasklists.local, 1, 0, 0);
		checkStat(accountSyncer.getStat().tasklists.remote, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.local, 1, 0, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 0);

		DeviceTaskList localTaskList = DeviceTaskList.findBySyncId(getSyncInfo(), accountId, remoteTaskList.getId());
		DeviceTask localTask = DeviceTask.findBySyncId(getSyncInfo(), localTaskList.getId(), remoteTask.getId());
		assertEquals("test 1", localTask.getTitle());

		// Syncing unchanged data again must report all zeros, so repeated syncs cause no duplicate
		// writes.
		accountSyncer.sync(remoteTaskList);
		checkStat(accountSyncer.getStat().tasklists.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasklists.remote, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 0);
	}

	protected DeviceTaskList	findLocalTasklist(IRefRemoteTaskList refRemoteTaskList) {
		DeviceTaskList localTaskList = DeviceTaskList.findBySyncId(getSyncInfo(), getAccountId(), refRemoteTaskList.getId());
		return localTaskList;
	}
	protected void runTestNoChange()
			throws SyncException {
		// A freshly prepared empty list must sync with no change in either direction.
		IRemoteTaskList	remoteTasklist = prepareEmptyTasklist();
		IAccountSyncer accountSyncer = getAccountSyncer();
		accountSyncer.sync(remoteTasklist);
		checkStat(accountSyncer.getStat().tasklists.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasklists.remote, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 0);
	}
	protected void runTestRemoteTaskCreateUpdateDelete()
			throws SyncException {
		IRemoteTaskList	remoteTasklist = prepareEmptyTasklist();

		IRemoteTask remoteTask = remoteCreateTaskWithTitle(remoteTasklist, "test 1");
		IAccountSyncer accountSyncer;
		accountSyncer = getAccountSyncer();
		accountSyncer.sync(remoteTasklist);
		checkStat(accountSyncer.getStat().tasklists.remote, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.local, 1, 0, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 0);
		DeviceTaskList localTasklist = findLocalTasklist(remoteTasklist);
		DeviceTask	localTask = DeviceTask.findBySyncId(getSyncInfo(), localTasklist.getId(), remoteTask.getId());
		assertEquals("test 1", localTask.getTitle()); 

		accountSyncer.sync(remoteTasklist);
		checkStat(accountSyncer.getStat().tasklists.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasklists.remote, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 0);

		// update title
		remoteTask.setTitle("test 2");
		// Keeps the object returned by the server, so the later delete acts on the updated copy.
		remoteTask = getRemoteService().updateTask(remoteTask);
		accountSyncer.sync(remoteTasklist);
		checkStat(accountSyncer.getStat().tasklists.remote, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.local, 0, 1, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 0);
		// Reloads the same object in place; it returns true while the row exists and false after
		// the remote deletion has been applied.
		assertTrue(localTask.loadById(localTask.getId()));
		assertEquals("test 2", localTask.getTitle());

		// delete remote task
		getRemoteService().deleteTask(remoteTask);
		accountSyncer.sync(remoteTasklist);
		checkStat(accountSyncer.getStat().tasklists.remote, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 1);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 0);
		assertFalse(localTask.loadById(localTask.getId()));

	}

	protected void runTestLocalTaskCreateUpdateDelete()
			throws SyncException {
		IRemoteTaskList	remoteTasklist = prepareEmptyTasklist();
		IAccountSyncer accountSyncer = getAccountSyncer();
		// create task with title
		DeviceTaskList localTasklist = findLocalTasklist(remoteTasklist);
		DeviceTask	localTask = new DeviceTask(getSyncInfo(), localTasklist.getId());
		localTask.setTitle("test1");
		localTask.appInsert();
		// A task inserted through the app path has no sync id until a sync pushes it.
		assertNull(localTask.getSyncId());

		accountSyncer.sync(remoteTasklist);
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 1, 0, 0);

		// Reloaded so the sync id and title written by the sync are seen.
		localTask = DeviceTask.findById(getSyncInfo(), localTask.getId());
		assertEquals("test1", localTask.getTitle()); 
		assertNotNull(localTask.getSyncId());

		// really sync
		accountSyncer.sync(remoteTasklist);
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 0);

		// update title
		localTask.setTitle("test2");
		localTask.appUpdate();

		accountSyncer.sync(remoteTasklist);
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 1, 0);

		localTask = DeviceTask.findById(getSyncInfo(), localTask.getId());
		assertEquals("test2", localTask.getTitle()); 

		// really sync
		accountSyncer.sync(remoteTasklist);
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 0);

		// delete task
		localTask.appDelete();
		// sync
		accountSyncer.sync(remoteTasklist);
		// A single sync both sends the deletion to the server and removes the local row, so each
		// direction counts one delete.
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 1);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 1);

		// really sync
		accountSyncer.sync(remoteTasklist);
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 0);
	}

	/**
	 * create a task "to fail syncing" by setting a bad remote id
	 * and let first as a valid local task
	 * @throws SyncException
	 */
	public void runTestLocalCreateFailureAndNormal()
			throws SyncException {
		IRemoteTaskList remoteTasklist = prepareEmptyTasklist();
		IAccountSyncer accountSyncer = getAccountSyncer();

		DeviceTaskList localTasklist = findLocalTasklist(remoteTasklist);
		DeviceTask	localTask = new DeviceTask(getSyncInfo(), localTasklist.getId());
		localTask.setTitle("test failure");
		// The fake sync id and a nonzero last sync time make this task look already synced to a
		// remote task that does not exist.
		localTask.setSyncId("dummy");
		localTask.setLastSyncTime(1);
		localTask.appInsert();
		DeviceTask	localTaskOk = new DeviceTask(getSyncInfo(), localTasklist.getId());
		localTaskOk.setTitle("test ok");
		localTaskOk.appInsert();

		// normal sync from begin
		accountSyncer.sync(remoteTasklist);
		// do not sync the failure task
		// and create the ok
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 0);
		checkStat(accountSyncer.getStat().tasks.remote, 1, 0, 0);

		// check failure task
		DeviceTask t1 = DeviceTask.findById(getSyncInfo(), localTask.getId());
		// After the sync the failed task has last sync time 0 but keeps the "dummy" id, while the
		// good task has a positive time and a real sync id.
		assertEquals(0, t1.getLastSyncTime()); 
		assertEquals("dummy", t1.getSyncId()); 

		// and ok task
		DeviceTask t2 = DeviceTask.findById(getSyncInfo(), localTaskOk.getId());
		assertTrue(t2.getLastSyncTime() > 0); 
		assertTrue(t2.getSyncId().length() > 0); 

		accountSyncer.sync(remoteTasklist);
		// The next sync deletes the failed task locally and sends nothing remote; the row is then
		// gone.
		checkStat(accountSyncer.getStat().tasks.local, 0, 0, 1);
		// create failure
		checkStat(accountSyncer.getStat().tasks.remote, 0, 0, 0);

		assertNull(DeviceTask.findById(getSyncInfo(), localTask.getId()));
	}

	/**
	 * create a remote task with the given title in the remote task list
	 * @throws SyncException
	 */
	public IRemoteTask remoteCreateTaskWithTitle(IRemoteTaskList taskList, String title)
			throws SyncException {
		// createTask only builds the object in the given list; insertTask stores it and returns
		// the server copy, whose id the scenarios use.
		IRemoteTask remoteTask = getRemoteService().createTask(taskList);
		remoteTask.setTitle(title);
		return getRemoteService().insertTask(remoteTask);
	}

	/**
	 * Concrete subclass that only forwards the DeviceTaskList constructor.
	 */
	static class MinTaskList extends DeviceTaskList {
		public MinTaskList(SyncInfo syncInfo, long accountId) {
			super(syncInfo, accountId);
		}
	}

}

/*
 * Loads the provider's task lists into TaskListInfo objects and serves each list's color, subtask
 * rule, sync and visibility flags, and icons decoded on demand. readTaskLists clears the shared
 * static flag sHasMultipleTaskLists and then builds one object per row. Each constructor run for a
 * non-"default" account sets that flag. getIcon reads the flag on its first call per object, so
 * icons should be requested only after readTaskLists returns. Both icon getters keep their first
 * result and never repeat a read.
 */
package com.ixvoria.goodjob.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.goodjob.tasksprovider.TasksContract;
import com.ixvoria.lib.tasksprovider.ui.tasklists.TasklistProperties;
import com.ixvoria.zime.R;

import java.io.FileNotFoundException;
import java.util.Vector;

public class TaskListInfo extends EventList {
	/**
	 * readTaskLists fetches values by position 0 to 9, so reordering or inserting columns here
	 * shifts every read.
	 */
	private static final String[] TASKLIST_PROJECTION ={
		"_tlId"		//0
		,"tlColor"	//1
		,"tlDisplayName"	//2
		,"tlName"		//3
		,"tlAccessLevel"//4
		,"acName"			//5
		,"acType"			//6
	    ,"tlProperties"//7
	    ,"tlSynced"		//8
	    ,"tlVisible" 	//9
		};

	private final static String LOCAL_TASKLIST_NAME = "Local Tasks";
	/**
	 * True once any list from a non-"default" account has been built since the last readTaskLists
	 * call; shared by all instances.
	 */
	private static boolean sHasMultipleTaskLists;
	private final boolean mIsSynced;
	private final boolean mIsVisible;
	private final boolean mIsLocalAccount;
	/**
	 * Raw provider color, or the list id when none is set; it is converted through
	 * CustomSkinSetter only when read.
	 */
	private long mDisplayColor;
	private Bitmap mIcon;
	/**
	 * Set before the first read, so a read that yields null or fails is not attempted again.
	 */
	private boolean mIconRead;
	private Bitmap mAltActionIcon;
	private boolean mAltActionIconRead;
	private boolean mAllowSubtasks;

	TaskListInfo(long calendarId, String accountName, String accountType, String calendarName, String calendarDisplayName, long displayColor, String accessLevel,
			String propertiesString, int isSynced, int isVisible) {
		super(calendarId, accountName, accountType, calendarName, calendarDisplayName, accessLevel);

		mIsSynced = (isSynced != 0);
		mIsVisible = (isVisible != 0);
		// The "default" account type marks on-device lists, which get a fixed name; accountType
		// must not be null here.
		mIsLocalAccount = accountType.equals("default");
		if (mIsLocalAccount) {
				setName(LOCAL_TASKLIST_NAME);
				setDisplayName(LOCAL_TASKLIST_NAME);
		}
		else
		{
			sHasMultipleTaskLists = true;
		}
		mDisplayColor = displayColor ;
		mIcon = null;
		mIconRead = false;
		mAltActionIcon = null;
		mAltActionIconRead = false;
		mAllowSubtasks = true;
		// Subtasks stay allowed unless a properties string is present and its noSubTask() is true.
		if (propertiesString != null) {
			final TasklistProperties lProperties = new TasklistProperties(propertiesString);
			mAllowSubtasks = !lProperties.noSubTask();
		}
	}


	public final boolean allowSubTasks() {
		return mAllowSubtasks;
	}

	public int getDisplayColor() {
		return CustomSkinSetter.getColorFromTaskListColor(mDisplayColor);
	}

	public void setDisplayColor(int displayColor) {
		mDisplayColor = displayColor;
	}

	boolean isSynced() {
		return mIsSynced;
	}

	boolean isVisible() {
		return mIsVisible;
	}

	Bitmap getIcon(Context context) {
		
		if(context == null) {
			return null;
		}
		if (mIcon != null) {
			return mIcon;
		}
		if (!mIconRead) {
			mIconRead = true;
			
			// If only a "default" list was read, it gets sphere_for_3d; once a synced account's
			// row is also read, the local list gets ztask_for_3d instead.
			if (sHasMultipleTaskLists && mIsLocalAccount)
			{
				mIcon = BitmapFactory.decodeResource(context.getResources(),
				        R.raw.ztask_for_3d);				
			}
			else if (mIsLocalAccount)
			{
				mIcon = BitmapFactory.decodeResource(context.getResources(),
				        R.raw.sphere_for_3d);				
			}
			else // not local account
			{
				ContentResolver cr = context.getContentResolver();
				try
				{
					mIcon = TasksContract.AccountIcon.bitmapFromType(cr, getAccountType());
				} 
				catch (FileNotFoundException e) 
				{
					// mIconRead is already true, so every later call also returns null.
					return null;
				}
			}
			return mIcon;
		}
		// Reached when an earlier read left mIcon null.
		return null;
		
	}

	Bitmap getAltActionIcon(Context context) {
		if(context == null) {
			return null;
		}
		if (mAltActionIcon != null) {
			return mAltActionIcon;
		}
		if (!mAltActionIconRead) {
			mAltActionIconRead = true;
			ContentResolver cr = context.getContentResolver();
			try {
				mAltActionIcon = TasksContract.AccountAltActionIcon.bitmapFromType(cr, getAccountType());
			} catch (FileNotFoundException e) {
				// mAltActionIconRead stays true, so no later call retries the read.
				return null;
			}
			return mAltActionIcon;
		}
		return null;
	}
	
	/**
	 * Resets the shared flag first, so it reflects only the lists in this query; the result is
	 * empty when the query returns no cursor.
	 */
	public static Vector<TaskListInfo> readTaskLists(Context context) {
		sHasMultipleTaskLists = false;
		final Vector<TaskListInfo> taskLists = new Vector<TaskListInfo>();
		String lSelection = "tlType = 'tasklist'";
		final ContentResolver resolver = context.getContentResolver();
		final Cursor cursor = resolver.query(TasksContract.AccountTaskLists.CONTENT_URI,
				TASKLIST_PROJECTION, lSelection, null ,null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				final long id = cursor.getLong(0);
				final String accountName = cursor.getString(5);
				final String accountType = cursor.getString(6);

				String taskListName = cursor.getString(3);
				// fall back to the list id when no color is set
				long tasklistDisplayColor = (cursor.isNull(1) ? id : cursor.getLong(1));
				String tlDisplayName = cursor.getString(2);

				TaskListInfo taskList = new TaskListInfo(id, accountName, accountType, taskListName, 
						tlDisplayName, 
						tasklistDisplayColor, 
						cursor.getString(4), 
						cursor.getString(7), 
						cursor.getInt(8) /*isSynced*/, 
						cursor.getInt(9) /*isVisible*/ 
						);
				taskLists.add(taskList);
			}
			cursor.close();
		}
		return taskLists;
	}

	@Override
	public String toString() {
		return "TaskList : " + super.toString()
		+ "\n  mDisplayColor : " + mDisplayColor;
	}


}

package com.ixvoria.lib.tasksprovider.ui.analytics;

import android.content.Context;

/**
 * Analytics contract: callers pass the string constants below as the category, action and label.
 */
public interface IAnalytics {

	public interface Category {
		String UNKNOWN = "Unknown";
		
		/** Source : ZenDay App */
		String APP = "App";
		
		/** Source : ZenDay Widget on Homescreen */
		String WIDGET = "Widget";
		
		/** Card category AND source : ZenDay Card (Module Card) on Zenday */
		String CARD = "Card";
		
		/** Source : Shared Tasks Provider between plugins */
		String TASKS_PROVIDER = "TasksProvider";
		
		/** Calendar Event category */
		String EVENT = "Event";
		/** Calendar Task category */
		String FIXED_TASK = "FixedTask";
		/** Calendar All Day category */
		String ALL_DAY = "AllDayEvent";
		/** Card FloatingTask category */
		String FLOATING_TASK = "FloatingTask";
	}
	
	/**
	 * The string values, not the constant names, are what track receives, so changing a value
	 * changes the recorded event.
	 */
	public interface Action {
		
		/** Any Task list */
		String SELECT = "Select";
		String SUBTASK_CREATE = "Subtask Create";
		String SUBTASK_DELETE = "Subtask Delete";
		String SUBTASK_DONE = "Subtask Done";
		String EDIT_MORE = "Edit more";
		
		/** ZenDay App */
		String APP_TUTORIAL = "Tutorial";
		String SHARE = "Share";
		String APP_UNDO = "Undo";
		String APP_INSTALL_GTASKS = "Install GTasks";
		String APP_INSTALL_EVERNOTE = "Install Evernote";
		String CHANGE_ORDER_3D = "Change Order 3D";
		String DEFAULT_TASK_LIST = "Default tasklist";
		String ACCOUNTS = "Accounts";
		String PLUS_CREATE = "Plus Create";
		String LONG_PRESS_CREATE = "Long press Create";
		String EMPTY_CLICK_CREATE = "Empty click Create";
		String LONG_PRESS_EDIT = "Long press Edit";
		String DEBRIEFING_CHANGES = "Debriefing Changes";
		String WALLPAPER_CHANGED = "Wallpaper changed";
		String SKIN_SELECTED = "Skin selected";
		String EDIT_TASK_PRIORITIES = "Edit task priorites";
		String FIRST_USE_OF_THE_DAY = "First use of the day";
		
		/** ZenDay Card */
		String MAPS = "Maps";
		String LINK = "Link";
		/** Task Card */
		String TASK_DONE = "Done";
		String TASK_DONE_AND_REPEAT = "Done & Repeat";
		String TASK_CHANGE_LIST = "Change list";
		String CHANGE_BEGIN_3D = "Change Begin 3D";
		String CHANGE_DURATION_3D = "Change Duration 3D";
		String CHANGE_DEADLINE_3D = "Change Deadline 3D";
		String QUICK_CALL_3D = "Action Call 3D";
		String QUICK_EMAIL_3D = "Action Email 3D";
		String QUICK_DELETE_3D = "Action Delete 3D";
		
		/** Zenday Widget */
		String WIDGET_OPEN_ITEM = "Open item";
		String WIDGET_LAUNCH_APP = "Launch app";
		String WIDGET_ACTION = "Action";
		String CREATE = "Create";
		String WIDGET_ADD_TASK = "Add task";
		String WIDGET_MARK_AS_DONE = "Mark task done";
	}
	
	public interface Label {
		/** Maps Card */
		String OPEN_LOCATION = "Open location";
		
		/** ZenDay Card */
		String FAQ = "FAQ";
		String DOODLE = "Doodle";
		String BROWSER = "Browser";
		String BLOG = "Blog";
		String FACEBOOK = "Facebook";
		String TWITTER = "Twitter";
		String KEEP = "Keep";
		
		/** Tasks provider plugins Card */
		String ZENDAY = "Zenday";
		String GMAIL = "GMail";
		
		/** Weather Card */
		String WEATHER = "Weather";
		
		String SEND_EMAIL = "Email";
		String SEND_SMS = "SMS";
		String CALL = "Call";
		String TASK_DONE = "Task done";
		/**
		 * Same string as Action.TASK_DONE; the category and action tell the two apart.
		 */
		String APP_UNDO_DONE = "Done";
		String APP_UNDO_DELETE = "Delete";
	}
	
	/**
	 * Sends an event to the application's trackers.
	 * @param context
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	public void track(Context context, String category, String action, String label, Long value);
	
}

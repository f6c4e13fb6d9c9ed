/*
 * Shows a floating bubble over a RelativeLayout with an event's or task's title, description,
 * sub-tasks, related mail, location and action buttons, and carries out the chosen action. show()
 * records where the bubble goes, then starts a background thread that loads task extras into
 * fields. The thread then posts display() to the Handler of the thread that called show().
 * display() inflates and fills the layout, wires the buttons and adds the view hidden, and a
 * one-shot global layout listener positions it and makes it visible. Most action handlers finish
 * with dismiss(), which removes the added views and notifies the QuickEditListener.
 */
package com.ixvoria.goodjob.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.AltAction;
import com.ixvoria.goodjob.calendar.Attendee;
import com.ixvoria.goodjob.calendar.CalendarEvent;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.EventList;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.calendar.TaskRequestManager;
import com.ixvoria.goodjob.undo.UndoDelete;
import com.ixvoria.goodjob.undo.UndoRepeatTask;
import com.ixvoria.goodjob.undo.UndoTask;
import com.ixvoria.goodjob.widget.DoneAndRepeatDialog;
import com.ixvoria.zime.R;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.ZimeView;

import java.util.Vector;

/**
 * After dismiss() mDismissed stays true, so a later show() on the same instance loads data but
 * never displays anything.
 */
public class QuickEdit {

	private Context mContext;
	private EventInfo mEventInfo;
	private View mQuickEditView;
	private QuickEditListener mListener;
	private RelativeLayout mParentView;
	private LinearLayout mInvisibleTouchView;
	/**
	 * When true, a full-screen touch catcher closes the bubble on any touch outside it.
	 */
	private boolean mAutoClose;
	/**
	 * True when the item's vertical middle is below 40% of the parent height; the bubble is then
	 * placed above the item.
	 */
	private boolean mNormalOrientation;
	/**
	 * Anchor y in parent pixels: the item's top when the bubble goes above it, its bottom when it
	 * goes below.
	 */
	private int mYPos;
	/**
	 * Set by dismiss() and checked on the looper thread before display() runs.
	 */
	private boolean mDismissed;
	
	/**
	 * These four fields are written by the background thread, only for tasks, and read by
	 * display() after the post.
	 */
	private Vector<AltAction> mAltActions;
	private Bitmap mAltActionIcon;
	private Vector<TaskEvent> mSubtasks;
	/**
	 * Mail link already rewritten by taskFromEmailLink, or null.
	 */
	private String mLinkedMailUrl;
	
	private QuickEdit() {
		
	}
	
	public QuickEdit(Context context, EventInfo eventInfo, QuickEditListener listener) {
		this();
		mContext = context;
		mEventInfo = eventInfo;
		mListener = listener;
		mDismissed = false;
	}
	
	/**
	 * top and bottom are the item's vertical extent in parent coordinates. Example: parent height
	 * 1000, top 500, bottom 600 gives middle 550 > 400, so the bubble goes above with its bottom
	 * at y 500. With top 100 and bottom 200 the middle 150 is above the 40% line, so the bubble
	 * hangs below from y 200.
	 */
	public void show(RelativeLayout parent, float top, float bottom, boolean autoclose) {
		mParentView = parent;
		mNormalOrientation = ( (top+bottom) / 2 > parent.getHeight() * 0.4f);
		mYPos = (int)(mNormalOrientation ? top : bottom);
		mAutoClose = autoclose;
		preparePopupData_async();
	}
	
	/**
	 * Safe to call more than once: each view and the listener are nulled after use, so they are
	 * removed and onQuickEditDismissed fires at most once per instance.
	 */
	public void dismiss() {
		mDismissed = true;
		if (mParentView != null) {
			if (mInvisibleTouchView != null) {
				mParentView.removeView(mInvisibleTouchView);
				mInvisibleTouchView = null;
			}
			if (mQuickEditView != null) {
				mParentView.removeView(mQuickEditView);
				mQuickEditView = null;
			}
			mParentView = null;
		}
		if (mListener != null) {
			mListener.onQuickEditDismissed();
			mListener = null;
		}
	}
	
	/**
	 * Returns v itself when it already is a RelativeLayout, otherwise the nearest ancestor that is
	 * one. Returns null when the chain ends or reaches a parent that is not a View, such as the
	 * window's root.
	 */
	public static RelativeLayout findParentRelativeLayout(View v) {
		while (	v != null && 
				(v instanceof RelativeLayout == false) ) {
			ViewParent vp = v.getParent();
			if ( (vp != null) && (vp instanceof View) )
				v = (View)vp;
			else
				v = null;
		}
		return (RelativeLayout)v;
	}

	private void preparePopupData_async() {
		// The Handler binds to the looper of the thread calling show(), so show() must run on a
		// looper thread, normally the UI thread, and display() later runs there.
		final Handler handler = new Handler();
		// Loads the task data in the background, then displays the popup on the UI thread
		Thread openAnimationThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mContext == null)
					return;
				// Only tasks get alt actions, sub-tasks and a mail link; for calendar events these
				// fields stay null and display() skips them.
				if (mEventInfo.isTask()) {
					TaskEvent te = mEventInfo.getTaskEvent();
					mAltActions = AltAction.readAltActions(mContext, te);
					// The icon is fetched only when at least one alt action exists.
					if ( (mAltActions != null) && (mAltActions.size() > 0) )
						mAltActionIcon = te.getAltActionIcon(mContext);
					mSubtasks = readSubtasks(mContext, te);
					mLinkedMailUrl = readMailUrl(mContext, te);
				}
				// dismiss() may have run while loading; in that case the popup is never built.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mDismissed == false)
							display();
					}
				});
			}
		});
		openAnimationThread.setName("QuickEdit Thread");
		openAnimationThread.start();
	}
	
	/**
	 * Child tasks are looked up by the parent's task id through the shared TaskRequestManager.
	 */
	private Vector<TaskEvent> readSubtasks(Context context, TaskEvent mainTask) {
		SharedInstances provider = SharedInstances.get(context);
		TaskRequestManager trm = provider.getTaskRequestManager();
		return trm.readChildren( context, 
								 mainTask.getTaskId() );
	}
	
	private String readMailUrl(Context context, TaskEvent mainTask) {
		SharedInstances provider = SharedInstances.get(context);
		TaskRequestManager trm = provider.getTaskRequestManager();
		String url = trm.readMailUrl(context, mainTask);
		if (url != null)
			url = taskFromEmailLink(url);
		return url;
	}
	
   /**
    * Keeps only the text from the last '/' onward and appends it to the fixed web-mail prefix. For
    * example "a/b/XYZ" becomes prefix + "/XYZ". A url with no '/' is returned unchanged.
    */
   private String taskFromEmailLink(String url) {
    	if (url != null) {
        	int idx = url.lastIndexOf('/');
        	if (idx >= 0)
        		url = "https://mail.google.com/mail/?ui=2#all" + url.substring(idx);
    	}
    	return url;
    }
	
	/**
	 * Builds the bubble completely before adding it: background, content, button visibility,
	 * optional touch catcher and listeners. It then adds the hidden view and the layout listener
	 * that places it.
	 */
	private void display() {
		if (mContext == null)
			return;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		mQuickEditView = inflater.inflate(R.layout.quickedit_layout, null);

		// bulle_bot is used when the bubble sits above the item, bulle_top when it sits below.
		if (mNormalOrientation)
			mQuickEditView.setBackgroundResource(R.drawable.bulle_bot);
		else
			mQuickEditView.setBackgroundResource(R.drawable.bulle_top);

		// Alt action button
		ImageButton altButton = (ImageButton) mQuickEditView.findViewById(R.id.ctx_alt_action);
		// Hidden by default. It is shown only for tasks whose background load found alt actions,
		// and keeps its layout image if no icon was loaded.
		altButton.setVisibility(View.GONE);
		if ( mEventInfo.isTask() ) {
			if ( (mAltActions != null) && (mAltActions.size() > 0) ) {
				altButton.setVisibility(View.VISIBLE);
				if (mAltActionIcon != null)
					altButton.setImageBitmap(mAltActionIcon);
				altButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}

		// Put title
		TextView titleBubble = (TextView) mQuickEditView
				.findViewById(R.id.titleBubble);
		String title = mEventInfo.getTitle();

		// A null or empty title falls back to the string resource.
		if (title == null || title.length() == 0) {
			title = mContext.getResources().getString(R.string.edit3d_no_title);
		}
		titleBubble.setText(title);

		// Put description
		TextView descriptionBubble = (TextView) mQuickEditView
				.findViewById(R.id.descriptionBubble);
		String description = mEventInfo.getDescription();
		// A null or empty description hides the view; addTaskChildren may make it visible again
		// when sub-tasks exist.
		if ( (description == null) || (description.isEmpty()) ) {
			descriptionBubble.setVisibility(View.GONE);
			descriptionBubble.setText("");
		} else {
			descriptionBubble.setVisibility(View.VISIBLE);
			// The description is parsed as HTML; the raw text is used if fromHtml returns null.
			Spanned s = Html.fromHtml(description);
			if (s != null) {
				descriptionBubble.setText(s);
			} else {
				descriptionBubble.setText(description);
			}
		}
		
		if (mEventInfo.isTask()) {
			// Sub-task lists are appended into the description text, and the mail link is added as
			// a sibling in the description's parent.
			addTaskChildren(mSubtasks, descriptionBubble);
			addMailUrl(mContext, 
				   	   mLinkedMailUrl, 
					   (ViewGroup)descriptionBubble.getParent() );
		}

		// Put location
		TextView locationBubble = (TextView) mQuickEditView
				.findViewById(R.id.locationBubble);
		locationBubble.setVisibility(View.GONE);
		// Location is shown only for calendar events with a non-empty location.
		if ( mEventInfo.isTask() == false ) {
			String location = mEventInfo.getCalendarEvent().getEventLocation();
			if ( (location != null) && (location.isEmpty() == false) ) {
				locationBubble.setVisibility(View.VISIBLE);
				locationBubble.setText(location);
			}
		}

		// Handle buttons visibility
		boolean calendarReadOnly = false;
		// A missing event list is treated as writable.
		EventList el = mEventInfo.getEventList(mContext);
		if (el != null)
			calendarReadOnly = el.isReadOnly();

		ImageButton doneButton = (ImageButton) mQuickEditView.findViewById(R.id.ctx_done);
		ImageButton repeatButton = (ImageButton) mQuickEditView.findViewById(R.id.ctx_repeat);
		ImageButton autoRepeatButton = (ImageButton) mQuickEditView.findViewById(R.id.ctx_autorepeat);
		ImageButton cancelRepeatButton = (ImageButton) mQuickEditView.findViewById(R.id.ctx_cancelrepeat);
		ImageButton editButton = (ImageButton) mQuickEditView.findViewById(R.id.ctx_edit);
		ImageButton deleteButton = (ImageButton) mQuickEditView.findViewById(R.id.ctx_delete);

		// Read-only calendars hide all six edit buttons; otherwise edit and delete are always
		// shown.
		if (calendarReadOnly) {
			doneButton.setVisibility(View.GONE);
			repeatButton.setVisibility(View.GONE);
			autoRepeatButton.setVisibility(View.GONE);
			cancelRepeatButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		} else {
			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);

			// Repeating tasks offer auto-repeat and cancel-repeat instead of done and repeat;
			// calendar events get none of these four.
			if (mEventInfo.isTask()) {
				TaskEvent te = mEventInfo.getTaskEvent();
				if (te.isRepeating(mContext)) {
					doneButton.setVisibility(View.GONE);
					repeatButton.setVisibility(View.GONE);
					autoRepeatButton.setVisibility(View.VISIBLE);
					cancelRepeatButton.setVisibility(View.VISIBLE);
				} else {
					doneButton.setVisibility(View.VISIBLE);
					repeatButton.setVisibility(View.VISIBLE);
					autoRepeatButton.setVisibility(View.GONE);
					cancelRepeatButton.setVisibility(View.GONE);
				}
			} else   {
				doneButton.setVisibility(View.GONE);
				repeatButton.setVisibility(View.GONE);
				autoRepeatButton.setVisibility(View.GONE);
				cancelRepeatButton.setVisibility(View.GONE);
			}
		}

		// Handle action button
		ActionInfo action = mEventInfo.getAction();
		ImageButton actionButton = (ImageButton) mQuickEditView
				.findViewById(R.id.ctx_action);
		// This button ignores the read-only flag: it shows, with its dark icon, whenever the event
		// has an implemented action.
		if (action != null && action.isImplemented()) {
			actionButton.setImageResource(action.getResourceIdDark());
			actionButton.setVisibility(View.VISIBLE);
		} else {
			actionButton.setVisibility(View.GONE);
		}
		
        if (mAutoClose) {
            // Add an invisible touch target on full screen to close quickedit
            // at touch
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mInvisibleTouchView = new LinearLayout(mContext);
            mInvisibleTouchView.setLayoutParams(params);
            // Added before the bubble, so the bubble is drawn above it and keeps its own touches,
            // while touches anywhere else land here.
            mParentView.addView(mInvisibleTouchView);
            mInvisibleTouchView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    dismiss();
                    // Consuming the touch keeps it from reaching the views underneath.
                    return true;
                }
            });
        }
        
		addButtonListeners(mQuickEditView);

		// Added invisible so a layout pass measures it before recenterQuickEditLayout places it;
		// the layout listener acts only while the view is INVISIBLE.
		mQuickEditView.setVisibility(View.INVISIBLE);
		mParentView.addView(mQuickEditView);
		addGlobalLayoutListener();

		// The listener hears of the popup once it is in the hierarchy, before it becomes visible.
		if (mListener != null)
			mListener.onQuickEditDisplayed(mEventInfo);
	}

    /**
     * Example: an open child Y and a done child X give the current text + "<br><b>Remaining
     * sub-tasks :</b><ul><br/>- Y" + "<br>" + "<br><b>Done sub-tasks :</b><ul><br/>- X". The
     * middle "<br>" is added only when open children exist. The current text is joined as a plain
     * string and the whole is parsed as HTML again.
     */
    private void addTaskChildren(Vector<TaskEvent> children, TextView description) {
    	StringBuffer remaining = new StringBuffer();
    	StringBuffer done = new StringBuffer();
    	getDoneStrings(children, remaining, done);
    	if ( (remaining.length() != 0) || (done.length() != 0) ) {
    		final String RETURN = "<br>";
    		String appVal;
    		if (remaining.length() == 0)
    			appVal = description.getText() + remaining.toString() + done.toString();
    		else {
    			appVal = description.getText() + remaining.toString() + RETURN + done.toString();
    		}
    		description.setText(Html.fromHtml(appVal));
    		description.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Sorts titled children into done and open lists in input order, skipping null children and
     * null or empty titles. Each buffer gets its header only with its first entry, so an empty
     * buffer means no children of that kind.
     */
    private void getDoneStrings(Vector<TaskEvent> children, StringBuffer remaining, StringBuffer done) {
    	final String RETURN = "<br/>";
    	String title;
    	for (int i=0; i<children.size(); i++) {
    		title = null;
    		TaskEvent te = children.get(i);
    		if (te != null) {
    			title = te.getTitle();
    			if (title != null) {
    				if (title.isEmpty() == false) {
		 		    	if (te.isDone() == true) {
		 		    		if (done.length() == 0)
		 		    			done.append("<br><b>Done sub-tasks :</b><ul>");
		 	    			done.append(RETURN + "- " + title);
		 		    	} else {
		 	    			if (remaining.length() == 0)
		 	    				remaining.append("<br><b>Remaining sub-tasks :</b><ul>");
		 		    		remaining.append(RETURN + "- " + title);
		 		    	}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Adds an underlined, coloured TextView to the description's parent only when a non-empty url
     * was read; its text is a fixed string resource, not the url.
     */
    private void addMailUrl(Context context, String mailUrl, ViewGroup allDescParent) {
    	if ( (mailUrl != null) && (mailUrl.isEmpty() == false) ) {
	    	final TextView urlTv = new TextView(context);
	    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	urlTv.setLayoutParams(rlp);
	    	urlTv.setTextColor(0xff4A94A5);
	    	urlTv.setTextSize(16.0f);
	    	urlTv.setText(R.string.quickedit_related_email);
	    	urlTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
	    	urlTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
	    	allDescParent.addView(urlTv);
    	}
    }
	
	/**
	 * Each listener first asks the 3D view to refresh and then runs its handler. Listeners are set
	 * on hidden buttons too.
	 */
	private void addButtonListeners(View view) {

		// Put buttons behavior
		ImageButton delButton = (ImageButton) view.findViewById(R.id.ctx_delete);
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshZimeViewRequest();
				onContextClick_Delete();
			}
		});

		ImageButton editButton = (ImageButton) view.findViewById(R.id.ctx_edit);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshZimeViewRequest();
				onContextClick_Edit();
			}
		});

		ImageButton actionButton = (ImageButton) view.findViewById(R.id.ctx_action);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshZimeViewRequest();
				onContextClick_Action();
			}
		});

		ImageButton doneButton = (ImageButton) view.findViewById(R.id.ctx_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshZimeViewRequest();
				onContextClick_TaskDone();
			}
		});
		
		ImageButton repeatButton = (ImageButton) view.findViewById(R.id.ctx_repeat);
		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshZimeViewRequest();
				onContextClick_RepeatTask();
			}
		});
		
		ImageButton autoRepeatButton = (ImageButton) view.findViewById(R.id.ctx_autorepeat);
		autoRepeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshZimeViewRequest();
				onContextClick_AutoRepeatTask();
			}
		});
		
		ImageButton cancelRepeatButton = (ImageButton) view.findViewById(R.id.ctx_cancelrepeat);
		cancelRepeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshZimeViewRequest();
				onContextClick_CancelRepeatTask();
			}
		});
		
	}
	
	/**
	 * Returns null when the context is not a ZimeActivity.
	 */
	private ZimeActivity getZimeActivity() {
		if ( (mContext != null) && (mContext instanceof ZimeActivity) )
			return (ZimeActivity)mContext;
		return null;
	}

	/**
	 * Walks from the activity to the fragment to the view; any missing link skips the refresh
	 * without error.
	 */
	private void refreshZimeViewRequest() {
		ZimeActivity za = getZimeActivity();
		if (za != null) {
			Zime3DFragment z3df = za.getZime3DFragment();
			if (z3df != null) {
				ZimeView zv = z3df.getZimeView();
				if (zv != null)
					zv.refreshRequest();
			}
		}
	}
	
	/**
	 * Attendees, reminders and debriefing are loaded onto the calendar event before the copy for
	 * editing is built. The editor receives the copy plus the original. dismiss() runs before the
	 * editor starts; without a ZimeActivity the method only dismisses.
	 */
	private void onContextClick_Edit() {
		ZimeActivity activity = getZimeActivity();
		if (activity != null) {
			CalendarEvent calEvent = mEventInfo.getCalendarEvent();
			if (calEvent != null) {
				calEvent.loadAttendees(mContext);
				calEvent.loadReminders(mContext);
				calEvent.loadDebriefing(mContext);
			}
			EventInfo eventForEdit;
			if (mEventInfo.isTask())
				eventForEdit = new TaskEvent(mContext, mEventInfo.getTaskEvent());
			else
				eventForEdit = new CalendarEvent(mContext, mEventInfo.getCalendarEvent());
			EventInfo activityInitialEventInfo = mEventInfo;
			dismiss();
			activity.startEditMoreActivity(eventForEdit, activityInitialEventInfo);
		} else
			dismiss();
	}

	/**
	 * For tasks the contact is read first, then ActionHandler receives the action type and the
	 * event. The bubble closes even when there is no action.
	 */
	private void onContextClick_Action() {
		ActionInfo action = mEventInfo.getAction();
		if (action != null) {
			int actionId = action.getActionType();
			if ( mEventInfo.isTask() ) {
				TaskEvent te = mEventInfo.getTaskEvent();
				te.readContact(mContext);
			}
			ActionHandler.handleAction(mContext, actionId, mEventInfo);
		}
		dismiss();
	}
	
	/**
	 * Builds the undo from the "done" message plus the title, then marks the task done, saves it
	 * and shows the undo. A null task only dismisses.
	 */
	private void onContextClick_TaskDone() {
		final TaskEvent te = mEventInfo.getTaskEvent();
		if (te != null) {
			SharedInstances repositories = SharedInstances.get(mContext);
			String msg = mContext.getString(R.string.task_done);
			UndoTask undo = new UndoTask( mContext, 
									   	  te, 
				   					   	  msg+te.getTitle(),
										  repositories );

			te.setAsDone();
			TaskRequestManager taskRequestManager = repositories.getTaskRequestManager();
			taskRequestManager.saveTask(mContext, te, false);
			getZimeActivity().displayUndo(undo);
		}
		dismiss();
	}
	
	/**
	 * Tasks with sub-tasks, and calendar events with other attendees or a recurrence, go through a
	 * confirmation dialog with no undo. Other items are deleted at once with an undo, and the
	 * bubble closes.
	 */
	private void onContextClick_Delete() {
		if (mEventInfo.isTask()) {
			TaskEvent task = mEventInfo.getTaskEvent();
			SharedInstances provider = SharedInstances.get(mContext);
			TaskRequestManager trm = provider.getTaskRequestManager();
			Vector<TaskEvent> children = trm.readChildren( mContext, 
									 					   task.getTaskId() );
			if (children.size() > 0) {
				final int reason = R.string.popup_delete_contains_subtasks;
				popupDeleteEvent(reason);
			} else {
				standardDelete(true);
				dismiss();				
			}
		} else {
			CalendarEvent calEvent = mEventInfo.getCalendarEvent();
			calEvent.loadAttendees(mContext);
			Vector<Attendee> attendees = calEvent.getAttendees();
			boolean existingAttendee = false;
			// Examples: no attendees, or one attendee who is the organizer, means no confirmation.
			// One non-organizer, or two or more attendees, means confirmation.
			boolean imOrganizer = (   (attendees.size() == 1)   &&
							          (attendees.firstElement().isOrganizer())  );
			existingAttendee = ( (imOrganizer==false) && (attendees.size() > 0) );
			if (existingAttendee) {
				final int reason = R.string.popup_delete_existing_attendee;
				popupDeleteEvent(reason);
			} else {
				// Recurrence is checked only when no other attendee exists, so the attendee reason
				// takes precedence.
				if (calEvent.isRecurrent()) {
					final int reason = R.string.popup_delete_event_is_recurrent;
					popupDeleteEvent(reason);
				} else {
					standardDelete(true);
					dismiss();				
				}
			}
		}
	}
	
	/**
	 * Cancel only closes the dialog and the bubble stays open; confirm deletes without an undo and
	 * dismisses. Example: "Weekly team meeting" (19 chars) becomes "Weekly tea..."; titles up to
	 * 13 chars show in full, and a null title shows empty.
	 */
	private void popupDeleteEvent(int reason) { 
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		String shortTitle = "";
		String eventTitle = mEventInfo.getTitle();
		if (eventTitle != null) {
		    if (eventTitle.length() > 13) // keeps only the first 10 chars
		    	shortTitle = mEventInfo.getTitle().substring(0, 10) + "...";
		    else
		    	shortTitle = eventTitle;
		}
		dialog.setTitle("Delete " + shortTitle + " ?");
		dialog.setMessage(reason);
		dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				standardDelete(false);
				dismiss();
			}
		});
		dialog.setNegativeButton (R.string.cancel, null );
		dialog.create().show();
	}
	
	/**
	 * When requested, the undo is built before the delete runs. Tasks are deleted through
	 * TaskRequestManager and events through the calendar request manager, each with false as the
	 * last argument.
	 */
	private void standardDelete(boolean displayUndo) {
		Context context = mContext;
		SharedInstances repositories = SharedInstances.get(context);
		String deleted = context.getString(R.string.deleted);
		UndoDelete undo = null;
		if (displayUndo)
			undo = new UndoDelete( context,
					   			   mEventInfo, 
					   			   deleted+mEventInfo.getTitle(), 
					   			   repositories );
		if ( mEventInfo.isTask() ) {
			TaskRequestManager taskRequestManager = repositories.getTaskRequestManager();
			taskRequestManager.deleteTask( context,
					   					   mEventInfo.getTaskEvent(),
					   					   false );						   					  
		} else {
			repositories.getCalendarRequestManager().deleteEvent( context, 
								   			    mEventInfo.getCalendarEvent(),
								   			    false);
		}
		if (undo != null)
			getZimeActivity().displayUndo(undo);
	}
	
	/**
	 * Opens DoneAndRepeatDialog for this task id with TOAST false. It is started from the 3D
	 * fragment with request code 1, so the result goes back there; nothing starts if the fragment
	 * is missing.
	 */
	private void onContextClick_RepeatTask() {
			TaskEvent te = mEventInfo.getTaskEvent();
			if (te != null && mContext != null) {
			    Intent intent = new Intent(mContext, DoneAndRepeatDialog.class);
			    intent.putExtra("TASK_ID", te.getTaskId());
			    intent.putExtra("TOAST", false);
			    Zime3DFragment zime3DFragment = getZimeActivity().getZime3DFragment();
			    if (zime3DFragment != null) {
			    	zime3DFragment.startActivityForResult(intent, 1);  
			    }
			}
			dismiss();
	}

	/**
	 * Marks the repeating task done, saves it, creates the next occurrence, and offers a single
	 * undo that holds both tasks.
	 */
	private void onContextClick_AutoRepeatTask() {
		TaskEvent te = mEventInfo.getTaskEvent();
		SharedInstances sp = SharedInstances.get(mContext);
		TaskRequestManager trmgr = sp.getTaskRequestManager();
		if (te != null) {
			String done = mContext.getString(R.string.task_done);
			te.setAsDone();
			trmgr.saveTask(mContext, te, false);
			ZimeActivity activity = getZimeActivity();
			TaskEvent newTask = trmgr.createNextRepeatingTask(mContext, te);
			UndoRepeatTask undo = new UndoRepeatTask( mContext, 
										   	  		  te, 
					   					   	  		  done+te.getTitle(),
					   					   	  		  sp,
					   					   	  		  newTask );
			activity.displayUndo(undo);
		}
		dismiss();
	}
	
	/**
	 * Cancelling a repeat follows the plain done path: the task is marked done and saved, and no
	 * next occurrence is created.
	 */
	private void onContextClick_CancelRepeatTask() {
		onContextClick_TaskDone();
	}
	
	/**
	 * On the first layout pass while the bubble is still INVISIBLE, the listener sets the margins,
	 * removes itself and posts the switch to visible one millisecond later. After dismiss() it
	 * just removes itself on the next pass.
	 */
	private void addGlobalLayoutListener() {
		final ViewTreeObserver vto = mQuickEditView.getViewTreeObserver();
		final Handler handler = new Handler();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (mQuickEditView != null) {
					// avoid double (or more) execution of this code
					if (mQuickEditView.getVisibility() == View.INVISIBLE) {
						QuickEdit.this.recenterQuickEditLayout();
						vto.removeGlobalOnLayoutListener(this);
						if (handler != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (mQuickEditView != null) {
										mQuickEditView.setVisibility(View.VISIBLE);
									}
								}
							}, 1);
						}
					}
				} else {
					vto.removeGlobalOnLayoutListener(this);
				}
			}
		});
	}
	
	/**
	 * Example: parent 800x1000, bubble 600x300, placed above with mYPos 500: maxHeight 920, x =
	 * 100, y = 200. A 1200-high bubble is capped to 920 through rlp.height. A negative y switches
	 * to the dark background and becomes 0. A bottom past the parent moves y up to parentHeight -
	 * h.
	 */
	private void recenterQuickEditLayout() {
		final int PARENT_HEIGHT_RATIO = 92; // 92%
		int parentWidth = mParentView.getWidth();
		int parentHeight = mParentView.getHeight();
		int x, y;
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mQuickEditView.getLayoutParams();
		float w = mQuickEditView.getWidth();
		float h = mQuickEditView.getHeight();
		int maxHeight = parentHeight * PARENT_HEIGHT_RATIO / 100;
		if (h > maxHeight) {
			h = maxHeight;
			rlp.height = maxHeight;
		}
		x = (int) ( (parentWidth-w) / 2);
		if (mNormalOrientation)
			y = (int) (mYPos - h);
		else
			y = mYPos;
		if (y < 0) { // if at too large size, too long, the title could not be displayed, and the view would be at the top of the screen
			mQuickEditView.setBackgroundResource(R.drawable.bulle_dark);
			y = 0;
		}
		if (y+h > parentHeight) // pops within the parent view 
			y = (int) (parentHeight - h);
		rlp.setMargins(x, y, 0, 0);
		mQuickEditView.setLayoutParams(rlp);
	}
	
}

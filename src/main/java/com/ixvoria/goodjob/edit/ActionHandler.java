/*
 * Turns an action type code and an event into an Android intent. handleAction gathers candidate
 * targets (phone numbers, addresses, e-mails) as ActionItems. startAction launches directly when
 * there are zero or one, and otherwise shows a chooser dialog. launchAction then dispatches to the
 * matching launcher. The optional OnCancelListener is called as the end signal on each path: after
 * a launch, when the chooser closes, when no contact is found, or for an unknown type. All
 * launchers go through one startActivity helper that sets the intent flags.
 */
package com.ixvoria.goodjob.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.ContactInfo;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TaskEvent;
import com.ixvoria.goodjob.widget.ContactDataAdapter;
import com.ixvoria.zime.R;

import java.util.List;
import java.util.Vector;

public class ActionHandler {
	/**
	 * Convenience form with no listener, so nothing is notified when the action ends.
	 */
	static public void handleAction(Context context, int actionType, EventInfo event) {
		handleAction(context, actionType, event, null);
	}
	
	/**
	 * Type codes are 1 for call, 2 and 3 for location, 4 and 5 for message, 6 for e-mail and 7 for
	 * visio. Any other code only notifies the listener. Types 2 and 5 are forwarded to startAction
	 * as 3 and 4.
	 */
	static public void handleAction(Context context, int actionType, EventInfo event, DialogInterface.OnCancelListener listener) {
		Vector<ActionItem> addresses;
		switch (actionType) {
    		case 1: // call
    			// Null when the event has no contact, which startAction treats as a cancel without
    			// launching anything.
    			addresses = getPhoneNumbers(event, context);
    			startAction(context, addresses, 1, listener);
    			break;
        	case 2: // location
        	case 3:
        		addresses = new Vector<ActionItem>();
        		if (event.isTask()) {
        			TaskEvent task = event.getTaskEvent();
					// first, we try the contact address
        			ContactInfo contactInfo = task.getContact();
        			if (contactInfo != null) {
        				Vector<ActionItem> contactAddresses = contactInfo.readContactAddresses(context, null);
        				addresses.addAll(contactAddresses);
        			}
					// then the title
					String titleWithoutContactAndAction = getTitleWithoutContactAndAction(task);
					// A title that is empty after stripping is skipped. For example, "Call Mom"
					// with contact "Mom" and action "Call" becomes "Call ", then " ", then "".
					if ((titleWithoutContactAndAction != null) && (titleWithoutContactAndAction.length() > 0)) {		
						String title = context.getResources().getString(R.string.edit3d_destinationfromtitle);
						addresses.add(new ActionItem(titleWithoutContactAndAction, title, null));
					}
					// then the notes field
					String notes = task.getDescription();
					if ((notes != null) && !notes.isEmpty()) {
						String title = context.getResources().getString(R.string.edit3d_destinationfromnotes);
						addresses.add(new ActionItem(notes, title, null));
					}
        		} else {
        			// if we have a calendar event, then we just check for the location field
        			String location = event.getCalendarEvent().getEventLocation();
					if ((location != null) && !location.isEmpty()) {
        				// The calendar location serves as both the target and its label in the
        				// chooser.
        				addresses.add(new ActionItem(location, location, null));
					}
        		}
				// Every location type is launched as type 3, so the order of candidates above
				// (contact, title, notes) is the order shown in the chooser.
				startAction(context, addresses, 3, listener);
    			break;
        	case 4: // message
        	case 5:
		        addresses = getPhoneNumbers(event, context);
				startAction(context, addresses, 4, listener);
    			break;
        	case 6: // e-mail
		        addresses = getEmailAddresses(event, context);
				startAction(context, addresses, 6, listener);
    			break;
        	case 7: // visio
				// Visio needs no target, so the list stays empty and startAction launches straight
				// away without a chooser.
				addresses = new Vector<ActionItem>();
				startAction(context, addresses, 7, listener);
    			break;
        	default:
    			if (listener != null) {
    				listener.onCancel(null);
    			}
        		break;
		}
	}

	/**
	 * We clean the title in case the contact and/or the action is already
	 * contained in it. We avoid in this way some duplicates.
	 * @param task the task whose title is cleaned
	 * @return the title without the action and the contact name (if it was contained)
	 */
	private static String getTitleWithoutContactAndAction(TaskEvent task) {
		String title = task.getTitle();
		ContactInfo contact = task.getContact();
		if (contact != null) {
			// Removes every occurrence of the name, not just the first. For example, "Call Mom at
			// home" loses "Mom" to give "Call  at home", then loses "Call" to give "  at home",
			// which is trimmed to "at home".
			title = title.replace(contact.getCompleteName(), "");
		}
		ActionInfo action = task.getAction();
		if (action != null) {
			title = title.replace(action.getTitleText(), "");
		}
		// Only plain spaces are stripped, one at a time from each end. Tabs and inner double
		// spaces stay.
		while (!title.isEmpty() && title.startsWith(" ")) {
			title = title.replaceFirst(" ", "");
		}
		while (!title.isEmpty() && title.endsWith(" ")) {
			title = title.substring(0, title.length() - 1);
		}
		return title;
	}

	static public void launchGoogleMaps(Context context, String address) {
		// Commas are dropped before the address goes into the query. The geo:0,0 form leaves the
		// place to be found from the q parameter.
		String clean = address.replaceAll(",", "");
		final String uri = "geo:0,0?q=" + clean;
    	Intent googleMapsIntent =
			new Intent(Intent.ACTION_VIEW,
				Uri.parse(uri));
		startActivity(context, googleMapsIntent);
	}
	
	static public void launchEMail(Context context, String email) {
		// An empty target still launches the intent after the toast, with an empty address.
		// launchSMS and launchDialer follow the same pattern.
		if ((email == null) || email.isEmpty()) {
			Toast.makeText(context, R.string.noemail, Toast.LENGTH_SHORT).show();
			email = "";
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
		startActivity(context, i);
	}
	
    static public void launchSMS(Context context, String phoneNumber) {
		if ((phoneNumber == null) || phoneNumber.isEmpty()) {
			Toast.makeText(context, R.string.nonumber, Toast.LENGTH_SHORT).show();
			phoneNumber = "";
		}
		final String scheme = "smsto:";
		Intent smsIntent =
			new Intent(Intent.ACTION_SENDTO,
				Uri.parse(scheme + phoneNumber));
		startActivity(context, smsIntent);
	}

    static public void launchDialer(Context context, String phoneNumber) {
		if ((phoneNumber == null) || phoneNumber.isEmpty()) {
			Toast.makeText(context, R.string.nonumber, Toast.LENGTH_SHORT).show();
			phoneNumber = "";
		}
		// ACTION_CALL places the call directly rather than only opening the dialer, so it needs
		// the call-phone permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		String schemeAndNumber = "tel:" + phoneNumber;
		callIntent.setData(Uri.parse(schemeAndNumber));
		startActivity(context, callIntent);
    }
    
    static private void startActivity(Context context, final Intent intent) {
    	// CLEAR_TOP is always set. NEW_TASK is added for non-activity contexts because Android
    	// requires it to start an activity from outside an activity.
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	}
    	context.startActivity(intent);
    }
    
    static public void launchSkype(Context context) {
		// Checked first so that a missing app gives a long toast instead of an intent with no
		// handler.
		if (isSkypeInstalled(context)) {
			Toast.makeText(context, R.string.open_skype, Toast.LENGTH_SHORT).show();
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	String schemeAndContact = "skype:";
			// The bare skype: URI opens the app without naming any contact.
			intent.setData(Uri.parse(schemeAndContact));
			startActivity(context, intent);
		} else {
			Toast.makeText(context, R.string.noskype, Toast.LENGTH_LONG).show();
		}
    }
    
    static public boolean isSkypeInstalled(Context context) {
    	return isPackageInstalled(context, "com.skype.raider");
    }
    
    static public boolean isYouTubeInstalled(Context context) {
    	return isPackageInstalled(context, "com.google.android.youtube");
    }
    
    /**
     * Does a linear scan of all installed applications. A null context, id, package manager or
     * list each yields false.
     */
    static public boolean isPackageInstalled(Context context, String packageId) {
    	if ((context == null) || (packageId == null)) {
    		return false;
    	}
    	final PackageManager packageManager = context.getPackageManager();
    	if (packageManager == null) {
    		return false;
    	}
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_ACTIVITIES);
		if (packages == null) {
			return false;
		}
        for (ApplicationInfo packageInfo : packages) {
        	if (packageInfo.packageName.equals(packageId)) {
        		return true;
        	}
        }
    	return false;
    }
    
    private static void startAction(final Context context, Vector<ActionItem> actionItems, final int actionType, final DialogInterface.OnCancelListener listener) {
    	// A null list means no contact was found, so nothing is launched and only the listener is
    	// told.
    	if (actionItems == null) {
			if (listener != null) {
				listener.onCancel(null);
			}
    		return;
    	}
		int nbAct = actionItems.size();
		// With zero items the launcher runs with an empty string. For call, message and e-mail
		// this shows the no-number or no-email toast before launching.
		if (nbAct == 0) {
			launchAction(context, actionType, "", listener);
			return;
		} else if (nbAct == 1) {
			launchAction(context, actionType, actionItems.get(0).getMainText(), listener);
			return;
		}
		// we have several items
		// we let the user choose which one to use
		int titleResourceId = 0;
        switch (actionType) {
			case 4:
				titleResourceId = R.string.select_phone;
				break;
			case 1:
				titleResourceId = R.string.select_phone;
				break;
			case 5:
				titleResourceId = R.string.select_phone;
				break;
			case 6:
				titleResourceId = R.string.select_email;
				break;
			case 3:
				titleResourceId = R.string.select_location;
				break;
			case 2:
				titleResourceId = R.string.select_location;
				break;
				
			default:
				// do nothing
				break;
		}
		final Vector<ActionItem> mActionItems = actionItems;
		// ContactDataAdapter draws its rows from the same vector, so the index passed to onClick
		// picks the matching item.
		ContactDataAdapter contactDataAdapter = new ContactDataAdapter(context, mActionItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResourceId)
			.setCancelable(true)
			.setNegativeButton(R.string.cancel, null)
			.setAdapter(contactDataAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Launches with the chosen item's main text. launchAction then notifies the
					// listener itself.
					launchAction(context, actionType, mActionItems.get(which).getMainText(), listener);
				}
			});
		AlertDialog alertDialog = builder.create();
		// Runs on any close of the chooser, whether by Cancel, by back, or after a pick, so the
		// listener hears onCancel whenever the dialog goes away.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
						listener.onCancel(null);
					}
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

    private static void launchAction(Context context, int actionType, final String mainText, DialogInterface.OnCancelListener listener) {
		switch (actionType) {
            case 4:
        		launchSMS(context, mainText);
        		break;
        	case 1:
        		launchDialer(context, mainText);
        		break;
        	case 5:
        		launchSMS(context, mainText);
        		break;
        	case 6:
        		launchEMail(context, mainText);
        		break;
            case 3:
        		launchGoogleMaps(context, mainText);
        		break;
            case 2:
        		launchGoogleMaps(context, mainText);
        		break;
        	case 7:
        		launchSkype(context);
        		break;
			default:
        		// do nothing
        		break;
		}
		// Called after every launch attempt, even for unknown types, so callers get onCancel as a
		// completion signal.
		if (listener != null) {
			listener.onCancel(null);
		}
	}

	static private Vector<ActionItem> getPhoneNumbers(EventInfo event, Context context) {
		// Returns null without a contact. startAction then cancels instead of launching with no
		// target.
		if (event.getContact() != null) {
			return event.getContact().getAllPhoneNumbers(context.getResources(), context, event.getAction());
		}
		return null;
	}

	static private Vector<ActionItem> getEmailAddresses(EventInfo event, Context context) {
		if (event.getContact() != null) {
        	return event.getContact().readEMails(context, event.getAction());
		}
		return null;
	}

}

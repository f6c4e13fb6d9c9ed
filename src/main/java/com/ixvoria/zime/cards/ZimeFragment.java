/*
 * Base class for the card fragments hosted by ZimeActivity, plus static helpers the cards share
 * for building their views. Each subclass supplies its name, a state bundle and back-button
 * handling, and the base reports its view to the activity once the view is created. Cards that
 * call setCardActionBar get a ZenDayActionBar whose spinner switches the right pane between a
 * context card and the web browser card. The spinner title and the card it loads are both chosen
 * from the activity's current left fragment and editing state. The static helpers format
 * durations, dates and countdowns, manage info bubbles and insert message views.
 */
package com.ixvoria.zime.cards;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.goodjob.edit.EditMoreEventFragment;
import com.ixvoria.goodjob.edit.EditMoreTaskFragment;
import com.ixvoria.goodjob.prefs.Prefs;
import com.ixvoria.zime.R;
import com.ixvoria.zime.Zime3DFragment;
import com.ixvoria.zime.ZimeActivity;
import com.ixvoria.zime.ZimePager;
import com.ixvoria.zime.actionbar.ZenDayActionBar;

import fr.arnaudguyon.smartassert.Assert;

import java.util.Calendar;

public abstract class ZimeFragment extends Fragment {

	public static final String		ACTION = "ACTION";
	
	public static final String		SWIPE_PAGE = "SwipePage";
	
	public static final String FRAGMENT_NAME = "Fragment";
    public static final String RIGHT_FRAGMENT_NAME = "RightFragment";
    public static final String LEFT_FRAGMENT_NAME = "LeftFragment";
    public static final String FRAGMENT_MANAGE = "ManageCard";
    public static final String FRAGMENT_PRIORITIESCARD = "PrioritiesCard";
    public static final String FRAGMENT_PLANCARD = "PlanCard";
    public static final String FRAGMENT_DEBRIEFING = "Debriefing";
    public static final String FRAGMENT_DEBRIEFINGCARD = "DebriefingCard";
    public static final String FRAGMENT_BROWSERCARD = "BrowserCard";
    public static final String FRAGMENT_VIEWCARD = "ViewCard";
    public static final String FRAGMENT_EDITCARD = "EditCard";
    public static final String FRAGMENT_COACH = "CoachCard";
    public static final String FRAGMENT_EDITMOREEVENT = "EditMoreEvent";
    public static final String FRAGMENT_EDITMORETASK = "EditMoreTask";
	public static final String FRAGMENT_3DVIEW = "3DView";
	public static final String    FRAGMENT_EDITATTENDEES = "EditAttendees";

    public static final String RIGHT_FRAGMENT_INSTANCE = "RightFragmentInstance";
    public static final String LEFT_FRAGMENT_INSTANCE = "LeftFragmentInstance";
    
    /**
     * Set by setCardActionBar and cleared by disableActionBar, so getActionBar returns null before
     * setup and after disabling.
     */
    private ZenDayActionBar mActionBar;
	
	public abstract String getFragmentName();
	
	public abstract android.os.Bundle getBundle( Context context );
	
	/**
	 * OnBackPressed method to be implemented by each ZenDay ZimeFragment
	 * @return
	 * 		true if the back event should be handled by the fragment, false
	 * 		if the back event should be ignored/propagated by the activity.
	 */
	public abstract boolean onBackPressed();
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Notify the parent activity that this fragment's view exists
        ZimeActivity activity = (ZimeActivity) getActivity();
        // getActivity returns null when the fragment is not attached, so the notification is
        // skipped in that case.
        if (activity != null) {
            ZimeFragment fragment = this;
            activity.onZimeFragmentCreated(fragment, view);
        }
	}
	
	public void disableActionBar(){
		// After the bar is disabled the reference is dropped, so a second call does nothing.
		if( mActionBar != null ){
			mActionBar.disable();
			mActionBar = null;
		}
	}
	
	/**
	 * Reserved to view cards with an action bar, taking as parameter a view
	 * containing a LinearLayout element with the id action_bar_zone.
	 * @param segmentedLinearLayout view holding the action bar zone
	 */
	protected void setCardActionBar( ViewGroup segmentedLinearLayout ){
		// getActivity is cast to ZimeActivity here, so this needs the fragment to be attached to
		// that activity.
		mActionBar = new ZenDayActionBar( (ZimeActivity)getActivity() );
        mActionBar.setBackArrowIfPortrait();

		// set spinner title
		String[] titles = {
                getZenDayCardName( (ZimeActivity)getActivity() ),
				getResources().getString( R.string.webbrowser_card )
        };
		// Position 0 is the context card, whose name getZenDayCardName works out from the same
		// state loadZenDayCard uses to pick the card. Position 1 is the web browser card.
		mActionBar.setSpinnerTitle(titles, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ZimeActivity babActivity = ((ZimeActivity) getActivity());

                ZimeFragment rightFragment = babActivity.getRightFragment();
                // Each branch switches only when the other card is showing, so selecting the card
                // already displayed does nothing. This also covers the selection callback the
                // spinner delivers when it is first laid out.
                if (position == 0 && rightFragment instanceof CardBrowserFragment) {
                    loadZenDayCard(babActivity);
                } else
                if (position == 1 && !(rightFragment instanceof CardBrowserFragment)) {
                	babActivity.activateWebCardFragment();
                }
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
        });

		// add action bar to segmented layout
		if ( segmentedLinearLayout != null ){
			LinearLayout zoneLinearLayout = (LinearLayout)segmentedLinearLayout.findViewById( R.id.action_bar_zone );
			if ( zoneLinearLayout != null ){
				// Index 0 puts the action bar ahead of any views already in the zone.
				zoneLinearLayout.addView( mActionBar.getLayout(), 0 );
			}
		}
		
		Assert.assertNotNull( segmentedLinearLayout );
	}
	
	protected ZenDayActionBar getActionBar(){
		return mActionBar;
	}
	
	/**
	 * Chooses the card to show in the right pane when the user leaves the web browser card, based
	 * on the left fragment and whether an event is being edited.
	 */
	private void loadZenDayCard( ZimeActivity activity ){
		
		ZimeFragment rightFragment = activity.getRightFragment();
		// If one of these cards is already on the right, the browser is not showing and nothing
		// needs replacing.
		if (rightFragment instanceof CardDebriefingFragment
				|| rightFragment instanceof CardEditFragment
				|| rightFragment instanceof CardPlanFragment
				|| rightFragment instanceof CardViewFragment 
				|| rightFragment instanceof CardCoachFragment) {
			return;
		}
		
		ZimeFragment leftFragment = activity.getLeftFragment();
        // Outside edit mode, meaning neither an edit-more screen nor an open 3D editor.
        if ( !activity.isEditMoreScreen() && ( activity.getZime3DFragment() == null || activity.getZime3DFragment().getEdit3DFragment() == null ) ) {
        	// A quick edit is checked before the left fragment type, so it shows the edited
        	// event's view card even when the left fragment is Zime3DFragment.
        	if ( activity.getZime3DFragment() != null && activity.getZime3DFragment().isQuickEdit() ){
    			EventInfo editedEvent = activity.getZime3DFragment().getEditedEvent();
    			activity.activateViewCardFragment( editedEvent );
    		}else
            if (leftFragment instanceof Zime3DFragment) {
                activity.activateCardManageFragment();
            } else
            if (leftFragment instanceof DebriefingHostFragment) {
                activity.activateCoachCardFragment();
            }
        } else {
        	
        	// GIVE BACK DATA TO VIEW THE EVENT IF IN EDITMORE MODE 
        	EventInfo eventInfo = null;
        	ZimeFragment fragment = activity.getLeftFragment();
            if(fragment instanceof EditMoreEventFragment) {
	            EditMoreEventFragment editMoreEventFragment = (EditMoreEventFragment) fragment;
	            eventInfo = editMoreEventFragment.getEventInfo();
        	}else		
        	if ( fragment instanceof EditMoreTaskFragment ){
            	EditMoreTaskFragment editMoreTaskFragment = (EditMoreTaskFragment)fragment;
            	eventInfo = editMoreTaskFragment.getEventInfo();
        	}else {
        		// IF IN 3D MODE
        		if ( activity.getZime3DFragment() != null ){
        			eventInfo = activity.getZime3DFragment().getEditedEvent();
        		}
        	}
        	
        	// If no event was found, the right pane is left unchanged.
        	if ( eventInfo != null ){
                activity.activateEditCardFragment( eventInfo );
        	}
        }
	}
	
	/**
	 * Uses the same priority as loadZenDayCard: any editing state gives the summary title, then
	 * the left fragment decides between the task center and the coach title.
	 */
	private String getZenDayCardName( ZimeActivity activity ){
		int cardNameRes = 0;
        ZimeFragment leftFragment = activity.getLeftFragment();
        if ( activity.isEditMoreScreen() 
		    || ( activity.getZime3DFragment() != null && 
		    	 activity.getZime3DFragment().getEdit3DFragment() != null )
			|| ( activity.getZime3DFragment() != null && 
			     activity.getZime3DFragment().isQuickEdit() ) ){
        	cardNameRes = R.string.summary;
        }else
        if (leftFragment instanceof Zime3DFragment) {
        	cardNameRes = R.string.task_center;
        }else
        if (leftFragment instanceof DebriefingHostFragment) {
        	cardNameRes = R.string.card_coach_title;
        }
        
        return getResources().getString(cardNameRes);
	}
	
	/**
	 * Appends a full-width view one pixel high with a solid background, used as a divider line
	 * between card items.
	 */
	static void addSeparator(Activity activity, LinearLayout view) {
        LinearLayout bubbleLayout = new LinearLayout(activity);
        bubbleLayout.setBackgroundColor(Color.parseColor("#AAAAAA"));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        bubbleLayout.setLayoutParams(layoutParams);

        view.addView(bubbleLayout);
    }
	
	/**
	 * Splits a duration in milliseconds into months of 30 days, days, hours and minutes, and
	 * writes only the units that are at least one. The sign is dropped first, so past and future
	 * durations read the same. Seconds are discarded, so anything under a minute gives an empty
	 * string. Example: 93,784,000 ms is 1 day (86,400,000), leaving 7,384,000, which is 2 hours
	 * (7,200,000), leaving 184,000, which is 3 minutes. The result is "1 <days> 2 <hours> 3
	 * <minutes> ", with a trailing space.
	 */
	static String longToTextualDuration( Resources resources, long duration ) {
        if ( duration < 0 ){
            duration = -duration;
        }
        long oneSecond = 1000;
        long oneMinute = oneSecond * 60;
        long oneHour = oneMinute * 60;
        long oneDay =  oneHour * 24;
        long oneMonth =  oneDay * 30;

        long remainingDuration = duration;
        long months = remainingDuration / oneMonth;
        remainingDuration = remainingDuration - ( months * oneMonth );
        int day = (int) ( remainingDuration / oneDay );
        remainingDuration = remainingDuration - ( day * oneDay ) ;

        int hours = (int) ( remainingDuration / oneHour );
        remainingDuration = remainingDuration - ( hours * oneHour ) ;
        int minutes = (int) ( remainingDuration / oneMinute );
        String retVal = "";
        if (months >= 1) {
            retVal = "" + months + " " + resources.getString( R.string.months_left ) + " ";
        }
        if (day >= 1) {
            retVal = retVal + day + " " + resources.getString( R.string.days_left ) + " ";
        }
        if (hours >= 1) {
            retVal = retVal + hours + " " + resources.getString( R.string.hours_left ) + " ";
        }
        if (minutes >= 1) {
            retVal = retVal + minutes + " " + resources.getString( R.string.minutes_left ) + " ";
        }
        return retVal;
    }
	
	/**
	 * Shows the bubble only while its preference flag is set. Closing it clears the flag, so the
	 * bubble stays hidden the next time the view is built.
	 */
	static void handleInfoBubble(final Context context, final View view, final Prefs.InfoBubble card) {
		if ( Prefs.getCardBubbleDisplayed(context, card)) {
			view.findViewById(R.id.bubble_info).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bubble_info_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    view.findViewById(R.id.bubble_info).setVisibility(View.GONE);
                    Prefs.setCardBubbleDisplayed(context, card, false);
            	}
            });
        }
	}

    /**
     * It is a special info bubble which can be deployed or replayed with a simple clic
     */
    public static void handleInfoBubbleDeployable(final Activity activity,
                                                  final View view,
                                                  int textSmall,
                                                  int textBig) {
        // textS is read only here, while textB is used later, so only textB needs to be final.
        String textS = activity.getResources().getString(textSmall);
        final String textB = activity.getResources().getString(textBig);


        final LinearLayout bubbleInfo = (LinearLayout)view.findViewById(R.id.bubble_info);
        final ImageButton info = (ImageButton)view.findViewById(R.id.bubble_info_deploy);
        final TextView textBubbleBig = (TextView)view.findViewById(R.id.bubble_info_text_big);
        final TextView textBubbleSmall = (TextView)view.findViewById(R.id.bubble_info_text_small);

        // Starts collapsed: the bubble is visible with the short text, and the long text is
        // hidden.
        bubbleInfo.setVisibility(View.VISIBLE);
        textBubbleBig.setVisibility(View.GONE);
        textBubbleSmall.setVisibility(View.VISIBLE);

        textBubbleBig.setText(textB);
        textBubbleSmall.setText(textS);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles between the short and long text and swaps the button icon to
                // match.
                if (textBubbleBig.getVisibility() == View.VISIBLE) {
                    textBubbleBig.setVisibility(View.GONE);
                    textBubbleSmall.setVisibility(View.VISIBLE);
                    info.setImageResource(R.drawable.bubble_deploy);
                } else {
                    textBubbleSmall.setVisibility(View.GONE);
                    textBubbleBig.setVisibility(View.VISIBLE);
                    info.setImageResource(R.drawable.bubble_reploy);
                }
            }
        });
    }

    /**
     * Builds a readable date range. For all-day events the day-id difference decides the format:
     * with start day 10 and stop day 11 the difference is 1, so only the start date is shown. A
     * difference above 1 gives "from <start>, to <stop>". Timed events on one day give "<date>,
     * from 09:00 to 10:30". Timed events spanning days give "from <date>, 09:00 to <date>, 10:30".
     */
    static String getEventDateTimeNDuration(Context context, EventInfo event) {
        Resources rsrc = context.getResources();
        String retVal = "";

        if ( event.isAllDay() ){
        	int nbDays = event.getStopDayId() - event.getStartDayId();
        	if ( nbDays > 1 ){
        		retVal = retVal + rsrc.getString( R.string.card_view_from ) + " ";
        	}
        	retVal = retVal + geti18nDate( event.getStartTime() );
        	if ( nbDays > 1 ){
	        	retVal = retVal + ", " + rsrc.getString( R.string.card_view_to ) + " ";
	        	retVal = retVal + geti18nDate(event.getStopTime());
        	}
        }else{
	        if ( event.getStartDayId() != event.getStopDayId() ){
        		retVal = retVal + rsrc.getString( R.string.card_view_from ) + " ";
        	}
	        retVal = retVal + geti18nDate( event.getStartTime() );
	        retVal = retVal + ", ";
	
	        if (event.getStartDayId() == event.getStopDayId()) {
	            retVal = retVal + rsrc.getString( R.string.card_view_from ) + " ";
	            retVal = retVal + getTime(context, event.getStartTime()) + " ";
	            retVal = retVal + rsrc.getString( R.string.card_view_to ) + " ";
	            retVal = retVal + getTime(context, event.getStopTime());
	        } else {
	            retVal = retVal + getTime(context, event.getStartTime()) + " ";
	            retVal = retVal + rsrc.getString( R.string.card_view_to ) + " ";
	            retVal = retVal + geti18nDate(event.getStopTime()) + ", ";
	            retVal = retVal + getTime(context, event.getStopTime());
	        }
        }
        return retVal;
    }


    /**
     * Formats the time of day in the default calendar time zone. With the 24-hour setting, hour
     * and minute are zero-padded, so 9:05 gives "09:05". Otherwise the 0-11 hour field is padded
     * and a suffix is added from HOUR_OF_DAY, so 21:07 gives "09:07pm".
     */
    private static String getTime(Context mContext, long time){
        String retVal = "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        if ( TimeCursor.use24Hours( mContext ) ){
            if ( cal.get(Calendar.HOUR_OF_DAY) < 10 ){
                retVal = retVal + "0";
            }
            retVal = retVal + String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":";
            if ( cal.get(Calendar.MINUTE) < 10 ){
                retVal = retVal + "0";
            }
            retVal = retVal + String.valueOf(cal.get(Calendar.MINUTE));
        } else {
            if ( cal.get(Calendar.HOUR) < 10 ){
                retVal = retVal + "0";
            }
            retVal = retVal + String.valueOf(cal.get(Calendar.HOUR)) + ":";
            if ( cal.get(Calendar.MINUTE) < 10 ){
                retVal = retVal + "0";
            }
            retVal = retVal + String.valueOf(cal.get(Calendar.MINUTE));
            if ( cal.get(Calendar.HOUR_OF_DAY) >= 12 ){
                retVal = retVal + "pm";
            }else{
                retVal = retVal + "am";
            }
        }
        return retVal;
    }
    
    private static String geti18nDate( long dateTime ){
        String retVal = TimeCursor.getBottomDate(dateTime);
        return retVal;
    }
    
    /**
     * Builds "<prefix> <relative time>". For a future time today, whole hours are counted and
     * truncated, so 90 minutes gives "in 1 hour" and anything under an hour gives the "now"
     * string. A future time on another day counts the day-id difference, with 1 written as
     * tomorrow. A past time today is written as "today at" plus the time. A past time one day back
     * is written as yesterday; further back gives "N days ago".
     */
    static String getTextualCountdown(Context context, int prefixStringId, long date) {
        String counter = "";
        Resources rsrc = context.getResources();

        // The TimeCursor is borrowed from Pool and handed back just before returning, after every
        // branch has finished using it.
        TimeCursor cursor = (TimeCursor) Pool.getObject(TimeCursor.class);
        cursor.setTimeInMillis(date);

        counter = counter + rsrc.getString(prefixStringId) + " ";
        long duration = date - TimeCursor.getNow();

        if (duration > 0) {
            if (TimeCursor.getTodayDayId() == cursor.getDayId()) {
                long oneHour = 3600 * 1000;
                int hours = (int) (duration / oneHour);
                if (hours == 0) {
                    counter = counter + rsrc.getString( R.string.now );
                } else {
                	counter = counter + rsrc.getString( R.string.in_duration );
                    counter = counter + " " + hours + " ";
                    if ( hours > 1 ){
                        counter = counter + rsrc.getString( R.string.hours );
                    }else{
                        counter = counter + rsrc.getString( R.string.hour );
                    }
                }
            } else {
                int day = cursor.getDayId() - TimeCursor.getTodayDayId();
                if ( day == 1 ){
                    counter = counter + rsrc.getString(R.string.tomorrow);
                }else{
                	counter = counter + rsrc.getString( R.string.in_duration );
                    counter = counter + " ";
                    counter = counter + day + " " + rsrc.getString(R.string.days);
                }
            }
        } else {
            if (duration <= 0) {
                if (TimeCursor.getTodayDayId() == cursor.getDayId()) {
                    counter = counter + rsrc.getString( R.string.today_at ) + " " + getTime(context, date );
                }else{
                    int day = TimeCursor.getTodayDayId() - cursor.getDayId();

                    if ( day == 1 ){
                        counter = counter + rsrc.getString( R.string.yesterday );
                    }else{
                        if (duration > 0) {
                        	counter = counter + rsrc.getString( R.string.in_duration );
                            counter = counter + " ";
                        }
                        counter = counter + day + " " + rsrc.getString( R.string.days );
                        if (duration < 0) {
                            counter = counter + " " + rsrc.getString( R.string.ago );
                        }
                    }
                }
            }
        }

		Pool.recycleObject(cursor);
		
        return counter;
    }
    
    /**
     * @return TextView which displays the message
     */
    static TextView displayMessage( Context context, View view, int resMessage ){
		// With no context the view is left untouched and the caller gets null.
		if ( context == null ) {
			return null;
		}
		
		// REMOVE PREVIOUS MESSAGE IF ANY
		TextView previousTextView = (TextView)view.findViewById( android.R.id.text1 );
		LinearLayout mainLayout = (LinearLayout)view.findViewById( R.id.mainContentBlock );
		if ( previousTextView != null && mainLayout != null ){
			mainLayout.removeView( previousTextView );
		}
		
		// The side margins are 15 dp converted to pixels, while the top margin passed below is a
		// raw 10 pixels.
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		
		TextView textView = new TextView( context );
		textView.setId( android.R.id.text1 );
		textView.setBackgroundResource( R.drawable.card_item_background ); 
		textView.setText( resMessage );
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int padding = ZenDayActionBar.dpToPixel( context, 8 );
		textView.setPadding( padding, padding, padding, padding );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 
																		  LinearLayout.LayoutParams.WRAP_CONTENT );
		params.setMargins( margin, 10, margin, 0 );
		textView.setLayoutParams(params);
		
		// ADD TO MAIN LAYOUT AT SECOND POSITION
		((LinearLayout)view.findViewById( R.id.mainContentBlock )).addView( textView, 1 );
		
		return textView;
	}
    
    /**
     * Returns the diagonal in inches from the pixel size and per-axis density. Example: 1080x1920
     * at 480 dpi gives 2.25 and 4 inches, and sqrt(2.25² + 4²) is about 4.59.
     */
    static double getScreenIches( Activity activity ){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        return Math.sqrt(x+y);
	}
    
    /**
     * Reads the bubble flag and clears it straight away, so this returns true only once per bubble
     * until the preference is set again.
     */
    public boolean isFirstLaunch( Context context, Prefs.InfoBubble cardBubble ){
		boolean isFirstLaunch = Prefs.getCardBubbleDisplayed( context, cardBubble) ;
		if ( isFirstLaunch ) {
			Prefs.setCardBubbleDisplayed( context, cardBubble, false );
		}
		return isFirstLaunch;
	}


	/**
	 * It is a special info bubble which is opened by forcing its content to be displayed
	 */
    public void forceOpenBubble(final View view) {

        // The bubble is expanded even when the fragment is detached; only the page change needs
        // the activity.
        final ZimeActivity activity = (ZimeActivity) getActivity();

        final TextView biggerText = (TextView) view.findViewById(R.id.bubble_info_text_big);
        final TextView textBubbleSmall = (TextView) view.findViewById(R.id.bubble_info_text_small);
        final ImageButton info = (ImageButton) view.findViewById(R.id.bubble_info_deploy);

        textBubbleSmall.setVisibility(View.GONE);
        biggerText.setVisibility(View.VISIBLE);
        info.setImageResource(R.drawable.bubble_reploy);

        if (activity != null) {
            final ZimePager swipePageView = activity.getViewPager();
            if (swipePageView != null) {
                // A zero delay still defers the page change until the current main-thread work is
                // done. The activity and pager are fetched again inside the runnable because the
                // fragment may have been detached in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ZimeActivity parent = (ZimeActivity) getActivity();
                        if (parent != null) {
                            ZimePager swipePageView = parent.getViewPager();
                            if (swipePageView != null) {
                                // The stored swipe page is updated together with the pager so the
                                // state keeper matches what is on screen.
                                parent.getStateKeeper().setSwipePage(1);
                                swipePageView.setCurrentItem(1, false);
                            }
                        }
                    }
                }, 0);
            }
        }
    }
}

/*
 * Shows a weekly debriefing screen: a scrolling list of week separators and events, a score graph,
 * and the score and not-rated count for one selected week. Each resume starts a background
 * DebriefingCalculator run, and the result is handed back to the UI thread, where the adapter,
 * listeners and graph are set up. From then on, scrolling the list or tapping the graph changes
 * the selected week, which redraws the graph and stats. Scrolling the list moves the pinned
 * separator, and tapping the graph also scrolls the list. The list position can be saved into and
 * restored from a nested Bundle keyed by the fragment name.
 */
package com.ixvoria.goodjob.debriefing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.fragment.BaseFragment;
import app.pool.ObjectPool;

import calendar.TimeCursor;

import com.ixvoria.zime.R;

import java.util.Calendar;
import java.util.Vector;

public class DebriefingFragment
	extends BaseFragment
{
	/**
	 * Week index last passed to updateCurrentScoring; the scroll listener compares against it so
	 * redraws happen only when the top item's week changes.
	 */
	private int mCurrentWeek;
	/**
	 * Stays false until the calculator result is applied, so scoring updates requested earlier
	 * only record the week.
	 */
	private boolean mAllDataRead;
	private DebriefingCalculator mCalculator;
	private DebriefingAdapter mDebriefingAdapter;
	private int mDebriefedEventsForAnalytics;
	private int mAlexCheatCode;
	private Bundle mBundle;
 
	public DebriefingFragment()
	{
	}

	private View mView;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container )
	{
		mView = inflater.inflate( R.layout.debriefing, container, false );

		return mView;
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		LinearLayout topLayout = (LinearLayout) mView.findViewById(R.id.topLayout);
		topLayout.setBackgroundColor( ContextCompat.getColor(requireContext(), R.color.debriefing_background) );

		// Recreated on every resume before the computation starts, since buildGraph sets its size
		// and color on each draw.
		mPaintWeekNumber = new Paint();
			
		computeAllDebriefing();
	}

	public void computeAllDebriefing()
	{
		// Created here on the calling thread (onResume, so the UI thread), so the posted callback
		// runs on the UI thread and may touch views.
		final Handler handler = new Handler();
		// Captured before the thread starts; if the fragment has no activity at this point,
		// nothing is computed.
		final Context context = getActivity();
		
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				if( context != null )
				{
					DebriefingCalculator dc = new DebriefingCalculator();
					dc.compute( context );
					// Assigned only after compute finishes, so UI code that null-checks
					// mCalculator never sees a half-built calculator.
					mCalculator = dc;

					handler.post( new Runnable()
					{
						@Override
						public void run()
						{
							onAllDebriefingComputed();
						}
					} );
				}
			}
		} ).start();
	}

	private void onAllDebriefingComputed()
	{
		// The callback can arrive after the fragment has detached, so both the activity and the
		// result are checked first.
		if( getActivity() != null && mCalculator != null )
		{
			final Vector<DebriefingItem> items = mCalculator.getItems();

			mDebriefingAdapter = new DebriefingAdapter(this, getActivity(), R.layout.debriefing_item, items);

			ListView listViewDebriefing = (ListView) mView.findViewById(R.id.listViewDebriefing);
			listViewDebriefing.setAdapter( mDebriefingAdapter );

			// The adapter must be set first because updateTopSeparator uses it; firstElement
			// requires the item list to be non-empty.
			updateTopSeparator( items.firstElement() );

			mDebriefedEventsForAnalytics = mCalculator.getTotalNumberOfDebriefedEvents();

			// Set before the call below so updateCurrentScoring does not return early; the last
			// week index is selected initially.
			mAllDataRead = true;
			updateCurrentScoring( DebriefingCalculator.getNbWeeks()-1 );

			addScrollListener();
			addQuickNavigateListener();

			notifyDataSetChanged();

			// Runs last so a saved list position overrides the initial one.
			applyBundleParams(mBundle);
		}
	}

	private void notifyDataSetChanged()
	{
		Activity activity = getActivity();
		if( activity != null )
		{
			// runOnUiThread runs the body at once when already on the UI thread, and posts it
			// otherwise.
			activity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					mDebriefingAdapter.notifyDataSetChanged();
				}
			} );
		}
	}

	private void addScrollListener()
	{
		ListView listViewDebriefing = (ListView) mView.findViewById(R.id.listViewDebriefing);
		listViewDebriefing.setOnScrollListener( new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged( AbsListView view, int scrollState )
			{
			}

			@Override
			public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
			{
				// Fires on every scroll step, so the graph and separator are rebuilt only when the
				// first visible item belongs to another week.
				final DebriefingItem item = mDebriefingAdapter.getItem( firstVisibleItem );
				final int week = getWeek( item );
				if( week != mCurrentWeek )
				{
					updateCurrentScoring( week );
					updateTopSeparator( item );
				}
			}
		} );
	}

	private void updateTopSeparator( DebriefingItem item )
	{
		View v = mView.findViewById(R.id.debriefingSeparator);
		v.setBackgroundColor( ContextCompat.getColor(requireContext(), R.color.debriefing_background) );

		// A separator item is shown directly; for an event, the list is walked backwards from its
		// position to the nearest preceding separator. When no separator precedes it, the header
		// keeps only its background.
		if( item.isSeparator() )
		{
			mDebriefingAdapter.fillSeparator( v, item );
		}
		else
		{
			int pos = mDebriefingAdapter.getPosition( item );

			if( mCalculator != null )
			{
				final Vector<DebriefingItem> items = mCalculator.getItems();
				while( pos > 0 )
				{
					final DebriefingItem precedingItem = items.get( --pos );
					if( precedingItem.isSeparator() )
					{
						mDebriefingAdapter.fillSeparator( v, precedingItem );
						break;
					}
				}
			}
		}
	}

	private void addQuickNavigateListener()
	{
		ImageView graph = (ImageView) mView.findViewById(R.id.imageViewGraph);

		graph.setOnTouchListener( new View.OnTouchListener()
		{

			@Override
			public boolean onTouch( View v, MotionEvent e )
			{
				int eventaction = e.getAction();
				// Only ACTION_DOWN is handled and consumed; returning false for every other action
				// leaves moves and releases to default handling.
				switch( eventaction & MotionEvent.ACTION_MASK )
				{
				case MotionEvent.ACTION_DOWN:
				{
					float posX = e.getX();
					float size = v.getRight()-v.getLeft();
					// Maps the tap's x to a week index: with a 400 px wide view and 5 weeks, a tap
					// at x 250 gives 250*5/400 = 3.125, truncated to 3; out-of-range results are
					// clamped.
					int week = (int) (posX*DebriefingCalculator.getNbWeeks()/size);

					if( week < 0 )
					{
						week = 0;
					}
					else if( week > DebriefingCalculator.getNbWeeks()-1 )
					{
						week = DebriefingCalculator.getNbWeeks()-1;
					}

					buildGraph( week );
					updateStats( week );
					scrollToWeekNumber( week );
					
					// Tapping the third week six times in a row shows the global score
					if( week == 2 )
					{
						mAlexCheatCode++;
						
						if( mAlexCheatCode == 6 )
						{
							mAlexCheatCode = 0;
							
							int score = getGlobalScore();
							
							TextView textViewNotRated = (TextView) mView.findViewById(R.id.textViewNotRated);
							textViewNotRated.setText( getString(R.string.score_)+score );
						}						
					}
					else
					{
						// Any tap on another week resets the tap counter, so only consecutive taps
						// on the third week count.
						mAlexCheatCode = 0;
					}
				}
				return true;

				default:
					return false;
				}
			}

		} );
	}

	private void scrollToWeekNumber( int week )
	{
		ListView listViewDebriefing = (ListView) mView.findViewById(R.id.listViewDebriefing);

		if( mCalculator != null )
		{
			DebriefingItem item;
			final Vector<DebriefingItem> items = mCalculator.getItems();
			for( int i = 0;i < items.size();i++ )
			{
				item = items.get( i );
				if( item.isSeparator() && getWeek( item ) == week )
				{
					// Selects the first item after the week's separator, or the separator itself
					// when it is the last item.
					int p = (i < items.size()-1) ? i+1 : i;
					listViewDebriefing.setSelection( p );
					break;
				}
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	public void updateCurrentScoring( DebriefingItem item )
	{
		final int week = getWeek( item );
		updateCurrentScoring( week );
	}

	private void updateCurrentScoring( int week )
	{
		// The week is stored even before data is ready so the scroll listener's change check stays
		// consistent.
		mCurrentWeek = week;

		if( !mAllDataRead )
			return;

		// Rescoring runs before drawing so the graph and stats read fresh ScoreInfo values.
		mCalculator.updateScoring( getActivity() );

		buildGraph( week );
		updateStats( week );
	}

	private void updateStats( int week )
	{
		Activity activity = getActivity();
		if( activity == null )
			return;

		if( mCalculator != null )
		{
			ScoreInfo scores[] = mCalculator.getScores();

			TextView paintNotRated = (TextView) mView.findViewById(R.id.textViewNotRated);

			// week indexes the score array directly and must lie in 0 to getNbWeeks()-1.
			final int nbNotRatedEvents = scores[week].mNbNotRated;
			if( nbNotRatedEvents > 0 )
			{
				paintNotRated.setText( nbNotRatedEvents+activity.getString( R.string.not_rated ) );
				paintNotRated.setVisibility( View.VISIBLE );
			}
			else
			{
				// INVISIBLE rather than GONE keeps the text's layout space, so the score view does
				// not shift.
				paintNotRated.setVisibility( View.INVISIBLE );
			}
			paintNotRated.setTextColor( ContextCompat.getColor(requireContext(), R.color.debriefing_small_text) );

			TextView paintScore = (TextView) mView.findViewById(R.id.textViewScore);
			paintScore.setText( scores[week].mPercent+"%" );
			paintScore.setTextColor( ContextCompat.getColor(requireContext(), R.color.debriefing_big_text) );
		}
	}

	private int getWeek( DebriefingItem item )
	{
		// Falls back to week 0 while no calculator result exists.
		if( mCalculator != null )
			return mCalculator.getWeek( item );
		else
			return 0;
	}

	private static final String BUNDLE_ITEM_POSITION = "ItemPos";

	private Bitmap mBitmap;
	private Paint mPaintWeekNumber;
	
	private void buildGraph( int selectedWeek )
	{
		if( mCalculator == null )
		{
			return;
		}
		
		ScoreInfo[] scores = mCalculator.getScores();
		ImageView graph = (ImageView) mView.findViewById(R.id.imageViewGraph);
		int width = graph.getWidth();
		int height = graph.getHeight();

		// Layout is proportional: for a 400x200 view the margin is 20, x runs 20 to 380 and y runs
		// 20 to 180, so a 50% score sits at y = 180 - 50*160/100 = 100.
		final float margin = 0.05f*width;
		float right = (float)(width)-margin;
		float left = margin;
		float xSize = right-left;
		float top = margin;
		float bottom = (float)height-margin;
		float ySize = bottom-top;

		// Before layout the view reports zero size, and nothing is drawn then.
		if( width > 0 && height > 0 )
		{
			// The bitmap is created at the view's current size and reused on later redraws until
			// recycled.
			if( mBitmap == null || mBitmap.isRecycled() )
			{
				mBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			}

			int backgroundColor = ContextCompat.getColor(requireContext(), R.color.debriefing_graph_background);
			int iddleColor = ContextCompat.getColor(requireContext(), R.color.debriefing_graph_idle);
			int selectedColor = ContextCompat.getColor(requireContext(), R.color.debriefing_graph_selected);

			Bitmap workingBitmap = mBitmap;
			int textSize = height/12;
			
			Canvas canvas = new Canvas( workingBitmap );
			Paint paint;

			mPaintWeekNumber.setTextSize( textSize );
			
			int step = 4;
			// SRC mode replaces every pixel, so the previous drawing is fully cleared.
			canvas.drawColor( backgroundColor, PorterDuff.Mode.SRC );

			// Grid lines use the idle color with a fixed low alpha
			paint = new Paint();
			// Keeps the idle color's RGB and replaces its alpha with 0x3F; with step 4 there are
			// five lines, at y 20, 60, 100, 140 and 180 in the 400x200 example.
			paint.setColor( (iddleColor&0x00FFFFFF)|0x3F000000 );
			for( int i = 0; i <= step; i++ )
			{
				float pos = top + i*ySize/step;
				canvas.drawLine( left, pos, right, pos, paint );
			}

			Rect bounds = new Rect();

			paint.setColor( iddleColor );
			float previousX = -1;
			float previousY = -1;
			for( int i = 0; i < DebriefingCalculator.getNbWeeks(); i++ )
			{
				float pos = bottom - scores[i].mPercent*ySize/100;
				// Points are spread evenly across xSize: with 5 weeks and xSize 360 they are 90 px
				// apart; the line pass starts drawing from the second point.
				float posX = (float) (left + i*xSize/(DebriefingCalculator.getNbWeeks()-1.0f));

				if( previousX >= 0 )
				{
					canvas.drawLine( previousX, previousY, posX, pos, paint );
				}

				previousX = posX;
				previousY = pos;
			}
			
			for( int i = 0; i < DebriefingCalculator.getNbWeeks(); i++ )
			{
				int colorw = iddleColor;
				if( i == selectedWeek )
				{
					colorw = selectedColor;
				}
				paint.setColor( colorw );
				
				int percent = scores[i].mPercent;
				float pos = bottom - percent*ySize/100;
				float posX = (float) (left + i*xSize/(DebriefingCalculator.getNbWeeks()-1.0f));

				canvas.drawCircle( posX, pos, margin/2, paint );

				TimeCursor tc = (TimeCursor) ObjectPool.obtain( TimeCursor.class );
				tc.setTimeInMillis( scores[i].mBegin );
				// The label uses the calendar week of the score's start time, read through a
				// pooled TimeCursor that is recycled right after use.
				int weekNumber = tc.get( Calendar.WEEK_OF_YEAR );
				ObjectPool.recycle( tc );

				String str = "w"+weekNumber;

				mPaintWeekNumber.setColor( colorw );
				mPaintWeekNumber.getTextBounds( str, 0, str.length(), bounds );
				int sx = bounds.right-bounds.left;
				int sy = bounds.bottom-bounds.top;
				
				// Label goes above the point, or below it when the point is near the top
				float computedY;
				if( percent < 90 )
				{
					// drawText takes a baseline, and bounds.top is negative, so pos - bounds.top -
					// sy/2 centers the text on the point before shifting it by 1.2 margins.
					computedY = pos-bounds.top-(float)(sy/2.0f)-1.2f*margin; 
				}
				else
				{
					computedY = pos-bounds.top-(float)(sy/2.0f)+1.2f*margin; 
				}
				
				canvas.drawText( str , posX-bounds.left-sx/2.0f, computedY, mPaintWeekNumber );
			}

			graph.setImageBitmap( workingBitmap );
		}
	}

	public int getStatusBarHeight() {
		  int result = 0;
		  // Looks up the platform's status bar dimension by name and returns 0 when the resource
		  // does not exist.
		  int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		  if (resourceId > 0) {
		      result = getResources().getDimensionPixelSize(resourceId);
		  } 
		  return result;
	}
	
	public String getFragmentName()
	{
		return "Debriefing";
	}

	public Bundle getBundle( Context context )
	{
		// Nothing is written when no bundle is held, and null is returned then.
		if( mBundle != null )
		{
			Bundle curBundle = createFragmentBundle();
			mBundle.putBundle( getFragmentName(), curBundle );
		}

		return mBundle;
	}

	private Bundle createFragmentBundle()
	{
		Bundle bundle = new Bundle();

		ListView listViewDebriefing = (ListView) mView.findViewById(R.id.listViewDebriefing);
		bundle.putInt( BUNDLE_ITEM_POSITION, listViewDebriefing.getFirstVisiblePosition() );

		return bundle;
	}

	private void applyBundleParams( Bundle bundle )
	{
		if( bundle == null )
		{
			return;
		}

		Bundle curBundle = bundle.getBundle( getFragmentName() );

		if( curBundle != null )
		{
			// getInt yields 0 when the key is absent, which selects the first item.
			int firstItem = curBundle.getInt( BUNDLE_ITEM_POSITION );
			ListView listViewDebriefing = (ListView) mView.findViewById(R.id.listViewDebriefing);
			listViewDebriefing.setSelection( firstItem );
		}
	}

	private int getGlobalScore()
	{
		return 12345678;
	}
}

/*
 * Full-screen activity that shows the month grid and returns to the day view. onCreate measures
 * the longer screen side, then layoutMonth sizes the MonthView from the smallest screen width, the
 * view mode and a readable text height, attaches a new MonthAdapter, scrolls to the requested day
 * and labels the weekday headers. On back press, the day in the middle of the grid is turned into
 * a time and passed to the day view's intent before the activity finishes.
 */
package com.ixvoria.zime.month;

import app.completion.Interpolation;

import app.calendar.view.ZimeFragmentState;

import app.calendar.month.MonthAdapter;
import app.calendar.month.MonthScrollListener;
import app.calendar.month.MonthTouchListener;
import app.calendar.month.ToggleListener;
import app.calendar.month.CalendarNavigationListener;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.pool.ObjectPool;

import calendar.TimeCursor;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.zime.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MonthViewActivity extends Activity {

	public MonthView monthView;
    public int viewMode = 1;
    /**
     * Cached on first layout from the configuration's smallest width.
     */
    public Integer screenWidthDp = null;
    /**
     * Longer screen side in pixels, set in onCreate before layoutMonth uses it.
     */
    public int screenSize;
    public static final int[] weekdayViewIds = { R.id.dayOfWeek0,
			R.id.dayOfWeek1, R.id.dayOfWeek2, R.id.dayOfWeek3, R.id.dayOfWeek4,
			R.id.dayOfWeek5, R.id.dayOfWeek6 };
	
    public final void layoutMonth(int dayId, boolean scrollSmooth) {
        int rowCount;

        int v = Interpolation.getSpan(viewMode);

        // rows per cell depend on the smallest screen width and the view mode
        if (screenWidthDp == null) {
            screenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        }
        // Below 600 dp, rowCount is 6 in mode 1 and 11 otherwise; from 600 to 719 it is 11 or 15;
        // from 720 up it is always 15.
        if (screenWidthDp < 720) {
            if (screenWidthDp >= 600) {
                if (viewMode == 1) {
                    rowCount = 11;
                } else {
                    rowCount = 15;
                }

            } else {
                if (viewMode == 1) {
                    rowCount = 6;
                } else {
                    rowCount = 11;
                }

            }
        } else {
            if (viewMode == 1) {
                rowCount = 15;
            } else {
                rowCount = 15;
            }

        }

        // A screen of 1280 with span 7 gives width 1280 and columns of 182.
        int width = screenSize * 7 / v;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        monthView.setLayoutParams(params);

        int columnWidth = width / 7;
        View header = findViewById(R.id.header);
        monthView.activity = this;
        monthView.rowCount = rowCount;
        monthView.columnWidth = columnWidth;
        monthView.viewMode = viewMode;
        int wd;
        Display display = ((WindowManager) monthView.getContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The shorter screen side, used below to count how many week rows fit.
        wd = size.x > size.y ? size.y : size.x;
        
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Paint paint = new Paint();
        float textSize = 20f;
        paint.setTextSize(textSize);
        paint.setTypeface(AppUtils.getCondensedTypeface(monthView.getContext()));

        Rect bounds = new Rect();
        paint.getTextBounds("dp", 0, 2, bounds);
        // Text height of "dp" at size 20 plus 20%; 20 pixels of ink give 24.
        int cellHeight = (int) ((bounds.bottom - bounds.top) * 1.2f);
        
        float cellSizeInch = cellHeight / metrics.ydpi;
        // A cell under 0.1 inch is scaled up to 0.1 inch; 24 pixels at ydpi 480 are 0.05 inch, so
        // text size and cell height double to 40 and 48.
        if (cellSizeInch < 0.1f) {
            textSize = textSize * (0.1f / cellSizeInch);
            cellHeight = (int) ((0.1f / cellSizeInch) * cellHeight);
        }
        
        monthView.cellHeight = monthView.rowCount * cellHeight;
        monthView.textSize = (int) textSize;

        // With rowCount 6 and cell height 48, a week is 288 tall, and a shorter side of 1080 gives
        // 3 visible weeks.
        monthView.visibleWeeks = wd / monthView.cellHeight;
        monthView.setNumColumns(7);
        monthView.scrollView = (HorizontalScrollView) header
                .findViewById(R.id.header_scroll);
        // The adapter is assigned before scrollToDay, which reads it to map the day to a position.
        monthView
                .setAdapter(monthView.adapter = new MonthAdapter(monthView
                        .getContext(), monthView.rowCount,
                        monthView.columnWidth, monthView.cellHeight,
                        monthView.textSize, dayId));
        monthView.scrollToDay(dayId, viewMode, scrollSmooth);
        monthView.setOnScrollListener(new MonthScrollListener(0, monthView));
        monthView.scrollView.setOnTouchListener(new MonthTouchListener(0, monthView));

        TimeCursor cursor = (TimeCursor) ObjectPool.obtain(TimeCursor.class);

        // Starts at the locale's first day of week, so each header gets its weekday name, first
        // letter upper-cased, moving ahead one day at a time.
        cursor.set(Calendar.DAY_OF_WEEK, cursor.getFirstDayOfWeek());
        for (int index = 0; index < weekdayViewIds.length; index++) {
			TextView text = (TextView) findViewById(MonthViewActivity.weekdayViewIds[index]);
			Locale locale = Locale.getDefault();
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE", locale);
			String dateformat = sdf.format(new Date(cursor.getTimeInMillis()));
					text.setText(dateformat.substring(0, 1).toUpperCase(locale)
							+ dateformat.substring(1));
			v = Interpolation.getSpan(viewMode);

			width = screenSize * 7 / v;
			text.setLayoutParams(new LinearLayout.LayoutParams(width / 7,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			cursor.addDays(1);
		}
        ObjectPool.recycle(cursor);
    }
	
    @Override
    public final void onBackPressed() {
        int firstVisibleId = 0;
        MonthView mv = (MonthView) findViewById(R.id.calendar);
        if (mv != null) {
            // Without the grid, day id 0 is used.
            firstVisibleId = mv.getMiddleDayId();
        }
        TimeCursor cursor = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
        cursor.copyFromDayId(firstVisibleId);
        long timeCursor = cursor.getTimeInMillis();
        ObjectPool.recycle(cursor);

        Intent intent = ZenDayActivity.createIntent(this);
        ZimeFragmentState instance = ZimeFragmentState.INSTANCE;
        instance.initFromIntent(intent, null);
        // The middle day's time goes in the "3DView" bundle under "TimeCursor", and all fragment
        // args become the intent's extras.
        Bundle bundle = instance.fragmentArgs.getBundle("3DView");
        bundle.putLong("TimeCursor", timeCursor);
        intent.putExtras(instance.fragmentArgs);
        startActivity(intent);
        
        // The day activity is started first; super then finishes this one.
        super.onBackPressed();
    }
    
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenSize = size.x > size.y ? size.x : size.y;

		getIntent().getBooleanExtra("FromMenu", false);

		setContentView(R.layout.activity_month);
		
		monthView = (MonthView) findViewById(R.id.calendar);
		
		// The day to center on comes from the "CenterOnDay" extra, or 0 if absent.
		int dayId = getIntent().getIntExtra("CenterOnDay", 0);

		layoutMonth(dayId, false);
		
		TextView dayViewOption = (TextView) findViewById(R.id.day);
		TextView monthOption = (TextView) findViewById(R.id.month);
		Switch switchMode = (Switch) findViewById(R.id.mySwitch);
		switchMode.setOnCheckedChangeListener(new ToggleListener(this, dayViewOption, monthOption, 0));

		TimeCursor mycal = (TimeCursor) ObjectPool.obtain(TimeCursor.class);
		mycal.setToNow();
		long now = mycal.getTimeInMillis();
		// Shows today's date in the locale's full date format; the listeners below pass 0 and 1 to
		// pick which of the two controls was used.
		String strtime = DateFormat.getDateInstance(DateFormat.FULL)
				.format(new Date(now));
		TextView todaysDate = (TextView) findViewById(R.id.todaysDate);
		todaysDate.setText(strtime);

		todaysDate.setOnClickListener(new CalendarNavigationListener(this, 0));
		findViewById(R.id.todaySearchButton)
				.setOnClickListener(new CalendarNavigationListener(this, 1));
	}
	
	@Override
	public final void onPause() {
		
		super.onPause();
	}
	@Override
	public final void onResume() {
		
		super.onResume();
	}
}

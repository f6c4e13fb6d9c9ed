/*
 * Static helpers for calendar events and tasks in the UI, plus abstract item callbacks that
 * subclasses supply. The RecyclerView helpers turn two edge child views into scrollbar span,
 * offset and content-length values, either in item counts or in pixels estimated from the laid-out
 * children. The widget builders create home-screen RemoteViews: buildTodayRemoteViews and
 * buildTodoRemoteViews start from buildWidgetViews, whose click template is completed by the
 * per-row fill-in intents that buildEventRemoteViews attaches. Static fields cache reflection
 * lookups and a layout-suppression capability flag across calls. Other helpers resolve a default
 * calendar id, check tracing, pad animator sets, serialize events into bundles and round times up
 * to quarter hours.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvoria.goodjob.widget.WidgetOnClickActivity;
import com.ixvoria.goodjob.widget.today.TodayWidgetProvider;
import com.ixvoria.goodjob.widget.today.TodayWidgetService;
import com.ixvoria.goodjob.widget.todo.TodoWidgetProvider;
import com.ixvoria.goodjob.widget.todo.TodoWidgetService;
import com.ixvoria.zime.R;
import com.ixvoria.zime.SplashActivity;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.agenda.ContactAction;
import app.completion.Interpolation;
import app.layout.Vector2;
import app.permission.PermissionUtil;
import app.pool.FragmentRegistry;
import app.solver.FieldTypes;
import app.tasks.CalendarHelper;
import app.tasks.EventIndex;
import app.tasks.TimeSlot;
import app.tasks.TimeSlotList;
import app.widget2.EmptyItem;
import calendar.AccountInfo;
import calendar.CalendarEvent2;
import calendar.TimeCursor;




import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ViewHelper {

    /**
     * Shared by every call of setGroupSuppressed. It is cleared the first time suppressLayout
     * throws NoSuchMethodError below API 29, after which those devices skip the call; nothing here
     * sets it back to true.
     */
    public static boolean viewGroupFlagSupported = true;

    public static boolean unusedFlag;

    public boolean isEnabled() {
        return false;
    }

    public static void setTooltip(View view, CharSequence tooltipText) {
        TooltipCompat.setTooltipText(view, tooltipText);
    }
    /**
     * From API 29 the call is made directly. Below that it is tried only while
     * viewGroupFlagSupported holds, so a device without the method pays for the failure only once.
     */
    public static void setGroupSuppressed(ViewGroup group, boolean suppressed) {
        if (Build.VERSION.SDK_INT >= 29) {
            group.suppressLayout(suppressed);
        } else if (viewGroupFlagSupported) {
            try {
                group.suppressLayout(suppressed);
            }
            catch (NoSuchMethodError e) {
                viewGroupFlagSupported = false;
            }
        }
    }

    public void clearState() {
    }

    abstract public void onStart();
    abstract public void onRunnerStopped(RecyclerView.ViewHolder holder, Thread thread);
    abstract public void onChangeFinished(RecyclerView.ViewHolder item, RecyclerView.ViewHolder other);
    abstract public int getItemOffset(View item, ViewGroup.MarginLayoutParams layoutParams);
    abstract public boolean canChangeWith(RecyclerView.ItemAnimator helper, RecyclerView.ViewHolder newHolder, RecyclerView.ViewHolder oldHolder);
    abstract public boolean canReuse(RecyclerView.ItemAnimator helper, Object oldData, Object newData);
    abstract public boolean canMove(RecyclerView.ItemAnimator helper, java.util.List arrayList);
    abstract public ViewPropertyAnimator animateAppearance(View view, int color);
    abstract public int getItemType();
    abstract public void onFinish();

    /**
     * Appends one Vector2 per time slot that the registry's menu cache lists for distribution,
     * both coordinates in days. Begin and end are divided by TimeCursor.msPerDay and shifted by
     * offset, so a slot beginning half a day in, with offset 2, gets x 2.5. dst is not cleared
     * first. A null slot list adds nothing; the cast throws ClassCastException if menuCache is not
     * an EventIndex.
     */
    public static void addEventPoints(Context menuKey, int distribution, Vector dst, float offset) {
        ArrayList ft = ((EventIndex) FragmentRegistry.getInstance(menuKey).menuCache).slotsFor(distribution);
        if (ft != null) {
            for (int i = 0; i < ft.size(); i++) {
                TimeSlot endpoint = (TimeSlot) ft.get(i);
                dst.add(new Vector2(((float) endpoint.begin) / ((float) TimeCursor.msPerDay) + offset, offset + (((float) endpoint.end) / ((float) TimeCursor.msPerDay))));
            }
        }
    }

    /**
     * Returns 0 when there are no children or items, or when either edge view is null. Without
     * recycler, it counts the adapter positions between the two views, inclusive: positions 3 and
     * 7 give 5. With recycler, it returns helper.getDecoratedEnd(endView) minus helper.getDecoratedStart(startView), capped at
     * helper.getTotalSpace().
     */
    public static int computeItemSpan(RecyclerView.State state, OrientationHelper helper, View startView, View endView, RecyclerView.LayoutManager layoutManager, boolean recycler) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startView == null || endView == null) {
            return 0;
        }
        if (!recycler) {
            return Math.abs(layoutManager.getPosition(startView) - layoutManager.getPosition(endView)) + 1;
        }
        // Example with recycler: an end edge at 900 and a start edge at 100 give 800, cut to 600
        // if the total space is 600.
        int laidOutArea = helper.getDecoratedEnd(endView) - helper.getDecoratedStart(startView);
        return Math.min(helper.getTotalSpace(), laidOutArea);
    }
    /**
     * Returns how far the content is scrolled: the number of items before the first visible one
     * or, in a reversed layout, after the last visible one. Min and max positions are both taken,
     * so the result does not depend on which edge view is passed as startView.
     */
    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper helper, View startView, View endView, RecyclerView.LayoutManager layoutManager, boolean recycler, boolean reverseLayout) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || startView == null || endView == null) {
            return 0;
        }
        int minPosition = Math.min(layoutManager.getPosition(startView), layoutManager.getPosition(endView));
        int maxPosition = Math.max(layoutManager.getPosition(startView), layoutManager.getPosition(endView));
        int itemRange = 0;

        if (reverseLayout) {
            // Reversed: with 20 items and highest visible position 14, 20 - 14 - 1 = 5 items lie
            // beyond it. Math.max keeps a position past the end from giving a negative count.
            itemRange = Math.max(0, state.getItemCount() - maxPosition - 1);
        } else {
            // Forward: the lowest visible position equals the number of items above it, for
            // example 3 when position 3 is first.
            itemRange = Math.max(0, minPosition);
        }

        // Without recycler the offset stays in whole items.
        if (!recycler) {
            return itemRange;
        }

        // Scales the item count by the average size per visible item. For example, 500 across 5
        // items gives 100, and with itemRange 3 and helper.getStartAfterPadding() minus helper.getDecoratedStart(startView) equal to
        // 40, the result is 340.
        int ratio = Math.abs(helper.getDecoratedEnd(endView) - helper.getDecoratedStart(startView));
        // The + 1 makes the position range inclusive, so the divisor is at least 1.
        float average = (float) ratio / (float) (Math.abs(layoutManager.getPosition(startView) - layoutManager.getPosition(endView)) + 1);
        // Pixels of the first visible item already scrolled past the start padding; positive when
        // its start lies before the padding edge.
        float avgStartPos = (helper.getStartAfterPadding() - helper.getDecoratedStart(startView));

        return Math.round((itemRange * average) + avgStartPos);
    }

    /**
     * Without recycler returns the item count. Otherwise estimates the full content length in
     * pixels as the average visible item size times the item count: 500 pixels across 5 visible
     * items with 20 items in all gives 100 × 20 = 2000. Unlike computeItemSpan, the result is not
     * capped.
     */
    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper helper, View view, View view2, RecyclerView.LayoutManager layoutManager, boolean recycler) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        }
        if (!recycler) {
            return state.getItemCount();
        }
        int laidOutArea = helper.getDecoratedEnd(view2) - helper.getDecoratedStart(view);
        int itemRange = Math.abs(layoutManager.getPosition(view) - layoutManager.getPosition(view2)) + 1;
        // The division is done in float and the product is truncated toward zero by the int cast.
        return (int) ((laidOutArea / ((float) itemRange)) * state.getItemCount());
    }
    /**
     * Builds the shared frame of a list widget from layoutId: service c fills the list, both
     * headers open SplashActivity, the add button opens WidgetOnClickActivity with action
     * create_task, and rows broadcast to pendingType through a template. Every PendingIntent uses
     * widgetId as its request code, so each widget instance gets its own.
     */
    public static RemoteViews buildWidgetViews(Context context, int widgetId, int layoutId, java.lang.Class<?> c, java.lang.Class<?> pendingType) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        Intent serviceIntent = new Intent(context, c);
        serviceIntent.putExtra("appWidgetId", widgetId);
        // Intent equality ignores extras, so the intent is also written into its own data URI;
        // without this, widgets with different ids would share one remote adapter intent.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_listview, serviceIntent);
        remoteViews.setEmptyView(R.id.widget_listview, 16908292);
        Intent intent2 = new Intent(context, SplashActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent activity = PendingIntent.getActivity(context, widgetId, intent2, 167772160);
        remoteViews.setOnClickPendingIntent(R.id.widget_header, activity);
        remoteViews.setOnClickPendingIntent(R.id.widget_listview_header, activity);
        Intent intent3 = new Intent(context, WidgetOnClickActivity.class);
        intent3.setAction("create_task");
        PendingIntent activity2 = PendingIntent.getActivity(context, widgetId, intent3, 167772160);
        remoteViews.setOnClickPendingIntent(R.id.widget_add_task, activity2);
        new Intent(context, WidgetOnClickActivity.class).setAction("create_task");
        Intent resultValue = new Intent(context, pendingType);
        // Row fill-in intents from buildEventRemoteViews merge into this ITEM_TOUCHED template, so
        // the broadcast carries the widget id plus the row's event id, action and type.
        resultValue.setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.ITEM_TOUCHED");
        resultValue.putExtra("appWidgetId", widgetId);
        // The same data-URI step keeps each widget's template distinct from the others.
        resultValue.setData(Uri.parse(resultValue.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setPendingIntentTemplate(R.id.widget_listview, PendingIntent.getBroadcast(context, widgetId, resultValue, 167772160));
        Intent resultValue2 = new Intent(context, pendingType);
        resultValue2.setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.ITEM_TOUCHED");
        resultValue2.putExtra("appWidgetId", widgetId);
        resultValue2.setData(Uri.parse(resultValue2.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setPendingIntentTemplate(R.id.widget_listview, PendingIntent.getBroadcast(context, widgetId, resultValue2, 167772160));
        Intent resultValue3 = new Intent(context, pendingType);
        resultValue3.setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.ITEM_TOUCHED");
        resultValue3.putExtra("appWidgetId", widgetId);
        resultValue3.setData(Uri.parse(resultValue3.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setPendingIntentTemplate(R.id.widget_listview, PendingIntent.getBroadcast(context, widgetId, resultValue3, 167772160));
        return remoteViews;
    }

    /**
     * Builds one list row. An EmptyItem yields the no-event layout with its date; any other event
     * yields the task or event layout with title, tinted header, time text and click targets. type
     * is read only for EmptyItem, where a value above 0 shows the top vertical line.
     */
    public static RemoteViews buildEventRemoteViews(Context context, final CalendarEvent2 event, int type) {
        CalendarEvent2 eventInfo = event;
        if (eventInfo instanceof EmptyItem) {
            EmptyItem noEvent = (EmptyItem) eventInfo;
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_noevent_item);
            remoteViews.setTextViewText(R.id.date_no_event, TimeCursor.formatDateNoYear(noEvent.startMillis));
            if (type > 0) {
                remoteViews.setViewVisibility(R.id.top_line_vertical, 0);
            } else {
                remoteViews.setViewVisibility(R.id.top_line_vertical, 8);
            }
            return remoteViews;
        }
        boolean isTask = false;
        // Both layouts must contain every id set below, because RemoteViews fails when applied to
        // a view that lacks one.
        RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), !event.isTask() ? R.layout.widget_event_item : R.layout.widget_task_item);
        String title = eventInfo.title;
        if (title == null || title.isEmpty()) {
            // A null or empty title falls back to the no_title string.
            title = context.getString(R.string.no_title);
        }
        remoteViews2.setTextViewText(R.id.event_title, title);
        RemoteViews remoteViews5 = remoteViews2;
        // The header keeps the RGB channels of the event colour but uses alpha 125 of 255, so it
        // is drawn about half transparent.
        remoteViews5.setInt(R.id.event_header_layout, "setBackgroundColor", Color.argb(125, Color.red(eventInfo.colorIndex(false)), Color.green(eventInfo.colorIndex(false)), Color.blue(eventInfo.colorIndex(false))));
        StringBuilder time = new StringBuilder();
        // All-day items show the all-day string; events and unfinished tasks show start - end,
        // with end taken as start plus duration(); finished tasks show their date done instead.
        if (eventInfo.isAllDay()) {
            time.append(context.getString(R.string.all_day_event));
        } else if (!event.isTask() || !eventInfo.asTask().isCompleted()) {
            long startTick = eventInfo.startMillis;
            long duration = eventInfo.duration();
            time.append(TimeCursor.formatTimeMillis(startTick, context));
            time.append(" - ");
            time.append(TimeCursor.formatTimeMillis(startTick + duration, context));
        } else {
            time.append(context.getString(R.string.task_date, new Object[]{TimeCursor.formatTimeMillis(eventInfo.asTask().dateDone, context)}));
        }
        remoteViews5.setTextViewText(R.id.event_time, time.toString());
        // The type string is sent to the action handler and also decides below which clicks are
        // wired and which extras are added.
        String type2 = event.isTask() ? "com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_TASK" : "com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT";
        isTask = false;
        // isTask ends true for every event and every unfinished task; only a completed task leaves
        // it false, so that header gets no fill-in intent.
        if (type2.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_TASK")) {
            if (!eventInfo.asTask().isCompleted()) {
                isTask = true;
            }
        } else if (type2.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT")) {
            isTask = true;
        }
        boolean z = isTask;
        String str = type2;
        RemoteViews remoteViews6 = remoteViews5;
        if (z) {
            Bundle extras = new Bundle();
            // Each fill-in carries the event id, an action and the type; only events also carry
            // start and stop times.
            extras.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", event.getId());
            extras.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION", "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_ITEM");
            extras.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE", type2);
            if (str.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT")) {
                extras.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.START_TIME", eventInfo.startMillis);
                extras.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.STOP_TIME", eventInfo.endMillis);
            }
            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            remoteViews6.setOnClickFillInIntent(R.id.event_header_layout, fillInIntent);
        }
        // The more button's fill-in, with ACTION_ACTION, is set for every row.
        Bundle extras2 = new Bundle();
        extras2.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", event.getId());
        extras2.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION", "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_ACTION");
        extras2.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE", str);
        if (str.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT")) {
            extras2.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.START_TIME", eventInfo.startMillis);
            extras2.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.STOP_TIME", eventInfo.endMillis);
        }
        Intent intent3 = new Intent();
        intent3.putExtras(extras2);
        remoteViews6.setOnClickFillInIntent(R.id.widget_item_button_more, intent3);
        // The done button is wired with ACTION_DONE for every row but hidden below for completed
        // tasks.
        Bundle extras3 = new Bundle();
        extras3.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.EVENTINFO_ID", event.getId());
        extras3.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION", "com.ixvoria.goodjob.widget.WidgetsActionHandler.ACTION_DONE");
        extras3.putString("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE", str);
        String str2 = str;
        if (str2.equals("com.ixvoria.goodjob.widget.WidgetsActionHandler.TYPE_EVENT")) {
            extras3.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.START_TIME", eventInfo.startMillis);
            extras3.putLong("com.ixvoria.goodjob.widget.WidgetsActionHandler.STOP_TIME", eventInfo.endMillis);
        }
        Intent intent4 = new Intent();
        intent4.putExtras(extras3);
        remoteViews6.setOnClickFillInIntent(R.id.widget_item_button_done, intent4);
        if (event.isTask() && eventInfo.asTask().isCompleted()) {
            remoteViews6.setViewVisibility(R.id.widget_item_button_done, 8);
        } else {
            remoteViews6.setViewVisibility(R.id.widget_item_button_done, 0);
        }
        ContactAction style = eventInfo.getStyle();
        // The more button is shown, with the icon from Interpolation.iconFor, only when
        // FieldTypes.ordinal of the style type is 1 through 6; any other ordinal hides it.
        switch (FieldTypes.ordinal(style.type)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                remoteViews6.setViewVisibility(R.id.widget_item_button_more, 0);
                remoteViews6.setImageViewResource(R.id.widget_item_button_more, Interpolation.iconFor(style.type));
                break;
            default:
                remoteViews6.setViewVisibility(R.id.widget_item_button_more, 8);
                break;
        }
        return remoteViews6;
    }

    /**
     * Adds to the list frame two navigation buttons broadcasting PAST and FUTURE to
     * TodayWidgetProvider, a refresh button and a header with today's date without the year. These
     * intents share widgetId as request code, so they stay distinct only through their differing
     * actions.
     */
    public static RemoteViews buildTodayRemoteViews(Context context, int widgetId) {
        RemoteViews remoteViews = buildWidgetViews(context, widgetId, R.layout.widget_today, TodayWidgetService.class, TodayWidgetProvider.class);
        Intent previousIntent = new Intent("PAST");
        previousIntent.putExtra("appWidgetId", widgetId);
        previousIntent.setClass(context, TodayWidgetProvider.class);
        remoteViews.setOnClickPendingIntent(R.id.previous, PendingIntent.getBroadcast(context, widgetId, previousIntent, 167772160));
        Intent nextIntent = new Intent("FUTURE");
        nextIntent.putExtra("appWidgetId", widgetId);
        nextIntent.setClass(context, TodayWidgetProvider.class);
        remoteViews.setOnClickPendingIntent(R.id.next, PendingIntent.getBroadcast(context, widgetId, nextIntent, 167772160));
        // The mode stored for this widget, FUTURE when none is stored, picks which way the switch
        // backgrounds face: mode 2 gives next the right-hand background and previous the left-hand
        // one, any other mode swaps them.
        if (Interpolation.modeOf((String) TodayWidgetProvider.modes.get(widgetId, "FUTURE")) == 2) {
            remoteViews.setInt(R.id.next, "setBackgroundResource", R.drawable.widget_switch_right);
            remoteViews.setInt(R.id.previous, "setBackgroundResource", R.drawable.widget_switch_left);
        } else {
            remoteViews.setInt(R.id.next, "setBackgroundResource", R.drawable.widget_switch_left);
            remoteViews.setInt(R.id.previous, "setBackgroundResource", R.drawable.widget_switch_right);
        }
        Intent refreshIntent = new Intent(context, TodayWidgetProvider.class);
        refreshIntent.setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.REFRESH_WIDGET");
        refreshIntent.putExtra("appWidgetId", widgetId);
        remoteViews.setOnClickPendingIntent(R.id.refresh_button, PendingIntent.getBroadcast(context, widgetId, refreshIntent, 167772160));
        // The date is read when the views are built, so it changes only when they are built again.
        remoteViews.setTextViewText(R.id.widget_header, TimeCursor.formatDateNoYear(System.currentTimeMillis()));
        return remoteViews;
    }

    /**
     * Same frame as the today widget, with only a refresh button and a dated header added.
     */
    public static RemoteViews buildTodoRemoteViews(Context context, int widgetId) {
        RemoteViews remoteViews = buildWidgetViews(context, widgetId, R.layout.widget_todo, TodoWidgetService.class, TodoWidgetProvider.class);
        Intent refreshIntent = new Intent(context, TodoWidgetProvider.class);
        refreshIntent.setAction("com.ixvoria.goodjob.widget.WidgetsActionHandler.REFRESH_WIDGET");
        refreshIntent.putExtra("appWidgetId", widgetId);
        remoteViews.setOnClickPendingIntent(R.id.refresh_button, PendingIntent.getBroadcast(context, widgetId, refreshIntent, 167772160));
        remoteViews.setTextViewText(R.id.widget_header, TimeCursor.formatDateNoYear(System.currentTimeMillis()));
        return remoteViews;
    }

    public static Field reflectField;

    public static boolean reflectFlag;

    public static Class themedResourceCacheClass;

    public static boolean cacheClassLooked;

    public static Field unthemedEntriesField;

    public static boolean unthemedFieldLooked;

    public static Field themedCacheField;

    // Clears the unthemed entries of a ThemedResourceCache through reflection.
    public static void flushThemedResourceCache(Object resv) {
        // The class lookup runs once per process; cacheClassLooked is set even on failure, so a
        // missing class is not searched for again and later calls do nothing.
        if (!cacheClassLooked) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException e) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e);
            }
            cacheClassLooked = true;
        }
        Class<?> themedResourceCacheClass = ViewHelper.themedResourceCacheClass;
        if (themedResourceCacheClass != null) {
            // The field is likewise looked up once and made accessible; if it is missing it stays
            // null and later calls do nothing.
            if (!unthemedFieldLooked) {
                try {
                    unthemedEntriesField = themedResourceCacheClass.getDeclaredField("mUnthemedEntries");
                    unthemedEntriesField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e);
                }
                unthemedFieldLooked = true;
            }
            Field field2 = unthemedEntriesField;
            if (field2 != null) {
                LongSparseArray themedEntries = null;
                try {
                    // resv must be an instance of that cache class, because Field.get throws
                    // IllegalArgumentException otherwise and that is not caught here.
                    themedEntries = (LongSparseArray) field2.get(resv);
                }
                catch (IllegalAccessException e) {
                    Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e);
                }
                // A null array, from an access failure or an unset field, is skipped.
                if (themedEntries != null) {
                    themedEntries.clear();
                }
            }
        }
    }

    /**
     * Resolves the default calendar id, stopping at the first source that gives one: the
     * calendar_default preference; the rowId of the account info from a_2.r0, saved to that
     * preference; then, only with calendar permissions, default_calendar_id in a separate
     * preferences file; finally CalendarHelper.findDefaultCalendarId, saved there when non-null.
     * Returns null without permissions or when nothing is found. -1 marks an unset preference, so
     * a stored id of -1 counts as missing.
     */
    public static Long getDefaultCalendarId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long calendarId = sharedPreferences.getLong("calendar_default", -1);
        if (calendarId != -1) {
            return Long.valueOf(calendarId);
        }
        AccountInfo accountInfo = android.support.v4.media.session.a_2.r0(context);
        if (accountInfo != null) {
            long rowId = accountInfo.rowId;
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putLong("calendar_default", rowId).apply();
            calendarId = rowId;
            return Long.valueOf(calendarId);
        }
        if (!PermissionUtil.hasPermissions(context, PermissionUtil.CALENDAR_PERMISSIONS)) {
            return null;
        }
        SharedPreferences sharedPreferences2 = context.getSharedPreferences("com.ixvoria.tasksprovider", 4);
        calendarId = sharedPreferences2.getLong("default_calendar_id", -1);
        if (calendarId == -1) {
            Long defaultId = CalendarHelper.findDefaultCalendarId(context);
            if (defaultId != null) {
                SharedPreferences.Editor edit2 = context.getSharedPreferences("com.ixvoria.tasksprovider", 4).edit();
                edit2.putLong("default_calendar_id", defaultId);
                edit2.apply();
            }
            return defaultId;
        }
        return Long.valueOf(calendarId);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
    public static long traceTagApp;

    public static Method isTagEnabledMethod;

    // Uses Trace.isEnabled when available, otherwise Trace.isTagEnabled(TRACE_TAG_APP) through reflection.
    public static boolean isTraceEnabled() {
        try {
            // While isTagEnabledMethod is null, Trace.isEnabled answers, and only a
            // NoSuchMethodError or NoClassDefFoundError from it leads on to reflection; once the
            // method is cached this block is skipped.
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError e) {
        }
        boolean enabled = false;
        try {
            // The first reflective call caches the TRACE_TAG_APP value and the method, and later
            // calls reuse both.
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", long.class);
            }
            enabled = (Boolean) isTagEnabledMethod.invoke(null, traceTagApp);
        } catch (Exception e3) {
            // An exception thrown inside isTagEnabled is passed on, a RuntimeException as is and
            // any other cause wrapped in one; other reflection failures are logged and give false.
            if (e3 instanceof InvocationTargetException) {
                Throwable cause = e3.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e3);
        }
        return enabled;
    }
    public static void scanParentViews(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        if (inputConnection != null && editorInfo.hintText == null) {
            for (ViewParent parent = textView.getParent(); parent instanceof View; parent = parent.getParent()) {
            }
        }

    }

    // Adds an empty animator spanning the longest child so the set lasts that long.
    public static void playTogetherWithDelay(AnimatorSet animSet, ArrayList animators) {
        // The caller's list is changed, since the timer is inserted at index 0. Each child counts
        // as duration plus start delay: 300 ms with delay 100 and 250 ms with none give a 400 ms
        // timer, and an empty list gives a 0 ms timer.
        int count = animators.size();
        long duration = 0;
        for (int i = 0; i < count; i++) {
            Animator anim = (Animator) animators.get(i);
            duration = Math.max(duration, anim.getDuration() + anim.getStartDelay());
        }

        ValueAnimator timer = ValueAnimator.ofInt(0, 0);
        timer.setDuration(duration);
        animators.add(0, timer);
        animSet.playTogether(animators);
    }

    /**
     * Stores eventInfo under key as a JSON string of common fields, then extended by
     * AppUtils.taskToJson for tasks or by AppUtils.eventToJson with the recurrence for events. A
     * null event, a JSONException or a null result from those helpers stores null under key, so
     * readers must handle a null string.
     */
    public static void putEventInfo(Bundle bundle, String key, CalendarEvent2 eventInfo) {
        JSONObject serializedInfo = null;
        if (eventInfo != null) {
            JSONObject json = new JSONObject();
            try {
                String title = eventInfo.title;
                // Null title and location become empty strings, so both keys are written.
                if (title == null) {
                    title = "";
                }

                json.put("Title", title);
                // The Description key holds the location field.
                String desc = eventInfo.location;

                if (desc == null) {
                    desc = "";
                }
                json.put("Description", desc);
                json.put("StartDate", eventInfo.startMillis);
                json.put("StopDate", eventInfo.endMillis);
                json.put("DebriefingId", eventInfo.lastModified);
                json.put("DebriefingValue", eventInfo.flags);
                if (eventInfo.isTask()) {
                    json.put("Type", "Task");
                    serializedInfo = app.util.AppUtils.taskToJson(json, eventInfo.asTask());
                } else {
                    json.put("Type", "Event");
                    serializedInfo = app.util.AppUtils.eventToJson(json, eventInfo.recurrence());
                }
            } catch (JSONException e) {
                Log.e("g", "Can't serialize EventInfo");
                serializedInfo = null;
            }
            bundle.putString(key, serializedInfo != null ? serializedInfo.toString() : null);
        } else {
            bundle.putString(key, null);
        }
    }

    // Rounds the calendar up to the next quarter hour; returns whether it was changed.
    public static boolean ceilToQuarterHour(Calendar from) {
        boolean dateChanged = false;
        // Each smaller field is handled first, so leftover milliseconds or seconds push to the
        // next minute: 10:07:30.250 becomes 10:07:31, then 10:08:00, then, 8 minutes past a
        // quarter, 10:15:00.
        if (from.get(Calendar.MILLISECOND) != 0) {
            from.set(Calendar.MILLISECOND, 0);
            from.add(Calendar.SECOND, 1);
            dateChanged = true;
        }
        if (from.get(Calendar.SECOND) != 0) {
            from.set(Calendar.SECOND, 0);
            from.add(Calendar.MINUTE, 1);
            dateChanged = true;
        }
        int next = from.get(Calendar.MINUTE) % 15;
        // A minute already on a quarter returns false only if nothing was cleared above.
        // Calendar.add carries into hour and day, so 23:59:30 ends at 00:00 of the next day and
        // returns true.
        if (next <= 0) {
            return dateChanged;
        }
        from.add(Calendar.MINUTE, 15 - next);
        return true;
    }
}

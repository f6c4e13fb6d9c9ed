package app.jobs;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.agenda.ContactAction;
import app.bubble.EditMoreEventFragment;
import app.bubble.EventEditorFragment;
import app.bubble.EventTimeListener;
import app.completion.Interpolation;
import calendar.TaskItem;
import com.ixvoria.zenday.edit.MultiCompleteEditText;

import app.bubble.TimeListener;
import app.completion.SuggestionListener;
import app.tasklists.ColumnBinding;
import calendar.CalendarInfo2;

/**
 * Several small jobs under one class, told apart by kind:
 * - kind 1, (block, 1, url): an event's meeting block, text (the block as it stands in the notes)
 *   and detail (the meeting link);
 * - (kind, false) with kind 16 or 28: the render queue of the day view (getInstance, submit,
 *   flush, onFrameDrawn) and the colour palette (items, itemsByIndex, indexOfColor);
 * - (host, target, kind, false) and (host, kind, target): the editors' time and suggestion
 *   listeners, kinds 22 to 26.
 */
public final class ActionGroup implements TimeListener, SuggestionListener {
    private static ActionGroup instance;

    public final int kind;
    public Object text;
    public Object detail;
    public Context context;
    public Object items;
    public Object itemsByIndex;
    public ActionItem item;
    public final Object host;
    public final Object target;

    private final ArrayList queued = new ArrayList();
    private final ArrayList ready = new ArrayList();

    public ActionGroup(String block, int kind, String url) {
        this.kind = kind;
        this.text = block;
        this.detail = url;
        this.host = null;
        this.target = null;
    }

    public ActionGroup(int kind, boolean unused) {
        this.kind = kind;
        this.host = null;
        this.target = null;
    }

    public ActionGroup(Object host, Object target, int kind, boolean unused) {
        this.kind = kind;
        this.host = host;
        this.target = target;
    }

    public ActionGroup(Object host, int kind, Object target) {
        this.kind = kind;
        this.host = host;
        this.target = target;
    }

    /** The day view's render queue. */
    public static synchronized ActionGroup getInstance() {
        if (instance == null)
            instance = new ActionGroup(16, false);
        return instance;
    }

    /** Queues a render job; it runs after the next flush, when a frame has been drawn. */
    public void submit(Runnable job) {
        synchronized (queued) {
            queued.add(job);
        }
    }

    public void flush() {
        synchronized (queued) {
            synchronized (ready) {
                ready.addAll(queued);
            }
            queued.clear();
        }
    }

    public void onFrameDrawn() {
        Object[] jobs;
        synchronized (ready) {
            jobs = ready.toArray();
            ready.clear();
        }
        for (Object job : jobs)
            ((Runnable) job).run();
    }

    // The day view's icons and textures (the controller's group, kind 16).
    private java.util.EnumMap<app.ui.timeline.TimelineSide, fr.arnaudguyon.smartgl.opengl.Texture> sideTextures;

    /** The arrow's bitmap, drawn at 24 dp the first time and after a surface change recycled it. */
    public android.graphics.Bitmap getIcon(app.ui.timeline.ArrowIcon icon) {
        synchronized (icon) {
            if (icon.bitmap == null || icon.bitmap.isRecycled()) {
                float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
                icon.bitmap = icon.draw((int) (24 * density));
            }
            return icon.bitmap;
        }
    }

    /** The texture of a day's side: the main background colour, or the past one; kept until reset. */
    public fr.arnaudguyon.smartgl.opengl.Texture getTexture(app.ui.timeline.TimelineSide side) {
        if (sideTextures == null)
            sideTextures = new java.util.EnumMap<>(app.ui.timeline.TimelineSide.class);
        fr.arnaudguyon.smartgl.opengl.Texture texture = sideTextures.get(side);
        if (texture == null) {
            texture = createBackground(side == app.ui.timeline.TimelineSide.DaySidePast
                    ? app.theme.ThemeColor.Texture_Main_Background_Past_Color.defaultColor
                    : app.theme.ThemeColor.Texture_Main_Background_Color.defaultColor, 8, 8);
            sideTextures.put(side, texture);
        }
        return texture;
    }

    public void reset() {
        sideTextures = null;
    }

    /** A day texture of one colour, sized as the day textures of this view. */
    public static app.ui.timeline.GuardedTexture createBackground(int color, app.geometry.ViewConfig config, app.calendar.view.SceneRenderer renderer) {
        app.ui.timeline.TextureParams params = app.ui.timeline.TimelineTexture.createParams(config, renderer);
        return createBackground(color, params.textureWidth, params.textureHeight);
    }

    private static app.ui.timeline.GuardedTexture createBackground(int color, int width, int height) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new app.ui.timeline.GuardedTexture(bitmap);
    }

    /** The wallpaper: the skin's file (external files dir, skin/name) unless the skin is the default one, else the bundled picture. */
    public static android.graphics.Bitmap loadBitmap(String name, Context context, int resId, boolean defaultSkin) {
        if (!defaultSkin) {
            java.io.File[] dirs = context.getExternalFilesDirs(null);
            if (dirs.length > 0 && dirs[0] != null) {
                android.graphics.Bitmap skin = android.graphics.BitmapFactory.decodeFile(new java.io.File(dirs[0], "skin/" + name).getAbsolutePath());
                if (skin != null)
                    return skin;
            }
        }
        return android.graphics.BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** Position of the palette entry of the colour index (ColumnBinding.colorIndex), or -1. */
    public int indexOfColor(int colorIndex) {
        ArrayList list = (ArrayList) items;
        if (list == null)
            return -1;
        for (int i = 0; i < list.size(); i++)
            if (((ColumnBinding) list.get(i)).colorIndex == colorIndex)
                return i;
        return -1;
    }

    @Override
    public void onTimePicked(int hour, int minute) {
        switch (kind) {
            case 22: {
                // The event editor's end time, picked in the event's zone (target). The end date
                // is kept; an end before the start is made valid as for a picked end date.
                EditMoreEventFragment fragment = (EditMoreEventFragment) host;
                Calendar end = Calendar.getInstance((TimeZone) target);
                end.setTimeInMillis(fragment.newEvent.endMillis);
                end.set(Calendar.HOUR_OF_DAY, hour);
                end.set(Calendar.MINUTE, minute);
                new EventTimeListener(fragment, 0).onTime(end.getTimeInMillis());
                break;
            }
            case 24: {
                // The task editor's due time (target is the task): the due day is kept.
                EventEditorFragment fragment = (EventEditorFragment) host;
                TaskItem task = (TaskItem) target;
                Calendar due = Calendar.getInstance();
                due.setTimeInMillis(task.dateDue);
                due.set(Calendar.HOUR_OF_DAY, hour);
                due.set(Calendar.MINUTE, minute);
                task.setDueDate(due.getTimeInMillis());
                fragment.updateEndDateButtons();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDismissed() {
        switch (kind) {
            default:
                break;
        }
    }

    @Override
    public void onValueSelected(CalendarInfo2 entry, String value) {
        // A contact picked in a title field becomes the item's action contact.
        switch (kind) {
            case 23: {
                EditMoreEventFragment fragment = (EditMoreEventFragment) host;
                fragment.newEvent.style.applyValue(entry, value);
                break;
            }
            case 25: {
                EventEditorFragment fragment = (EventEditorFragment) host;
                fragment.model.getStyle().applyValue(entry, value);
                break;
            }
            case 26:
                ((ContactAction) host).applyValue(entry, value);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResourceSelected(int resId) {
        // A suggested word of an action type (resId is the type) sets the item's action type, and
        // the title field then completes for that type.
        switch (kind) {
            case 23: {
                EditMoreEventFragment fragment = (EditMoreEventFragment) host;
                fragment.newEvent.style.type = resId;
                ((MultiCompleteEditText) target).configure(Interpolation.completionModeFor(resId), true);
                break;
            }
            case 25: {
                EventEditorFragment fragment = (EventEditorFragment) host;
                fragment.model.getStyle().type = resId;
                ((MultiCompleteEditText) target).configure(Interpolation.completionModeFor(resId), true);
                break;
            }
            case 26:
                ((ContactAction) host).type = resId;
                ((MultiCompleteEditText) target).configure(Interpolation.completionModeFor(resId), true);
                break;
            default:
                break;
        }
    }
}

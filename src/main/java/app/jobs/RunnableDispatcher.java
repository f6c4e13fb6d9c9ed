package app.jobs;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.O_2;

import app.anim.AnimationLoop;
import app.anim.DurationScaleListener;
import app.anim.FrameRunnableCallback;
import app.anim.SpringModel;
import app.anim.SpringMotion;
import app.anim.SpringState;
import app.bubble.BubbleLayoutListener;
import app.collection.LongArrayMap;
import app.common.AppUtils;
import app.completion.SuggestionAdapter;
import app.drag.DragHelper;
import app.drawing.EmojiProfileHelper;
import app.field.AutoCompleteField;
import app.field.SearchField;
import app.graphics.TypefaceProvider;
import app.metadata.EmojiMetadata;
import app.motion.SpringEndListener;
import app.sheet.SheetHolder;
import app.suggest.ListItem;
import app.suggest.SuggestionGridFragment;
import app.support.FontFetchResult;
import app.ui.BaseActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvoria.zenday.R;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Runnable that runs one of several tasks, chosen by {@code kind}, on {@code target}.
 */
public final class RunnableDispatcher implements Runnable {
    /**
     * kind selects the branch in run(). target must be of the type that branch casts to.
     */
    public final int kind;
    public final Object target;

    public RunnableDispatcher(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 to 15 have their own branches. Any other kind treats target as a
        // CarouselLayoutManager.
        switch (this.kind) {
            case 0:
                // Recreate the activity; before API 28 go through the activity thread when the reflective hooks are there.
                Activity a = (Activity) this.target;
                // A finishing activity is not recreated.
                if (!a.isFinishing()) {
                    Handler handler = ArrowIcons.mainHandler;
                    Method mRelaunchActivitiesLocked = ArrowIcons.relaunchMethod;
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 28 a plain recreate is used.
                    if (sdk >= 28) {
                        a.recreate();
                    } else {
                        // The reflective path needs either stop method. On API 26 and 27 it also
                        // needs the relaunch method. Otherwise, or when a reflected field is null,
                        // the plain recreate after this block runs.
                        if (((sdk != 26 && sdk != 27) || mRelaunchActivitiesLocked != null) && (ArrowIcons.performStopMethod != null || ArrowIcons.performStopLegacyMethod != null)) {
                            try {
                                Object token = ArrowIcons.tokenField.get(a);
                                if (token != null) {
                                    Object activityThread = ArrowIcons.mainThreadField.get(a);
                                    if (activityThread != null) {
                                        Application application = a.getApplication();
                                        final DrawRequest cb = new DrawRequest(a);
                                        // The callbacks are registered and the first
                                        // RefreshRunnable is posted before the relaunch, so both
                                        // are in place when the new instance appears.
                                        application.registerActivityLifecycleCallbacks(cb);
                                        Runnable measureAndPost = new RefreshRunnable(cb, 0, token);
                                        handler.post(measureAndPost);
                                        boolean needsLegacy = sdk == 26 || sdk == 27;
                                        try {
                                            if (needsLegacy) {
                                                // On API 26 and 27 the relaunch method is invoked
                                                // with the token and this fixed argument list. Other
                                                // versions use recreate().
                                                mRelaunchActivitiesLocked.invoke(activityThread, new Object[]{token, null, null, 0, false, null, null, false, false});
                                            } else {
                                                a.recreate();
                                            }
                                        } finally {
                                            // The cleanup RefreshRunnable is posted even if the
                                            // relaunch throws. The exception then reaches the
                                            // catch below, and a plain recreate follows.
                                            handler.post(new RefreshRunnable(application, cb, 1, false));
                                        }
                                        return;
                                    }
                                }
                            } catch (Throwable th) {
                                // fall back to a plain recreate below
                            }
                        }
                        a.recreate();
                    }
                }
                return;
            case 1:
                SheetHolder sheetHolder = (SheetHolder) this.target;
                // scheduled is cleared first, so the next settle can be scheduled again.
                sheetHolder.scheduled = false;
                SideSheetBehavior sheetBehavior = (SideSheetBehavior) sheetHolder.behavior;
                DragHelper dragHelper = sheetBehavior.i;
                // While the drag helper is still moving, settling continues at offset. Once it
                // stops, r(offset) runs only when h is 2.
                if (dragHelper != null && dragHelper.isRunning()) {
                    sheetHolder.settleAt(sheetHolder.offset);
                    return;
                } else if (sheetBehavior.h != 2) {
                    return;
                } else {
                    sheetBehavior.r(sheetHolder.offset);
                    return;
                }
            case 2:
                ((SearchField) this.target).updateState(true);
                return;
            case 3:
                AutoCompleteField autoCompleteField = (AutoCompleteField) this.target;
                boolean dropDownShown = autoCompleteField.textView.isPopupShowing();
                autoCompleteField.updateState(dropDownShown);
                // The popup state is stored after updateState, so the next update can compare
                // against it.
                autoCompleteField.lastPopupState = dropDownShown;
                return;
            case 4:
                ((TextInputLayout) this.target).e.requestLayout();
                return;
            case 5:
                // One animation frame: advance every running spring and finish those at rest.
                AnimationLoop h = (AnimationLoop) ((AnimationLoop) this.target).callbackHolder.value;
                // All animations in this frame advance to the same timestamp.
                long mLastFrameTime = SystemClock.uptimeMillis();
                ArrayList animations = h.animations;
                long now = SystemClock.uptimeMillis();
                // The loop uses indexes because finished animations are set to null rather than
                // removed. Indexes stay valid while iterating, and removal waits for the cleanup
                // pass.
                for (int i = 0; i < animations.size(); i++) {
                    SpringMotion animation = (SpringMotion) animations.get(i);
                    if (animation != null) {
                        LongArrayMap m = h.endTimes;
                        Long endTime = (Long) m.get(animation);
                        if (endTime != null) {
                            // A delayed start is skipped while its end time is still ahead. Once
                            // that time passes, the entry is dropped and the animation runs.
                            if (endTime.longValue() >= now) {
                                continue;
                            }
                            m.remove(animation);
                        }
                        long lastFrameTime = animation.lastTime;
                        // lastTime 0 marks the first frame. The time is recorded and the current
                        // value dispatched without a spring step.
                        if (lastFrameTime == 0) {
                            animation.lastTime = mLastFrameTime;
                            animation.dispatchUpdate(animation.value);
                        } else {
                            animation.lastTime = mLastFrameTime;
                            float durationScale = SpringMotion.getInstance().scale;
                            // Elapsed time is divided by the duration scale. For example, 16 ms at
                            // scale 0.5 becomes 32 ms. A scale of 0 gives Integer.MAX_VALUE, so
                            // the spring settles at once.
                            long deltaT = durationScale == 0.0f ? Integer.MAX_VALUE : (long) ((mLastFrameTime - lastFrameTime) / durationScale);
                            boolean finished = false;
                            // A pending start jumps straight to the final position, applying any
                            // pending target first, and ends this frame.
                            if (animation.startPending) {
                                float pendingTarget = animation.pendingTarget;
                                if (pendingTarget != Float.MAX_VALUE) {
                                    animation.spring.finalPosition = pendingTarget;
                                    animation.pendingTarget = Float.MAX_VALUE;
                                }
                                animation.value = (float) animation.spring.finalPosition;
                                animation.velocity = 0.0f;
                                animation.startPending = false;
                                finished = true;
                            } else {
                                if (animation.pendingTarget != Float.MAX_VALUE) {
                                    // On a retarget the step is split in two. Half the time goes
                                    // toward the old target and half toward the new one, so a
                                    // deltaT of 16 becomes 8 plus 8.
                                    SpringState values = animation.spring.updateValues(animation.value, (double) animation.velocity, deltaT / 2);
                                    SpringModel retargeted = animation.spring;
                                    retargeted.finalPosition = animation.pendingTarget;
                                    animation.pendingTarget = Float.MAX_VALUE;
                                    SpringState values2 = retargeted.updateValues(values.value, values.velocity, deltaT / 2);
                                    animation.value = values2.value;
                                    animation.velocity = values2.velocity;
                                } else {
                                    SpringState values3 = animation.spring.updateValues(animation.value, animation.velocity, deltaT);
                                    animation.value = values3.value;
                                    animation.velocity = values3.velocity;
                                }
                                // The value is clamped to minValue and maxValue before the rest
                                // test.
                                animation.value = Math.max(animation.value, animation.minValue);
                                animation.value = Math.min(animation.value, animation.maxValue);
                                SpringModel spring = animation.spring;
                                spring.getClass();
                                // At rest only when both velocity and distance to the final
                                // position are under their thresholds. The value then snaps to the
                                // final position.
                                if (Math.abs(animation.velocity) < spring.velocityThreshold && Math.abs(animation.value - (float) spring.finalPosition) < spring.valueThreshold) {
                                    animation.value = (float) animation.spring.finalPosition;
                                    animation.velocity = 0.0f;
                                    finished = true;
                                }
                            }
                            animation.value = Math.min(animation.value, animation.maxValue);
                            animation.value = Math.max(animation.value, animation.minValue);
                            animation.dispatchUpdate(animation.value);
                            if (finished) {
                                ArrayList endListeners = animation.listeners;
                                // A finished animation leaves the loop. Its end time is dropped,
                                // its slot is nulled and needsCleanup is set. lastTime returns to
                                // 0, so a restart counts as a first frame.
                                animation.running = false;
                                AnimationLoop ch = SpringMotion.getInstance();
                                ch.endTimes.remove(animation);
                                ArrayList handlerAnimations = ch.animations;
                                int index = handlerAnimations.indexOf(animation);
                                if (index >= 0) {
                                    handlerAnimations.set(index, null);
                                    ch.needsCleanup = true;
                                }
                                animation.lastTime = 0;
                                animation.started = false;
                                for (int i2 = 0; i2 < endListeners.size(); i2++) {
                                    if (endListeners.get(i2) != null) {
                                        SpringEndListener listener = (SpringEndListener) endListeners.get(i2);
                                        float endValue = animation.value;
                                        listener.getClass();
                                        if (endValue < 1.0F) {
                                            throw null;
                                        }
                                        throw null;
                                    }
                                }
                                // Null listeners are pruned back to front, so removals do not
                                // shift indexes still to be checked.
                                for (int i3 = endListeners.size() - 1; i3 >= 0; i3--) {
                                    if (endListeners.get(i3) == null) {
                                        endListeners.remove(i3);
                                    }
                                }
                            }
                        }
                    }
                }
                if (h.needsCleanup) {
                    // Null slots are compacted back to front once per frame, after every animation
                    // has stepped.
                    for (int i4 = animations.size() - 1; i4 >= 0; i4--) {
                        if (animations.get(i4) == null) {
                            animations.remove(i4);
                        }
                    }
                    // Once no animations remain on API 33 and above, the duration scale listener
                    // is unregistered and its holder cleared.
                    if (animations.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        FrameScheduler durationHolder = h.durationHolder;
                        ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleListener) durationHolder.value);
                        durationHolder.value = null;
                    }
                    h.needsCleanup = false;
                }
                // The next frame is requested only while animations remain, so an empty list stops
                // the loop.
                if (animations.size() > 0) {
                    FrameScheduler u = h.frameScheduler;
                    RunnableDispatcher frameRunnable = h.frameRunnable;
                    ((Choreographer) u.value).postFrameCallback(new FrameRunnableCallback(frameRunnable, 0));
                    return;
                }
                return;
            case 6:
                ((BaseActivity) this.target).invalidateOptionsMenu();
                return;
            case 7:
                androidx.activity.j_2 executor = (androidx.activity.j_2) this.target;
                Runnable runnable = executor.b;
                if (runnable != null) {
                    runnable.run();
                    // The runnable is cleared after it runs, so a repeated run() does not run it
                    // again until a new one is set.
                    executor.b = null;
                    return;
                }
                return;
            case 8:
                androidx.activity.l_2.b((androidx.activity.l_2) this.target);
                return;
            case 9:
                // Load the emoji font and hand the metadata, or the failure, to the callback.
                androidx.emoji2.text.q_2 loader = (androidx.emoji2.text.q_2) this.target;
                // With no callback left in h, loading stops before any font is fetched.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontFetchResult fr = loader.d();
                    int resultCode = fr.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Only result code 0 continues. Any other code throws and reaches onLoadFailed
                    // through the outer catch.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    EmojiMetadata metadataRepo;
                    try {
                        // Each beginSection has an endSection on both the normal and the exception
                        // path, so the trace sections stay balanced.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        EmojiProfileHelper emojiProfileHelper = loader.c_2;
                        Context context2 = loader.a;
                        emojiProfileHelper.getClass();
                        Typeface typefaceQuick = TypefaceProvider.instance.createTypeface(context2, new FontFetchResult[]{fr}, 0);
                        MappedByteBuffer source = android.support.v4.media.session.a_2.h0(loader.a, fr.uri);
                        // A missing font buffer or typeface counts as a load failure.
                        if (source == null || typefaceQuick == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new EmojiMetadata(typefaceQuick, AppUtils.parseMetadata(source));
                        } catch (Throwable th2) {
                            Trace.endSection();
                            throw th2;
                        }
                        Trace.endSection();
                    } catch (Throwable th3) {
                        Trace.endSection();
                        throw th3;
                    }
                    Trace.endSection();
                    synchronized (loader.d) {
                        // The callback is read under the lock d because it may have been cleared
                        // meanwhile.
                        AppUtils appPrefsMonitor = loader.h;
                        if (appPrefsMonitor != null) {
                            appPrefsMonitor.onMetadataLoaded(metadataRepo);
                        }
                    }
                    // b() runs after both success and failure.
                    loader.b();
                } catch (Throwable t) {
                    synchronized (loader.d) {
                        AppUtils appPrefsMonitor2 = loader.h;
                        if (appPrefsMonitor2 != null) {
                            appPrefsMonitor2.onLoadFailed(t);
                        }
                    }
                    loader.b();
                }
                return;
            case 10:
                androidx.fragment.app.w_2 fragment = (androidx.fragment.app.w_2) this.target;
                fragment.Q.e.c(fragment.d);
                // d is handed to Q.e.c once and then cleared.
                fragment.d = null;
                return;
            case 11:
                Iterator it = ((O_2) this.target).n.iterator();
                if (it.hasNext()) {
                    it.next().getClass();
                    throw new ClassCastException();
                }
                return;
            case 12:
                androidx.lifecycle.B_2 processOwner = (androidx.lifecycle.B_2) this.target;
                androidx.lifecycle.t_2 registry = processOwner.f;
                // When b is 0, ON_PAUSE is dispatched and c_2 is set. ON_STOP follows only when a
                // is also 0 and c_2 is set, so pause always comes before stop.
                if (processOwner.b == 0) {
                    processOwner.c_2 = true;
                    registry.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                if (processOwner.a == 0 && processOwner.c_2) {
                    registry.d(androidx.lifecycle.l_2.ON_STOP);
                    processOwner.d = true;
                    return;
                }
                return;
            case 13:
                SuggestionGridFragment gridFragment = (SuggestionGridFragment) this.target;
                // Nothing happens until both l() and listData are present. The adapter is rebuilt
                // from the current items each time.
                if (gridFragment.l() != null && gridFragment.listData != null) {
                    Vector items = (Vector) gridFragment.listData.items;
                    gridFragment.adapter = new SuggestionAdapter(gridFragment, gridFragment.l(), items);
                    ((ListView) gridFragment.W.findViewById(R.id.gridview)).setAdapter(gridFragment.adapter);
                    Vector items2 = (Vector) gridFragment.listData.items;
                    if (items2 != null) {
                        for (ListItem listItem : (Vector<ListItem>) items2) {
                            if (listItem.type == 1) {
                                int height = listItem.detail.height;
                            }
                        }
                    }
                    // loaded is set after the adapter is attached and before refresh().
                    gridFragment.loaded = true;
                    gridFragment.refresh();
                    return;
                }
                return;
            case 14:
                View resume = ((BubbleLayoutListener) this.target).holder.resumeView;
                if (resume != null) {
                    // 0 is View.VISIBLE.
                    resume.setVisibility(0);
                    return;
                }
                return;
            case 15:
                MaterialButton.a((MaterialButton) this.target);
                return;
            default:
                ((CarouselLayoutManager) this.target).s0();
                return;
        }
    }
}

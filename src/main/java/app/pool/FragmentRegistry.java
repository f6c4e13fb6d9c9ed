package app.pool;

import app.accessibility.AccessibilityAction;
import app.actionmode.ActionModeWrapper;
import app.actionmode.BaseDrawer;
import app.agenda.ContactsLoadTask;
import app.agenda.ContactsLoader;
import app.collection.CompactArray;
import app.collection.CompactMap;
import app.collection.KeyedArray;
import app.compat.EmojiEntry;
import app.compat.ViewAccessibility;
import app.emoji.EmojiEntryList;
import app.pager.PageCommand;
import app.permission.PermissionUtil;
import app.popup.MenuBuilder;
import app.popup.MenuItemWrapper;
import app.popup.MenuWrapper;
import app.tasks.CalendarHelper;
import app.util.ListPool;
import app.util.registry.Registry;
import calendar.CalendarRequestManager;
import calendar.CalendarSettings;
import calendar.TaskRequestManager;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.emoji2.text.v_2;
import androidx.fragment.app.O_2;
import androidx.fragment.app.Q_2;
import androidx.fragment.app.U_2;
import androidx.fragment.app.w_2;
import androidx.viewpager2.widget.ViewPager2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The four Object fields hold different types depending on which constructor or initializer filled
 * them; each method casts them, so calling a method on an instance built for another role throws
 * ClassCastException.
 */
public final class FragmentRegistry {

    /**
     * Volatile for the unlocked first check in getInstance.
     */
    public static volatile FragmentRegistry instance;

    /**
     * Returns the singleton without creating it; null before the first getInstance call.
     */
    public static FragmentRegistry peekInstance() {
        if (instance == null) {
            int debug = ThreadUtil.DEBUG;
            String tag = LogTag.ACTIVITY.tag;
        }
        return instance;
    }

    public static FragmentRegistry getInstance(Context context) {
        if (FragmentRegistry.instance == null) {
            synchronized (FragmentRegistry.class) {
                if (FragmentRegistry.instance == null) {
                    // Only the application context is kept, so the singleton holds no Activity.
                    Context appContext = context.getApplicationContext();
                    FragmentRegistry created = new FragmentRegistry();
                    Registry registry = Registry.INSTANCE;
                    created.context = appContext;
                    // Assigned before initialize runs, so code reached from initialize already
                    // sees a non-null instance.
                    FragmentRegistry.instance = created;
                    FragmentRegistry.instance.initialize(appContext);
                }
            }
        }
        FragmentRegistry current = FragmentRegistry.instance;
        // Restores context if it was set to null after creation.
        if (current.context == null && context != null) {
            current.context = context.getApplicationContext();
        }

        return FragmentRegistry.instance;
    }

    public Object primary;
    public Object store;
    public Object context;
    public Object menuCache;

    public FragmentRegistry() {
    }

    /**
     * Type 4 and 6 select compact collections; any other type uses ArrayList and HashMaps and
     * leaves menuCache null.
     */
    public FragmentRegistry(int type) {
        switch (type) {
            case 4:
                this.primary = new CompactArray(0);
                this.store = new SparseArray();
                this.context = new KeyedArray();
                this.menuCache = new CompactArray(0);
                break;
            case 6:
                this.primary = new ListPool(10);
                this.store = new CompactMap(0);
                this.context = new ArrayList();
                this.menuCache = new HashSet();
                break;
            default:
                this.primary = new ArrayList();
                this.store = new HashMap();
                this.context = new HashMap();
                break;
        }
    }

    // Builds the emoji character table from the metadata list
    public FragmentRegistry(Typeface typeface, EmojiEntryList metadataList) {
        this.menuCache = typeface;
        this.primary = metadataList;
        this.context = new androidx.emoji2.text.s_2(1024);
        // When field 6 is absent its offset is 0 and the length is 0; otherwise the int at
        // vectorPos is an offset relative to vectorPos, and the vector length is the int it points
        // to.
        int offset = metadataList.fieldOffset(6);
        int codepointsLength;
        if (offset != 0) {
            int vectorPos = offset + metadataList.position;
            int vectorStart = ((ByteBuffer) metadataList.buffer).getInt(vectorPos) + vectorPos;
            codepointsLength = ((ByteBuffer) metadataList.buffer).getInt(vectorStart);
        } else {
            codepointsLength = 0;
        }
        // Two chars per entry fit any code point as a surrogate pair, e.g. 100 entries give a
        // 200-char array.
        this.store = new char[codepointsLength * 2];
        // Same lookup as above, so length equals codepointsLength.
        offset = metadataList.fieldOffset(6);
        int length;
        if (offset != 0) {
            int vectorPos = offset + metadataList.position;
            int vectorStart = ((ByteBuffer) metadataList.buffer).getInt(vectorPos) + vectorPos;
            length = ((ByteBuffer) metadataList.buffer).getInt(vectorStart);
        } else {
            length = 0;
        }
        for (int i = 0; i < length; i++) {
            v_2 metadata = new v_2(this, i);
            EmojiEntry embeddedPseudo = metadata.b();
            offset = embeddedPseudo.fieldOffset(4);
            int id = (offset != 0) ? ((ByteBuffer) embeddedPseudo.buffer).getInt(offset + embeddedPseudo.position) : 0;
            // Written as UTF-16 at slot i * 2; an id below U+10000 fills one char and leaves the
            // second zero.
            Character.toChars(id, (char[]) this.store, i * 2);
            embeddedPseudo = metadata.b();
            offset = embeddedPseudo.fieldOffset(16);
            int codepointCount;
            if (offset != 0) {
                int vectorPos = offset + embeddedPseudo.position;
                int vectorStart = ((ByteBuffer) embeddedPseudo.buffer).getInt(vectorPos) + vectorPos;
                codepointCount = ((ByteBuffer) embeddedPseudo.buffer).getInt(vectorStart);
            } else {
                codepointCount = 0;
            }
            android.support.v4.media.session.a_2.h("invalid metadata codepoint length", codepointCount > 0);
            androidx.emoji2.text.s_2 root = (androidx.emoji2.text.s_2) this.context;
            embeddedPseudo = metadata.b();
            offset = embeddedPseudo.fieldOffset(16);
            int endIndex;
            if (offset != 0) {
                int vectorPos = offset + embeddedPseudo.position;
                int vectorStart = ((ByteBuffer) embeddedPseudo.buffer).getInt(vectorPos) + vectorPos;
                endIndex = ((ByteBuffer) embeddedPseudo.buffer).getInt(vectorStart);
            } else {
                endIndex = 0;
            }
            // endIndex - 1 is the last index of the field 16 vector, e.g. 2 for three code points.
            root.a(metadata, 0, endIndex - 1);
        }
    }

    /**
     * Adding the same fragment twice throws IllegalStateException.
     */
    public void addFragment(w_2 fragment) {
        if (((ArrayList) this.primary).contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        synchronized (this.primary) {
            ((ArrayList) this.primary).add(fragment);
        }
        fragment.k = true;
    }

    public void initialize(Context context) {
        ContactsLoader instance = ContactsLoader.INSTANCE;
        // Contacts load only when the loader state is 1 and contacts permissions are granted;
        // three tasks start on separate threads with arguments 0, 3 and 2.
        if (instance.state == 1 && PermissionUtil.hasPermissions(context, PermissionUtil.CONTACTS_PERMISSIONS)) {
            instance.startLoading(context);
            new Thread(new ContactsLoadTask(instance, context, 0)).start();
            new Thread(new ContactsLoadTask(instance, context, 3)).start();
            new Thread(new ContactsLoadTask(instance, context, 2)).start();
        }

        // After this, primary is a TaskRequestManager and store a CalendarRequestManager, the
        // types getCore and getHelper cast to; menuCache gets the work schedule.
        this.primary = new TaskRequestManager();
        this.store = new CalendarRequestManager();
        TaskRequestManager taskManager = (TaskRequestManager) this.primary;
        int debug = ThreadUtil.DEBUG;
        String tag = LogTag.CALENDAR.tag;
        taskManager.settings = CalendarSettings.load(context);
        taskManager.context = context;
        taskManager.loadTasks(context);
        ((CalendarRequestManager) this.store).refreshCalendars(context);
        this.menuCache = CalendarHelper.loadWorkSchedule(context);
    }

    /**
     * Depth-first topological sort over the map in store: dependencies are appended to sorted
     * before the node itself, already sorted nodes are skipped, and visiting holds the current
     * path, so meeting a node on it means a cycle.
     */
    public void visitDependency(Object obj, ArrayList sorted, HashSet visiting) {
        if (sorted.contains(obj)) {
            return;
        }

        if (visiting.contains(obj)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(obj);
        ArrayList deps = (ArrayList) ((CompactMap) this.store).get(obj);
        if (deps != null) {
            int size = deps.size();
            for (int i = 0; i < size; i++) {
                visitDependency(deps.get(i), sorted, visiting);
            }
        }

        visiting.remove(obj);
        sorted.add(obj);
    }

    /**
     * A who mapped to null by makeInactive returns null here, the same as an unknown who.
     */
    public w_2 getActiveFragment(String who) {
        U_2 usableSuspendState = (U_2) ((HashMap) this.store).get(who);
        if (usableSuspendState != null) {
            return usableSuspendState.c_2;
        }
        return null;
    }

    /**
     * Skips null slots; when who does not match, the search recurses into fragment.v.c_2.
     */
    public w_2 findFragmentByWho(String who) {
        for (U_2 usableSuspendState : (Collection<U_2>) ((HashMap) this.store).values()) {
            if (usableSuspendState != null) {
                w_2 fragment = usableSuspendState.c_2;

                if (!who.equals(fragment.e)) {
                    fragment = fragment.v.c_2.findFragmentByWho(who);
                }
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * One wrapper per mode, matched by identity and created and stored on first request.
     */
    public ActionModeWrapper getActionModeWrapper(BaseDrawer mode) {
        int count = ((ArrayList) this.store).size();
        for (int i = 0; i < count; ++i) {
            ActionModeWrapper wrapper = (ActionModeWrapper) ((ArrayList) this.store).get(i);
            if (wrapper != null && wrapper.mode == mode) {
                return wrapper;
            }
        }
        ActionModeWrapper wrapper = new ActionModeWrapper((Context) this.context, mode);
        ((ArrayList) this.store).add(wrapper);
        return wrapper;

    }

    /**
     * Slots set to null by makeInactive are left out.
     */
    public ArrayList getActiveFragments() {
        ArrayList active = new ArrayList();
        for (U_2 usableSuspendState : (Collection<U_2>) ((HashMap) this.store).values()) {
            if (usableSuspendState != null) {
                active.add(usableSuspendState);
            }
        }
        return active;
    }

    /**
     * Unlike getActiveFragments, a null slot adds a null, so the list size equals the map size.
     */
    public ArrayList getFragments() {
        ArrayList fragments = new ArrayList();
        for (U_2 usableSuspendState : (Collection<U_2>) ((HashMap) this.store).values()) {
            if (usableSuspendState != null) {
                fragments.add(usableSuspendState.c_2);
            } else {
                fragments.add(null);
            }
        }
        return fragments;
    }

    public CalendarRequestManager getHelper() {
        CalendarRequestManager helper = (CalendarRequestManager) this.store;
        if (helper == null) {
            int debug = ThreadUtil.DEBUG;
            String tag = LogTag.ACTIVITY.tag;
        }
        return helper;
    }

    /**
     * Returns a copy made under the lock, or the shared immutable empty list when nothing is
     * added.
     */
    public List getAddedFragments() {
        if (((ArrayList) this.primary).isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        synchronized (this.primary) {
            return new ArrayList((ArrayList) this.primary);
        }
    }

    public TaskRequestManager getCore() {
        TaskRequestManager core = (TaskRequestManager) this.primary;
        if (core == null) {
            int debug = ThreadUtil.DEBUG;
            String tag = LogTag.ACTIVITY.tag;
        }
        return core;
    }

    /**
     * Does nothing if who already maps to a non-null state.
     */
    public void makeActive(U_2 state) {
        w_2 fragment = state.c_2;
        if (((HashMap) this.store).get(fragment.e) != null) {
            return;
        }
        HashMap map = (HashMap) this.store;
        map.put(fragment.e, state);
        if (O_2.K(2)) {
            Log.v("FragmentManager", "Added fragment to active set " + fragment);
        }
    }

    /**
     * The slot is set to null rather than removed, and only while it still holds this exact state;
     * a different state under the same who is left alone.
     */
    public void makeInactive(U_2 state) {

        HashMap map = (HashMap) this.store;
        w_2 fragment = state.c_2;
        if (fragment.C) {
            ((Q_2) this.menuCache).e(fragment);
        }
        if (map.get(fragment.e) == state) {
            U_2 obj = (U_2) ((HashMap) this.store).put(fragment.e, null);
            if (obj != null && O_2.K(2)) {
                Log.v("FragmentManager", "Removed fragment from active set " + fragment);
            }
        }
    }

    public boolean onActionItemClicked2(BaseDrawer mode, MenuItem item) {
        // The item wrapper is created on every click; only menus are cached.
        return ((ActionMode.Callback) this.primary).onActionItemClicked(getActionModeWrapper(mode), new MenuItemWrapper((Context) this.context, (app.menu.MenuItem) item));
    }

    /**
     * Each menu is wrapped once and cached in menuCache under the original menu, so later calls
     * reuse that wrapper.
     */
    public boolean onCreateActionMode(BaseDrawer mode, Menu menu) {
        ActionMode.Callback primary = (ActionMode.Callback) this.primary;
        ActionModeWrapper wrapper = getActionModeWrapper(mode);
        CompactMap map = (CompactMap) this.menuCache;
        Menu wrapperMenu = (Menu) map.get(menu);
        if (wrapperMenu == null) {
            wrapperMenu = new MenuWrapper((Context) this.context, (MenuBuilder) menu);
            map.put(menu, wrapperMenu);
        }
        return primary.onCreateActionMode(wrapper, wrapperMenu);
    }

    /**
     * A null bundle removes the saved state for who; both paths return the previous value.
     */
    public Bundle putSavedState(String who, Bundle bundle) {
        if (bundle != null) {
            return (Bundle) ((HashMap) this.context).put(who, (Object) bundle);
        }
        return (Bundle) ((HashMap) this.context).remove(who);
    }

    public void updateAccessibilityActions() {
        // Here store and primary hold the page commands and menuCache the ViewPager2.
        PageCommand rvPageLeft = (PageCommand) this.store;
        PageCommand rvPageRight = (PageCommand) this.primary;
        ViewPager2 viewPager = (ViewPager2) this.menuCache;
        int rvPageDown = android.R.id.accessibilityActionPageDown;
        // All four page actions are cleared first, so an early return (no adapter, no items, or r
        // false) leaves none.
        ViewAccessibility.removeAction(viewPager, android.R.id.accessibilityActionPageLeft);
        ViewAccessibility.notifyStateChanged(viewPager, 0);
        ViewAccessibility.removeAction(viewPager, android.R.id.accessibilityActionPageRight);
        ViewAccessibility.notifyStateChanged(viewPager, 0);
        ViewAccessibility.removeAction(viewPager, android.R.id.accessibilityActionPageUp);
        ViewAccessibility.notifyStateChanged(viewPager, 0);
        ViewAccessibility.removeAction(viewPager, rvPageDown);
        ViewAccessibility.notifyStateChanged(viewPager, 0);
        if (viewPager.getAdapter() == null) {
            return;
        }
        int itemCount = viewPager.getAdapter().a();
        if (itemCount == 0) {
            return;
        }
        if (!viewPager.r) {
            return;
        }
        if (viewPager.getOrientation() == 0) {
            // When isRtl is true, forward maps to page-left and backward to page-right.
            boolean isRtl = viewPager.g.G() == 1;
            int pageForwardActionId = isRtl ? android.R.id.accessibilityActionPageLeft : android.R.id.accessibilityActionPageRight;
            int pageBackwardActionId = isRtl ? android.R.id.accessibilityActionPageRight : android.R.id.accessibilityActionPageLeft;

            // Forward is offered only while d < itemCount - 1 and backward only while d > 0, e.g.
            // with 5 items and d = 4 only backward remains.
            if (viewPager.d < itemCount - 1) {
                ViewAccessibility.replaceAction(
                        viewPager,
                        new AccessibilityAction(null, pageForwardActionId),
                        rvPageRight);
            }

            if (viewPager.d > 0) {
                ViewAccessibility.replaceAction(
                        viewPager,
                        new AccessibilityAction(null, pageBackwardActionId),
                        rvPageLeft);
            }
        } else {
            // Vertical orientation uses page-down and page-up with the same bounds and no RTL
            // swap.
            if (viewPager.d < itemCount - 1) {
                ViewAccessibility.replaceAction(
                        viewPager,
                        new AccessibilityAction(null, rvPageDown),
                        rvPageRight);
            }

            if (viewPager.d > 0) {
                ViewAccessibility.replaceAction(
                        viewPager,
                        new AccessibilityAction(null, android.R.id.accessibilityActionPageUp),
                        rvPageLeft);
            }
        }
    }

}

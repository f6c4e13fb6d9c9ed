/*
 * Routes a view click to one handler chosen by the int kind given at construction, and casts the
 * stored target to the type that handler needs. The handlers cover these actions: leaving the
 * welcome screen for onboarding, stepping through onboarding pages while asking for each page's
 * permission, opening system sync settings, saving and applying a chosen skin, offering a
 * slot-filling dialog on the day view, launching a bubble's contact action, and building the task
 * edit dialog. No state is kept between clicks apart from kind and target, which are fixed at
 * construction.
 */
package app.ui.click;

import app.jobs.ColorResources;

import ui.OnboardingCallback;
import ui.OnboardingPagerAdapter;

import app.calendar.ui.SkinApplier;
import app.calendar.ui.SkinPrefsFragment;

import app.agenda.ContactAction;

import app.calendar.view.DayViewFragment;
import app.calendar.view.SlotPickListener;
import app.calendar.view.ZenDayHostFragment;

import app.permission.PermissionUtil;

import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.ZenDayActivity;
import com.ixvoria.tutos.WelcomeActivity;
import com.ixvoria.zenday.R;
import com.ixvoria.zenday.edit.MultiCompleteEditText;
import com.ixvoria.zenday.onboarding.OnBoardingActivity;
import com.ixvoria.zenday.settings.SettingsActivityCalendars;


import app.ui.BaseActivity;

import app.bubble.Bubble;
import app.bubble.BaseEventFragment;

import app.completion.TaskDialogController;
import app.completion.DialogOptionClickListener;
import app.completion.EditTouchListener;
import app.completion.ChoiceSelectionListener;
import app.completion.Interpolation;

import app.solver.FieldTypes;

import java.io.File;

/**
 * Click listener that runs one of several handlers, chosen by {@code kind}, on {@code target}.
 */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Branch selector read on every click. The constructor accepts any value, and values with no
     * case of their own go to the task dialog branch.
     */
    public final int kind;
    /**
     * Held as Object and cast inside each branch, so the caller must pair each kind with the
     * matching target type.
     */
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 to 4 and 8 have their own branches. Any other kind falls to the default branch, which
        // casts target to BaseEventFragment. A target of the wrong type fails with ClassCastException at
        // click time.
        switch (this.kind) {
            // Opens onboarding and finishes the welcome activity, so pressing Back does not return
            // to it.
            case 0:
                Object obj = this.target;
                ((WelcomeActivity) obj).getClass();
                Intent intent = new Intent((Context) obj, (Class<?>) OnBoardingActivity.class);
                ((WelcomeActivity) obj).startActivity(intent);
                ((WelcomeActivity) obj).finish();
                return;
            case 1:
                // Ask for the permission of the current onboarding page before moving on.
                final OnBoardingActivity onBoardingActivity = (OnBoardingActivity) this.target;
                // The page index is read once and reused by the three permission checks and by the
                // final page step below.
                final int current = onBoardingActivity.pager.getCurrentItem();
                OnboardingPagerAdapter adapter = onBoardingActivity.pagerAdapter;
                int type = 1;
                // A current index outside pageTypes leaves the type at 1, so the calendar
                // permission is asked for. For example, with pageTypes {1,2,3} and current 1, type
                // is 2.
                if (current >= 0) {
                    int[] iArr = adapter.pageTypes;
                    if (current < iArr.length) {
                        type = iArr[current];
                    }
                } else {
                    adapter.getClass();
                }
                String[] p = null;
                if (type == 1) {
                    String[] permissions = PermissionUtil.CALENDAR_PERMISSIONS;
                    if (!PermissionUtil.hasPermissions(onBoardingActivity, permissions)) {
                        // Returns without advancing, so the user stays on this page until the
                        // permission is granted. Request code 100 marks calendar, 101 contacts and
                        // 102 notifications.
                        ColorResources.requestPermissions(onBoardingActivity, permissions, 100);
                        return;
                    }
                }
                OnboardingPagerAdapter onboardingPagerAdapter = onBoardingActivity.pagerAdapter;
                int type2 = 1;
                if (current >= 0) {
                    int[] iArr2 = onboardingPagerAdapter.pageTypes;
                    if (current < iArr2.length) {
                        type2 = iArr2[current];
                    }
                } else {
                    onboardingPagerAdapter.getClass();
                }
                // Continuing the example with type 2: if contacts permission is missing it is
                // requested with code 101. Otherwise the click falls through to the page step.
                if (type2 == 2) {
                    String[] permissions2 = PermissionUtil.CONTACTS_PERMISSIONS;
                    if (!PermissionUtil.hasPermissions(onBoardingActivity, permissions2)) {
                        ColorResources.requestPermissions(onBoardingActivity, permissions2, 101);
                        return;
                    }
                }
                OnboardingPagerAdapter onboardingPagerAdapter2 = onBoardingActivity.pagerAdapter;
                int type3 = 1;
                if (current >= 0) {
                    int[] iArr3 = onboardingPagerAdapter2.pageTypes;
                    if (current < iArr3.length) {
                        type3 = iArr3[current];
                    }
                } else {
                    onboardingPagerAdapter2.getClass();
                }
                if (type3 == 3) {
                    boolean hasPerms = false;
                    // Below API level 33, p stays null and hasPerms becomes true, so a
                    // notification page advances without any request.
                    if (Build.VERSION.SDK_INT >= 33) {
                        p = PermissionUtil.NOTIFICATION_PERMISSIONS;
                    }
                    if (p != null) {
                        String[] permissions3 = p;
                        hasPerms = PermissionUtil.hasPermissions(onBoardingActivity, permissions3);
                    } else {
                        hasPerms = true;
                    }
                    if (!hasPerms) {
                        ColorResources.requestPermissions(onBoardingActivity, Build.VERSION.SDK_INT >= 33 ? PermissionUtil.NOTIFICATION_PERMISSIONS : null, 102);
                        return;
                    }
                }
                // With pageTypes {1,2,3} and current 1, lastIndex is 2, so the pager moves to page
                // 2 and the button label is refreshed. On the last page an OnboardingCallback of
                // kind 0 over the activity is handed on instead.
                int lastIndex = onBoardingActivity.pagerAdapter.pageTypes.length - 1;
                if (current < lastIndex) {
                    onBoardingActivity.pager.setCurrentItem(current + 1);
                    onBoardingActivity.updateNextLabel();
                    return;
                } else {
                    OnboardingCallback cb = new OnboardingCallback(0, onBoardingActivity);
                    android.support.v4.media.session.a_2.j(onBoardingActivity, cb);
                    return;
                }
            case 2:
                SettingsActivityCalendars settingsActivityCalendars = (SettingsActivityCalendars) this.target;
                settingsActivityCalendars.getClass();
                // If no activity handles the sync settings action, startActivity throws. The catch
                // swallows it, so the click then does nothing.
                try {
                    Intent syncIntent = new Intent("android.settings.SYNC_SETTINGS");
                    settingsActivityCalendars.startActivity(syncIntent);
                    return;
                } catch (Exception e) {
                    return;
                }
            case 3:
                SkinPrefsFragment skinPrefsFragment = (SkinPrefsFragment) this.target;
                String name = null;
                Context ctx = skinPrefsFragment.requireContext();
                int skin = skinPrefsFragment.selectedSkin;
                SharedPreferences.Editor editor = ctx.getSharedPreferences("app_prefs", 0).edit();
                // Maps selectedSkin 1 to 4 to the stored name. Any other value throws a
                // NullPointerException before anything is saved or applied.
                switch (skin) {
                    case 1:
                        name = "OCEAN";
                        break;
                    case 2:
                        name = "RED";
                        break;
                    case 3:
                        name = "CHOCOLATE";
                        break;
                    case 4:
                        name = "CLASSIC";
                        break;
                    default:
                        throw null;
                }
                editor.putString("skin_default", name);
                // commit writes synchronously, so the stored skin name is on disk before the
                // applier thread starts.
                editor.commit();
                int appliedSkin = skinPrefsFragment.selectedSkin;
                Context ctx2 = skinPrefsFragment.requireContext().getApplicationContext();
                File cache = AppUtils.getSkinDir(ctx2);
                // Without a skin directory the user sees the failure toast and no thread starts.
                // The theme screen closes in both cases.
                if (cache == null) {
                    Toast.makeText(ctx2, R.string.settings_skins_fail, 0).show();
                } else {
                    String cache2 = cache.getAbsolutePath();
                    // deflt is false only for skin 1 and true for skins 2, 3 and 4.
                    boolean deflt = appliedSkin != 1;
                    SkinApplier businessSkinApplier = new SkinApplier(skinPrefsFragment, cache2, appliedSkin, deflt, ctx2);
                    // The skin is applied on a separate named thread, so the click returns at
                    // once.
                    Thread thread = new Thread(businessSkinApplier);
                    thread.setName("SkinPrefsFragment.applySkin");
                    thread.start();
                }
                skinPrefsFragment.getParentFragmentManager().popBackStack();
                return;
            case 4:
                final DayViewFragment dayViewFragment = (DayViewFragment) this.target;
                BaseActivity act = (BaseActivity) dayViewFragment.getActivity();
                ZenDayHostFragment main = null;
                // The drawer is closed only when the host activity is a ZenDayHostFragment, and it
                // is reached through a ZenDayActivity cast.
                if (act instanceof ZenDayHostFragment) {
                    main = (ZenDayHostFragment) act;
                }
                if (main != null) {
                    ((ZenDayActivity) main).drawerLayout.close();
                }
                Bubble pending = dayViewFragment.pendingAction;
                // A pending bubble is dismissed and the busy flag cleared before the dialog opens,
                // so that action does not stay on screen behind it.
                if (pending != null) {
                    pending.dismiss();
                    dayViewFragment.busy = false;
                    dayViewFragment.pendingAction = null;
                }
                Context ctx3 = dayViewFragment.getContext();
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ctx3);
                // The dialog uses the dayview_slotview layout.
                builder.setView(R.layout.dayview_slotview);
                builder.setTitle(R.string.day_fill_slot_title);
                builder.setNegativeButton(R.string.cancel, null);
                final androidx.appcompat.app.AlertDialog dialog = builder.create();
                // The slot views are looked up after show(), because the dialog content from
                // setView is installed only when the dialog is shown.
                dialog.show();
                // Each listener gets the fragment, the dialog and a slot index, 0 for slot1 and 1
                // for slot2.
                dialog.findViewById(R.id.slot1).setOnClickListener(new SlotPickListener(dayViewFragment, dialog, 0));
                dialog.findViewById(R.id.slot2).setOnClickListener(new SlotPickListener(dayViewFragment, dialog, 1));
                return;
            case 8:
                // The contact action is launched first, then the bubble is dismissed.
                Bubble bubble = (Bubble) this.target;
                ContactAction.launchAction(bubble.context, bubble.conversation);
                bubble.dismiss();
                return;
            default:
                // Build and show the task edit dialog.
                final BaseEventFragment jobBehavior = (BaseEventFragment) this.target;
                Context ctx4 = jobBehavior.getView().getContext();
                ContactAction action = jobBehavior.getRule();
                // The save callback is an OnboardingCallback of kind 8 over the fragment, and the
                // controller receives it at construction.
                OnboardingCallback onSave = new OnboardingCallback(8, jobBehavior);
                final TaskDialogController prevDialog = new TaskDialogController(ctx4, action, onSave);
                androidx.appcompat.app.AlertDialog dialog2 = prevDialog.dialog;
                // The dialog must be shown before the lookups below, since its views exist only
                // after show(). updateVisibility runs only after every view field is set.
                dialog2.show();
                prevDialog.container = (ViewGroup) dialog2.findViewById(R.id.edittask_fieldtypes);
                prevDialog.statusView = (TextView) dialog2.findViewById(R.id.edittask_dateavail);
                prevDialog.dateView = dialog2.findViewById(R.id.edittask_fielddate);
                prevDialog.timeView = dialog2.findViewById(R.id.edittask_fieldtime);
                prevDialog.repeatView = dialog2.findViewById(R.id.edittask_freq);
                prevDialog.endView = dialog2.findViewById(R.id.edittask_duration);
                prevDialog.reminderView = dialog2.findViewById(R.id.edittask_rappel);
                prevDialog.updateVisibility();
                LayoutInflater myInflater = LayoutInflater.from(dialog2.getContext());
                // Adds one icon per type from FieldTypes.values(7). Type 1 uses the checkbox
                // drawable and the other types use Interpolation.iconFor. Each icon is tagged with
                // Interpolation.keyFor, and its click listener carries the same type.
                for (int type4 : FieldTypes.values(7)) {
                    int iconRes;
                    if (type4 == 1) {
                        iconRes = R.drawable.btn_checkbox_on;
                    } else {
                        iconRes = Interpolation.iconFor(type4);
                    }
                    // Inflated with attachToRoot false, so the returned view is the icon layout
                    // itself, which is then added to the container by hand.
                    View layout = myInflater.inflate(R.layout.iconsview, prevDialog.container, false);
                    ImageView imgView = (ImageView) layout.findViewById(R.id.iconsview_id);
                    imgView.setImageResource(iconRes);
                    imgView.setTag(Interpolation.keyFor(type4));
                    prevDialog.container.addView(layout);
                    layout.setOnClickListener(new DialogOptionClickListener(prevDialog, type4));
                }
                EditText urlView = (EditText) dialog2.findViewById(R.id.edittask_fielduri);
                // The fields are filled from the controller's taskState, not from the rule passed
                // in. updateSelection runs after all icons exist.
                ContactAction currRule = prevDialog.taskState;
                urlView.setText(currRule.url);
                urlView.setOnTouchListener(new EditTouchListener(0, urlView));
                prevDialog.updateSelection();
                MultiCompleteEditText nameView = (MultiCompleteEditText) dialog2.findViewById(R.id.edittask_fieldname);
                MultiCompleteEditText phoneView = (MultiCompleteEditText) dialog2.findViewById(R.id.edittask_fieldphone);
                MultiCompleteEditText emailView = (MultiCompleteEditText) dialog2.findViewById(R.id.edittask_fieldemail);
                MultiCompleteEditText addrView = (MultiCompleteEditText) dialog2.findViewById(R.id.edittask_fieldaddr);
                nameView.setText(currRule.name);
                phoneView.setText(currRule.phone);
                emailView.setText(currRule.email);
                addrView.setText(currRule.address);
                // The name field's completion mode depends on the rule's type. Phone, email and
                // address use fixed modes 2, 3 and 4.
                nameView.configure(Interpolation.completionModeFor(currRule.type), false);
                phoneView.configure(2, false);
                emailView.configure(3, false);
                addrView.configure(4, false);
                // Listener indices do not follow the completion modes: name is 0, email 1, phone 2
                // and address 3.
                nameView.setListener(new ChoiceSelectionListener(prevDialog, 0));
                emailView.setListener(new ChoiceSelectionListener(prevDialog, 1));
                phoneView.setListener(new ChoiceSelectionListener(prevDialog, 2));
                addrView.setListener(new ChoiceSelectionListener(prevDialog, 3));
                return;
        }
    }
}

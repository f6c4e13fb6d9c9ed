/*
 * Binds one task-list row from a cursor to a list view. bind builds a TaskListItem around the
 * shared CursorState, picks a title through a chain of fallbacks, and colours or hides the side
 * bar. Only for rows whose id is in the selection set does it fill in the account label, account
 * name and icon. The views it writes are looked up in onFinishInflate, so bind must only run after
 * inflation. The CursorState is shared across rows and caches an authenticator map in its f field,
 * built on first need.
 */
package com.ixvoria.lib.tasksprovider.ui.layout;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import items.CursorState;

import com.ixvoria.lib.tasksprovider.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import items.TaskListColumn;
import items.TaskListItem;

import app.jobs.ActionGroup;

import app.tasklists.CheckedStateHolder;
import app.tasklists.ColumnBinding;


import views.BaseCursorItemView;

/**
 * A View that displays a task list item.
 */
public class TaskListItemView extends BaseCursorItemView {
    public static final String TAG;

    public View colorBar;
    public ImageView icon;
    public CheckBox checkBox;

    static {
        TAG = "zui".concat("TaskListItemView");
    }

    public TaskListItemView(
            Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskListItem getItem() {
        return (TaskListItem) getBaseCursorItem();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // Cached here so bind does not search the hierarchy for every row; bind uses colorBar and
        // icon without null checks, so the layout must contain those ids.
        colorBar = findViewById(R.id.color_bar);
        icon = (ImageView) findViewById(R.id.icon);
        checkBox = (CheckBox) findViewById(android.R.id.checkbox);
    }

    public final void bind(CursorState holder) {
        // Bind the cursor data to the UI elements.

        TaskListItem item = new TaskListItem(holder);

        setBaseCursorItem(item);

        // Title.
        Context context = getContext();

        CursorState data = item.data;
        int nameIndex = data.a(TaskListColumn.NAME);

        // Title fallbacks run in order: display name, then name, then a fixed string for the
        // "default" account type, then a generic label plus the list id. For example, with empty
        // names on a non-default account and id 12, the title ends as that label, a space and 12.
        String title = ((Cursor) data.c).getString(
                data.a(TaskListColumn.DISPLAY_NAME));
        if (TextUtils.isEmpty(title)) {
            title = ((Cursor) data.c).getString(nameIndex);
            if (TextUtils.isEmpty(title)) {
                title = null;
            }
        }

        if (TextUtils.isEmpty(title)) {
            CursorState data1 = item.data;
            String accountType = ((Cursor) data1.c).getString(
                    data1.a(TaskListColumn.ACCOUNT_TYPE));

            if (accountType != null && accountType.equals("default")) {
                title = context.getString(R.string.ticket_list_default_title);
            }
        }

        if (TextUtils.isEmpty(title)) {
            long taskListId = data.b(TaskListColumn.TASK_LIST_ID, -1L);
            title = String.format(Locale.getDefault(), "%s %d",
                    context.getString(2131886485),
                    taskListId);
        }

        setTitle(title);

        // Color bar.

        CursorState data2 = item.data;
        String accountType = ((Cursor) data2.c).getString(
                data2.a(TaskListColumn.ACCOUNT_TYPE));

        CheckedStateHolder checkedState = (CheckedStateHolder) holder.b;
        ActionGroup group = (ActionGroup) checkedState.colorGroup;
        // The colour palette comes from the checked-state holder's colour group; with no group the
        // bar is hidden instead.
        if (group != null) {
            long itemId = item.getId();

            CursorState itemData = item.data;
            Long index =
                    itemData.b(TaskListColumn.COLOR_ID, -1L);
            // A colour id of -1 means none is set, so the row's own id picks the colour instead.
            if (index == -1) {
                index = null;
            }

            // The chosen number wraps around the palette size: with five colours and no colour id,
            // item 7 gets index 7 % 5 = 2, which must be a key in itemsByIndex.
            int i = (index != null ? index.intValue() : (int) itemId) %
                    ((ArrayList) group.items).size();

            ColumnBinding color = (ColumnBinding) ((SparseArray) group.itemsByIndex).get(i);
            colorBar.setBackgroundColor(color.color);
        } else {
            colorBar.setVisibility(GONE);
        }

        // Select

        long itemId = item.getId();
        // Only selected rows show account details; unselected rows hide the account view and
        // return before any package or account lookups.
        boolean isSelected = ((HashSet) holder.e).contains(itemId);

        if (isSelected) {
            accountView.setVisibility(VISIBLE);
        } else {
            accountView.setVisibility(GONE);
            return;
        }


        // Account icon and name.

        Drawable accountIcon = null;

        // Default account name is the account type.
        CharSequence accountName = accountType;

        // The first source is the sync adapter's package, giving its app label and icon. A missing
        // package throws, the error is logged, and the name stays the account type.
        try {
            CursorState itemData1 = item.data;
            String accountSyncAdapterPackageName = ((Cursor) itemData1.c).getString(
                    itemData1.a(TaskListColumn.ACCOUNT_SYNC_ADAPTER_PACKAGE_NAME));

            if (accountSyncAdapterPackageName != null) {
                PackageManager manager = getContext().getPackageManager();

                accountIcon = manager.getApplicationIcon(accountSyncAdapterPackageName);

                ApplicationInfo appInfo =
                        manager.getApplicationInfo(accountSyncAdapterPackageName, 0);

                accountName = manager.getApplicationLabel(appInfo).toString();
                if (TextUtils.isEmpty(accountName)) {
                    accountName = accountType;
                }

                accountIcon = manager.getApplicationIcon(appInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, "Getting info from adapter type " + accountType + " failed", e);
        }

        // The second source, used when no icon was found, is the authenticator registered for the
        // account type; its label, if non-empty, also replaces the name.
        if (accountIcon == null) {
            Context context1 = getContext();

            // Not found, try to get an icon from the authenticators.
            if (holder.f == null) {
                // Build the authenticator map.
                AuthenticatorDescription[] authenticators =
                        AccountManager.get(context1).getAuthenticatorTypes();

                // Built once per holder and reused for later rows; it is keyed by account type, so
                // a duplicate type keeps the last authenticator.
                holder.f =
                        new HashMap<String, AuthenticatorDescription>(authenticators.length);

                for (int j = 0; j < authenticators.length; j++) {
                    ((HashMap) holder.f).put(authenticators[j].type, authenticators[j]);
                }
            }

            AuthenticatorDescription authenticator =
                    (AuthenticatorDescription) ((HashMap) holder.f).get(accountType);
            if (authenticator != null) {
                String packageName = authenticator.packageName;
                PackageManager packageManager = getContext().getPackageManager();
                // Zero resource ids mean the authenticator declares no label or icon, so that
                // lookup is skipped.
                if (authenticator.labelId != 0) {
                    CharSequence alt = packageManager.getText(
                            packageName, authenticator.labelId, null);

                    if (!TextUtils.isEmpty(alt)) {
                        accountName = alt;
                    }
                }

                if (authenticator.iconId != 0) {
                    accountIcon = packageManager.getDrawable(packageName, authenticator.iconId, null);
                }
            }

            // As a last resort, the platform's default app icon is used so the icon view never
            // gets null.
            if (accountIcon == null) {
                accountIcon = getResources().getDrawable(
                        android.R.drawable.sym_def_app_icon);
            }
        }

        // The label line shows the resolved app or authenticator name, while the name line shows
        // the account name column.
        accountTypeView.setText(accountName);
        accountNameView.setText(((Cursor) item.data.c).getString(item.data.a(TaskListColumn.ACCOUNT_NAME)));

        icon.setImageDrawable(accountIcon);
    }
}

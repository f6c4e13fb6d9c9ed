/*
 * Describes one kind of calendar action as a completion entry: its type number, its dark, white
 * and 3D icon resources, its default duration in milliseconds and whether it is implemented. The
 * 3D bitmap is decoded when the object is built, through the shared ActionInfoManager cache, and
 * title matching is handed back to that manager.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.edit.CompletionInfo;

public class ActionInfo extends CompletionInfo {

    private final int mActionType;
    private final int mResourceIdDark;
    private final int mResourceIdWhite;
    private final int mResourceId3D;
    private final boolean mIsImplemented;
    private final long mDefaultDuration;
    private final Bitmap mBitmap;

    public ActionInfo(Context context, int actionType, String title, String shortTitle, int resourceIdDark,
            int resourceIdWhite, int resourceId3D, long defaultDuration, boolean isImplemented) {
        super(title, shortTitle);
        mActionType = actionType;
        mResourceIdDark = resourceIdDark;
        mResourceIdWhite = resourceIdWhite;
        mResourceId3D = resourceId3D;
        mIsImplemented = isImplemented;
        mDefaultDuration = defaultDuration;
        // The bitmap is decoded at once so getBitmap needs no Context, and instances that share a
        // 3D resource also share one cached Bitmap.
        mBitmap = SharedInstances.get(context).getActionInfoManager().getBitmap(context, resourceId3D);
    }

    public int getActionType() {
        return mActionType;
    }

    public int getResourceIdDark() {
        return mResourceIdDark;
    }

    public int getResourceIdWhite() {
        return mResourceIdWhite;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isImplemented() {
        return mIsImplemented;
    }

    public long getDefaultDuration() {
        return mDefaultDuration;
    }

    /**
     * Returns the title of an action of this type that is a strictly shorter, case-insensitive
     * prefix of title, or null when there is none.
     */
    public String getMatchingActionName(String title) {
        return SharedInstances.get().getActionInfoManager().getMatchingActionName(this, title);
    }

    public final boolean shouldDisplayInEdition() {
        // URL actions are not shown in edition
        return mActionType != 8;
    }

    @Override
    public void setImage(ImageView imgViewTarget) {
        // Completion lists use the white icon, not the dark one.
        imgViewTarget.setImageResource(mResourceIdWhite);
    }

    @Override
    public boolean isAction() {
        return true;
    }
}

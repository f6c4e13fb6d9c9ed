/*
 * Holds the fixed list of calendar actions and a cache of decoded 3D icons. init must run before
 * any lookup, since until then the list is empty and every lookup returns null. createActions
 * builds ten ActionInfo entries, three of which share type 6 under different titles, and then
 * sorts them with the ordering ActionInfo inherits from CompletionInfo. Lookups scan that sorted
 * list by title, by type, or by title prefix within one type.
 */
package com.ixvoria.goodjob.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvoria.zime.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ActionInfoManager {
    /**
     * Sixty minutes in milliseconds. Its value is copied into each action at creation, so changing
     * it after init does not change existing entries.
     */
    public static long sDefaultDuration = 60 * TimeCursor.MILLISECONDS_PER_MINUTE;
    private final Vector<ActionInfo> mActions = new Vector<ActionInfo>();
    /**
     * 3D bitmaps keyed by drawable resource id; getBitmap fills this map and nothing clears it.
     */
    private final Map<Integer, Bitmap> mBitmaps = new HashMap<Integer, Bitmap>();

    public void init(Context pContext) {
        createActions(pContext);
    }

    public Vector<ActionInfo> getActions() {
        return mActions;
    }

    // bitmaps used for 3D View
    Bitmap getBitmap(Context pContext, int pResourceId) {
        // A null decode result is stored as well, but it reads back as a miss, so decoding is
        // tried again on the next call.
        Bitmap bitmap = mBitmaps.get(pResourceId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(pContext.getResources(), pResourceId);
            mBitmaps.put(pResourceId, bitmap);
        }
        return bitmap;
    }

    // Creation actions
    private void createActions(Context pContext) {
        // The call action and the type 6 email variants default to 30 minutes; the others use
        // sDefaultDuration.
        mActions.add(new ActionInfo(pContext, 1, pContext.getString(R.string.call), "",
                R.drawable.ic_call, R.drawable.ic_call_white, R.drawable.ic_call_3d,
                30 * TimeCursor.MILLISECONDS_PER_MINUTE, true));
        mActions.add(new ActionInfo(pContext, 2, pContext.getString(R.string.go_to), "",
                R.drawable.ic_locate, R.drawable.ic_locate_white, R.drawable.ic_locate_3d, sDefaultDuration, true));
        mActions.add(new ActionInfo(pContext, 3, pContext.getString(R.string.meet), "",
                R.drawable.ic_locate, R.drawable.ic_locate_white, R.drawable.ic_locate_3d, sDefaultDuration, true));
        mActions.add(new ActionInfo(pContext, 4, pContext.getString(R.string.sms), "", R.drawable.ic_sms,
                R.drawable.ic_sms_white, R.drawable.ic_sms_3d, sDefaultDuration, true));
        // Chat is the only entry built with isImplemented false.
        mActions.add(new ActionInfo(pContext, 5, pContext.getString(R.string.chat_with), "",
                R.drawable.ic_chat, R.drawable.ic_chat_white, R.drawable.ic_chat_3d, sDefaultDuration, false));
        mActions.add(new ActionInfo(pContext, 6, pContext.getString(R.string.email), "",
                R.drawable.ic_email, R.drawable.ic_email_white, R.drawable.ic_email_3d,
                30 * TimeCursor.MILLISECONDS_PER_MINUTE, true)); // email
        mActions.add(new ActionInfo(pContext, 7, pContext.getString(R.string.skype), "",
                R.drawable.ic_skype, R.drawable.ic_skype_white, R.drawable.ic_skype_3d, sDefaultDuration, true));

        // Type 8 has an empty title and is hidden by ActionInfo.shouldDisplayInEdition.
        mActions.add(new ActionInfo(pContext, 8, "", "", R.drawable.ic_action_url,
                R.drawable.ic_action_url_white, R.drawable.ic_action_url_3d, sDefaultDuration, true));

        // Shares type 6 with the email entry under another title, so more phrasings resolve to the
        // email type; getActionByType(6) returns whichever of the three sorts first.
        mActions.add(new ActionInfo(pContext, 6, pContext.getString(R.string.mail), "",
                R.drawable.ic_email, R.drawable.ic_email_white, R.drawable.ic_email_3d, 30
                        * TimeCursor.MILLISECONDS_PER_MINUTE, true)); // email
        mActions.add(new ActionInfo(pContext, 6, pContext.getString(R.string.write_to), "",
                R.drawable.ic_email, R.drawable.ic_email_white, R.drawable.ic_email_3d, 30
                        * TimeCursor.MILLISECONDS_PER_MINUTE, true)); // email

        // Sort them
        Collections.sort(mActions);
    }

    public ActionInfo getAction(String pActionTitle) {
        final int nbActions = mActions.size();
        for (int i = 0; i < nbActions; i++) {
            final ActionInfo actionInfo = mActions.get(i);
            // A case-insensitive match on the full title returns the first hit in sorted order;
            // pActionTitle must not be null.
            if (pActionTitle.equalsIgnoreCase(actionInfo.getTitleText())) {
                return actionInfo;
            }
        }
        return null;
    }

    public ActionInfo getActionByType(long pActionType) {
        final int nbActions = mActions.size();
        for (int i = 0; i < nbActions; i++) {
            final ActionInfo actionInfo = mActions.get(i);
            if (actionInfo.getActionType() == pActionType) {
                return actionInfo;
            }
        }
        return null;
    }

    /**
     * Among actions of the reference's type, returns the first title that is a case-insensitive
     * prefix of pSearchText and strictly shorter than it. For a four-letter title and a search
     * text made of that title plus a space and a name, the title is returned, while a search text
     * equal to the title returns null.
     */
    String getMatchingActionName(ActionInfo pTypeReference, String pSearchText) {
        final int nbActions = mActions.size();
        for (int i = 0; i < nbActions; i++) {
            final ActionInfo actionInfo = mActions.get(i);
            if (actionInfo.getActionType() == pTypeReference.getActionType()) {
                final String actionTitle = actionInfo.getTitleText();
                if (pSearchText.length() > actionTitle.length()
                        && pSearchText.substring(0, actionTitle.length()).equalsIgnoreCase(actionTitle)) {
                    return actionTitle;
                }
            }
        }
        return null;
    }

}

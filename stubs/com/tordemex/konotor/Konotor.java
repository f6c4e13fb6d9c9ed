// Stand-in for the Konotor feedback-chat SDK (only the members the app calls). The chat service can't be had on
// this machine: the stand-in keeps the app's settings and user details it is given, and its inbox holds only
// messages that reach it here (none come from a server), so the unread count is what that inbox holds.
package com.tordemex.konotor;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Konotor {
    private static Konotor sInstance;

    private String mAppId;
    private String mAppKey;
    private String mUserName;
    private String mSupportName;
    private String mFeedbackScreenTitle;
    private String mWelcomeMessage;
    private boolean mOneWayInbox;
    private boolean mLaunchMainActivityOnFinish;
    private int mNotificationIcon;
    private final Map<String, String> mUserMeta = new HashMap<>();
    private final Map<String, String> mPending = new HashMap<>();
    private final Map<String, String> mSent = new HashMap<>();
    private int mUnread;

    private Konotor() {
    }

    public static synchronized Konotor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Konotor();
        }
        return sInstance;
    }

    public void init(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    public Konotor withUserName(String name) {
        mUserName = name;
        return this;
    }

    public Konotor withSupportName(String name) {
        mSupportName = name;
        return this;
    }

    public Konotor withFeedbackScreenTitle(String title) {
        mFeedbackScreenTitle = title;
        return this;
    }

    public Konotor withUserMeta(String key, String value) {
        mPending.put(key, value);
        return this;
    }

    public Konotor withOneWayInbox(boolean oneWay) {
        mOneWayInbox = oneWay;
        return this;
    }

    public Konotor withLaunchMainActivityOnFinish(boolean launch) {
        mLaunchMainActivityOnFinish = launch;
        return this;
    }

    public Konotor withCustomNotificationIcon(int resId) {
        mNotificationIcon = resId;
        return this;
    }

    public Konotor withWelcomeMessage(String message) {
        mWelcomeMessage = message;
        return this;
    }

    /** Applies the user details given since the last update; without init (no app id) nothing is applied. */
    public synchronized void update() {
        if (mAppId == null || mAppKey == null) {
            return;
        }
        mUserMeta.putAll(mPending);
        mPending.clear();
        mSent.clear();
        mSent.putAll(mUserMeta);
        if (mUserName != null) {
            mSent.put("name", mUserName);
        }
    }

    /** The user details applied by the last update. */
    public synchronized Map<String, String> getUserDetails() {
        return new HashMap<>(mSent);
    }

    public synchronized int getUnreadMessageCount() {
        return mUnread;
    }
}

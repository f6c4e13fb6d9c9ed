// Stand-in for the Apptentive SDK's BaseQuestion (only the members the app's question classes use): a survey
// question read from its JSON.
package com.apptentive.android.sdk.module.survey;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseQuestion {
    private final String mId;
    private final String mValue;
    private final boolean mRequired;
    private final String mInstructions;

    protected BaseQuestion(JSONObject json) throws JSONException {
        mId = json.getString("id");
        mValue = json.getString("value");
        mRequired = json.optBoolean("required", false);
        mInstructions = json.optString("instructions", null);
    }

    public String getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public String getInstructions() {
        return mInstructions;
    }

    public abstract int getType();
}

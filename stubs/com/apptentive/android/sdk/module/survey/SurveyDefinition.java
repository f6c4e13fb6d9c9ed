// Stand-in for the Apptentive SDK's SurveyDefinition (only the members the app and the survey module stand-in
// use): a survey's id, name and questions, read from its JSON.
package com.apptentive.android.sdk.module.survey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SurveyDefinition {
    private final String mId;
    private final String mName;
    private final List<BaseQuestion> mQuestions = new ArrayList<>();

    public SurveyDefinition(JSONObject json) throws JSONException {
        mId = json.getString("id");
        mName = json.optString("name", mId);
        JSONArray questions = json.optJSONArray("questions");
        for (int i = 0; questions != null && i < questions.length(); i++) {
            mQuestions.add(new SinglelineQuestion(questions.getJSONObject(i)));
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<BaseQuestion> getQuestions() {
        return mQuestions;
    }

    /** A survey of the given id with one example question. */
    public static SurveyDefinition createExample(String id) {
        try {
            return new SurveyDefinition(new JSONObject().put("id", id).put("name", "Example survey")
                    .put("questions", new JSONArray().put(SinglelineQuestion.createExample())));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

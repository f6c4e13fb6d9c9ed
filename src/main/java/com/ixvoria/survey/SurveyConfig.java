/*
 * Parses the survey settings JSON into SurveyConfig objects and tests each one's show conditions
 * against usage counts. getSurveys accepts only ConfigVersion 1 with AppTentiveVersion 1 and
 * builds a config for each entry of Surveys. The private constructor reads the id, priority,
 * localized notification texts and condition list. It marks the config invalid instead of throwing
 * when anything is missing or malformed. matchConditions then requires every condition's range to
 * hold.
 */
package com.ixvoria.survey;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// JSON Sample Config
// {
//   "Id": "Survey_20150326A",
//   "Prio": 1,
//   "NotifTitles": {
//                   "fre": "Opinion sondage",
//                   "eng": "Do we have activity for you"
//                  },
//   "NotifSubtitles": {
//                      "fre": "On pense fort",
//                      "eng": "Take a pause"
//                     },
//   "Conditions": {
//                  "ConditionsArray": [
//                                      {
//                                       "Name": "InactiveForP1ToP2Days",
//                                       "P1": "2",
//                                       "P2": "9998"
//                                      },
//                                      {
//                                       "Name": "LaunchBetweenP1andP2TimeInAWeek",
//                                       "P1": "5",
//                                       "P2": "9999"
//                                      },
//                                      {
//                                       "Name": "AppVersionCodeBetweenP1andP2",
//                                       "P1": "250",
//                                       "P2": "274"
//                                      }
//                                     ]
//                 }
//   }
class SurveyConfig {
    /**
     * Cleared when parsing throws; fields read before the failure keep their values.
     */
    private boolean     mValid = true;

    // Configurable parameters
    private String      mId;
    private String      mNotifTitle;
    private String      mNotifSubTitle;
    private int         mPrio;
    private Vector<SurveyCondition> mConditions;

    // Json parsing constants
    private static final String     CFG_CONFIG_VERSION = "ConfigVersion";
    private static final String     CFG_APPTENTIVE_VERSION = "AppTentiveVersion";
    private static final String     CFG_SURVEYS_ARRAY = "Surveys";
    static final String             CFG_SURVEY_ID = "Id";
    private static final String     CFG_SURVEY_PRIORITY = "Prio";
    private static final String     CFG_SURVEY_NOTIF_TITLES = "NotifTitles";
    private static final String     CFG_SURVEY_NOTIF_SUBTITLES = "NotifSubtitles";
    private static final String     CFG_SURVEY_CONDITIONS = "Conditions";
    private static final String     CFG_SURVEY_CONDITIONS_ARRAY = "ConditionsArray";
    private static final String     CFG_SURVEY_COND_NAME = "Name";
    private static final String     CFG_SURVEY_COND_P1 = "P1";
    private static final String     CFG_SURVEY_COND_P2 = "P2";

    /**
     * Any exception ends parsing and leaves the config invalid. That includes a JSONException for
     * a missing key and the IllegalArgumentException that ConditionName.valueOf throws for an
     * unknown condition name. P1 and P2 are stored unparsed and become numbers only in
     * matchConditions.
     */
    private SurveyConfig(JSONObject survey) {
        try {
            // Get the different parameters values
            mId = survey.getString(CFG_SURVEY_ID);
            mPrio = survey.getInt(CFG_SURVEY_PRIORITY);
            JSONObject title = survey.getJSONObject(CFG_SURVEY_NOTIF_TITLES);
            JSONObject subTitle = survey.getJSONObject(CFG_SURVEY_NOTIF_SUBTITLES);
            mNotifTitle = getLocalizedString(title);
            mNotifSubTitle = getLocalizedString(subTitle);
            mConditions = new Vector<>();
            JSONArray jsonConditions = survey.getJSONObject(CFG_SURVEY_CONDITIONS).getJSONArray(CFG_SURVEY_CONDITIONS_ARRAY);
            for (int i = 0; i < jsonConditions.length(); ++i) {
                JSONObject jCond = jsonConditions.getJSONObject(i);
                String conditionString = jCond.getString(CFG_SURVEY_COND_NAME);
                ConditionName conditionName = ConditionName.valueOf(conditionString);
                SurveyCondition condition = new SurveyCondition();
                condition.mName = conditionName;
                condition.mP1 = jCond.getString(CFG_SURVEY_COND_P1);
                condition.mP2 = jCond.getString(CFG_SURVEY_COND_P2);
                mConditions.add(condition);
            }
        }
        catch (Exception e) {
            mValid = false;
        }
    }

    public final boolean isValid() { return mValid; }
    public final String getId() { return mId; }
    public final String getNotifTitle() {
        return mNotifTitle;
    }
    public final String getNotifSubTitle() {
        return mNotifSubTitle;
    }
    public final int getPriority() {
        return mPrio;
    }

    /**
     * Looks up the device language's three-letter ISO code, so an English default locale reads the
     * "eng" key. A missing key falls back to "eng", and if that is missing too the result is null.
     */
    private String getLocalizedString(JSONObject strings) {
        String result;

        Locale locale = Locale.getDefault();
        String language = locale.getISO3Language();
        try {
            result = strings.getString(language);
        }
        catch (JSONException e) {
            try {
                result = strings.getString("eng");
            }
            catch (JSONException e2) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns null when both version fields parse but either is not 1, for example ConfigVersion 1
     * with AppTentiveVersion 2. A missing or non-numeric version field gives an empty vector
     * instead. Surveys that failed to parse are still added; their isValid returns false.
     */
    static Vector<SurveyConfig> getSurveys(JSONObject configObject) {
        Vector<SurveyConfig> result = new Vector<>();
        try {
            int configVersion = configObject.getInt(CFG_CONFIG_VERSION);
            int apptentiveVersion = configObject.getInt(CFG_APPTENTIVE_VERSION);
            if ((apptentiveVersion == 1) && (configVersion == 1)) {
                JSONArray jsonSurveysArray = configObject.getJSONArray(CFG_SURVEYS_ARRAY);
                for (int i = 0; i < jsonSurveysArray.length(); ++i) {
                    JSONObject jSurvey = jsonSurveysArray.getJSONObject(i);
                    if (jSurvey != null) {
                        SurveyConfig surveyConfig = new SurveyConfig(jSurvey);
                        result.add(surveyConfig);
                    }
                }
            }
            else {
                result = null;
            }
        }
        catch( JSONException e ) {
            // Keep the surveys parsed so far
        }
        return result;
    }

    /**
     * Constant names match the "Name" strings in the JSON, because the constructor resolves them
     * with valueOf; mName holds the same text.
     */
    enum ConditionName {
        InactiveForP1ToP2Days("InactiveForP1ToP2Days"),
        LaunchBetweenP1andP2TimeInAWeek("LaunchBetweenP1andP2TimeInAWeek"),
        AppVersionCodeBetweenP1andP2("AppVersionCodeBetweenP1andP2");

        private String mName;

        ConditionName(String name) {
            mName = name;
        }

        public String getName() { return mName; }
    }

    ;

    // Conditions to show the survey:
    // nbInactive: >= P1 and <= P2
    // launchIn7Days: >= P1 and <= P2
    // appVersionCode: >= P1 and <= P2
    boolean matchConditions(int nbInactive, int nbLaunchIn7Days, int appVersionCode) {
        boolean result = true;

        for (int i = 0; i < mConditions.size(); ++i) {
            SurveyCondition cond = mConditions.get(i);
            int limitLow = Integer.parseInt(cond.mP1);
            int limitHi = Integer.parseInt(cond.mP2);
            switch (cond.mName) {
                case InactiveForP1ToP2Days:
                    if ((nbInactive < limitLow) || (nbInactive > limitHi)) {
                        result = false;
                    }
                    break;
                case LaunchBetweenP1andP2TimeInAWeek:
                    if ((nbLaunchIn7Days < limitLow) || (nbLaunchIn7Days > limitHi)) {
                        result = false;
                    }
                    break;
                case AppVersionCodeBetweenP1andP2:
                    if ((appVersionCode < limitLow) || (appVersionCode > limitHi)) {
                        result = false;
                    }
                    break;
                default:
                    break;
            }
            if (!result) {
                break;
            }
        }

        return result;
    }
}

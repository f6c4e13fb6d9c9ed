/*
 * Callback that receives the fetched survey definitions together with a userEngaged flag.
 */
package com.apptentive.android.sdk.module.survey;

import java.util.Vector;

public interface OnAllSurveysFetchedListener {
	
	void onAllSurveysFetched(boolean userEngaged, Vector<SurveyDefinition> surveyInfo);

}

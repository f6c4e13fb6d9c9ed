/*
 * One parsed survey condition: its kind plus two limits kept as strings.
 */
package com.ixvoria.survey;

class SurveyCondition {
    SurveyConfig.ConditionName mName;
    String mP1;
    String mP2;
}

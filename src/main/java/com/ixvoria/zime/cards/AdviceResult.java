/*
 * Carries one advice outcome: a fixed priority given at construction, plus a notification title
 * and subtitle, advice text and subject set later through setters. Getters read these back.
 * toString joins title, subtitle and advice with " | " separators and prints "null" for any part
 * never set.
 */
package com.ixvoria.zime.cards;

import com.ixvoria.zime.cards.AdviceArticle.AdviceSubject;
import com.ixvoria.zime.cards.AdviceEvaluator.AdvicePriority;

public class AdviceResult {
    public static final String ADVICE_SUBJECT = "advice_subject";
    public static final String ADVICE = "advice";
    public static final String ADVICE_TITLE = "advice_title";
    public static final String ADVICE_SUBTITLE = "advice_subtitle";

    private final AdvicePriority mPriority;
    private String mNotificationTitle, mNotificationSubtitle, mAdvice;
    private AdviceSubject mSubject;

    public AdviceResult(AdvicePriority priority) {
	mPriority = priority;
    }

    public void setNotificationTexts(String title, String subTitle) {
	mNotificationTitle = title;
	mNotificationSubtitle = subTitle;
    }

    public void setAdvice(String advice) {
	mAdvice = advice;
    }

    public void setSubject(AdviceSubject subject) {
	mSubject = subject;
    }

    public AdviceSubject getSubject() {
	return mSubject;
    }

    /**
     * Delegates to the AdvicePriority held since construction; a null priority passed to the
     * constructor makes this throw NullPointerException.
     */
    public int getPriority() {
	return mPriority.getPriority();
    }

    public String getAdvice() {
	return mAdvice;
    }

    @Override
    public String toString() {
	return mNotificationTitle + " | " + mNotificationSubtitle + " | " + mAdvice;
    }

    public String getTitle() {
        return mNotificationTitle;
    }

    public String getSubTitle() {
        return mNotificationSubtitle;
    }
}

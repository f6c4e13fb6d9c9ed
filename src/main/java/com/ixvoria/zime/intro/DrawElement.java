/*
 * Holds how one timeline slot is drawn: its title, bold flag, text and background colors, plus
 * deadline data that stays off until setDeadlineColor turns it on.
 */
package com.ixvoria.zime.intro;

class DrawElement
{
	String mTitle;
	boolean mBold;
	int mTextColor;
	int mBgColor;
	
	boolean mUseDeadline;
	int mDeadlineDays;
	int mDeadlineColor;
	
	public DrawElement(String title, boolean bold, int textColor, int bgColor)
	{
		mTitle = title;
		mBold = bold;
		mTextColor = textColor;
		mBgColor = bgColor;
		
		mUseDeadline = false;
		mDeadlineDays = 0;
		mDeadlineColor = 0xFF000000;
	}
	
	public void setDeadlineColor(int nbDays, int color)
	{
		mUseDeadline = true;
		mDeadlineDays = nbDays;
		mDeadlineColor = color;
	}
}

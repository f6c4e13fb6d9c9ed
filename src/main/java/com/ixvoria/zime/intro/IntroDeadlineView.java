/*
 * Draws the deadline tutorial timeline: five day rows where one task moves with the selection and
 * changes its background as it nears and passes a deadline line drawn three rows above the bottom
 * area. updateSelection rebuilds the five-slot array and the vector returned by getDrawElements,
 * and each selection change runs it before telling the listener. onPostDrawMask adds a short
 * marker and the rotated deadline label at the same height.
 */
package com.ixvoria.zime.intro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.zime.R;

import java.util.Arrays;
import java.util.Vector;

public class IntroDeadlineView extends IntroTimelineView
{
	private DrawElement mTask;
	private DrawElement mEmpty;
	private DrawElement[] mDrawElementsArray; // redundant "faster" version of
												// mDrawElementsVector
	private Vector<DrawElement> mDrawElementsVector;
	private String mTaskName;
	private String mDayName;
	private String mDeadlineName;
	private Rect mRect;
	private Paint mPaint;
	private static final int DEADLINE_COLOR = 0xFF0000FF;
	private IntroSelectionListener mListener;

	public IntroDeadlineView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public IntroDeadlineView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public IntroDeadlineView(Context context)
	{
		super(context);
	}
	
	public void setListener(IntroSelectionListener listener)
	{
		mListener = listener;
	}

	protected void onInit()
	{
		mTaskName = getContext().getString(R.string.intro_deadline_task);
		mDayName = getContext().getString(R.string.intro_deadline_day);
		mDeadlineName = getContext().getString(R.string.intro_deadline_deadline);

		mDrawElementsArray = new DrawElement[5];
		mDrawElementsVector = new Vector<DrawElement>(5);

		int txtTaskColor = CustomSkinSetter.CssElement.TaskTitle_Color.getValue();
		int bgTaskColor = CustomSkinSetter.CssElement.TaskBgColor.getValue();

		mTask = new DrawElement(mTaskName, true, txtTaskColor, bgTaskColor);
		// White on white with an empty title, so unused rows look blank.
		mEmpty = new DrawElement("", false, 0xFFFFFFFF, 0xFFFFFFFF);

		mRect = new Rect();
		mPaint = new Paint();

		int select = getCurrentSelection();
		updateSelection(select);
	}

	protected String getLeftText(int element)
	{
		return mDayName + " " + (element + 1);
	}

	protected int getNbElements()
	{
		return mDrawElementsArray.length;
	}

	protected Vector<DrawElement> getDrawElements()
	{
		return mDrawElementsVector;
	}

	protected void onSelectionChanged(int newSelection)
	{
		updateSelection(newSelection);
		if (mListener != null)
		{
			mListener.onSelectionChanged(newSelection);
		}
	}

	private void updateSelection(int selection)
	{
		for (int i = 0; i < mDrawElementsArray.length; i++)
		{
			mDrawElementsArray[i] = mEmpty;
		}

		// Shifts by one so selection -1 puts the task in row 0; selection 2 gives row 3, which
		// counts as late.
		selection = selection + 1;

		// Selections below -1 or above 3 leave every row empty, and mTask keeps the deadline color
		// of the last valid selection.
		if ((selection >= 0) && (selection < mDrawElementsArray.length))
		{
			mDrawElementsArray[selection] = mTask;
			
			// Late
			if (selection >= 3)
			{
				int bgTaskColor = CustomSkinSetter.CssElement.TaskBgColor_Late.getValue();
				mTask.setDeadlineColor(-1, bgTaskColor);
			}
			// Urgent
			else if (selection >= 1)
			{
				int bgTaskColor = CustomSkinSetter.CssElement.TaskBgColor_Urgent.getValue();
				mTask.setDeadlineColor(0, bgTaskColor);
			}
			// Normal
			else
			{
				int bgTaskColor = CustomSkinSetter.CssElement.TaskBgColor_Normal.getValue();
				mTask.setDeadlineColor(1, bgTaskColor);
			}
		}

		mDrawElementsVector.clear();
		mDrawElementsVector.addAll(Arrays.asList(mDrawElementsArray));
	}

	protected void onPostDrawElements(Canvas canvas, int bottomHeight, int elementHeight, int selection)
	{
		mPaint.setColor(DEADLINE_COLOR);
		// Height 800, bottom area 100 and rows of 50 give y = 550 and a 4-pixel bar from 547 to
		// 551.
		int y = getHeight() - bottomHeight - elementHeight * 3;
		mRect.set(0, y - 3, getWidth(), y + 1);
		canvas.drawRect(mRect, mPaint);
	}
	
	protected void onPostDrawMask(Canvas canvas, int bottomHeight, int elementHeight, int selection)
	{
		int y = getHeight() - bottomHeight - elementHeight * 3;
		// No color is set here, so the marker uses whatever mPaint last held; on a 320-pixel-wide
		// view it spans x 276 to 290.
		mRect.set(getWidth()*276/320, y - 3, getWidth()*290/320, y + 1);
		canvas.drawRect(mRect, mPaint);
		
		// Draw vertical "Deadline" short text
		mPaint.setTextSize(getWidth()/12);
		mPaint.getTextBounds(mDeadlineName, 0, mDeadlineName.length(), mRect);
		int w = mRect.right - mRect.left;
		int h = mRect.bottom - mRect.top;
		
		int newY = h + 5;
		// After the translate and 90-degree turn, drawing x runs down the screen and y runs
		// leftward from the right edge, so newX centers the label on the deadline height and newY
		// puts its baseline h+5 pixels in from the right edge.
		int newX = y - w/2 - mRect.left;

		canvas.save();
		canvas.translate(getWidth(), 0);
		canvas.rotate(90);
		canvas.drawText(mDeadlineName, newX, newY, mPaint);
		canvas.restore();
	}

}

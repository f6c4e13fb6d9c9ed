/*
 * Draws the floating-task tutorial timeline: seven hourly rows from 9:00, with fixed events in
 * rows 1 and 4 and one task that floats to the first free row at or after the row below the
 * selection. updateSelection rebuilds the array and the vector returned by getDrawElements, and
 * each selection change runs it before notifying the listener.
 */
package com.ixvoria.zime.intro;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

import java.util.Arrays;
import java.util.Vector;

public class IntroFloatingView extends IntroTimelineView
{
	private DrawElement mEvent;
	private DrawElement mTask1;
	private DrawElement mEmpty;
	private DrawElement[] mDrawElementsArray; // redundant "faster" version of
												// mDrawElementsVector
	private Vector<DrawElement> mDrawElementsVector;
	private String mEventName;
	private String mTaskName;
	private static final int EVENT_COLOR = 0xFF8EB8E1;
	private IntroSelectionListener mListener;

	public IntroFloatingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public IntroFloatingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public IntroFloatingView(Context context)
	{
		super(context);
	}

	protected void onInit()
	{
		mEventName = getContext().getString(R.string.intro_float_event);
		mTaskName = getContext().getString(R.string.intro_float_task);

		mDrawElementsArray = new DrawElement[7];
		mDrawElementsVector = new Vector<DrawElement>(7);

		int txtTaskColor = CustomSkinSetter.CssElement.TaskTitle_Color.getValue();
		int bgTaskColor = CustomSkinSetter.CssElement.TaskBgColor.getValue();
		int txtEventColor = CustomSkinSetter.CssElement.EventTitle_Color.getValue();

		mTask1 = new DrawElement(mTaskName + " 1", true, txtTaskColor, bgTaskColor);
		mEvent = new DrawElement(mEventName, false, txtEventColor, EVENT_COLOR);
		mEmpty = new DrawElement("", false, 0xFFFFFFFF, 0xFFFFFFFF);

		int select = getCurrentSelection();
		updateSelection(select);
	}

	public void setListener(IntroSelectionListener listener)
	{
		mListener = listener;
	}

	protected String getLeftText(int element)
	{
		// Timeline starts at 9:00
		return TimeCursor.getAdaptativeTime(element + 9, 0, getContext());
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
		int iMax;

		for (int i = 0; i < mDrawElementsArray.length; i++)
		{
			mDrawElementsArray[i] = mEmpty;
		}

		mDrawElementsArray[1] = mEvent;
		mDrawElementsArray[4] = mEvent;

		// The search starts at the row after the selection; anything below -1 is clamped to row 0.
		iMax = selection + 1;
		if (iMax < 0)
		{
			iMax = 0;
		}

		// Put the task in the first free slot after the selection
		for (int i = iMax; i < mDrawElementsArray.length; i++)
		{
			// An identity check against the shared mEmpty skips the event rows: selection -1 gives
			// row 0, selection 0 skips event row 1 and lands on 2, selection 3 skips 4 to reach 5,
			// and selection 6 or more finds no row, so the task is not drawn.
			if (mDrawElementsArray[i] == mEmpty)
			{
				mDrawElementsArray[i] = mTask1;
				break;
			}
		}

		mDrawElementsVector.clear();
		mDrawElementsVector.addAll(Arrays.asList(mDrawElementsArray));
	}
}

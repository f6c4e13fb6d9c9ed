/*
 * Stores an EventInfo in a Bundle as the string EventSerializer produces, and reads it back from
 * the same key. A null event is written as a null string and read back as null.
 */
package com.ixvoria.goodjob.display.helpers;

import android.content.Context;
import android.os.Bundle;

import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.calendar.EventSerializer;

public class BundleHelper
{
	public static final String ORIGINAL_EVENT = "OriginalEvent";
	public static final String NEW_EVENT = "NewEvent";

	public static void addToBundle(Context context, Bundle extras, String key, EventInfo event)
	{
		if (event != null)
		{
			extras.putString(key, EventSerializer.toString(context, event));
		}
		else
		{
			// The key is still written, so a later getFromBundle for it returns null rather than
			// an older value left under that key.
			extras.putString(key, null);
		}
	}

	public static EventInfo getFromBundle(Context context, Bundle extras, String key)
	{
		String originalEventStr = extras.getString(key);
		EventInfo event = null;
		if (originalEventStr != null)
		{
			event = EventSerializer.fromString(context, originalEventStr);
		}

		return event;
	}
}

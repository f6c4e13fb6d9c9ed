/*
 * Shows the entries passed in the "NUMBERS" and "TYPES" extras as a list, with one row for each
 * distinct entry and its type beside it. Touching a row builds an SMS, call or email intent from
 * that row's text. The launching intent's action picks which of the three is built. The activity
 * then starts that intent and finishes.
 */
package com.ixvoria.goodjob.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoria.zime.R;

public class ContactNumberDialog extends Activity {

	/**
	 * These strings are compared with the launching intent's action in the row click handler to
	 * choose SMS, call or mail.
	 */
	static String CALL_CONTACT = "call";
	static String SMS_CONTACT = "sms";
	static String MAIL_CONTACT = "mail";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_number_dialog);
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("NUMBERS")) {
			String[] numbers = b.getStringArray("NUMBERS");
			// Types are read by the same index as numbers, so this array must be at least as long
			// as the numbers array.
			String[] types = b.getStringArray("TYPES");
			LinearLayout listOfNumbers = (LinearLayout) findViewById(R.id.list_numbers);
			// Shown entries are stored at the same index they have in numbers, and skipped slots
			// stay null. For example, {"a","b","a"} gives rows "a" and "b", and the second "a"
			// matches slot 0 and is skipped.
			String[] addNumbers = new String[numbers.length];
			final String action = getIntent().getAction();
			for (int i = 0; i < numbers.length; ++i) {
				// Skip numbers that are already listed
				if (!isInArray(addNumbers, numbers[i]))
				{	
					LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View v = inflater.inflate(R.layout.number_item, null);

					((TextView) v.findViewById(R.id.number)).setText(numbers[i]);
					((TextView) v.findViewById(R.id.typeNumber)).setText(types[i]);
					
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The value is read back from the touched row's own view, not from the
							// loop variable.
							TextView t = (TextView) v.findViewById(R.id.number);							
							Intent i = null;
							if (action.equals(SMS_CONTACT))
								i = new Intent(Intent.ACTION_SENDTO,
										Uri.parse("smsto:" + t.getText()));
							else if (action.equals(CALL_CONTACT))
								i = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + t.getText()));
							else if (action.equals(MAIL_CONTACT))
							{
								i = new Intent(Intent.ACTION_SEND);
								i.setType("plain/text");
								i
										.putExtra(
												android.content.Intent.EXTRA_EMAIL,
												new String[] { t.getText().toString() });
								
							}
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							try {
								startActivity(i);
							} catch (Exception e) {
								// This catches any failure to start the intent, such as no
								// activity handling it, and the activity still finishes below.
								Toast.makeText(getApplicationContext(), "Unable to complete this action", Toast.LENGTH_LONG).show();
							}
							ContactNumberDialog.this.finish();
						}
					});
					listOfNumbers.addView(v);
					addNumbers[i] = numbers[i];
				}
			}
		}
	}

	/**
	 * Scans the whole array without stopping early. Value must be non-null, while null entries in
	 * the array never match.
	 */
	private static boolean isInArray(String[] array, String value)
	{
		boolean bool = false;
		for (int i = 0; i < array.length; ++i)
		{	
			if (value.equals(array[i]))
				bool = true;
		}
		return bool;
	}
}

/*
 * ArrayAdapter that shows each ActionItem in a bookmark_item row, with the main text in the name
 * field and the subtitle in the url field.
 */
package com.ixvoria.goodjob.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoria.goodjob.edit.ActionItem;
import com.ixvoria.zime.R;

import java.util.Vector;

public class ContactDataAdapter extends ArrayAdapter<ActionItem> {
	private final Context mContext;
	
	public ContactDataAdapter(Context context, Vector<ActionItem> objects){
		super(context, R.layout.bookmark_item, objects);
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, which relies on every convertView having come from this
		// adapter's LinearLayout layout.
		LinearLayout bookmarkItem = (LinearLayout) convertView;
		if(bookmarkItem == null ){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflated without a parent, so the row is built fresh and later filled by the setText
			// calls below.
			bookmarkItem = (LinearLayout) inflater.inflate(R.layout.bookmark_item, null);	
		}
		TextView bookmarkName = (TextView) bookmarkItem.findViewById(R.id.bookmark_name);
		bookmarkName.setText(getItem(position).getMainText());
		TextView bookmarkUrl = (TextView) bookmarkItem.findViewById(R.id.bookmark_url);
		bookmarkUrl.setText(getItem(position).getSubtitle());
		return bookmarkItem;		
	}
}

/*
 * Supplies Google Maps with info-window contents that show the marker's title in a layout inflated
 * once and reused.
 */
package com.ixvoria.zime.cards;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixvoria.zime.R;

class ZimeIWAdapter implements GoogleMap.InfoWindowAdapter {
	
	private final Activity mActivity; 
	private final View mView;
	
	ZimeIWAdapter( Activity activity ) {
		mActivity = activity;
		mView = activity.getLayoutInflater().inflate( R.layout.info_window, null );
	}
	
	/**
	 * Returning null here makes Maps keep its default window frame and call getInfoContents for
	 * the inner view.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		
		TextView addressLocationTv = (TextView)mView.findViewById( R.id.addressLocation );
		addressLocationTv.setText( marker.getTitle() );
		
		return mView;
	}

}

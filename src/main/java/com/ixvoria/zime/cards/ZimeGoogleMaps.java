package com.ixvoria.zime.cards;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Plain map fragment; newInstance returns a fresh instance with no arguments.
 */
public class ZimeGoogleMaps extends SupportMapFragment {

	/** Call this to get a new instance of this fragment */
	public static ZimeGoogleMaps newInstance() {
		ZimeGoogleMaps fragment = new ZimeGoogleMaps();
		return fragment;
	}
	
}

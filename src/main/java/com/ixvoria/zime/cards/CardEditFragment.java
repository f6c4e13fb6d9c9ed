/*
 * Edit-mode card built on CardViewFragment: it sets the map marker drawable and attendee row
 * layout that the parent uses, and inflates the edit layout. It then restores an event saved under
 * "NewEvent", if there is one, and calls initCard to fill the card.
 */
package com.ixvoria.zime.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvoria.goodjob.calendar.EventInfo;
import com.ixvoria.goodjob.display.helpers.BundleHelper;
import com.ixvoria.zime.R;

import java.util.Vector;

public class CardEditFragment extends CardViewFragment {

    @Override
    public String getFragmentName() {
        return "EditCard";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMarkerItem = R.drawable.map_marker_red;
        mAttendeeItem = R.layout.edit_item;
        mView = inflater.inflate(R.layout.card_zenday_edit, container, false);

        setCardActionBar((ViewGroup) mView);

        mInflater = inflater;
        mLinear = (LinearLayout) mView.findViewById(R.id.mainContentBlock);

        // Fresh message and warning lists are created for each new view before initCard runs.
        mMessages = new Vector<>();
        mWarnings = new Vector<>();

        if (savedInstanceState != null) {
            // An event restored from saved state becomes the edited event before initCard builds
            // the card.
            EventInfo info = BundleHelper.getFromBundle(getActivity(), savedInstanceState, "NewEvent");
            if (info != null) {
                setEditedEvent(info);
            }
        }

        initCard();

        return mView;
    }
}

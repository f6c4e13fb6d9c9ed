/*
 * Suggests addresses for the event's place field as the user types. Each edit that passes the
 * checks in afterTextChanged starts a thread that asks the platform Geocoder for up to MAX_RESULTS
 * places and keeps the first address line of each. The list is then posted to the field's UI
 * thread and shown in one ListPopupWindow anchored to the field. Picking a row writes it into the
 * field, with mPicking set around the write.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the event's place field and offers the matching addresses in a popup under it; picking
 * one writes it into the field.
 */
class OnChangePlaceListener implements TextWatcher
{
    private static final int MAX_RESULTS = 5;

    private final EditMoreEventFragment mFragment;
    private final EditText mEditText;
    private ListPopupWindow mPopup;
    /**
     * True only while a picked address is being written, so the edit that setText causes starts no
     * new lookup and doesn't reopen the popup.
     */
    private boolean mPicking;

    OnChangePlaceListener( EditMoreEventFragment fragment, EditText editText )
    {
        mFragment = fragment;
        mEditText = editText;
    }

    /**
     * Closes the suggestions. True when they were showing.
     */
    boolean closePopup()
    {
        if( mPopup != null && mPopup.isShowing() )
        {
            mPopup.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count )
    {
    }

    @Override
    public void afterTextChanged( Editable s )
    {
        final Context context = mFragment.getActivity();
        // Lookups start from the third character, only while the field has focus, the fragment
        // still has an activity and a geocoder exists on the device.
        if( mPicking || context == null || !mEditText.hasFocus() || s.length() < 3 || !Geocoder.isPresent() )
        {
            return;
        }
        // The text is copied now so the thread and the later check compare against what was typed
        // at this keystroke.
        final String typed = s.toString();
        // The lookup may reach the network, so it runs on its own thread; the popup is shown on
        // the UI thread, unless the text has changed meanwhile.
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                final List<String> places = new ArrayList<String>();
                try
                {
                    List<Address> addresses = new Geocoder( context ).getFromLocationName( typed, MAX_RESULTS );
                    if( addresses != null )
                    {
                        for( Address address : addresses )
                        {
                            // An address with no lines has a max index of -1 and gives no entry.
                            if( address.getMaxAddressLineIndex() >= 0 )
                            {
                                places.add( address.getAddressLine( 0 ) );
                            }
                        }
                    }
                }
                catch( IOException e )
                {
                    // On a lookup failure nothing is posted, so the popup keeps whatever it
                    // showed.
                    return;
                }
                mEditText.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Answers to earlier keystrokes are dropped.
                        if( !typed.equals( mEditText.getText().toString() ) )
                        {
                            return;
                        }
                        if( places.isEmpty() )
                        {
                            // No match closes an open popup rather than leaving older suggestions
                            // under the field.
                            closePopup();
                            return;
                        }
                        // One popup is kept for the field's life, and only its adapter and click
                        // listener change.
                        if( mPopup == null )
                        {
                            mPopup = new ListPopupWindow( context );
                            mPopup.setAnchorView( mEditText );
                        }
                        mPopup.setAdapter( new ArrayAdapter<String>( context, android.R.layout.simple_list_item_1, places ) );
                        mPopup.setOnItemClickListener( new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
                            {
                                mPicking = true;
                                mEditText.setText( places.get( position ) );
                                mPicking = false;
                                mPopup.dismiss();
                            }
                        } );
                        mPopup.show();
                    }
                } );
            }
        }, "OnChangePlaceListener" ).start();
    }
}

/*
 * Base model for completion entries. It fixes a title, a subtitle and the search text built from
 * them, and orders entries by title, then subtitle, ignoring case. Subclasses override its type
 * checks and its icon hook.
 */
package com.ixvoria.goodjob.edit;

import android.widget.ImageView;

/**
 * CompletionInfo is the Model for auto completion :<br>
 * Extends this class and instanciate to meet your Model specification
 *
 */
public abstract class CompletionInfo implements Comparable<CompletionInfo>
{
    private final String mSearchText;
    private final String mTitleText;
    private final String mSubtitleText;
    
    public String getSearchText()
    {
        return mSearchText;
    }
    
    public String getTitleText()
    {
        return mTitleText;
    }
    
    public String getSubtitleText()
    {
        return mSubtitleText;
    }
    
    public CompletionInfo( String title, String subTitle )
    {
        mTitleText = title;
        mSubtitleText = subTitle;
        // Joins title and subtitle with a space: "Lunch" and "Noon" give "Lunch Noon". toString
        // returns this, so filters that match on toString see this form.
        mSearchText = title + " " + subTitle;
    }
    
    /**
     * A title tie ignoring case, such as "call" versus "Call", is broken by the subtitle.
     */
    @Override
    public int compareTo( CompletionInfo second )
    {
        int n = mTitleText.compareToIgnoreCase( second.mTitleText );
        if( n == 0 )
        {
            n = mSubtitleText.compareToIgnoreCase( second.mSubtitleText );
        }
        return n;
    }
    
    @Override
    public String toString()
    {
        return this.getSearchText();
    }
    
    /**
     * Both type checks default to false; a subclass overrides the one that applies to it.
     */
    public boolean isAction()
    {
        return false;
    }
    
    public boolean isContact()
    {
        return false;
    }
    
    public void setImage( ImageView view )
    {
    }
    
}

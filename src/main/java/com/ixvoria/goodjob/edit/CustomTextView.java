/*
 * Multi-token auto-complete field that reports user input to a CompletionListener. Picking a
 * suggestion goes through replaceText. The chosen text is looked up first as an action, then as a
 * contact name, and the matching listener method is called. Text changes, editor actions and the
 * back key are forwarded too. No callback fires until setCompletionListener is called, since it
 * also installs the editor-action hook. The threshold is fixed at one character.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.ContactInfo;

public class CustomTextView extends MultiAutoCompleteTextView
{
    
    public CustomTextView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }
    
    public CustomTextView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }
    
    public CustomTextView( Context context )
    {
        super( context );
    }
    
    /**
     * Null until setCompletionListener is called; every callback path checks it.
     */
    private CompletionListener mListener;
    
    public void setCompletionListener( CompletionListener listener )
    {
        mListener = listener;
        
        // Returning true marks every editor action as handled, so TextView's default action
        // handling is skipped.
        this.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView view, int actionId, KeyEvent keyEvent )
            {
                // Any editor action validates the input
                if( mListener != null )
                {
                    mListener.completion_Validation_Pressed( CustomTextView.this );
                }
                return true;
            }
            
        } );
        
    }
    
    @Override
    public boolean onKeyPreIme( int keyCode, KeyEvent keyEvent )
    {
        // Notify the listener when the system back button is released
        if( mListener != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                && keyEvent.getAction() == KeyEvent.ACTION_UP )
        {
            mListener.completion_BackPressed( this );
        }
        // The event is then dispatched normally and its result returned, so the back key still
        // reaches the view's usual handling.
        return super.dispatchKeyEvent( keyEvent );
    }
    
    
    @Override
    protected void replaceText( CharSequence text )
    {
        // The text is copied before super.replaceText, and that copy is what gets looked up.
        String comparableText = String.valueOf( text );
        super.replaceText( text );
        sendCompletionToActivity( comparableText );
    }
    
    
    private void sendCompletionToActivity( String text )
    {
        // notify the listener of the completed action or contact
        if( mListener != null && text != null && text.length() > 1 )
        {
            Context context = getContext();
            // The last character is dropped before lookup, so a 6-character text looks up its
            // first 5; the check above ignores texts of length 0 or 1.
            String clearText = text.substring( 0, text.length() - 1 );
            // Actions take precedence: a text matching both an action and a contact name reports
            // only the action, and one matching neither reports nothing.
            ActionInfo action = SharedInstances.get( context ).getActionInfoManager()
                    .getAction( clearText );
            // if is an action
            if( action != null )
            {
                mListener.completion_AddAction( this, action );
            }
            else
            {
                // if is a contact
                ContactInfo contact = SharedInstances.get( context ).getContactInfoManager()
                        .findContactByName( clearText );
                if( contact != null )
                {
                    mListener.completion_AddContact( this, contact );
                }
            }
            
            
        }
    }
    
    
    @Override
    protected void onTextChanged( CharSequence text, int start, int lengthBefore, int lengthAfter )
    {
        // The superclass runs first, so the listener sees the updated text.
        super.onTextChanged( text, start, lengthBefore, lengthAfter );
        if( mListener != null )
        {
            mListener.completion_OnTextChanged( this );
        }
    }
    
    @Override
    public int getThreshold()
    {
        // Always 1, whatever setThreshold stored, so suggestions appear after the first typed
        // character.
        return 1;
    }
    
}

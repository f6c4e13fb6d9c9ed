/*
 * Callbacks a CustomTextView sends to its owner: any editor action, an action or contact found
 * after a suggestion replaces the typed token, every text change, and release of the back key.
 */
package com.ixvoria.goodjob.edit;

import com.ixvoria.goodjob.calendar.ActionInfo;
import com.ixvoria.goodjob.calendar.ContactInfo;

public interface CompletionListener
{
    
    public abstract void completion_Validation_Pressed( CustomTextView textView );
    
    public abstract void completion_AddAction( CustomTextView textView, ActionInfo action );
    
    public abstract void completion_AddContact( CustomTextView textView, ContactInfo contact );
    
    public abstract void completion_OnTextChanged( CustomTextView textView );
    
    public abstract void completion_BackPressed( CustomTextView textView );
    
}

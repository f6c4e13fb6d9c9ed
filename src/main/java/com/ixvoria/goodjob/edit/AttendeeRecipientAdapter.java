/*
 * Email-address recipient suggestions for the chips widget, asking the base adapter for at most
 * five preferred results per query.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;

import com.android.ex.chips.BaseRecipientAdapter;

public class AttendeeRecipientAdapter extends BaseRecipientAdapter
{
    private static final int DEFAULT_PREFERRED_MAX_RESULT_COUNT = 5;
    
    public AttendeeRecipientAdapter( Context context )
    {
        super( context, DEFAULT_PREFERRED_MAX_RESULT_COUNT,
                BaseRecipientAdapter.QUERY_TYPE_EMAIL );
    }
}

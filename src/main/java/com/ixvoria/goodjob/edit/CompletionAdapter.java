/*
 * Auto-completion for a free-text field that mixes actions and contacts. The static helper
 * attaches a new adapter, the tokenizer and a one-character threshold to a CustomTextView. The
 * items are every action followed by every contact, all CompletionInfo values. The inherited
 * ArrayAdapter filter matches typed text against their toString, which is title plus subtitle.
 * Rows show the title and let each item set its own icon, with actions tinted blue.
 */
package com.ixvoria.goodjob.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoria.goodjob.SharedInstances;
import com.ixvoria.zime.R;

public class CompletionAdapter extends ArrayAdapter<CompletionInfo>
{
    
    /**
     * The only way to create this adapter, since the constructor is private.
     */
    public static void addCompletionAdapter( Context context, CustomTextView editText )
    {
        editText.setAdapter( new CompletionAdapter( context, R.layout.completion_item ) );
        editText.setTokenizer( new SimpleTokenizer() );
        editText.setThreshold( 1 );
    }
    
    private final Context mContext;
    
    private CompletionAdapter( Context context, int resource )
    {
        
        super( context, resource );
        mContext = context;
        // Actions go into the list before contacts; the inherited filter keeps list order, so
        // matching actions appear ahead of matching contacts.
        addAll( SharedInstances.get( context ).getActionInfoManager().getActions() );
        addAll( SharedInstances.get( context ).getContactInfoManager().getContacts() );
    }
    
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        View v = convertView;
        if( v == null )
        {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            v = vi.inflate( R.layout.completion_item, null );
            
        }
        TextView tvAction = (TextView) v.findViewById( R.id.actionTitle );
        ImageView ivAction = (ImageView) v.findViewById( R.id.actionIcon );
        CompletionInfo action = getItem( position );
        
        tvAction.setText( action.getTitleText() );
        // CompletionInfo's default setImage does nothing, so only subclasses that override it
        // change the icon.
        action.setImage( ivAction );
        
        // Both branches set a colour so that a recycled row from an action does not keep the blue
        // text.
        if( action.isAction() )
        {
            tvAction.setTextColor( mContext.getResources().getColor(
                    android.R.color.holo_blue_dark ) );
        }
        else
        {
            tvAction.setTextColor( mContext.getResources().getColor(
                    android.R.color.primary_text_light ) );
        }
        
        return v;
    }
    
    @Override
    public int getCount()
    {
        return super.getCount();
    }
    
    @Override
    public CompletionInfo getItem( int position )
    {
        return super.getItem( position );
    }
    
    
}

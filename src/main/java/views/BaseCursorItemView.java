/*
 * Finds its title and account child views once inflation completes and keeps the bound item so
 * callers can read it back. setTitle therefore works only after onFinishInflate has run on a
 * layout containing the title id.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import items.BaseCursorItem;

/**
 * Row view bound to one of the newer cursor items ({@link BaseCursorItem}); the counterpart of the
 * older com.ixvoria.lib.tasksprovider.ui.layout.BaseItemView, whose item is of the older type.
 */
public class BaseCursorItemView extends RelativeLayout {
    private TextView titleView;
    protected View accountView;
    protected TextView accountNameView;
    protected TextView accountTypeView;
    /**
     * Only stored and returned; nothing in this view reads it to draw.
     */
    private BaseCursorItem item;

    public BaseCursorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ids come from the library's R class, so the inflated XML must use those ids.
        // findViewById returns null for any id the layout lacks.
        titleView = (TextView) findViewById(com.ixvoria.lib.tasksprovider.ui.R.id.title);
        accountView = findViewById(com.ixvoria.lib.tasksprovider.ui.R.id.account_layout);
        accountNameView = (TextView) findViewById(com.ixvoria.lib.tasksprovider.ui.R.id.account_name);
        accountTypeView = (TextView) findViewById(com.ixvoria.lib.tasksprovider.ui.R.id.account_type);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public BaseCursorItem getBaseCursorItem() {
        return item;
    }

    public void setBaseCursorItem(BaseCursorItem item) {
        this.item = item;
    }
}

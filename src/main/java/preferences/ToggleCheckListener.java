package preferences;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Busy switch of the calendar editor: a calendar marked busy must be synced and visible, so
 * checking it turns both on.
 */
public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final SwitchCompat first;
    public final int kind;
    public final SwitchCompat second;

    public ToggleCheckListener(SwitchCompat first, int kind, SwitchCompat second)
    {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            first.setChecked(true);
            second.setChecked(true);
        }
    }
}

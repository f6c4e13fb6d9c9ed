/*
 * Keeps three switches in step with one toggled switch. Kind 0 copies the new state to first;
 * other kinds only force first on when checking. For every kind, unchecking also clears second and
 * third. Each setChecked that changes a switch fires that switch's own listener.
 */
package app.calendar.ui;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchSyncListener implements CompoundButton.OnCheckedChangeListener {

    public final SwitchCompat first;
    public final SwitchCompat second;
    public final SwitchCompat third;
    public final int kind;


    public SwitchSyncListener(final SwitchCompat a, final SwitchCompat b, final SwitchCompat c, final int kind) {
        this.kind = kind;
        this.first = a;
        this.second = b;
        this.third = c;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        switch(kind) { case 0:
            first.setChecked(isChecked);
            if (!isChecked) {
                second.setChecked(false);
                third.setChecked(false);
            }
        break; default:
            if (isChecked) {
                first.setChecked(true);
            } else {
                second.setChecked(false);
                third.setChecked(false);
            }
        }
    }

}

package app.calendar.ui;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

/**
 * Kind 0 only passes a check onto the target switch and never unchecks it. Kinds 1 to 3 pass the
 * state to callChangeListener and setChecked of the preference type that kind names.
 */
public final class PreferenceCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final Object target;
    public final int kind;


    public PreferenceCheckListener(final int kind, final Object o) {
        this.kind = kind;
        this.target = o;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        switch (kind) { case 0:
            if (isChecked)
                ((SwitchCompat) target).setChecked(true);
            return; case 1:
            ((CheckBoxPreference) target).callChangeListener(isChecked);
            ((CheckBoxPreference) target).setChecked(isChecked); return; case 2:
            ((SwitchPreference) target).callChangeListener(isChecked);
            ((SwitchPreference) target).setChecked(isChecked); break; default:
            ((SwitchPreferenceCompat) target).callChangeListener(isChecked);
            ((SwitchPreferenceCompat) target).setChecked(isChecked);
        }
    }
}

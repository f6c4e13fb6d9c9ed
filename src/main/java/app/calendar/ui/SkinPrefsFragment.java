/*
 * Builds one radio button per built-in skin at runtime and checks the one stored under
 * skin_default. Each button's id is its skin number, so the checked-change callback can store the
 * id directly in selectedSkin. The apply dispatcher later reads selectedSkin.
 */
package app.calendar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import app.ui.click.ClickDispatcher;

import com.ixvoria.zenday.R;

/**
 * The theme screen of the settings: the four built-in skins (1 OCEAN, 2 RED, 3 CHOCOLATE,
 * 4 CLASSIC), the one in use checked. Apply (ClickDispatcher kind 3) stores and applies the
 * checked skin and closes the screen.
 */
public class SkinPrefsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    static final String[] SKINS = { "OCEAN", "RED", "CHOCOLATE", "CLASSIC" };
    public int selectedSkin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin_prefs, container, false);
        // CLASSIC is used when no skin has been stored yet.
        String current = requireContext().getSharedPreferences("app_prefs", 0).getString("skin_default", "CLASSIC");
        RadioGroup group = view.findViewById(R.id.skin_choices);
        for (int i = 0; i < SKINS.length; i++) {
            RadioButton button = new RadioButton(requireContext());
            // Ids start at 1, so each id equals the skin number and 0 never names a skin.
            button.setId(i + 1);
            button.setText(SKINS[i]);
            group.addView(button);
            // A stored name that matches no entry leaves nothing checked and selectedSkin at 0.
            if (SKINS[i].equals(current)) {
                group.check(i + 1);
                this.selectedSkin = i + 1;
            }
        }
        // The listener is attached after the initial check, so that check does not call it.
        group.setOnCheckedChangeListener(this);
        view.findViewById(R.id.skin_apply).setOnClickListener(new ClickDispatcher(3, this));
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this.selectedSkin = checkedId;
    }
}

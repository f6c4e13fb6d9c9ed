/*
 * Compact summary view for a contact action: the constructor inflates an icon-and-text layout into
 * itself, and updateContent redraws both from the public state field. The icon comes from the
 * action type, and the text joins the name with whichever detail the type's category uses. Callers
 * that change state must call updateContent again, since nothing else refreshes the view.
 */
package com.ixvoria.zenday.edit;

import app.agenda.ContactAction;

import app.completion.Interpolation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoria.zenday.R;

import app.solver.FieldTypes;

public class JsonActionResume extends FrameLayout {
    public final ImageView iconView;
    public final TextView textView;

    public ContactAction state = new ContactAction();

    public JsonActionResume(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);

        // Inflate layout.
        LayoutInflater.from(context).inflate(R.layout.c_action_edit_resume, this, true);

        // Setup subviews.
        iconView = findViewById(R.id.c_edit_icon);
        textView = findViewById(R.id.c_edit_text);

        // Draws the default ContactAction so the view is not blank before a caller sets state.
        updateContent(); // Initial UI.
    }

    /**
     * Joins two strings with a newline only when both are non-empty, skipping empty or null ones.
     * For example, ("Ann", null) gives "Ann", (null, "555") gives "555", and both empty give an
     * empty string.
     */
    public static String joinLines(String s1, String s2) {
        String result = "";
        if (!TextUtils.isEmpty(s1)) {
            result += s1;
            if (!TextUtils.isEmpty(s2)) {
                result += "\n";
                result += s2;
            }
        } else {
            if (!TextUtils.isEmpty(s2)) {
                result += s2;
            }
        }
        return result;
    }

    public final void updateContent() {
        final int type = state.type;
        final int iconRes = Interpolation.iconFor(type);
        iconView.setImageResource(iconRes);

        // Types not listed here change only the icon and leave the previous text. The categories
        // are those of the rule dialog: 1 and 4 phone, 2 and 5 web address, 3 email, 6 address.
        switch (FieldTypes.categoryOf(type)) {
            case 1:
            case 4: {
                String textString = joinLines(state.name, state.phone);
                textView.setText(textString);
                break;
            }
            case 6: {
                String textString = joinLines(state.name, state.address);
                textView.setText(textString);
                break;
            }
            case 2:
            case 5: {
                // Web-address categories show only the name, which may be null.
                String textString = state.name;
                textView.setText(textString);
                break;
            }
            case 3: {
                String textString = joinLines(state.name, state.email);
                textView.setText(textString);
                break;
            }
            case 0: {
                textView.setText(R.string.c_field_info_label_quoted);
                break;
            }
        }
    }
}

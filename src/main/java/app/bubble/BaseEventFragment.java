/*
 * Base for fragments that edit an event's rule. onViewCreated binds the rule summary view and
 * gives it a click handler, and showRule writes a rule into that view and refreshes it. Subclasses
 * supply getRule and setRule, and setButtonClick attaches info dialogs to buttons.
 */
package app.bubble;

import app.editor.EditorHost;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixvoria.zenday.edit.JsonActionResume;

import app.agenda.ContactAction;
import app.fragment.BaseFragment;
import app.ui.click.ClickDispatcher;

public abstract class BaseEventFragment extends BaseFragment {
    /**
     * Set in onViewCreated, and showRule dereferences it, so showRule must only run after
     * super.onViewCreated.
     */
    public JsonActionResume resumeView;

    public abstract ContactAction getRule();

    public abstract void setRule(ContactAction rule);

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        JsonActionResume jsonActionResume = (JsonActionResume) view.findViewById(R.id.event_rule);
        this.resumeView = jsonActionResume;
        jsonActionResume.setOnClickListener(new ClickDispatcher(9, this));
    }

    /**
     * Returns null when detached or when the activity does not implement EditorHost.
     */
    public final EditorHost getHostActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorHost) {
            return (EditorHost) activity;
        }
        return null;
    }

    /**
     * viewId is searched inside the given view, and a click on it opens a dialog built from the
     * title and message string resources.
     */
    public final void setButtonClick(View view, int viewId, int titleId, int messageId) {
        view.findViewById(viewId).setOnClickListener(new ShowDialogOnClickListener(this, view, titleId, messageId));
    }

    public final void showRule(ContactAction contactAction) {
        JsonActionResume jsonActionResume = this.resumeView;
        jsonActionResume.state = contactAction;
        jsonActionResume.updateContent();
    }
}

/*
 * One touch listener serves plain EditText, MultiCompleteEditText and Bubble targets. The kind
 * decides both the cast and the reaction.
 */
package app.completion;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.bubble.Bubble;

import com.ixvoria.zenday.edit.MultiCompleteEditText;

/**
 * kinds 0 and 1 clear the text when the end icon is tapped. Other
 * kinds dismiss a Bubble and consume the touch.
 */
public final class EditTouchListener implements View.OnTouchListener {

    public final int kind;

    @NonNull
    public final Object    target;

    public EditTouchListener(final int kind, @NonNull final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(final View view,
                           @NonNull final MotionEvent event) {
        switch(kind) {
            case 0: {
                final EditText editText = (EditText) target;
                // Only a finger lift counts. The hit test compares the screen x against the right
                // edge minus the end compound padding, so with a right edge of 500 and padding of
                // 48, lifts at raw x 452 or more clear the field.
                if(event.getAction() == MotionEvent.ACTION_UP &&
                   event.getRawX() >= (editText.getRight() - editText.getCompoundPaddingEnd())) {

                    editText.setText("");
                    editText.clearFocus();
                }
                break;
            }
            case 1: {
                final MultiCompleteEditText editText = (MultiCompleteEditText) target;
                if(event.getAction() == MotionEvent.ACTION_UP &&
                   event.getRawX() >= (editText.getRight() - editText.getCompoundPaddingEnd())) {

                    editText.setText("");
                    SuggestionListener listener =
                            editText.listener;
                    // Clearing also tells the field's suggestion listener, when one is set, that
                    // the suggestions were dismissed.
                    if(listener != null) {
                        listener.onDismissed();
                    }
                }
                break;
            }
            default: {
                ((Bubble) target).dismiss();
                return true;
            }
        }
        // Returning false leaves the touch unconsumed, so for kinds 0 and 1 the field still
        // handles it as usual.
        return false;
    }

}

/*
 * Keeps a raw list of items for a screen and empties it in onCleared, when the ViewModel is
 * discarded.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class CalendarViewModel extends ViewModel {

    public final ArrayList items = new ArrayList();

    @Override
    public final void onCleared() {
        ArrayList list = items;
        list.clear();
    }
}

package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class CalendarViewModel extends ViewModel {

    public final ArrayList items = new ArrayList();

    @Override
    public final void onCleared() {
        ArrayList list = items;
        int size = list.size();
        // a non-empty list fails the cast of its elements
        if (size > 0) {
            // A null first element raises NullPointerException here instead of the
            // ClassCastException below.
            list.get(0).getClass();
            throw new ClassCastException();
        }
        list.clear();
    }
}

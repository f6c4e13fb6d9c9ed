package app.viewmodel;

import androidx.lifecycle.I_2;

import p.k_2;

public class CalendarViewModel extends I_2 {

    public final k_2 items = new k_2();

    @Override
    public final void a() {
        k_2 list = items;
        int size = list.c_2;
        // a non-empty list fails the cast of its elements
        if (size > 0) {
            // A null first element raises NullPointerException here instead of the
            // ClassCastException below.
            list.b[0].getClass();
            throw new ClassCastException();
        }
        Object[] content = list.b;
        for (int i = 0; i < size; i++) {
            content[i] = null;
        }
        list.c_2 = 0;
    }
}

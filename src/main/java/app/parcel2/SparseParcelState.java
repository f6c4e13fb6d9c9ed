/*
 * Saves a SparseArray of Parcelables alongside the superclass state. writeToParcel emits the
 * superclass state, the entry count, an int array of keys and a Parcelable array of values. The
 * Parcel constructor reads them back in that same order, so both sides must change together.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import app.creators.SavedStateCreator;
import app.savedstate.SavedStateBase;

public final class SparseParcelState extends SavedStateBase {

    public static final Parcelable.Creator<SparseParcelState> CREATOR = new SavedStateCreator(12);

    public SparseArray values;

    public SparseParcelState(final Parcel in, final ClassLoader loader) {
        super(in, loader);
        // Mirrors writeToParcel field for field, e.g. {3:a, 7:b} arrives as count 2, keys [3,7],
        // values [a,b].
        final int length = in.readInt();
        final int[] keys = new int[length];
        in.readIntArray(keys);
        final Parcelable[] array = in.readParcelableArray(loader);
        this.values = new SparseArray(length);
        for (int i = 0; i < length; ++i) {
            this.values.append(keys[i], (Object) array[i]);
        }
    }

    public SparseParcelState(final Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        super.writeToParcel(parcel, n);
        // A null map is written as count 0 with empty arrays, so it reads back as an empty
        // SparseArray.
        final int n2 = (this.values != null) ? this.values.size() : 0;
        parcel.writeInt(n2);
        final int[] array = new int[n2];
        final Parcelable[] array2 = new Parcelable[n2];
        for (int i = 0; i < n2; ++i) {
            array[i] = this.values.keyAt(i);
            array2[i] = (Parcelable) this.values.valueAt(i);
        }
        parcel.writeIntArray(array);
        parcel.writeParcelableArray(array2, n);
    }
}

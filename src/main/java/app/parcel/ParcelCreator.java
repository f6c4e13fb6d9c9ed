/*
 * Recreates several saved-state types from a Parcel through one Parcelable.Creator, chosen by the
 * type given at construction. Type 0 builds SimpleSavedState, 1 ArraySavedState, 2 ListSavedState
 * and 3 ParcelFlagState; any other type builds ParcelImpl. createFromParcel reads fields in a
 * fixed order, which must match the order they were written in. newArray returns an array of the
 * same class for that type.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import app.state.ParcelFlagState;

public final class ParcelCreator implements Parcelable.Creator {
    public final int type;
    
    /**
     * type selects both the class createFromParcel builds and the array type newArray allocates.
     */
    public ParcelCreator(int i) {
        this.type = i;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0:
                SimpleSavedState simpleSavedState = new SimpleSavedState();
                simpleSavedState.start = parcel.readInt();
                simpleSavedState.end = parcel.readInt();
                // Booleans are stored as ints and read as true only for exactly 1.
                simpleSavedState.active = parcel.readInt() == 1;
                return simpleSavedState;
            case 1:
                ArraySavedState arraySavedState = new ArraySavedState();
                arraySavedState.start = parcel.readInt();
                arraySavedState.end = parcel.readInt();
                arraySavedState.active = parcel.readInt() == 1;
                int readInt = parcel.readInt();
                // A count of zero or less leaves values unset and reads no array, so the count
                // must come before the array.
                if (readInt > 0) {
                    int[] iArr = new int[readInt];
                    arraySavedState.values = iArr;
                    parcel.readIntArray(iArr);
                }
                return arraySavedState;
            case 2: {
                ListSavedState listSavedState = new ListSavedState();
                listSavedState.start = parcel.readInt();
                listSavedState.end = parcel.readInt();
                // Read order: start, end, an offsets count with its array, a lookup count with its
                // array, three flag ints, then the item list.
                int offsetCount = parcel.readInt();
                listSavedState.offsetCount = offsetCount;
                if (offsetCount > 0) {
                    int[] offsets = new int[offsetCount];
                    listSavedState.offsets = offsets;
                    parcel.readIntArray(offsets);
                }
                int lookupCount = parcel.readInt();
                listSavedState.lookupCount = lookupCount;
                if (lookupCount > 0) {
                    int[] lookup = new int[lookupCount];
                    listSavedState.lookup = lookup;
                    parcel.readIntArray(lookup);
                }
                listSavedState.reversed = parcel.readInt() == 1;
                listSavedState.fromEnd = parcel.readInt() == 1;
                listSavedState.rtl = parcel.readInt() == 1;
                // Items are read with ArraySavedState's class loader.
                listSavedState.items = parcel.readArrayList(ArraySavedState.class.getClassLoader());
                return listSavedState;
            }
            case 3:
                // The ParcelFlagState constructor reads its own fields first; the active byte
                // comes after them, and any nonzero byte means true.
                ParcelFlagState parcelFlagState = new ParcelFlagState(parcel);
                parcelFlagState.active = parcel.readByte() != 0;
                return parcelFlagState;
            // Any other type value falls through to ParcelImpl.
            default:
                return new ParcelImpl(parcel);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new SimpleSavedState[i];
            case 1:
                return new ArraySavedState[i];
            case 2:
                return new ListSavedState[i];
            case 3:
                return new ParcelFlagState[i];
            default:
                return new ParcelImpl[i];
        }
    }
}

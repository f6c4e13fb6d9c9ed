/*
 * A single shared instance holding one HashMap, named bitmaps, with untyped keys and values.
 */
package app.util.registry;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class Registry {

    public static final Registry INSTANCE = new Registry();

    @NonNull
    public final HashMap                  bitmaps = new HashMap();

}

package app.ui.theme;

/**
 * Styleable attribute ids, in ascending order.
 */
public abstract class ThemeAttrs {

    /**
     * Keep the entries ascending; inserting an id shifts the index of every later entry.
     */
    public static final int[] attrIds = {16842948, 16842987, 16842993, 2130969120, 2130969121, 2130969122, 2130969123,
            2130969124, 2130969300, 2130969643, 2130969721, 2130969740};
}

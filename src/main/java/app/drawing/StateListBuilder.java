/*
 * Builds parallel arrays of state sets and CheckedStateHolder values from the item children of a
 * state-list XML element. parseStates reads each item's first styled attribute as a dimension or
 * fraction corner size and builds a state spec from the item's other attributes. It stores both at
 * index count, growing the arrays as needed. defaultState holds the first item or the latest item
 * without states.
 */
package app.drawing;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;

import app.attrs.StyleableAttrs;
import app.tasklists.CheckedStateHolder;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class StateListBuilder {
    /**
     * Number of filled entries; the arrays can be longer than this.
     */
    public int count;
    public CheckedStateHolder defaultState;
    public int[][] stateSets;
    public CheckedStateHolder[] states;

    /**
     * Both arrays must exist before the first call, because their lengths are read and their
     * contents copied when they grow. Items one level below the starting element are read until
     * its end tag or the end of the document.
     */
    public final void parseStates(Context context, XmlResourceParser xmlResourceParser, AttributeSet attributeSet, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        TypedArray typedArray;
        int itemDepth = xmlResourceParser.getDepth() + 1;
        while (true) {
            int next = xmlResourceParser.next();
            if (next != 1) {
                int depth = xmlResourceParser.getDepth();
                if (depth < itemDepth && next == 3) {
                    return;
                }
                if (next == 2 && depth <= itemDepth && xmlResourceParser.getName().equals("item")) {
                    Resources resources = context.getResources();
                    int[] attrs = StyleableAttrs.cornerSizeItemAttrs;
                    if (theme == null) {
                        typedArray = resources.obtainAttributes(attributeSet, attrs);
                    } else {
                        typedArray = theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
                    }
                    // Type 5 is TypedValue.TYPE_DIMENSION, converted to whole pixels with the
                    // display metrics. Type 6 is TYPE_FRACTION, read with both bases set to 1, so
                    // 50% gives 0.5. Any other type, or a missing value, leaves the size null.
                    TypedValue peekValue = typedArray.peekValue(0);
                    TypedCornerSize cornerSize = null;
                    if (peekValue != null) {
                        int valueType = peekValue.type;
                        if (valueType == 5) {
                            cornerSize = new TypedCornerSize(2, TypedValue.complexToDimensionPixelSize(peekValue.data, typedArray.getResources().getDisplayMetrics()));
                        } else if (valueType == 6) {
                            cornerSize = new TypedCornerSize(1, peekValue.getFraction(1.0f, 1.0f));
                        }
                    }
                    typedArray.recycle();
                    int attributeCount = attributeSet.getAttributeCount();
                    int[] stateSpec = new int[attributeCount];
                    int stateCount = 0;
                    // Each attribute except the one excluded id becomes a state entry: its id when
                    // it reads as true, the negated id otherwise.
                    for (int attrIndex = 0; attrIndex < attributeCount; attrIndex++) {
                        int attributeNameResource = attributeSet.getAttributeNameResource(attrIndex);
                        if (attributeNameResource != 2130970030) {
                            int nextCount = stateCount + 1;
                            if (!attributeSet.getAttributeBooleanValue(attrIndex, false)) {
                                attributeNameResource = -attributeNameResource;
                            }
                            stateSpec[stateCount] = attributeNameResource;
                            stateCount = nextCount;
                        }
                    }
                    int[] trimStateSet = StateSet.trimStateSet(stateSpec, stateCount);
                    CheckedStateHolder checkedStateHolder = new CheckedStateHolder(13, false);
                    checkedStateHolder.value = cornerSize;
                    int currentCount = this.count;
                    // The first item always becomes the default, and any later item with an empty
                    // state set replaces it.
                    if (currentCount == 0 || trimStateSet.length == 0) {
                        this.defaultState = checkedStateHolder;
                    }
                    int[][] currentStateSets = this.stateSets;
                    // When full, both arrays grow by 10 slots together, so they keep the same
                    // length: count 10 in arrays of length 10 gives length 20.
                    if (currentCount >= currentStateSets.length) {
                        int newSize = currentCount + 10;
                        int[][] grownStateSets = new int[newSize][];
                        System.arraycopy(currentStateSets, 0, grownStateSets, 0, currentCount);
                        this.stateSets = grownStateSets;
                        CheckedStateHolder[] grownStates = new CheckedStateHolder[newSize];
                        System.arraycopy(this.states, 0, grownStates, 0, currentCount);
                        this.states = grownStates;
                    }
                    this.stateSets[this.count] = trimStateSet;
                    this.states[this.count] = checkedStateHolder;
                    this.count++;
                }
            } else {
                return;
            }
        }
    }
}

/*
 * Holds a list of ShapeModel values, one per state, read from an XML selector resource, plus four
 * optional CornerSizeStateList overrides. load opens the resource and finds the root start tag.
 * For a selector root it hands the parser to parseItems, which turns each direct item child into a
 * state spec and a ShapeModel and adds them to a ColorStateListCompatBuilder. The finished builder
 * is then copied field by field into a new instance. resolveColor merges the default ShapeModel
 * with the overrides' default corner sizes. isStateful reports whether defaultColor or any
 * override's stateCount is above one.
 */
package app.drawing;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import app.attrs.StyleableAttrs;

import java.io.IOException;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

public final class ColorStateListCompat {
    public final int defaultColor;
    public final ShapeModel defaultColorState;
    public final CornerSizeStateList alphaOverride;
    public final CornerSizeStateList redOverride;
    public final CornerSizeStateList greenOverride;
    public final CornerSizeStateList blueOverride;
    public final int[][] stateSets;
    public final ShapeModel[] stateColors;

    /**
     * The arrays are assigned by reference, not copied, so this instance shares them with the
     * builder it was built from.
     */
    public ColorStateListCompat(ColorStateListCompatBuilder builder) {
        this.defaultColor = builder.defaultColor;
        this.defaultColorState = builder.defaultColorState;
        this.stateSets = builder.stateSets;
        this.stateColors = builder.stateColors;
        this.alphaOverride = builder.alphaOverride;
        this.redOverride = builder.redOverride;
        this.greenOverride = builder.greenOverride;
        this.blueOverride = builder.blueOverride;
    }

    /**
     * Reads events until the end of the document or the end tag that closes the element the parser
     * was on when called. Only item start tags one level below that element become states.
     */
    public static void parseItems(ColorStateListCompatBuilder builder, Context context, XmlResourceParser xmlResourceParser, AttributeSet attributeSet, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        TypedArray typedArray;
        // The event codes are XmlPullParser constants: 1 is END_DOCUMENT, 2 is START_TAG and 3 is
        // END_TAG.
        int itemDepth = xmlResourceParser.getDepth() + 1;
        while (true) {
            int next = xmlResourceParser.next();
            if (next == 1) {
                return;
            }
            int depth = xmlResourceParser.getDepth();
            // An end tag shallower than the items closes the enclosing selector, which ends this
            // pass.
            if (depth < itemDepth && next == 3) {
                return;
            }
            if (next == 2 && depth <= itemDepth && xmlResourceParser.getName().equals("item")) {
                Resources resources = context.getResources();
                int[] attrs = StyleableAttrs.shapeAppearanceItemAttrs;
                // Without a theme, attributes are resolved from resources alone, so theme
                // attribute references in the item are not resolved.
                if (theme == null) {
                    typedArray = resources.obtainAttributes(attributeSet, attrs);
                } else {
                    typedArray = theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
                }
                // Indexes 0 and 1 of the typed array give the two resource ids passed to
                // ShapeModel.fromResources, and a missing one reads as 0. The typed array is
                // recycled only after both reads.
                ShapeModel model = ShapeModel.fromResources(context, typedArray.getResourceId(0, 0), typedArray.getResourceId(1, 0), new BaseDrawer(0)).build();
                typedArray.recycle();
                int attributeCount = attributeSet.getAttributeCount();
                int[] stateSpec = new int[attributeCount];
                int stateCount = 0;
                // Each attribute that is not excluded becomes one state entry: its resource id
                // when it reads as true, the negated id otherwise. So state_pressed="true" with
                // state_enabled="false" gives {pressed, -enabled}.
                for (int attrIndex = 0; attrIndex < attributeCount; attrIndex++) {
                    int attributeNameResource = attributeSet.getAttributeNameResource(attrIndex);
                    // the shape appearance attributes themselves are not states
                    if (!(attributeNameResource == 2130969670 || attributeNameResource == 2130969681)) {
                        int nextCount = stateCount + 1;
                        if (!attributeSet.getAttributeBooleanValue(attrIndex, false)) {
                            attributeNameResource = -attributeNameResource;
                        }
                        stateSpec[stateCount] = attributeNameResource;
                        stateCount = nextCount;
                    }
                }
                // trimStateSet cuts the spec to the entries actually filled, so an item with only
                // excluded attributes yields an empty set.
                builder.addState(StateSet.trimStateSet(stateSpec, stateCount), model);
            }
        }
    }

    /**
     * Returns null when the attribute has no resource, the resource is not of type xml, parsing
     * throws, or defaultColor is still zero afterwards.
     */
    public static ColorStateListCompat load(Context context, TypedArray typedArray, int index) {
        String resourceTypeName;
        int resourceId = typedArray.getResourceId(index, 0);
        if (resourceId == 0 || (resourceTypeName = context.getResources().getResourceTypeName(resourceId)) == null || !Objects.equals(resourceTypeName, "xml")) {
            return null;
        }
        ColorStateListCompatBuilder builder = new ColorStateListCompatBuilder();
        builder.reset();
        try (XmlResourceParser xml = context.getResources().getXml(resourceId)) {
            AttributeSet asAttributeSet = Xml.asAttributeSet(xml);
            int next;
            // Skips everything before the first start tag; reaching the end of the document first
            // means the resource has no elements.
            while (true) {
                next = xml.next();
                if (next == 2 || next == 1) {
                    break;
                }
            }
            if (next == 2) {
                // A root other than selector is not treated as an error: no items are parsed and
                // the builder keeps its reset state.
                if (xml.getName().equals("selector")) {
                    parseItems(builder, context, xml, asAttributeSet, context.getTheme());
                }
            } else {
                // This exception is caught just below, so a resource with no start tag also ends
                // in a reset builder.
                throw new XmlPullParserException("No start tag found");
            }
        } catch (XmlPullParserException | IOException | Resources.NotFoundException ignored) {
            // Resetting discards any states added before the failure, so a half-read selector
            // never yields a partial list.
            builder.reset();
        }
        if (builder.defaultColor == 0) {
            return null;
        }
        return new ColorStateListCompat(builder);
    }

    /**
     * Returns the default ShapeModel itself when no override is set. Otherwise it returns a
     * rebuilt copy whose corners take each override's default size: alpha sets the first corner,
     * red the second, green the fourth and blue the third.
     */
    public final ShapeModel resolveColor() {
        CornerSizeStateList alphaStates = this.alphaOverride;
        CornerSizeStateList redStates = this.redOverride;
        CornerSizeStateList greenStates = this.greenOverride;
        CornerSizeStateList blueStates = this.blueOverride;
        if (alphaStates == null && redStates == null && greenStates == null && blueStates == null) {
            return this.defaultColorState;
        }
        EventStyle builder = this.defaultColorState.toBuilder();
        if (alphaStates != null) {
            builder.firstCornerSize = alphaStates.defaultCornerSize;
        }
        if (redStates != null) {
            builder.secondCornerSize = redStates.defaultCornerSize;
        }
        if (greenStates != null) {
            builder.fourthCornerSize = greenStates.defaultCornerSize;
        }
        if (blueStates != null) {
            builder.thirdCornerSize = blueStates.defaultCornerSize;
        }
        return builder.build();
    }

    /**
     * Checks defaultColor first, then each override in order, and returns true at the first value
     * above one. Null overrides and counts of zero or one count as not stateful.
     */
    public final boolean isStateful() {
        if (this.defaultColor > 1) {
            return true;
        }
        CornerSizeStateList alphaStates = this.alphaOverride;
        if (alphaStates != null && alphaStates.stateCount > 1) {
            return true;
        }
        CornerSizeStateList redStates = this.redOverride;
        if (redStates != null && redStates.stateCount > 1) {
            return true;
        }
        CornerSizeStateList greenStates = this.greenOverride;
        if (greenStates != null && greenStates.stateCount > 1) {
            return true;
        }
        CornerSizeStateList blueStates = this.blueOverride;
        if (blueStates == null || blueStates.stateCount <= 1) {
            return false;
        }
        return true;
    }
}

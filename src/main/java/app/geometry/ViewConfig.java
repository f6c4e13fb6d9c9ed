/*
 * Loads layout sizes and a list of zoom views from an XML raw resource, then prepares the curve
 * tables for the current zoom. Each view holds one 200-slot table per path. setZoom clamps a
 * fractional zoom and either points activeCurves at one view's tables or blends two neighbouring
 * views into blendBuffer. lookup and scaledValue read those active tables. positionOf and
 * totalOffset take any level and blend neighbouring views themselves when it differs from
 * zoomLevel. The constructor must finish filling views before setZoom runs, because setZoom
 * indexes into views.
 */
package app.geometry;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import app.R;
import app.completion.Interpolation;
import app.solver.FieldTypes;

public final class ViewConfig {
    public float scale;
    public final boolean wide;
    public int mode;
    public float baseWidth = 480.0f;
    public float baseHeight = 800.0f;
    public int titleSize = 25;
    public int titleSmallSize = 20;
    public int emptySlotSize = 25;
    public float titleLeft = 0.03f;
    public float titleRight = 0.99f;
    public float taskTimeRight = 0.01f;
    public float taskTitleLeft = 0.03f;
    public float taskTitleRight = 0.99f;
    public int weekNumberSize = 25;
    public int dayTextureWidth = 320;
    public int dayTextureHeight = 500;
    public int lineWidth = 1;
    public float objectWidth = 0.88f;
    public float objectHeight = 0.2f;
    public float gripWidth = 0.135f;
    public int hoursSize = 15;
    public float hoursXOffset = 0.015f;
    public float monthClampNoEvent = 0.98f;
    public float monthClampWithEvents = 0.55f;
    public float hourWidth = 0.135f;
    /**
     * Set by setZoom from the views' range values, blended like the tables; scaledValue multiplies
     * by it when asked.
     */
    public float zoomRatio;
    /**
     * Starts at -1, set in the constructor, so the first setZoom never takes its early return.
     */
    public float zoomLevel;
    public int maxLevel = 2;
    /**
     * ViewCurve objects in document order; a view's index is the whole zoom level it sits at, and
     * the blending code reads indices up to 2.
     */
    public final Vector views = new Vector();
    /**
     * Each row points either at one view's lookup array, shared rather than copied, or at the
     * matching blendBuffer row, depending on whether the zoom is whole.
     */
    public final float[][] activeCurves;
    /**
     * Per-path end x, used to turn a level into a fraction of the active table; blended with the
     * same weights as the tables.
     */
    public final float[] activeEnds;
    /**
     * Scratch rows of 200 floats, matching ViewCurve.lookup rows; setZoom overwrites them on every
     * fractional zoom.
     */
    public final float[][] blendBuffer;

    /**
     * Runs in a fixed order: parse the XML, fall back to defaults if no view was parsed, size the
     * active arrays, then set the zoom.
     */
    public ViewConfig(Context context, boolean wide, int width, int height) {
        this.baseWidth = width;
        this.baseHeight = height;
        this.wide = wide;
        FieldTypes.values(3);
        this.views.clear();
        XmlPullParser parser = Xml.newPullParser();
        ViewCurve curCurve = null;
        float[][] curGraph = null;
        int curView = -1;
        int curGraphIndex = -1;
        InputStream input = null;
        // Any exception in here ends the parse silently. Examples are a malformed number, more
        // Control tags than a Controls size allows, or Controls outside a View. Views added before
        // the failure are kept.
        try {
            int parseId = R.raw.graphs_wide;
            if (!wide) {
                parseId = R.raw.graphs;
            }
            input = context.getResources().openRawResource(parseId);
            parser.setInput(input, null);
            // Event codes are XmlPullParser's: 0 start of document, 1 end of document, 2 start
            // tag, 3 end tag.
            for (int event = parser.getEventType(); event != 1; event = parser.next()) {
                if (event == 0) {
                } else if (event == 2) {
                    String name = parser.getName();
                    if (name.equals("ViewsInfos")) {
                    } else if (name.equals("View")) {
                        // Attributes are read by position, not by name, so the XML must keep this
                        // order; attribute 0 is read but not kept.
                        parser.getAttributeValue(0);
                        int mode = Integer.parseInt(parser.getAttributeValue(1));
                        float centre = Float.parseFloat(parser.getAttributeValue(2));
                        float scale = Float.parseFloat(parser.getAttributeValue(3));
                        float separation = Float.parseFloat(parser.getAttributeValue(4));
                        float slope = Float.parseFloat(parser.getAttributeValue(5));
                        float hideTimeHundreds = Float.parseFloat(parser.getAttributeValue(6));
                        float decorationThreshold = Float.parseFloat(parser.getAttributeValue(7));
                        // By ViewCurve's parameter order, attribute 5 becomes the curve's scale,
                        // attribute 2 its offset and attribute 3 its slope.
                        curCurve = new ViewCurve(slope, centre, scale, separation, hideTimeHundreds, decorationThreshold, mode);
                        // Reset so that, within each View, the first Controls block fills path 0,
                        // the next path 1, and so on.
                        curGraphIndex = -1;
                    } else if (name.equals("Controls")) {
                        parser.getAttributeValue(0);
                        String size = parser.getAttributeValue(1);
                        curGraphIndex++;
                        int sizeInt = Integer.parseInt(size);
                        // The size attribute fixes the point count; curView is reset so the
                        // following Control tags fill rows from 0.
                        curGraph = new float[sizeInt][2];
                        curView = -1;
                    } else if (name.equals("Control")) {
                        String xValue = parser.getAttributeValue(0);
                        String yValue = parser.getAttributeValue(1);
                        curView++;
                        // A Control past the declared size throws ArrayIndexOutOfBoundsException,
                        // which ends the parse.
                        curGraph[curView][0] = Float.parseFloat(xValue);
                        curGraph[curView][1] = Float.parseFloat(yValue);
                    } else if (name.equals("Objects")) {
                        // Tags like this overwrite the field initialisers only when present in the
                        // file; absent tags keep the defaults above.
                        this.objectWidth = Float.parseFloat(parser.getAttributeValue(0));
                        this.objectHeight = Float.parseFloat(parser.getAttributeValue(1));
                        Float.parseFloat(parser.getAttributeValue(2));
                    } else if (name.equals("EventTitle_Size")) {
                        this.titleSize = Integer.parseInt(parser.getAttributeValue(0));
                    } else if (name.equals("EventTitle_SmallSize")) {
                        this.titleSmallSize = Integer.parseInt(parser.getAttributeValue(0));
                    } else if (name.equals("EmptySlotText_Size")) {
                        this.emptySlotSize = Integer.parseInt(parser.getAttributeValue(0));
                    } else if (name.equals("EventTimeLeft")) {
                        Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("EventTimeRight")) {
                        Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("EventTitleLeft")) {
                        this.titleLeft = Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("EventTitleRight")) {
                        this.titleRight = Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("TaskRemainingTimeRight")) {
                        this.taskTimeRight = Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("TaskTitleLeft")) {
                        this.taskTitleLeft = Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("TaskTitleRight")) {
                        this.taskTitleRight = Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("AllDayTimeLine_Width")) {
                        Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("AllDayMain_Width")) {
                        Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("WeekNumberBottomSize")) {
                        this.weekNumberSize = Integer.parseInt(parser.getAttributeValue(0));
                    } else if (name.equals("Texture_Main_Day_Width")) {
                        this.dayTextureWidth = Integer.parseInt(parser.getAttributeValue(0));
                    } else if (name.equals("Texture_Main_Day_Height")) {
                        this.dayTextureHeight = Integer.parseInt(parser.getAttributeValue(0));
                    } else if (name.equals("Texture_Main_Line_Width")) {
                        this.lineWidth = Integer.parseInt(parser.getAttributeValue(0));
                    } else if (name.equals("HudBottomTextSize")) {
                        Integer.parseInt(parser.getAttributeValue(0));
                    } else if (name.equals("Grip_Width")) {
                        this.gripWidth = Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("BackgroundHours_Size")) {
                        this.hoursSize = Integer.parseInt(parser.getAttributeValue(0));
                    } else if (name.equals("BackgroundHours_XOffset")) {
                        this.hoursXOffset = Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("ArrowUp_XOffset")) {
                        Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("ArrowUp_YOffset")) {
                        Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("ArrowDown_XOffset")) {
                        Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("ArrowDown_YOffset")) {
                        Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("Month_Date_Clamping_NoEvent")) {
                        this.monthClampNoEvent = Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("HourWidth")) {
                        this.hourWidth = Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("SpriteYearHeight")) {
                        Integer.parseInt(parser.getAttributeValue(0));
                    } else if (name.equals("Month_Date_Clamping_WithEvents")) {
                        this.monthClampWithEvents = Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("TaskPriorities_Zoom")) {
                        Float.parseFloat(parser.getAttributeValue(0));
                    } else if (name.equals("TaskPriorities_VerticalTuningHours")) {
                        Float.parseFloat(parser.getAttributeValue(0));
                    }
                } else if (event == 3) {
                    String name2 = parser.getName();
                    if (!name2.equals("ViewsInfos")) {
                        if (name2.equals("View")) {
                            // Closing a View appends it, so document order sets each view's zoom
                            // index.
                            this.views.add(curCurve);
                            curCurve = null;
                        } else if (name2.equals("Controls")) {
                            // Closing Controls turns the collected points into the 200-slot table
                            // for path curGraphIndex.
                            curCurve.setCurve(curGraph, curGraphIndex);
                        } else {
                            name2.equals("Control");
                        }
                    }
                }
            }
        } catch (Exception exception) {
        } finally {
            // Closes the resource whether or not parsing failed; an error on close is ignored.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Fallback when no View was parsed: three views at zoom 0, 1 and 2, each with three paths,
        // with modes 3, 10 and 31.
        if (this.views.size() <= 0) {
            DefaultViewCurve viewCurve12 = new DefaultViewCurve(2.8f, 0.0f, 0.6f, 1.0f, 0.05f, 0.05f, 3);
            viewCurve12.setCurve(DefaultViewCurve.FLAT_HIGH, 0);
            viewCurve12.setCurve(DefaultViewCurve.FLAT_LOW, 1);
            viewCurve12.setCurve(DefaultViewCurve.STEP_CURVE, 2);
            this.views.add(viewCurve12);

            DefaultViewCurve viewCurve34 = new DefaultViewCurve(2.8f, 0.5f, 1.4f, 1.0f, 0.1f, 0.1f, 10);
            viewCurve34.setCurve(DefaultViewCurve.EVENT_WIDE, 0);
            viewCurve34.setCurve(DefaultViewCurve.EVENT_NARROW, 1);
            viewCurve34.setCurve(DefaultViewCurve.TASK_CURVE, 2);
            this.views.add(viewCurve34);

            DefaultViewCurve viewCurve5 = new DefaultViewCurve(2.8f, 1.3f, 2.0f, 4.0f, 0.1f, 0.1f, 31);
            viewCurve5.setCurve(DefaultViewCurve.DAY_TIME_CURVE, 0);
            viewCurve5.setCurve(DefaultViewCurve.DAY_TIME_ALT, 1);
            viewCurve5.setCurve(DefaultViewCurve.SPRITE_CURVE, 2);
            this.views.add(viewCurve5);
        }
        // Sized by the path count, the same count ViewCurve uses for its lookup rows.
        int curveCount = FieldTypes.values(3).length;
        this.activeCurves = new float[curveCount][];
        this.activeEnds = new float[curveCount];
        this.blendBuffer = new float[FieldTypes.values(3).length][200];
        this.zoomLevel = -1.0f;
        // Both starting zooms lie between views 0 and 1, so this first call takes the blending
        // branch.
        setZoom(wide ? 0.726f : 0.65218693f);
    }

    public final float gripThird() {
        // Example: the default gripWidth 0.135 gives 0.045.
        float sv = (this.gripWidth * 1.0f) / 3.0f;
        return sv;
    }

    /**
     * Gives path 2's value at level for zoom el. When el equals the current zoom it reads the
     * prepared active table. Otherwise it samples views floor(el) and floor(el)+1 and mixes them.
     */
    public final float positionOf(float level, float el) {
        if (el == this.zoomLevel) {
            return lookup(2, level / (-this.activeEnds[2]));
        }
        float zl;
        // Only el below 0 is clamped here, to 0.
        if (el < 0.0f) {
            zl = 0.0f;
        } else {
            zl = el;
        }

        int i1 = (int) zl;
        ViewCurve curLevel = (ViewCurve) this.views.get(i1);
        float l1 = ViewCurve.sampleCurve(curLevel.lookup[2], (-level) / curLevel.endValue(2));

        int i2 = i1 + 1;
        // At el of 2 there is no upper neighbour, so view 2 alone gives the result.
        if (i2 > 2) {
            return l1;
        }
        ViewCurve nextLevel = (ViewCurve) this.views.get(i2);
        float l2 = ViewCurve.sampleCurve(nextLevel.lookup[2], (-level) / nextLevel.endValue(2));
    
        // Weight of the lower view; for el 0.25, i1 is 0 and i2 is 1, giving 0.75, so the result
        // is 0.75·l1 + 0.25·l2.
        float f7 = (i2 - zl) / (i2 - i1);
        return (f7 * l1) + ((1.0f - f7) * l2);
    }

    public final float minScale() {
        // Scales line width to a reference height of 800. lineWidth 1 at height 1280 gives 1.6,
        // while height 480 gives 0.6 and is raised to 1.
        float scale = (this.lineWidth * this.baseHeight) / 800.0f;
        if (scale < 1.0f) {
            return 1.0f;
        }
        return scale;
    }

    public final float scaledValue(float level, boolean isScale) {
        // Maps level to a fraction of path 1's active range. With a positive end value, a level of
        // -end gives 1, and any positive level gives at most 0, which lookup maps to slot 0.
        float x = level / (-this.activeEnds[1]);
        float scale = 1.0f;
        if (isScale) {
            scale = this.zoomRatio;
        }
        return lookup(1, x) * scale;
    }

    /**
     * Sums path 0 and path 1 at level; isScale matters only when el equals the current zoom, where
     * path 1 goes through scaledValue.
     */
    public final float totalOffset(float level, float el, boolean isScale) {
        if (el == this.zoomLevel) {
            float base = lookup(0, level / (-this.activeEnds[0]));
            return scaledValue(level, isScale) + base;
        }
        float zl;
        // Path 0 clamps el to 0..2, while path 1 below clamps only the lower end.
        if (el < 0.0f) {
            zl = 0.0f;
        } else if (el > 2.0f) {
            zl = 2.0f;
        } else {
            zl = el;
        }
        int i1 = (int) zl;
        ViewCurve curLevel = (ViewCurve) this.views.get(i1);
        float negLevel = -level;
        float first = ViewCurve.sampleCurve(curLevel.lookup[0], negLevel / curLevel.endValue(0));
        int i2 = i1 + 1;
        if (i2 <= 2) {
            ViewCurve nextLevel = (ViewCurve) this.views.get(i2);
            float next = ViewCurve.sampleCurve(nextLevel.lookup[0], negLevel / nextLevel.endValue(0));
            // Same weighting as positionOf; el 1.5 gives 0.5, an even mix of views 1 and 2.
            float weight = (i2 - zl) / (i2 - i1);
            first = first * weight + next * (1.0f - weight);
        }
        float sl;
        if (el < 0.0f) {
            sl = 0.0f;
        } else {
            sl = el;
        }
        int i3 = (int) sl;
        ViewCurve secondLevel = (ViewCurve) this.views.get(i3);
        float second = ViewCurve.sampleCurve(secondLevel.lookup[1], negLevel / secondLevel.endValue(1));
        int i4 = i3 + 1;
        if (i4 <= 2) {
            ViewCurve nextSecondLevel = (ViewCurve) this.views.get(i4);
            float next = ViewCurve.sampleCurve(nextSecondLevel.lookup[1], negLevel / nextSecondLevel.endValue(1));
            float weight = (i4 - sl) / (i4 - i3);
            second = second * weight + next * (1.0f - weight);
        }
        return first + second;
    }

    public final int scaleX(float value) {
        // Scales a value given for a 480-wide reference and truncates toward zero; 100 at width
        // 720 gives 150.
        return (int) ((value * this.baseWidth) / 480.0f);
    }

    /**
     * Reads table graph at fraction x, where 0 is the first slot and 1 the end. x at or below 0
     * returns slot 0, and x from 0.995 returns the last slot. For 0.4975, scaled is 99.5, i is 99,
     * and array[99] is weighted by 0.5 before mixing.
     */
    public final float lookup(int graph, float x) {
        float[] array = this.activeCurves[graph];
        float scaled = x * array.length;
        int i = (int) scaled;
        // Written as a negated test so NaN, as well as zero and negatives, returns slot 0.
        if (!(scaled > 0)) {
            return array[0];
        }
        if (i >= array.length - 1) {
            return array[array.length - 1];
        }
        float normalizedX = (i + 1) - scaled;
        return Interpolation.lerp(1.0f, normalizedX, array[i + 1], array[i] * normalizedX);
    }

    public final void setZoom(float zoomLevel) {
        float zl;
        // The clamp keeps the floor at 0 or 1 and the upper neighbour at most 2, so reads stay
        // within three views.
        if (zoomLevel < 0.13925707f) {
            zl = 0.13925707f;
        } else {
            zl = zoomLevel;
            if (zoomLevel > 1.8878977f) {
                zl = 1.8878977f;
            }
        }
        // The same zoom as before leaves the active tables as they are.
        if (zl == this.zoomLevel) {
            return;
        }
        this.zoomLevel = zl;
        int i1 = (int) zl;
        // Within the clamp range only 1.0 is whole, so only then do the active tables alias one
        // view's arrays.
        if (i1 == zl) {
            ViewCurve curCurve = (ViewCurve) this.views.get(i1);
            int buf = FieldTypes.values(3).length;
            for (int i2 = 0; i2 < buf; i2++) {
                this.activeCurves[i2] = curCurve.lookup[i2];
                this.activeEnds[i2] = curCurve.endValue(i2);
            }
            this.mode = curCurve.mode;
            this.scale = curCurve.scale;
            this.zoomRatio = curCurve.range;
            return;
        }
        int i2 = i1 + 1;
        // Example: zoom 0.65218693 gives lowerWeight 0.34781307 and upperWeight 0.65218693.
        float lowerWeight = i2 - zl;
        float upperWeight = 1.0f - lowerWeight;
        int buf = FieldTypes.values(3).length;
        ViewCurve lower = (ViewCurve) this.views.get(i1);
        ViewCurve upper = (ViewCurve) this.views.get(i2);
        for (int i3 = 0; i3 < buf; i3++) {
            float[] lowerCurve = lower.lookup[i3];
            float[] blendBufs = upper.lookup[i3];
            float[] array2 = this.blendBuffer[i3];
            for (int i4 = 0; i4 < lowerCurve.length; i4++) {
                array2[i4] = (lowerCurve[i4] * lowerWeight) + (blendBufs[i4] * upperWeight);
            }
            this.activeCurves[i3] = this.blendBuffer[i3];
            this.activeEnds[i3] = (lowerWeight * lower.endValue(i3)) + (upperWeight * upper.endValue(i3));
        }
        // Mode is blended, then truncated; with fallback modes 3 and 10 at that zoom, 1.04 + 6.52
        // = 7.56 becomes 7.
        this.mode = (int) ((lower.mode * lowerWeight) + (upper.mode * upperWeight));
        this.scale = (lowerWeight * lower.scale) + (upperWeight * upper.scale);
        this.zoomRatio = (lowerWeight * lower.range) + (upperWeight * upper.range);
    }
}

/*
 * Holds the current skin colors and alpha levels in the constants of an enum and refreshes them
 * from an XML file in a private skin folder. reload is the entry point. With a revision check it
 * may first unzip the default embedded skin into that folder and reload from there; otherwise it
 * parses the file or, if that fails, restores every element's built-in value. Values live in the
 * enum constants themselves, so they are shared process-wide, and other code reads them through
 * getValue and the task list color helpers. A private writer can serialize all values to an XML
 * file on external storage in the same tag format.
 */
package com.ixvoria.display.management;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.ixvoria.display.manager.R;
import com.ixvoria.display.prefs.SkinPrefsFragment;
import com.ixvoria.display.tools.ToolsSkin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class CustomSkinSetter {

    /**
     * Compared with the "skin_revision" preference, which defaults to 0, so a first run always
     * redeploys.
     */
    private static final int CURRENT_REVISION = 2; // A different stored revision triggers a redeploy of the skin

    /**
     * Name of the file inside the skin folder that both the loader and the deployed version lookup
     * read.
     */
    public static final String IMPORT_CSS_FILE_NAME = "css.xml";

    /**
     * Each constant's name is also its XML tag name, so renaming a constant breaks matching
     * against existing skin files.
     */
    public enum CssElement {
        SelectionBackgroundColor(CssType.COLOR, 0xFF24738F),
        EventTitle_Color(CssType.COLOR, 0xFF000000),
        TaskTitle_Color(CssType.COLOR, 0xFF000000),
        AllDayTitle_Color(CssType.COLOR, 0XFFFFFFFF),

        TaskBgColor(CssType.COLOR, 0xFFF5F19C),
        TaskBgEditColor(CssType.COLOR, 0xFFFAF8CF),
        AllDayBgColor(CssType.COLOR, 0xFF01B4EF),
        AllDayBgEditColor(CssType.COLOR, 0xFF8AE2FF),
        TaskBgColor_Normal(CssType.COLOR, 0xFF65C587),
        TaskBgColor_Urgent(CssType.COLOR, 0xFFFD8F00),
        TaskBgColor_Late(CssType.COLOR, 0xFFD12631),
        DayName_Month_Color(CssType.COLOR, 0xFF636363),
        DayName_FreeDay_Color(CssType.COLOR, 0xFF636363),
        WeekNumberColor(CssType.COLOR, 0xff000000),

        Texture_TimeLine_Background_Color(CssType.COLOR, 0xFFEDEDED),
        Texture_TimeLine_WeekEnd_Color(CssType.COLOR, 0xFFE7ECEB),
        Texture_Main_WeekEnd_Color(CssType.COLOR, 0xFFEFF0F0),
        Texture_Main_Background_Color(CssType.COLOR, 0XFFFFFFFF),

        Texture_Main_Background_Past_Color(CssType.COLOR, 0XFFE8E8E8),

        HudBottomTextColor(CssType.COLOR, 0XFFFFFFFF),

        BackgroundHours_Color(CssType.COLOR, 0xAA000000),
        BackgroundMinutes_Color(CssType.COLOR, 0xAA282828),
        MiddayLine_Color(CssType.COLOR, 0XFF777777),
        BackgroundLines_Color(CssType.COLOR, 0x11000000),
        NowLine_Color(CssType.COLOR, 0xFFE0115C),
        Hatching_Day(CssType.COLOR, 0XFFdddddd),
        Hatching_TimeLine(CssType.COLOR, 0XFFf0f0f0),
        Year_Color(CssType.COLOR, 0xA0FFFFFF),
        
        DayNameBackground_Color(CssType.COLOR, 0xFFD12631),
        DayNameDate_Color(CssType.COLOR, 0XFFFFFFFF),
        DayNameYearWeek_Color(CssType.COLOR, 0xCCFFFFFF),
        
        Debriefing_Background(CssType.COLOR, 0XFFFEFEFE),
        Debriefing_BigText_Color(CssType.COLOR, 0XFF000000),
        Debriefing_SmallText_Color(CssType.COLOR, 0XFF707070),
        Debriefing_OnTime_Color(CssType.COLOR, 0xFFC8ECC4),
        Debriefing_Late_Color(CssType.COLOR, 0XFFFFAAAA),
        Debriefing_NotRated_Color(CssType.COLOR, 0xFFE0E0E0),
        Debriefing_GraphBackground_Color(CssType.COLOR, 0xFF8FE2F3),
        Debriefing_GraphIdleColor(CssType.COLOR, 0xFF15AACA),
        Debriefing_GraphSelectedColor(CssType.COLOR, 0xFFECFAFD),

        /**
         * The sixteen task list colors must stay declared together from Black to Silver, because
         * the helpers below walk this range by ordinal; their third argument is the color picker
         * index.
         */
        TaskList_Color_Black(CssType.TASKLISTCOLOR, 0xE55D5A59, 0, R.string.color_black),
        TaskList_Color_Blue(CssType.TASKLISTCOLOR, 0xFF5B97DF, 1, R.string.color_blue),
        TaskList_Color_Maroon(CssType.TASKLISTCOLOR, 0xFF974B00, 2, R.string.color_maroon),
        TaskList_Color_Green(CssType.TASKLISTCOLOR, 0xFF009700, 3, R.string.color_green),
        TaskList_Color_Magenta(CssType.TASKLISTCOLOR, 0xFFE83A7B, 4, R.string.color_magenta),
        TaskList_Color_Yellow(CssType.TASKLISTCOLOR, 0xFFE8E800, 5, R.string.color_yellow),
        TaskList_Color_Gray(CssType.TASKLISTCOLOR, 0xff808080, 6, R.string.color_grey),
        TaskList_Color_Cyan(CssType.TASKLISTCOLOR, 0xFF98CEFA, 7, R.string.color_cyan),
        TaskList_Color_Red(CssType.TASKLISTCOLOR, 0xFFDD0000, 8, R.string.color_red),
        TaskList_Color_Lime(CssType.TASKLISTCOLOR, 0xFFA6D73F, 9, R.string.color_lime),
        TaskList_Color_White(CssType.TASKLISTCOLOR, 0xffffffff, 10, R.string.color_white),
        TaskList_Color_Navy(CssType.TASKLISTCOLOR, 0xFF325CA3, 11, R.string.color_navy),
        TaskList_Color_Olive(CssType.TASKLISTCOLOR, 0xFFA08F35, 12, R.string.color_olive),
        TaskList_Color_Purple(CssType.TASKLISTCOLOR, 0xFFC100C1, 13, R.string.color_purple),
        TaskList_Color_Teal(CssType.TASKLISTCOLOR, 0xFF009393, 14, R.string.color_teal),
        TaskList_Color_Silver(CssType.TASKLISTCOLOR, 0xffd7d7d7, 15, R.string.color_silver),

        /**
         * ALPHA values are stored and parsed as decimal integers rather than hex colors.
         */
        Hatching_Alpha(CssType.ALPHA, 90),
        EventBackgroundGamma(CssType.ALPHA, 100),
        EventBackgroundEditGamma(CssType.ALPHA, 120);


        CssType mType;
        /**
         * Mutable and shared by the whole process, since enum constants are singletons; it starts
         * equal to mInitialValue.
         */
        int mCurrentValue;
        int mInitialValue;
        int mColorIndex; // Color picker index for task list colors, -1 otherwise
        /**
         * Set only by the four-argument constructor; the other constructor leaves it at 0.
         */
        int mNameResource; // Color picker resource to get the name of the color

        CssElement(CssType type, int initialValue, int colorIndex, int nameResource) {
            this(type, initialValue);
            mColorIndex = colorIndex;
            mNameResource = nameResource;
        }

        /**
         * Elements that are not picker colors get a color index of -1.
         */
        CssElement(CssType type, int initialValue) {
            mType = type;
            mInitialValue = initialValue;
            mCurrentValue = initialValue;
            mColorIndex = -1;
        }


        /**
         * isColor, isAlpha and isTaskListColor decide how a value is parsed and written.
         */
        boolean isColor() {
            return mType == CssType.COLOR;
        }

        boolean isAlpha() {
            return mType == CssType.ALPHA;
        }

        boolean isTaskListColor() {
            return mType == CssType.TASKLISTCOLOR;
        }


        public int getValue() {
            return mCurrentValue;
        }

        int getInitialValue() {
            return mInitialValue;
        }

        void reset() {
            mCurrentValue = mInitialValue;
        }

        /**
         * Package-private, so only code in this package, such as the CSS loader, can change a skin
         * value.
         */
        void setValue(int value) {
            mCurrentValue = value;
        }

        public int getColorIndex() {
            return mColorIndex;
        }

        public String getColorName(Context context) {
            return context.getString(mNameResource);
        }
    }

    /**
     * Linear, case-sensitive match of the tag against constant names; returns null for an unknown
     * tag.
     */
    private static CssElement findCssElement(String elementName) {
        CssElement[] elements = CssElement.values();
        for (CssElement element : elements) {
            if (element.toString().equals(elementName)) {
                return element;
            }
        }
        return null;
    }

    private static void resetCssElements() {
        CssElement[] elements = CssElement.values();
        for (CssElement element : elements) {
            element.reset();
        }
    }

    public enum CssType {
        COLOR,
        ALPHA,
        TASKLISTCOLOR
    }

    // Returns the task list color elements from Black to Silver
    public static CssElement[] getTaskListColors() {
        int begin = CssElement.TaskList_Color_Black.ordinal();
        int finish = CssElement.TaskList_Color_Silver.ordinal();
        // Black to Silver inclusive gives 16 entries with color indexes 0 to 15.
        int len = finish - begin + 1;
        CssElement[] result = new CssElement[len];
        for (int i = 0; i < len; ++i) {
            // values() builds a fresh array on each call, and the ordinal offset picks the
            // constant at the same position in the declared range.
            result[i] = CssElement.values()[begin + i];
        }
        return result;
    }

    // This function returns the int ARGB color from an index of mColorIndex (0 is black)
    public static int getColorFromTaskListColor(long color_index) {
        int begin = CssElement.TaskList_Color_Black.ordinal();
        int finish = CssElement.TaskList_Color_Silver.ordinal();
        int len = finish - begin + 1;
        // Matches on each constant's declared picker index. An index of 3 finds
        // TaskList_Color_Green and returns its current value, which a loaded skin may have
        // replaced.
        for (int i = 0; i < len; ++i) {
            CssElement css = CssElement.values()[begin + i];
            if (css.getColorIndex() == color_index) {
                return css.getValue();
            }
        }
        // Any index outside the declared ones, such as -1 or 16, falls back to this fixed value.
        return 0xFF000000;
    }


    /**
     * Creates the skin folder if needed, ignoring whether mkdir succeeds, and returns the css.xml
     * path inside it whether or not that file exists. Null means SkinPrefsFragment gave no folder
     * name.
     */
    private static File getInputXmlCustomFile(Context context) {
        String customSkinDir = SkinPrefsFragment.getSkinPrivateFolderName(context);
        if (customSkinDir == null) {
            return null;
        }
        File folder = new File(customSkinDir);
        folder.mkdir();
        return new File(folder, getXmlCustomFilename());
    }

    public static void reload(Context context) {
        reload(context, false);
    }

    /**
     * On a revision mismatch it redeploys, stores the new revision and returns without the load
     * below. The CSS is then loaded only through the reload that a successful unzip triggers.
     */
    public static void reload(Context context, boolean checkRevision) {
        if (checkRevision) {
            // Update the deployed skins if the revision changed
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int version = prefs.getInt("skin_revision", 0);
            if (version != CURRENT_REVISION) {
                updateDeployedSkin(context);
                // Stored after the redeploy attempt whatever its outcome, so a failed unzip is not
                // retried on later checked reloads.
                prefs.edit().putInt("skin_revision", CURRENT_REVISION).commit();
                return ;
            }
        }
        // in case there is no CSS in the zip file
        if (!loadSkinCSS(context)) {
            // Loading does not reset first, so a file that omits some tags leaves those elements
            // at whatever value they held before. Only a failed or missing load restores every
            // default.
            initVars();
        }
        // the hud bottom bar text color is always forced to black
        CssElement.HudBottomTextColor.setValue(0xff000000);
    }

    /**
     * Returns false when the file is absent or any parse error occurs; elements assigned before an
     * error keep their new values.
     */
    private static boolean loadSkinCSS(Context context) {

        XmlPullParser parser = Xml.newPullParser();
        FileInputStream fileInputStream = null;
        try {
            File inputFile = getInputXmlCustomFile(context);
            if (inputFile == null || !inputFile.exists()) {
                return false;
            }
            fileInputStream = new FileInputStream(inputFile);
            parser.setInput(fileInputStream, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    // The root tag and the Version tag carry no skin value and are skipped.
                    if (elementName.equals("CSS")) {
                        // root tag, nothing to read
                    } else if (elementName.equals("Version")) {
                        // do nothing
                    } else {
                        CssElement element = findCssElement(elementName);
                        if (element != null) {
                            // Colors and task list colors share the hex format; everything else is
                            // read as a decimal integer.
                            if (element.isColor()) {
                                int color = deserializeColor(parser);
                                element.setValue(color);
                            } else if (element.isTaskListColor()) {
                                int color = deserializeColor(parser);
                                element.setValue(color);
                            } else {
                                int value = deserializeInt(parser);
                                element.setValue(value);
                            }
                        } else {
                            // Unknown tags are logged and skipped instead of aborting the load.
                            Log.e("CustomSkinSetter", "Unknown tag " + elementName);
                        }
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Also catches number format errors from a malformed value attribute, turning them
            // into a failed load.
            Log.e("CustomSkinSetter", "Error reading CSS " + e.getMessage());
            return false;
        } finally {
            // The stream is closed on every path, including the early return for a missing file,
            // where it is still null.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e("CustomSkinSetter", "Error closing CSS " + e.getMessage());
                }
            }
        }
        return true;
    }

    private static void initVars() {

        resetCssElements();
    }

    /**
     * Writes a CSS root, a Version tag of 1 and one tag per constant in declaration order, each as
     * an element with a single v attribute, to export_skin.xml in a zime folder on external
     * storage.
     */
    private static boolean saveSkinCSS() {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            File sdcard = Environment.getExternalStorageDirectory();
            File folder = new File(sdcard, "zime");
            folder.mkdir();
            File file = new File(folder, "export_skin.xml");
            FileWriter fileWriter = new FileWriter(file);
            serializer.setOutput(fileWriter);
            serializer.startDocument("UTF-8", true);
            serializer.text("\n");
            serializer.startTag("", "CSS");
            // Newline text nodes after each tag give the exported file one element per line.
            serializer.text("\n");
            serializeInt(serializer, "Version", 1);
            CssElement[] elements = CssElement.values();
            for (CssElement element : elements) {
                if (element.isColor()) {
                    serializeColor(serializer, element.toString(), element.getValue());
                } else if (element.isTaskListColor()) {
                    serializeColor(serializer, element.toString(), element.getValue());
                } else {
                    serializeInt(serializer, element.toString(), element.getValue());
                }
            }
            serializer.endTag("", "CSS");
            serializer.text("\n");
            serializer.endDocument();
            fileWriter.close();
        } catch (Exception e) {
            Log.e("CustomSkinSetter", "Error writing CSS " + e.getMessage());
            return false;
        }
        return true;
    }

    private static String getXmlCustomFilename() {

        return IMPORT_CSS_FILE_NAME;
    }

    private static boolean serializeColor(XmlSerializer serializer, String name, int color) {
        // %X prints an int as unsigned hex, so 0xFF000000, a negative int, becomes "FF000000" with
        // no prefix.
        String sColor = String.format("%X", color);
        try {
            serializer.startTag("", name);
            serializer.attribute("", "v", sColor);
            serializer.endTag("", name);
            serializer.text("\n");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Warning called after the startTag
    private static int deserializeColor(XmlPullParser parser) {
        // Parsed as a long because an 8-digit hex value such as FF000000 is 4278190080, beyond the
        // int range; intValue keeps the low 32 bits and gives back the same ARGB int. The value
        // must be the tag's first attribute, since it is read by position and its name is not
        // checked.
        Long color = Long.valueOf(Long.parseLong(parser.getAttributeValue(0), 16));
        return color.intValue();
    }

    private static boolean serializeInt(XmlSerializer serializer, String name, int value) {
        try {
            serializer.startTag("", name);
            serializer.attribute("", "v", String.valueOf(value));
            serializer.endTag("", name);
            serializer.text("\n");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Warning called after the startTag
    private static int deserializeInt(XmlPullParser parser) {
        // Decimal counterpart of deserializeColor with the same first-attribute rule; a
        // non-numeric value throws, and the loader catches it.
        return Integer.parseInt(parser.getAttributeValue(0));
    }

    /* Get the version of the css in the deployed folder
       returns < 0 if it could not be found
    */
    private static int getDeployedSkinVersion(Context context) {
        File inputFile = getInputXmlCustomFile(context);
        if (inputFile == null) {
            return -1;
        }

        XmlPullParser parser = Xml.newPullParser();
        try {
            FileInputStream fileInputStream = new FileInputStream(inputFile);
            parser.setInput(fileInputStream, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    if (elementName.equals("Version")) {
                        return Integer.parseInt(parser.getAttributeValue(0));
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.i("getDeployedSkinVersion", "Cannot read CSS " + e.getMessage());
            return -1;
        }
        Log.w("getDeployedSkinVersion", "Skin version not found");
        return -1;
    }

    /**
     * Update the deployed skin
     */
    private static void updateDeployedSkin(Context context) {
        // The "skin_default" preference names the embedded skin; an empty or absent value means
        // nothing is deployed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String skinEnum = prefs.getString("skin_default", "");
        if (skinEnum.isEmpty()) {
            return;
        }
        SkinPrefsFragment.EmbeddedSkins embeddedSkin = SkinPrefsFragment.getEmbeddedSkin(context, skinEnum);
        if (embeddedSkin != null) {
            String customSkinDir = SkinPrefsFragment.getSkinPrivateFolderName(context);
            // The embedded skin archive is unpacked into the skin folder, and values are reloaded
            // only if that succeeds. The reload skips the revision check, so this path cannot loop
            // back here.
            if (ToolsSkin.unzip(context, embeddedSkin.getFileName(), customSkinDir)) {
                reload(context, false);
            }
        }
    }
}

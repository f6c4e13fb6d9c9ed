/*
 * Holds twenty-seven constant int arrays, each built once in the static initializer and exposed as
 * a public static final field, with no methods that read them. Every array lists its values in
 * ascending order, and in arrays that mix the two magnitude ranges present, all the smaller values
 * come first. Several arrays share values, so an edit to one number may need the same edit in
 * other arrays.
 */
package app.resources;

/**
 * Abstract with only static members, so it cannot be instantiated and serves purely as a holder
 * for the arrays.
 */
public abstract class StyleableIds {
    /**
     * final fixes only the array reference: the elements stay writable by any code that can see
     * these public fields, and because each field names one shared array, such a write is seen by
     * every later reader.
     */
    public static final int[] STYLEABLE_0;
    public static final int[] STYLEABLE_1;
    public static final int[] STYLEABLE_2;
    public static final int[] STYLEABLE_3;
    public static final int[] STYLEABLE_4;
    public static final int[] STYLEABLE_5;
    public static final int[] STYLEABLE_6;
    public static final int[] STYLEABLE_7;
    public static final int[] STYLEABLE_8;
    public static final int[] STYLEABLE_9;
    public static final int[] STYLEABLE_10;
    public static final int[] STYLEABLE_11;
    public static final int[] STYLEABLE_12;
    public static final int[] STYLEABLE_13;
    public static final int[] STYLEABLE_14;
    public static final int[] STYLEABLE_15;
    public static final int[] STYLEABLE_16;
    public static final int[] STYLEABLE_17;
    public static final int[] STYLEABLE_18;
    public static final int[] STYLEABLE_19;
    public static final int[] STYLEABLE_20;
    public static final int[] STYLEABLE_21;
    public static final int[] STYLEABLE_22;
    public static final int[] STYLEABLE_23;
    public static final int[] STYLEABLE_24;
    public static final int[] STYLEABLE_25;
    public static final int[] STYLEABLE_26;
    static {
        // Each blank final field must be assigned exactly once in this initializer or the class
        // does not compile. STYLEABLE_0 has 29 entries, several of which STYLEABLE_3 and
        // STYLEABLE_23 repeat.
        STYLEABLE_0 = new int[]{
                2130968655, 2130968662, 2130968663, 2130968928,
                2130968929, 2130968930, 2130968931, 2130968932, 2130968933,
                2130968976, 2130969005, 2130969006, 2130969043,
                2130969190, 2130969198, 2130969205, 2130969206, 2130969213,
                2130969234, 2130969263, 2130969393, 2130969543, 2130969600,
                2130969619, 2130969620, 2130969772, 2130969777,
                2130969937, 2130969952};
        // STYLEABLE_1, STYLEABLE_2 and STYLEABLE_10 each hold a single value.
        STYLEABLE_1 = new int[]{
                16842931};
        STYLEABLE_2 = new int[]{
                16843071};
        // Five of these six values also appear in STYLEABLE_0; only 2130968821 does not.
        STYLEABLE_3 = new int[]{
                2130968655, 2130968662, 2130968821, 2130969190,
                2130969777, 2130969952};
        STYLEABLE_4 = new int[]{
                16842994,
                2130968732, 2130968735, 2130969381,
                2130969382, 2130969539, 2130969704, 2130969712};
        STYLEABLE_5 = new int[]{
                16843033, 2130969739, 2130969934,
                2130969935};
        STYLEABLE_6 = new int[]{
                16843074, 2130969927, 2130969928,
                2130969929};
        STYLEABLE_7 = new int[]{
                16842804, 16843117,
                16843118, 16843119, 16843120,
                16843666, 16843667};
        // 22 entries; the first is shared with STYLEABLE_7, and the last four (2130969166,
        // 2130969175, 2130969826, 2130969897) also close STYLEABLE_22.
        STYLEABLE_8 = new int[]{
                16842804, 2130968648,
                2130968649, 2130968650, 2130968651, 2130968652, 2130969021,
                2130969022, 2130969023, 2130969024, 2130969026, 2130969027,
                2130969028, 2130969029, 2130969047, 2130969127,
                2130969166, 2130969175, 2130969295, 2130969374,
                2130969826, 2130969897};
        // The longest array: two values from the smaller range, then a long ascending run from the
        // larger range. It shares 16842926 with STYLEABLE_17 and 2130969205 with STYLEABLE_0.
        STYLEABLE_9 = new int[]{
                16842839, 16842926, 2130968579,
                2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
                2130968585, 2130968586, 2130968587, 2130968588, 2130968589,
                2130968590, 2130968591, 2130968593, 2130968594, 2130968595,
                2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
                2130968601, 2130968602, 2130968603, 2130968604, 2130968605,
                2130968606, 2130968607, 2130968608, 2130968609,
                2130968610, 2130968611, 2130968617, 2130968621,
                2130968622, 2130968623, 2130968624, 2130968646,
                2130968705, 2130968724, 2130968725, 2130968726, 2130968727,
                2130968728, 2130968737, 2130968738, 2130968768,
                2130968779, 2130968838, 2130968839, 2130968840, 2130968844,
                2130968845, 2130968846, 2130968847, 2130968873,
                2130968875, 2130968896, 2130968944, 2130968996, 2130969001,
                2130969002, 2130969008, 2130969013, 2130969034,
                2130969035, 2130969039, 2130969040, 2130969042,
                2130969205, 2130969226, 2130969377, 2130969378, 2130969379,
                2130969380, 2130969383, 2130969384, 2130969385,
                2130969386, 2130969387, 2130969388, 2130969389,
                2130969390, 2130969391, 2130969575, 2130969576,
                2130969577, 2130969599, 2130969601, 2130969627,
                2130969629, 2130969630, 2130969631, 2130969657,
                2130969662, 2130969664, 2130969665, 2130969723, 2130969724,
                2130969789, 2130969861, 2130969863, 2130969864,
                2130969865, 2130969867, 2130969868, 2130969869,
                2130969870, 2130969885, 2130969886, 2130969955,
                2130969956, 2130969958, 2130969959, 2130970010,
                2130970031, 2130970032, 2130970033, 2130970034, 2130970035,
                2130970036, 2130970037, 2130970038, 2130970039,
                2130970040};
        STYLEABLE_10 = new int[]{
                2130968628};
        STYLEABLE_11 = new int[]{
                16843016, 2130968765, 2130968766,
                2130968767};
        STYLEABLE_12 = new int[]{
                16843015, 2130968729, 2130968739, 2130968740};
        STYLEABLE_13 = new int[]{
                16842927, 16842948, 16843046,
                16843047, 16843048, 2130969006, 2130969011, 2130969470,
                2130969698};
        STYLEABLE_14 = new int[]{
                16843436, 16843437};
        // All six values lie in the smaller range, and five of them also appear in STYLEABLE_16,
        // which has 16843233 where this array has 16843232.
        STYLEABLE_15 = new int[]{
                16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        STYLEABLE_16 = new int[]{
                16842754, 16842766, 16842960,
                16843014, 16843156, 16843230, 16843231, 16843233,
                16843234, 16843235, 16843236, 16843237, 16843375,
                2130968592, 2130968612, 2130968614, 2130968630,
                2130968927, 2130969221, 2130969222, 2130969552,
                2130969696, 2130969961};
        STYLEABLE_17 = new int[]{
                16842926, 16843052, 16843053,
                16843054, 16843055, 16843056, 16843057, 2130969616,
                2130969765};
        STYLEABLE_18 = new int[]{
                16843126, 16843465, 2130969564};
        STYLEABLE_19 = new int[]{
                2130969566, 2130969573};
        // 2130969600 also appears in STYLEABLE_0 and STYLEABLE_23, and 16843126 appears in
        // STYLEABLE_18.
        STYLEABLE_20 = new int[]{
                16842930, 16843126, 16843131, 16843362,
                2130969600};
        STYLEABLE_21 = new int[]{
                16843044, 16843045, 16843074, 2130969703,
                2130969729, 2130969785, 2130969786, 2130969790,
                2130969919, 2130969920, 2130969921, 2130969966,
                2130969988, 2130969989};
        // Of its 16 values, the twelve smaller ones come first, followed by the four it shares
        // with STYLEABLE_8.
        STYLEABLE_22 = new int[]{
                16842901, 16842902, 16842903,
                16842904, 16842906, 16842907, 16843105, 16843106,
                16843107, 16843108, 16843692, 16844165,
                2130969166, 2130969175,
                2130969826, 2130969897};
        // 30 entries; the run 2130968928 to 2130968933 and the values 2130969393, 2130969600,
        // 2130969772 and 2130969937 also appear in STYLEABLE_0.
        STYLEABLE_23 = new int[]{
                16842927, 16843072, 2130968730, 2130968822, 2130968823,
                2130968928, 2130968929, 2130968930, 2130968931,
                2130968932, 2130968933, 2130969393, 2130969395,
                2130969460, 2130969471, 2130969540, 2130969541,
                2130969600, 2130969772, 2130969775, 2130969776,
                2130969937, 2130969941, 2130969942, 2130969943,
                2130969944, 2130969945, 2130969946, 2130969949,
                2130969950};
        STYLEABLE_24 = new int[]{
                16842752, 16842970, 2130969568, 2130969571, 2130969907};
        STYLEABLE_25 = new int[]{
                16842964, 2130968664, 2130968665};
        // Shares 16842960 with STYLEABLE_15 and STYLEABLE_16, and 16842994 with STYLEABLE_4.
        STYLEABLE_26 = new int[]{
                16842960, 16842994, 16842995};
    }
}

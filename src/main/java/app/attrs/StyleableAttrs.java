/*
 * Holds fixed tables of integer ids as public arrays, one per group, with no methods. Each array
 * is in strictly ascending order, so none repeats a value within itself, while many values recur
 * across groups: 2130969670 and 2130969681 together appear in ten of them. A value's position in
 * an array is its index, so inserting an entry anywhere but the end shifts the index of every
 * later entry. The fields are final only as references, so any code can still overwrite an element
 * and every reader sees the change.
 */
package app.attrs;

/**
 * This class contains resource ids of declare-styleable resources.
 */
public abstract class StyleableAttrs {

    /**
     * Its first five entries match the first five of attrIdsCapC position for position, so indexes
     * 0 to 4 give the same value in both arrays.
     */
    public static final int[] attrIdsA = {
            16843039,
            16843040,
            16843840,
            2130968664,
            2130968690,
            2130968691,
            2130968692,
            2130968693,
            2130968694,
            2130968695,
            2130968697,
            2130968698,
            2130968699,
            2130968700,
            2130969183,
            2130969399,
            2130969400,
            2130969401,
            2130969567,
            2130969569,
            2130969570,
            2130969574,
            2130969670,
            2130969681,
            2130969694
    };
    /**
     * Eleven consecutive values, so entry i equals 2130968749 + i; for example index 3 holds
     * 2130968752 and the last index, 10, holds 2130968759.
     */
    public static final int[] attrIdsB = {
            2130968749,
            2130968750,
            2130968751,
            2130968752,
            2130968753,
            2130968754,
            2130968755,
            2130968756,
            2130968757,
            2130968758,
            2130968759
    };
    /**
     * At 42 entries this is the second largest group; it begins with 16842804, the same first
     * entry as attrIdsX and attrIdsCapH, and also contains 16843039, the first entry of attrIdsA,
     * attrIdsCapC and attrIdsCapD.
     */
    public static final int[] attrIdsC = {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968771,
            2130968772,
            2130968776,
            2130968777,
            2130968780,
            2130968781,
            2130968782,
            2130968784,
            2130968785,
            2130968786,
            2130968787,
            2130968788,
            2130968789,
            2130968790,
            2130968795,
            2130968796,
            2130968797,
            2130968799,
            2130968814,
            2130968815,
            2130968816,
            2130968817,
            2130968818,
            2130968819,
            2130968820,
            2130969062,
            2130969196,
            2130969214,
            2130969220,
            2130969644,
            2130969670,
            2130969681,
            2130969700,
            2130969887,
            2130969902
    };
    /**
     * Shares 2130969666 and 2130969715 with attrIdsO, at indexes 4 and 6 here but at 4 and 7
     * there.
     */
    public static final int[] attrIdsD = {
            2130968770,
            2130968791,
            2130968792,
            2130968793,
            2130969666,
            2130969713,
            2130969715
    };
    public static final int[] attrIdsE = {
            2130968810,
            2130968813
    };
    /**
     * Its middle entry, 2130969433, is also the only entry of attrIdsZ.
     */
    public static final int[] attrIdsF = {
            2130968811,
            2130969433,
            2130969667
    };
    /**
     * Its first entry, 2130968688, is also the only entry of attrIdsI.
     */
    public static final int[] attrIdsG = {
            2130968688,
            2130968689
    };
    /**
     * Begins with 16842766, the same first entry as attrIdsN, attrIdsO and attrIdsCapG.
     */
    public static final int[] attrIdsH = {
            16842766,
            2130968664,
            2130968665,
            2130968704,
            2130969043,
            2130969062,
            2130969118,
            2130969119,
            2130969196,
            2130969212,
            2130969463,
            2130969617,
            2130969644,
            2130969670,
            2130969681,
            2130969700,
            2130970003
    };
    /**
     * A one-entry group, so 0 is its only valid index; attrIdsZ, attrIdsCapA, attrIdsCapE and
     * attrIdsCapF are likewise single entries.
     */
    public static final int[] attrIdsI = {
            2130968688
    };
    public static final int[] attrIdsJ = {
            2130969207,
            2130969375
    };
    public static final int[] attrIdsK = {
            16843017,
            16843264,
            2130969179
    };
    public static final int[] attrIdsL = {
            16843296,
            16843916,
            2130969033,
            2130969708,
            2130969709,
            2130969710,
            2130969711
    };
    /**
     * Holds 16843191 to 16843194 at indexes 2 to 5, while attrIdsQ holds the same four values at
     * indexes 0 to 3, so one value needs a different index in each array.
     */
    public static final int[] attrIdsM = {
            16842964,
            16843014,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968664,
            2130968665,
            2130968952,
            2130969043,
            2130969213,
            2130969215,
            2130969217,
            2130969218,
            2130969221,
            2130969222,
            2130969561,
            2130969644,
            2130969670,
            2130969681,
            2130969763,
            2130969764,
            2130969953
    };
    /**
     * Shares its first two entries, 16842766 and 16843027, with attrIdsO at the same indexes.
     */
    public static final int[] attrIdsN = {
            16842766,
            16843027,
            2130968736,
            2130969244,
            2130969670,
            2130969681
    };
    public static final int[] attrIdsO = {
            16842766,
            16843027,
            2130968769,
            2130969244,
            2130969666,
            2130969670,
            2130969681,
            2130969715
    };
    public static final int[] attrIdsP = {
            16843277,
            2130968664,
            2130968981,
            2130968982,
            2130968983,
            2130968984,
            2130969549,
            2130969628,
            2130970041,
            2130970042,
            2130970043
    };
    public static final int[] attrIdsQ = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969253,
            2130969267,
            2130969268,
            2130969275,
            2130969276,
            2130969281
    };
    /**
     * Contains both values of attrIdsT, 2130968739 at index 5 and 2130970005 at index 10, whereas
     * attrIdsT holds them at indexes 0 and 1.
     */
    public static final int[] attrIdsR = {
            16843015,
            2130968729,
            2130968731,
            2130968733,
            2130968734,
            2130968739,
            2130968760,
            2130968778,
            2130969065,
            2130969072,
            2130970005
    };
    public static final int[] attrIdsS = {
            2130969007,
            2130969009,
            2130969010,
            2130969012,
            2130969296
    };
    public static final int[] attrIdsT = {
            2130968739,
            2130970005
    };
    /**
     * Consists of exactly the two values that recur in ten of the groups, at indexes 0 and 1.
     */
    public static final int[] attrIdsU = {
            2130969670,
            2130969681
    };
    public static final int[] attrIdsV = {
            2130968980,
            2130969762
    };
    public static final int[] attrIdsW = {
            16843958,
            16844144,
            16844159,
            2130969175,
            2130969374
    };
    /**
     * Its last two entries, 16844159 and 2130969374, also appear in attrIdsW, at indexes 2 and 4
     * there.
     */
    public static final int[] attrIdsX = {
            16842804,
            16844159,
            2130969374
    };
    public static final int[] attrIdsY = {
            2130969394,
            2130969396,
            2130969542,
            2130969773,
            2130969938
    };
    public static final int[] attrIdsZ = {
            2130969433
    };
    public static final int[] attrIdsCapA = {
            2130968696
    };
    /**
     * Runs from 2130968947 to 2130968957 with 2130968952 left out, a value that attrIdsM holds
     * instead; so entry i is 2130968947 + i up to index 4 and 2130968948 + i from index 5 on, e.g.
     * index 5 holds 2130968953.
     */
    public static final int[] attrIdsCapB = {
            2130968947,
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968953,
            2130968954,
            2130968955,
            2130968956,
            2130968957
    };
    public static final int[] attrIdsCapC = {
            16843039,
            16843040,
            16843840,
            2130968664,
            2130968690,
            2130968946,
            2130969670,
            2130969681
    };
    public static final int[] attrIdsCapD = {
            16843039,
            2130968613,
            2130968637,
            2130968661,
            2130968664,
            2130968665,
            2130969043,
            2130969459,
            2130969670,
            2130969681
    };
    public static final int[] attrIdsCapE = {
            2130970030
    };
    public static final int[] attrIdsCapF = {
            2130969892
    };
    /**
     * The largest group, at 75 entries; since it is ascending, values sit in consecutive runs such
     * as 2130968712 through 2130968722 at indexes 7 to 17.
     */
    public static final int[] attrIdsCapG = {
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            16843095,
            16843098,
            2130968712,
            2130968713,
            2130968714,
            2130968715,
            2130968716,
            2130968717,
            2130968718,
            2130968719,
            2130968720,
            2130968721,
            2130968722,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130968962,
            2130968963,
            2130968967,
            2130968968,
            2130969051,
            2130969052,
            2130969053,
            2130969054,
            2130969055,
            2130969056,
            2130969057,
            2130969058,
            2130969066,
            2130969067,
            2130969068,
            2130969069,
            2130969070,
            2130969071,
            2130969073,
            2130969074,
            2130969082,
            2130969191,
            2130969192,
            2130969193,
            2130969194,
            2130969200,
            2130969201,
            2130969202,
            2130969203,
            2130969204,
            2130969578,
            2130969579,
            2130969580,
            2130969581,
            2130969582,
            2130969593,
            2130969594,
            2130969595,
            2130969613,
            2130969614,
            2130969615,
            2130969670,
            2130969681,
            2130969742,
            2130969743,
            2130969744,
            2130969745,
            2130969746,
            2130969747,
            2130969748,
            2130969778,
            2130969779,
            2130969780
    };
    public static final int[] attrIdsCapH = {
            16842804,
            2130969060,
            2130969061
    };
}

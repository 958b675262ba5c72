/*
 * Holds three fixed int arrays, each a run of consecutive ascending values: 11 in themeAttrIds, 15
 * in layoutAttrIds and 7 in viewAttrIds.
 */
package app.cyrador.res;

public final class AttrIds {

    /**
     * Runs from 2130968864 to 2130968874 with no gaps.
     */
    public static final int[] themeAttrIds = {
            2130968864,
            2130968865,
            2130968866,
            2130968867,
            2130968868,
            2130968869,
            2130968870,
            2130968871,
            2130968872,
            2130968873,
            2130968874
    };

    /**
     * Runs from 2130969025 to 2130969039 with no gaps.
     */
    public static final int[] layoutAttrIds = {
            2130969025,
            2130969026,
            2130969027,
            2130969028,
            2130969029,
            2130969030,
            2130969031,
            2130969032,
            2130969033,
            2130969034,
            2130969035,
            2130969036,
            2130969037,
            2130969038,
            2130969039
    };

    /**
     * Runs from 2130969381 to 2130969387 with no gaps.
     */
    public static final int[] viewAttrIds = {
            2130969381,
            2130969382,
            2130969383,
            2130969384,
            2130969385,
            2130969386,
            2130969387
    };

}

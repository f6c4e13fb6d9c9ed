/*
 * Defines the WEEK zoom level: 10 days shown for zooms from 0.5 to 1.4. Its three sampled curves
 * are built in the constructor from the tables below.
 */
package com.ixvoria.goodjob.display.viewlevel;

class ViewLevelWeek extends ViewLevel{

	/**
	 * The last x, 4.29, is the control width. getDayLength maps a day offset of -4.29 to sample
	 * index 1, and -2.145 to 0.5, which is halfway between samples 0 and 1.
	 */
	private static final float sDayLenghtControls[][] = new float[][] {
		{ 0.34f, 0.500f },
		{ 0.90f, 0.512f },
        { 1.51f, 0.386f },
        { 2.09f, 0.400f },
        { 2.86f, 0.380f },
        { 3.06f, 0.350f },
        { 4.29f, 0.350f }
	};

	private static final float sDaySpaceControls[][] = new float[][] {
		{ 0.34f, 0.062f },
		{ 0.90f, 0.062f },
        { 1.51f, 0.096f },
        { 2.09f, 0.180f },
        { 2.86f, 0.180f },
        { 3.06f, 0.175f },
        { 4.29f, 0.170f }
	};

	private static final float sAltitudeControls[][] = new float[][] {
		{ -0.46f, 1.58f },
		{  2.45f, 4.55f },
        {  1.30f, -1.71f},
        {  7.18f, -2.00f}
	};

	public ViewLevelWeek() {
		super("WEEK", 10, 2.8f, 0.5f, 1.4f,
				1.0f, 0.1f, 0.1f);
		setControlArray(sDayLenghtControls, ArrayType.DAYLENGTH.getNum());
		setControlArray(sDaySpaceControls, ArrayType.DAYSPACE.getNum());
		setControlArray(sAltitudeControls, ArrayType.ALTITUDE.getNum());
	}
}

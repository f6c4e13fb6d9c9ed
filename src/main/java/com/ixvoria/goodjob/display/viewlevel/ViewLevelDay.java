/*
 * Sets up the DAY zoom level: it passes its display settings to ViewLevel and hands three
 * control-point tables to setControlArray, which stores each one and resamples it into the
 * DAYLENGTH, DAYSPACE or ALTITUDE samples.
 */
package com.ixvoria.goodjob.display.viewlevel;

class ViewLevelDay extends ViewLevel{

	/**
	 * The last x, 7.18, becomes the control width that getDayLength divides the day offset by
	 * before looking up a sample.
	 */
	private static final float sDayLenghtControls[][] = new float[][] {
		{ -0.44f, 1.9f },
        {  7.18f, 1.9f }
	};

	private static final float sDaySpaceControls[][] = new float[][] {
		{ -0.44f, 0.1f },
		{  7.18f, 0.1f }
	};

	private static final float sAltitudeControls[][] = new float[][] {
		{ -0.44f, 1.61f },
		{  3.14f, 4.54f },
		{  6.08f, -0.68f },
		{  7.18f, -2.65f }
	};

	public ViewLevelDay() {
		super("DAY", 3, 2.8f, 0.0f, 0.6f,
				1.0f, 0.05f, 0.05f);
		setControlArray(sDayLenghtControls, ArrayType.DAYLENGTH.getNum());
		setControlArray(sDaySpaceControls, ArrayType.DAYSPACE.getNum());
		setControlArray(sAltitudeControls, ArrayType.ALTITUDE.getNum());
	}
}

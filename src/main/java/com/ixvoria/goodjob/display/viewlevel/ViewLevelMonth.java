/*
 * Defines the MONTH zoom level: 31 days shown for zooms from 1.3 to 2.0, with six-point curves for
 * day length and day spacing and a four-point altitude curve, each sampled in the constructor.
 */
package com.ixvoria.goodjob.display.viewlevel;

class ViewLevelMonth extends ViewLevel{

	private static final float sDayLenghtControls[][] = new float[][] {
		{ 0.3463f, 0.0739f},
		{ 1.3046f, 0.03f  },
		{ 1.7331f, 0.34f  },
		{ 3.3546f, 0.15f  },
		{ 4.3565f, 0.15f  },
		{ 5.2910f, 0.13f  }
	};

	/**
	 * Uses the same x values as the day-length table, so both curves get a control width of
	 * 5.2910.
	 */
	private static final float sDaySpaceControls[][] = new float[][] {
		{ 0.3463f, 0.015f   },
		{ 1.3046f, 0.002f   },
		{ 1.7331f, 0.03f    },
		{ 3.3546f, 0.03f  },
		{ 4.3565f, 0.025f   },
		{ 5.2910f, 0.005f   }
	};

	private static final float sAltitudeControls[][] = new float[][] {
		{ 0.3000f, 2.1900f  },
		{ 1.9500f, 2.9600f   },
		{ 2.0000f, -2.0000f },
		{ 7.0000f, -2.0000f }
	};

	public ViewLevelMonth() {
		super("MONTH", 31, 2.8f, 1.3f, 2.0f,
				4.0f, 0.1f, 0.1f);
		setControlArray(sDayLenghtControls, ArrayType.DAYLENGTH.getNum());
		setControlArray(sDaySpaceControls, ArrayType.DAYSPACE.getNum());
		setControlArray(sAltitudeControls, ArrayType.ALTITUDE.getNum());
	}
}

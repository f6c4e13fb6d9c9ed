package com.ixvoria.goodjob.display.viewlevel;

import com.ixvoria.core.Bezier;

import java.util.Vector;

/**
 * One zoom level of the day display. It holds three curves (day length, day space, altitude), each
 * given by Bezier control points and resampled into NBSAMPLES values.
 */
class ViewLevel {
	private static final int X = 0;
	private static final int Y = 1;

	/**
	 * getNum indexes mRawControls and mSamples, so the numbers must run from 0 to values().length
	 * - 1 with no gaps.
	 */
	enum ArrayType {
		DAYLENGTH(0),
		DAYSPACE(1),
		ALTITUDE(2);

		private final int mNum;

		private ArrayType(int num) {
			this.mNum = num;
		}

		public int getNum() {
			return mNum;
		}
	}
	private static final int NBSAMPLES = 200;

	private final String mName;
	private final int mNbDaysToDisplay;
	private final float mNbDaysNear;
	private final float mLevelMin;
	private final float mLevelMax;
	private final float mWeekExtraSpace;
	// the ratio of the height of the mask to draw at the top
	private final float mMaskTopHeightPercent;
	private final float mMaskBotHeightPercent;

	/**
	 * mRawControls contains the control points of the Bezier curve.
	 * points[i][j][k]:
	 *   i: the kind of value (DAYLENGTH, DAYSPACE, ALTITUDE)
	 *   j: the index of the control point
	 *   k: the index of the x (=0) or y (=1) component
	 */
	private final float[][][] mRawControls;
	/**
	 * mSamples are computed using the mRawControls Bezier curves.
	 * points[i][j]:
	 *   i: the kind of value (DAYLENGTH, DAYSPACE, ALTITUDE)
	 *   j: the index of the sample
	 */
	private final float[][] mSamples;

	public String getName() {
		return this.mName;
	}

	static int getNbArrays() {
		return ArrayType.values().length;
	}

	float[] getSamplesForType(int type) {
		return mSamples[type];
	}

	public int getNbDaysToDisplay() {
		return mNbDaysToDisplay;
	}

	public float getNbDaysNear() {
		return mNbDaysNear;
	}

	public float getWeekExtraSpace() {
		return mWeekExtraSpace;
	}

	float[][] getControls(int type) {
		return mRawControls[type];
	}

	/**
	 * The controls width is the x value of the last control point.
	 */
	float getControlWidth(int type) {
		// Used as the divisor by the getDay* methods: a last x of zero gives an infinite or NaN
		// ratio. The controls must not be empty.
		float[][] controls = mRawControls[type];
		return controls[controls.length - 1][X];
	}

	public float getZoomMin() {
		return mLevelMin;
	}

	public float getZoomMax() {
		return mLevelMax;
	}

	public float getMaskTopHeightPercent() {
		return mMaskTopHeightPercent;
	}

	public float getMaskBotHeightPercent() {
		return mMaskBotHeightPercent;
	}

	ViewLevel(String name, int nbDayToDisplay,
			float nbDaysNear, float minZoom, float maxZoom, float weekExtraSpace,
			float maskTopHeightPercent, float maskBotHeightPercent) {
		mName = name;
		mNbDaysToDisplay = nbDayToDisplay;
		mNbDaysNear = nbDaysNear;
		int nbArrays = getNbArrays();
		// Sample rows exist from here on, but control rows stay null until setControlArray is
		// called for each type.
		mSamples = new float[nbArrays][NBSAMPLES];
		mRawControls = new float[nbArrays][][];
		mLevelMin = minZoom;
		mLevelMax = maxZoom;
		mWeekExtraSpace = weekExtraSpace;
		mMaskTopHeightPercent = maskTopHeightPercent;
		mMaskBotHeightPercent = maskBotHeightPercent;
	}

	static String getArrayName(int i) {
		for (ArrayType array : ArrayType.values()) {
			if (array.getNum() == i) {
				return array.toString();
			}
		}
		return "Unknown";
	}

	/**
	 * Build the sample values from the bezier control points.
	 */
	void setControlArray(float controls[][], int i) {
		// Keeps the caller's array itself. The subclasses pass shared static arrays, so every
		// instance of a level sees the same controls.
		mRawControls[i] = controls;
		sampleArray(controls, i);
	}

	/**
	 * Sample values from the bezier control points.
	 */
	private void sampleArray(float controls[][], int mode) {
		// Afterwards sample i holds the curve's y at x = i / NBSAMPLES * z. The scan below needs
		// at least two computed points.
		int nbBezier = controls.length;
		// we sample the values with the Bezier curve
		int nbBezierSamples = 4 * NBSAMPLES;
		float step = 1.f / nbBezierSamples;
		Vector<float[]> vector = new Vector<float[]>();
		float t = 0.0f;
		for (int i = 0; i < nbBezierSamples; i++) {
			float[] result = new float[2];
			Bezier.compute2D(controls, nbBezier, t, result);
			vector.add(result);
			t += step;
		}
		// now we compute the linearly interpolated values for the X
		// the real X value is the destination for the ith value:
		float z = (vector.get(vector.size() - 1))[X];
		int position = 0;
		// for each integer warped x value, we find the corresponding y value:
		float[] array = mSamples[mode];
		for(int i = 0; i < NBSAMPLES; i++) {
			// we translate the value X = i in the warped coordinates:
			float warpedX = i / (float) NBSAMPLES * z;
			// we loop until we find an interval including the warped value:
			float[] pA = vector.get(position);
			// position + 1 stays in range because position only advances while it is below size -
			// 2.
			float[] pB = vector.get(position + 1);

			float posX = pA[X];
			float posX2 = pB[X];
			// if the value is exactly the x boundary, we take it without computation:
			if (warpedX <= posX) {
				// A target left of the first point takes the first y. For example, x = 0 against a
				// curve starting at 0.3463.
				array[i] = pA[Y];
			} else if (warpedX <= posX2) {
				float a = (posX2 - warpedX) / (posX2 - posX);
				array[i] = (1 - a) * pB[Y] + a * pA[Y];
			} else if (position >= (vector.size() - 2)) {
				//we did not find the corresponding interval:
				array[i] = pB[Y];
			} else {
				// go to next interval:
				i--;
				// Retries the same sample on the next interval. The scan only moves forward, so it
				// expects x to grow along the curve.
				position++;
			}
		}
	}

	/**
	 * @param dayOffset the current visible offset.
	 * @return the day length for the given offset.
	 */
	float getDayLength(float dayOffset) {
		float[] dayLength = mSamples[ArrayType.DAYLENGTH.getNum()];
		// The offset is negated before dividing, so offsets at or above zero read sample 0.
		// Example: width 7.18, offset -3.59 gives 0.5, which blends samples 0 and 1 equally.
		float xRatio = -dayOffset / getControlWidth(ArrayType.DAYLENGTH.getNum());

		return getValueForCurve(dayLength, xRatio);
	}

	/**
	 * @param dayOffset the offset of the current drawn day.
	 * @return the space between two days for the given offset.
	 */
	float getDaySpace(float dayOffset) {
		float[] daySpace = mSamples[ArrayType.DAYSPACE.getNum()];
		float xRatio = -dayOffset / getControlWidth(ArrayType.DAYSPACE.getNum());
		return getValueForCurve(daySpace, xRatio);
	}

	/**
	 * @param dayOffset the offset of the current drawn day.
	 * @return the altitude for the given offset.
	 */
	float getDayAltitude(float dayOffset) {
		float[] altitude = mSamples[ArrayType.ALTITUDE.getNum()];
		float xRatio = -dayOffset / getControlWidth(ArrayType.ALTITUDE.getNum());
		return getValueForCurve(altitude, xRatio);
	}

	/**
	 * @param curveArray the sampled array to use.
	 * @param dayOffset the position of the current drawn day.
	 * @return the value at the place "dayOffset" in the array given in parameter.
	 */
	private float getValueForCurve(float[] curveArray, float dayOffset) {

		// we never go out of bound
		if (dayOffset < 0) {
			dayOffset = 0;
		} else if (dayOffset >= (float) (NBSAMPLES - 1)) {
			dayOffset = NBSAMPLES - 1;
		}

		// the floor approx of the offset
		int floorDayOffset = (int)(dayOffset);
		// the ceil approx of the offset
		int ceilDayOffset = floorDayOffset + 1;

		// At the upper clamp dayOffset is exactly 199, so this returns before ceilDayOffset could
		// index 200.
		if(dayOffset == floorDayOffset) {
			return curveArray[floorDayOffset];
		}
		if(dayOffset == ceilDayOffset) {
			return curveArray[ceilDayOffset];
		}
		// Example: 2.25 gives 0.75 * curveArray[2] + 0.25 * curveArray[3]. A NaN offset passes
		// both clamps and returns NaN.
		float aFloor = ceilDayOffset - dayOffset;
		float aCeil = 1 - aFloor;
		return curveArray[floorDayOffset] * aFloor + curveArray[ceilDayOffset] * aCeil;
	}

	static int getNbSamples() {
			return NBSAMPLES;
	}
}

package com.ixvoria.display.management;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import fr.arnaudguyon.smartassert.Assert;

import javax.microedition.khronos.opengles.GL10;

/**
 * Static cache of shared Paint objects plus screen-size scaling against a 480x800 reference. Every
 * getter returns the same instance to all callers, so a caller that changes a paint changes it for
 * everyone.
 */
public class DisplayHelper {
	/**
	 * These stay at the 480x800 reference until updateVariables runs, so independantWidth and
	 * independantHeight return their input unchanged.
	 */
	public static int sScreenHeight = 800; 
	public static int sScreenWidth = 480;
	private static Typeface sRobotoCondensedTypeFace;
	private static Paint sPaintAllDayBackground;
	private static Paint sPaint_Texture;
	private static Paint sPaint_HatchingTexture;
	private static Paint sPaintMidday;
	private static Paint sPaintNowLine;
	private static Paint sPaintHours;
	private static Paint sPaintDate;

	/**
	 * Method used to get background allday color
	 * Lazy initialization
	 * @return the identified paint
	 */
	public static Paint getPaintAllDayBackground() {
		if (sPaintAllDayBackground == null) {
			sPaintAllDayBackground = new Paint();
			sPaintAllDayBackground.setColor(CustomSkinSetter.CssElement.AllDayBgColor.getValue());
		}
		return sPaintAllDayBackground;
	}
	
	/**
	 * Method used to get texture paint
	 * Lazy initialization
	 * @return texture paint
	 */
	public static Paint getPaint_Texture() {
		if (sPaint_Texture == null) {
			sPaint_Texture = new Paint();
		}
		// The paint is reset on every call because callers may have altered it. Anti-aliasing is
		// set again because reset clears it.
		sPaint_Texture.reset();
		sPaint_Texture.setAntiAlias(true);
		return sPaint_Texture;
	}
	
	/**
	 * Method used to get texture paint for Hatching
	 * Lazy initialization
	 * @return paint
	 */
	public static Paint getPaint_HatchingTexture() {
		if (sPaint_HatchingTexture == null) {
			sPaint_HatchingTexture = new Paint();
			sPaint_HatchingTexture.setAlpha(CustomSkinSetter.CssElement.Hatching_Alpha.getValue());
		}
		return sPaint_HatchingTexture;
	}
	/**
	 * Method used to get background midday paint
	 * Lazy initialization
	 * @return the identified paint
	 */
	public static Paint getPaintMidday() {
		if (sPaintMidday == null) {
			sPaintMidday = new Paint();
			sPaintMidday.setColor(CustomSkinSetter.CssElement.MiddayLine_Color.getValue());
		}
		return sPaintMidday;
	}
	
	/**
	 * method used to get for Now Line background
	 * Lazy initialization
	 * @return paint used to draw nowline
	 */
	public static Paint getPaintNowLine() {
		if (sPaintNowLine == null) {
			sPaintNowLine = new Paint();
			sPaintNowLine.setColor(CustomSkinSetter.CssElement.NowLine_Color.getValue());
		}
		return sPaintNowLine;
	}
	
	/***
	 * Method used to get paint for hours
	 */
	public static Paint getPaintHours(boolean lines) {
		if (sPaintHours == null) {
			sPaintHours = new Paint();
			sPaintHours.setTextSize(20F);
			sPaintHours.setTypeface(Typeface.DEFAULT);
			sPaintHours.setAntiAlias(true);
			sPaintHours.setStyle(Paint.Style.FILL);
		}
		// The color is applied on every call because one instance serves both lines and hours. Use
		// the paint before calling again with the other flag.
		if (lines) {
			sPaintHours.setColor(CustomSkinSetter.CssElement.BackgroundLines_Color.getValue());
		} else {
			sPaintHours.setColor(CustomSkinSetter.CssElement.BackgroundHours_Color.getValue());
		}
		return sPaintHours;
	}
	
	/***
	 * Method used to get paint for dates
	 */
	public static Paint getPaintDate() {
		if (sPaintDate == null) {
			sPaintDate = new Paint();
			sPaintDate.setColor(CustomSkinSetter.CssElement.DayNameBackground_Color.getValue());
		}
		return sPaintDate;
	}

	/**
	 * method getTextureWidth
	 * @return value illustrating the width of menu
	 */
	public static int getTextureTextWidth() {
		// The value is rounded to a power of two between 8 and 512. At 480x800 it gives 480 ->
		// 512.
		return independantPowerOfTwoHeight(sScreenWidth);
	}
	
	/**
	 * Method used to update screen size 
	 */
	public static void updateVariables(GL10 gl, int screenWidth,int screenHeight) {	
		sScreenWidth = screenWidth;
		sScreenHeight = screenHeight;
	}
	

	/**
	 * Method used to reset all paints
	 */
	public static void resetPaints() {
		// The typeface is kept. The next getter call rebuilds each paint from the current skin
		// values.
		sPaintAllDayBackground = null;
		sPaint_Texture = null;
		sPaint_HatchingTexture = null;
		sPaintMidday = null;
		sPaintNowLine = null;
		sPaintHours = null;
		sPaintDate = null;
	}
	
	public static Typeface getRobotoCondensed(Context context) {
		// The context is only used on the first call; later calls return the cached typeface.
		if (sRobotoCondensedTypeFace==null) {
			sRobotoCondensedTypeFace = Typeface.createFromAsset(context.getAssets(),
					"fonts/RobotoCondensed-Light.ttf");
		}
		return sRobotoCondensedTypeFace;
	}


	/**
	 * Method used to get a screen independent power of two size
	 * @param valWidth
	 * @return
	 */
	private static int independantPowerOfTwoHeight(int valWidth) {
		// The width is scaled by the height ratio. For example, 480 at a screen height of 1280
		// gives 768, which is capped to 512.
		int screenValue = (int) (valWidth * sScreenHeight / 800F);
		return getPowerOfTwoSize(screenValue,512);
	}

	public static int independantWidth(int valReferenceWidth) {
		// The result is truncated. For example, 100 on a 720-wide screen gives 150.
		return (int) (valReferenceWidth * sScreenWidth / 480F);
	}
	
	public static int independantHeight(int valReferenceHeight) {
		return (int) (valReferenceHeight * sScreenHeight / 800F);
	}
	
	public static void releaseResources() {
		Log.i("LogType.ACTIVITY", "DisplayHelper.realeaseResources");
		sRobotoCondensedTypeFace= null;
		sPaintAllDayBackground = null;
		sPaint_Texture = null;
		sPaint_HatchingTexture = null;
		sPaintMidday = null;
		sPaintNowLine = null;
		sPaintHours = null;
		sPaintDate = null;
	}
	
	public static int getTaskBgColor(boolean editMode) {
		if (editMode) {
			return CustomSkinSetter.CssElement.TaskBgEditColor.getValue();
		} else {
			return CustomSkinSetter.CssElement.TaskBgColor.getValue();
		}
	}
	
	/**
	 * Method used to get Color from existing color according to gamma
	 * @return A color which is a variation of colorIn according to gamma
	 */
	public static int colorWithGamma(int colorIn, float gamma) {
		// Each channel is multiplied and clamped at 255, and alpha is kept unchanged. The compound
		// *= truncates toward zero: red 200 with gamma 1.5 gives 300, clamped to 255.
		Assert.assertTrue((gamma >=0) && (gamma <= 3));
		int alpha = (colorIn >> 24) & 0xFF;
		int red = ((colorIn >> 16) & 0xFF) ; 
		int green = ((colorIn >> 8) & 0xFF);
		int blue = (colorIn & 0xFF);
		red *= gamma;
		if (red < 0) {
			red = 0;
		} else if (red > 255) {
			red = 255;
		}
		green *= gamma;
		if (green < 0) {
			green = 0;
		} else if (green > 255) {
			green = 255;
		}
		blue *= gamma;
		if (blue < 0) {
			blue = 0;
		} else if (blue > 255) {
			blue = 255;
		}
		
		int color = (alpha << 24) + (red << 16) + (green << 8) + (blue << 0);
		return color;
	}

	/**
	 * Method used to get Color for empty slot
	 * @return Color for empty slot as int
	 */
	public static final int getEmptySlotColor() {
		return 0xff57b3d5;
	}
	
	/**
	 * Method used to get power of two size
	 * @return value illustrating powerOfTwo of size
	 */
	public static int getPowerOfTwoSize(int pSize, int pMaxSize) {
		// The loop doubles from 8 until the size reaches pSize or pMaxSize. For example, 100 gives
		// 128 and 0 gives 8. When pMaxSize is not a power of two, the result can pass it: a max of
		// 600 allows 1024.
		int size = 8; // Minimum size
		while ((pSize > size) && (size < pMaxSize)) {
			size *= 2;
		}
		return size;
	}
	
	
	/**
	 * 
	 * Method used to mix between two colors
	 * 
	 * @param coef weight of col1, col2 gets 1 - coef
	 */
	public static int mixColor(int col1, int col2, float coef) {
		// With coef 0.25, red 200 and 100 blend to 125. Alpha is blended the same way.
		float _1_m_coef = 1 - coef;
		int newColor;
		{
			int a1 = (col1 >> 24) & 0xFF;
			int a2 = (col2 >> 24) & 0xFF;
			int a = (int)(a1 * coef + a2 * _1_m_coef);
			int r1 = (col1 >> 16) & 0xFF;
			int r2 = (col2 >> 16) & 0xFF;
			int r = (int)(r1 * coef + r2 * _1_m_coef);
			int g1 = (col1 >> 8) & 0xFF;
			int g2 = (col2 >> 8) & 0xFF;
			int g = (int)(g1 * coef + g2 * _1_m_coef);
			int b1 = col1 & 0xFF;
			int b2 = col2 & 0xFF;
			int b = (int)(b1 * coef + b2 * _1_m_coef);
			newColor = (a << 24) + (r << 16) + (g << 8) + (b << 0);
		}
		return newColor;
	}

	public static int toSepia(int col) {
		int newColor;
		float r1 = (col >> 16) & 0xFF;
		float g1 = (col >> 8) & 0xFF;
		float b1 = (col >> 0) & 0xFF;
		float coef = 0.4411F;
		// Because coef + a = 1, every output channel is at most 255 * 0.9085, about 231, so no
		// clamp is needed. White becomes 231,231,231. The source alpha is kept.
		float Ora = (r1 + g1 + b1) / 3 * coef;
		float a = 0.5589F;
		float k = 0.9085F;
		float r2 = (Ora + r1 * a) * k;
		float g2 = (Ora + g1 * a) * k;
		float b2 = (Ora + b1 * a) * k;
		newColor = (((int)(r2) << 16) + ((int)(g2) << 8)
				+ (((int)(b2)) << 0))
				+ (col & 0xFF000000);
		return newColor;
	}
}

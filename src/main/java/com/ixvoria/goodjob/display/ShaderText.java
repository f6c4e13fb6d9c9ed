/*
 * A shader whose fragment stage recolours a texture. When the textColor uniform's alpha is zero,
 * the texture passes through unchanged. Otherwise each pixel's red and blue share blends iconColor
 * with textColor, and the texture's alpha is kept.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.display.Shader;

public class ShaderText extends Shader {

	static private final String VERTEX_SHADER_TEXT_SCRIPT = 
			"uniform mat4 m_ProjectionMatrix;\n" +
			"attribute vec4 m_Position;\n" +
			"attribute vec2 m_UV;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = m_ProjectionMatrix * m_Position;\n" +
			"  vTextureCoord = m_UV;\n" +
			"}\n";

	/**
	 * Example: a texel with r 0.6 and b 0.2 gives perred 0.75, so the result is 75% icon colour
	 * and 25% text colour. When r and b are both 0, the pixel takes the pure text colour. Green in
	 * the texture is ignored.
	 */
	static private final String PIXEL_SHADER_TEXT_SCRIPT =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"uniform vec4 textColor;\n" +
			"uniform vec4 iconColor;\n" +
			"void main() {\n" +
			"  vec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
			// red weight => icon color, blue weight => text color
			
			"  if (textColor.a == 0.0 ) {" +
				"    gl_FragColor = textureColor;" +
				"  } else { " + 
					"    float sum=textureColor.r + textureColor.b;" +
					"    float perred = sum > 0.0 ? textureColor.r / sum : 0.0;" +
					"    float perblu = 1.0 - perred;" +
					"    gl_FragColor.a = textureColor.a;" +
					"    gl_FragColor.r = (iconColor.r * perred) + (textColor.r * perblu);" +
					"    gl_FragColor.g = (iconColor.g * perred) + (textColor.g * perblu);" +
					"    gl_FragColor.b = (iconColor.b * perred) + (textColor.b * perblu);" +
				"  }" +
			"}\n";


	static private final int COLOR_FOR_TEXTS = (255); 
	
	/**
	 * Keeps the alpha byte and sets the low byte to 255. For example, 0x80123456 becomes
	 * 0x800000FF. The addition cannot carry, because the masked low bits are zero.
	 */
	public static int getColorForTexts( int defaultColor ) {
		return (defaultColor&0xff000000)+COLOR_FOR_TEXTS;
	}
	
	public ShaderText() {
		super( VERTEX_SHADER_TEXT_SCRIPT, PIXEL_SHADER_TEXT_SCRIPT, true, false, false );
	}
	
	@Override
	protected void initVariableIndex( int programHandle ) {
		initVariableIndex( programHandle, "m_Position", "m_UV", null, "m_ProjectionMatrix", "textColor", "iconColor", null );
	}
}

/*
 * Holds the GLSL sources for a textured shader that dulls and darkens each sampled color, passes
 * both sources to the Shader base constructor, and binds the attribute and uniform names used by
 * the scripts.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.display.Shader;

public class ShaderTextureSepia extends Shader {

	/**
	 * Blends each channel toward the plain average of r, g and b by the saturation weight, then
	 * scales by brightness, keeping alpha. Pure red (1,0,0) gives grey 0.333, r ≈
	 * (0.559+0.147)*0.7485 ≈ 0.53, g = b ≈ 0.11.
	 */
	private final static String PIXEL_SHADER_TEXTURE_SEPIA_SCRIPT = "precision mediump float;" +
			"varying vec2 vTextureCoord;" +
			"uniform sampler2D uTexture;" +
			"const float brightness = 0.7485;" +
			"const float saturation = 0.4411;" +
			"const float invSat = 1.0 - saturation;" +
			"void main() {" +
			"  vec4 pix = texture2D(uTexture, vTextureCoord);" +
			"  float grey = (pix.r + pix.g + pix.b) / 3.0;" +
			"  float greySat = (grey * saturation);" +
			"  float r = ( (pix.r * invSat) + greySat) * brightness;" +
			"  float g = ( (pix.g * invSat) + greySat ) * brightness;" +
			"  float b = ( (pix.b * invSat) + greySat ) * brightness;" +
			"  gl_FragColor = vec4(r, g, b, pix.a);" +
			"}";
	/**
	 * Projects each position by uProjectionMatrix and forwards aUV unchanged as the coordinate the
	 * fragment stage samples.
	 */
	private final static String VERTEX_SHADER_TEXTURE_SEPIA_SCRIPT = "uniform mat4 uProjectionMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aUV;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = uProjectionMatrix * aPosition;\n" +
			"  vTextureCoord = aUV;\n" +
			"}\n";
	public ShaderTextureSepia() {
		super(VERTEX_SHADER_TEXTURE_SEPIA_SCRIPT, PIXEL_SHADER_TEXTURE_SEPIA_SCRIPT, true, false, false);
	}
	
	/**
	 * These names must match the identifiers declared in the two scripts above.
	 */
	@Override
	protected void initVariableIndex(int program) {
		// Position des vertex
		initVariableIndex(program, "aPosition", "aUV", null, "uProjectionMatrix", null, null, null);
	}
}

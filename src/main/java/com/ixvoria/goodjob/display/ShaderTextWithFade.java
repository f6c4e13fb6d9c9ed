/*
 * A shader that paints every texel in the flat textColor RGB and uses the texture only for
 * coverage. The output alpha is the texture alpha times the textColor alpha, so lowering
 * textColor's alpha fades the text.
 */
package com.ixvoria.goodjob.display;

import com.ixvoria.display.Shader;

public class ShaderTextWithFade extends Shader {

	static private final String VERTEX_SHADER_TEXT_SCRIPT =
			"uniform mat4 m_ProjectionMatrix;"+
			"attribute vec4 m_Position;"+
			"attribute vec2 m_UV;"+
			"varying vec2 vTextureCoord;"+
			"void main() {"+
			"  gl_Position = m_ProjectionMatrix * m_Position;"+
			"  vTextureCoord = m_UV;"+
			"}";

	static private final String PIXEL_SHADER_TEXT_SCRIPT =
			"precision mediump float;"+
			"varying vec2 vTextureCoord;"+
			"uniform sampler2D sTexture;"+
			"uniform vec4 textColor;"+
			"void main() {"+
				"  vec4 textureColor = texture2D(sTexture, vTextureCoord);"+

					"  gl_FragColor.a = textureColor.a * textColor.a;"+
					"  gl_FragColor.r = textColor.r;"+
					"  gl_FragColor.g = textColor.g;"+
					"  gl_FragColor.b = textColor.b;"+

			"}\n";

	public ShaderTextWithFade() {
		super( VERTEX_SHADER_TEXT_SCRIPT, PIXEL_SHADER_TEXT_SCRIPT, true, false, false );
	}

	@Override
	protected void initVariableIndex( int programHandle ) {
		// This passes null where ShaderText passes iconColor, because this fragment shader
		// declares no such uniform.
		initVariableIndex( programHandle, "m_Position", "m_UV", null, "m_ProjectionMatrix", "textColor", null, null );
	}
}

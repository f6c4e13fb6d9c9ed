/*
 * Draws textured geometry with each texel multiplied, channel by channel, by an RGBA tint uniform.
 * After the base class links the program, init() looks up the tint uniform's location. Before each
 * face is drawn, onPreRender() uploads the tint: a TouchableSprite supplies its own color, and any
 * other object gets opaque white, which leaves the texture unchanged.
 */
package app.timeline;

import android.opengl.GLES20;

import app.timeline2.TouchableSprite;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.OpenGLRenderer;
import fr.arnaudguyon.smartgl.opengl.RenderObject;
import fr.arnaudguyon.smartgl.opengl.Shader;

public final class ColorShader extends Shader
{
	public int colorLocation;
	/**
	 * Opaque white, used for every object that is not a TouchableSprite.
	 */
	public final float[] defaultColor = { 1, 1, 1, 1 };
	
	// name of the UV attribute in the vertex shader
	@Override
	public final String getUVAttribName()
	{
		return "m_UV";
	}
	
	@Override
	public final String getColorAttribName()
	{
		// No per-vertex colour attribute, consistent with useColor() returning false; the tint
		// arrives through the vColor uniform instead.
		return null;
	}
	
	@Override
	public final boolean useColor()
	{
		return false;
	}
	
	@Override
	public final boolean useTexture()
	{
		return true;
	}
	
	@Override
	public final void init( int programId )
	{
		super.init( programId );
		// OpenGL returns -1 when vColor is absent, and onPreRender() then skips the upload.
		colorLocation = GLES20.glGetUniformLocation( programId, "vColor" );
	}
	
	@Override
	public final void onPreRender( OpenGLRenderer renderer, RenderObject object, Face3D face )
	{
		// Copied to a local so the check and the upload use one value.
		int colorLocation = this.colorLocation;
		
		if ( colorLocation >= 0 )
		{
			if ( object instanceof TouchableSprite )
			{
				TouchableSprite touchableSprite = (TouchableSprite)object;
				// Uploaded from index 0, so the sprite's array must hold at least four floats in
				// RGBA order.
				float[] color = touchableSprite.color;
				
				GLES20.glUniform4fv( colorLocation, 1, color, 0 );
			} 
			else
			{
				GLES20.glUniform4fv( colorLocation, 1, defaultColor, 0 );
			}
		}
	}
	
	public ColorShader()
	{
		super(
			"uniform mat4 m_ProjectionMatrix;\n" +
			"attribute vec4 m_Position;\n" +
			"attribute vec2 m_UV;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = m_ProjectionMatrix * m_Position;\n" +
			"  vTextureCoord = m_UV;\n" +
			"}\n",
			
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"uniform vec4 vColor;\n" +
			"void main() {\n" +
			"  vec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
			"  gl_FragColor.a = vColor.a * textureColor.a;\n" +
			"  gl_FragColor.r = vColor.r * textureColor.r;\n" +
			"  gl_FragColor.g = vColor.g * textureColor.g;\n" +
			"  gl_FragColor.b = vColor.b * textureColor.b;\n" +
			"}\n"
		);
	}
}

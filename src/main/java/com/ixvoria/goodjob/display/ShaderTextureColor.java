/*
 * Draws textured faces tinted by a single color. The vertex stage multiplies each position by the
 * projection matrix and passes the UV through, and the fragment stage multiplies the sampled texel
 * channel by channel with the vColor uniform. init looks up the vColor location once the program
 * exists, and onPreRender uploads a color before each face. That color comes from the render
 * object when it implements ShaderTextureColorInterface, and otherwise is opaque white, which
 * leaves the texture unchanged. A tint of (1, 1, 1, 0.5), for example, keeps the colors and halves
 * the alpha.
 */
package com.ixvoria.goodjob.display;

import android.opengl.GLES20;

import fr.arnaudguyon.smartgl.opengl.Face3D;
import fr.arnaudguyon.smartgl.opengl.OpenGLRenderer;
import fr.arnaudguyon.smartgl.opengl.RenderObject;
import fr.arnaudguyon.smartgl.opengl.Shader;

public class ShaderTextureColor extends Shader {

    @Override
    public boolean useColor() {
        return false;
    }

    @Override
    public boolean useTexture() {
        return true;
    }

    /**
     * These names must match the attribute and uniform names declared in the shader sources below.
     */
    @Override
    protected String getVertexAttribName() {
        return "m_Position";
    }

    /**
     * Null because useColor is false, so the tint comes from the vColor uniform and not from a
     * per-vertex attribute.
     */
    @Override
    protected String getColorAttribName() {
        return null;
    }

    @Override
    protected String getUVAttribName() {
        return "m_UV";
    }

    @Override
    protected String getProjMatrixAttribName() {
        return "m_ProjectionMatrix";
    }

    // Shaders

    private static final String VERTEX_SHADER_SCRIPT = ""
            + "uniform mat4 m_ProjectionMatrix;\n"
            + "attribute vec4 m_Position;\n"
            + "attribute vec2 m_UV;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = m_ProjectionMatrix * m_Position;\n"
            + "  vTextureCoord = m_UV;\n"
            + "}\n"
            ;
    /**
     * Each channel is multiplied separately, so the tint's alpha scales the texel alpha just as
     * its RGB values scale the texel colors.
     */
    private static final String PIXEL_SHADER_SCRIPT = ""
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform vec4 vColor;\n"
            + "void main() {\n"
            + "  vec4 textureColor = texture2D(sTexture, vTextureCoord);\n"
            + "  gl_FragColor.a = vColor.a * textureColor.a;\n"
            + "  gl_FragColor.r = vColor.r * textureColor.r;\n"
            + "  gl_FragColor.g = vColor.g * textureColor.g;\n"
            + "  gl_FragColor.b = vColor.b * textureColor.b;\n"
            + "}\n"
            ;

    public ShaderTextureColor() {
        super(VERTEX_SHADER_SCRIPT, PIXEL_SHADER_SCRIPT);
    }

    private int mTextColorId;
    /**
     * The default tint for render objects that supply none. Opaque white multiplies every channel
     * by 1.
     */
    private final float[] mTextColor = { 1.0f, 1.0f, 1.0f, 1.0f };

    @Override
    protected void init(int programId) {
        // The base init runs first to set up the program. glGetUniformLocation returns −1 when the
        // program has no active vColor uniform.
        super.init(programId);
        mTextColorId = GLES20.glGetUniformLocation(programId, "vColor");
    }

    /**
     * Implementers supply the RGBA tint. The array must hold at least four floats, because
     * glUniform4fv reads four values starting at index 0.
     */
    public interface ShaderTextureColorInterface {
        float[] getShaderColor();
    }

    @Override
    public void onPreRender(OpenGLRenderer openGLRenderer, RenderObject renderObject, Face3D face) {
        super.onPreRender(openGLRenderer, renderObject, face);
        // A negative location means the program has no vColor uniform, so nothing is uploaded.
        if (mTextColorId >= 0) {
            if (renderObject instanceof ShaderTextureColorInterface) {
                GLES20.glUniform4fv(mTextColorId, 1, ((ShaderTextureColorInterface)renderObject).getShaderColor(), 0);
            } else {
                GLES20.glUniform4fv(mTextColorId, 1, mTextColor, 0);
            }

        }
    }
}

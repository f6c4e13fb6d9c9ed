// Stand-in for the SmartGL library: a shader program described by its sources and attribute names. Programs are
// not compiled (the drawing is empty under the stand-in); subclasses keep their hooks.
package fr.arnaudguyon.smartgl.opengl;

public class Shader {

    private final String mVertexShader;
    private final String mPixelShader;
    private int mProgramId;

    public Shader(String vertexShader, String pixelShader) {
        mVertexShader = vertexShader;
        mPixelShader = pixelShader;
    }

    public boolean useColor() { return false; }
    public boolean useTexture() { return false; }

    protected String getVertexAttribName() { return "m_Position"; }
    protected String getColorAttribName() { return "m_Color"; }
    protected String getUVAttribName() { return "m_UV"; }
    protected String getProjMatrixAttribName() { return "m_ProjectionMatrix"; }

    /** Called once the program is linked. */
    protected void init(int programId) {
        mProgramId = programId;
    }

    /** Called before a face is drawn with this shader. */
    public void onPreRender(OpenGLRenderer renderer, RenderObject object, Face3D face) {
    }
}

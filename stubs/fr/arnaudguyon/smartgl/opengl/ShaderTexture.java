// Stand-in for the SmartGL library: the shader drawing textured faces.
package fr.arnaudguyon.smartgl.opengl;

public class ShaderTexture extends Shader {

    public ShaderTexture() {
        super("texture.vsh", "texture.psh");
    }

    @Override
    public boolean useTexture() { return true; }
}

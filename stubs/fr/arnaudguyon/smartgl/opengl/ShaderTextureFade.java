// Stand-in for the SmartGL library: the shader drawing textured faces faded by distance.
package fr.arnaudguyon.smartgl.opengl;

public class ShaderTextureFade extends Shader {

    public ShaderTextureFade() {
        super("texturefade.vsh", "texturefade.psh");
    }

    @Override
    public boolean useTexture() { return true; }
}

// Stand-in for the SmartGL library: the shader drawing vertex colours.
package fr.arnaudguyon.smartgl.opengl;

public class ShaderColor extends Shader {

    public ShaderColor() {
        super("color.vsh", "color.psh");
    }

    @Override
    public boolean useColor() { return true; }
}

// Stand-in for the host (Minecraft): the default and lightmap texture units.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL13;

public class OpenGlHelper {
    public static int field_77478_a = GL13.GL_TEXTURE0;
    public static int field_77476_b = GL13.GL_TEXTURE1;

    public static void func_77473_a(int unit) {
        GL13.glActiveTexture(unit);
    }

    public static void func_77475_a(int unit, float u, float v) {
        GL13.glMultiTexCoord2f(unit, u, v);
    }
}

// Stand-in for the host (Minecraft): a sprite on a texture atlas.
package net.minecraft.util;

public interface IIcon {
    String func_94215_i();
}

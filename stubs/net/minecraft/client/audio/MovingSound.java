// Stand-in for the host (Minecraft): a sound that updates itself each tick while it plays.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

public abstract class MovingSound {
    protected float field_147662_b = 1F;
    protected float field_147663_c = 1F;
    protected float field_147660_d;
    protected float field_147661_e;
    protected float field_147658_f;
    protected boolean field_147659_g;
    protected int field_147665_h;
    protected boolean field_147668_j;

    protected MovingSound(ResourceLocation sound) {
    }

    public abstract void func_73660_a();
}

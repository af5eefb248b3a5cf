// Stand-in for the host (Minecraft): fire, a block entities pass through; its age is the metadata.
package net.minecraft.block;

import net.minecraft.util.IIcon;

public class BlockFire extends Block {
    public BlockFire() {
        setNotSolid();
    }

    /** The light it gives; the stand-in has no lighting. */
    public Block func_149715_a(float level) {
        return this;
    }

    public IIcon func_149840_c(int layer) {
        return null;
    }

    public boolean func_149678_a(int meta, boolean hitIfLiquid) {
        return false;
    }
}

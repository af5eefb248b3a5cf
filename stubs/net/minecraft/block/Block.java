// Stand-in for the host (Minecraft): a block type.
package net.minecraft.block;

import java.util.Random;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.entity.Entity;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class Block {
    public static final RegistryNamespaced field_149771_c = new RegistryNamespaced();
    private String name = "";
    private boolean solid = true;

    public Block func_149663_c(String name) {
        this.name = name;
        return this;
    }

    public Block setNotSolid() {
        solid = false;
        return this;
    }

    public boolean isSolid() {
        return solid;
    }

    public void func_149670_a(World world, int x, int y, int z, Entity entity) {
    }

    public void func_149674_a(World world, int x, int y, int z, Random rand) {
    }

    /** Forge: a player breaks the block. */
    public boolean removedByPlayer(World world, EntityPlayer player, int x, int y, int z, boolean willHarvest) {
        return world.func_147468_f(x, y, z);
    }

    public String func_149739_a() {
        return "tile." + name;
    }

    /** Registers the block's sprites on the block atlas. */
    public void func_149651_a(IIconRegister reg) {
    }

    public IIcon func_149691_a(int side, int meta) {
        return null;
    }

    /** Packed sky and block light at the block: full light, as the stand-in world has no lighting. */
    public int func_149677_c(IBlockAccess world, int x, int y, int z) {
        return 15 << 20 | 15 << 4;
    }
}

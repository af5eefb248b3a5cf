/*
 * Draws a block as a thin horizontal slab made of two textured quads near the bottom of its space.
 * It uses a render ID obtained once through register(), and renderWorldBlock draws only when the
 * requested model ID equals that ID. Nothing is drawn in the inventory.
 */
package com.example.examplemod.client.render;

import cpw.mods.fml.client.registry.ISimpleBlockRenderingHandler;
import cpw.mods.fml.client.registry.RenderingRegistry;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;

@SideOnly(Side.CLIENT)
public class RenderFlatPortal implements ISimpleBlockRenderingHandler {

    /**
     * -1 marks the handler as unregistered. register() assigns a real ID once and ignores later
     * calls.
     */
    public static int RENDER_ID = -1;

    public static void register() {
        if (RENDER_ID >= 0) return;
        RENDER_ID = RenderingRegistry.getNextAvailableRenderId();
        RenderingRegistry.registerBlockHandler(new RenderFlatPortal());
    }

    @Override
    public void renderInventoryBlock(Block block, int metadata, int modelId, RenderBlocks renderer) {
    }

    @Override
    public boolean renderWorldBlock(IBlockAccess world, int x, int y, int z, Block block, int modelId, RenderBlocks renderer) {
        if (modelId != RENDER_ID) return false;

        // The texture comes from side 1 at the block's metadata. A null icon draws nothing and
        // returns false.
        IIcon icon = block.func_149691_a(1, world.func_72805_g(x, y, z));
        if (icon == null) return false;

        Tessellator tessellator = Tessellator.field_78398_a;

        // Edges stay 0.001 inside the block, so x of 10 gives 10.001 to 10.999. The slab lies
        // between 3/64 and 1/16 above the block's base.
        double minX = x + 0.001d;
        double maxX = x + 0.999d;
        double minZ = z + 0.001d;
        double maxZ = z + 0.999d;

        double yTop = y + 0.0625d;
        double yBottom = y + 0.046875d;

        // Brightness and the white colour with 0.9 alpha are set before the vertices, so they
        // apply to all eight.
        int brightness = block.func_149677_c(world, x, y, z);
        tessellator.func_78380_c(brightness);
        tessellator.func_78369_a(1.0F, 1.0F, 1.0F, 0.9F);

        double u0 = icon.func_94209_e();
        double u1 = icon.func_94212_f();
        double v0 = icon.func_94206_g();
        double v1 = icon.func_94210_h();

        tessellator.func_78374_a(minX, yTop, maxZ, u0, v1);
        tessellator.func_78374_a(maxX, yTop, maxZ, u1, v1);
        tessellator.func_78374_a(maxX, yTop, minZ, u1, v0);
        tessellator.func_78374_a(minX, yTop, minZ, u0, v0);

        // Lists the top quad's corners in reverse order, so the two faces point opposite ways.
        tessellator.func_78374_a(minX, yBottom, minZ, u0, v0);
        tessellator.func_78374_a(maxX, yBottom, minZ, u1, v0);
        tessellator.func_78374_a(maxX, yBottom, maxZ, u1, v1);
        tessellator.func_78374_a(minX, yBottom, maxZ, u0, v1);

        return true;
    }

    @Override
    public boolean shouldRender3DInInventory(int modelId) {
        return false;
    }

    @Override
    public int getRenderId() {
        return RENDER_ID;
    }
}

/*
 * Draws a fading vertical beam over every dropped item whose stack tag carries one of the rarity
 * keys, once per frame after the world pass. onRenderWorldLast works out the viewer's position for
 * this frame, saves all GL attributes and sets up untextured additive blending. It then walks the
 * world's entity list. For each tagged item it reads the rarity state from RarityRenderCache, the
 * height from the tag and the colour from HeldItemShimmerOverlay, and hands them to drawBeam.
 * Nothing draws until register has put an instance on the Forge event bus.
 */
package com.example.examplemod.client;

import com.example.examplemod.beams.RarityTags;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Item beam visuals: a rarity-coloured light beam over dropped items whose stack carries the /heldglint rarity
 * keys, drawn in the world pass.
 */
public final class ItemBeamRenderer {
    /**
     * Used when the tag has no height key, and also when the stored height is zero or negative.
     */
    private static final float DEFAULT_HEIGHT = 4.0F;
    /**
     * Half the quad width in blocks, so each quad is 0.24 wide.
     */
    private static final float HALF_WIDTH = 0.12F;

    static void register() {
        MinecraftForge.EVENT_BUS.register(new ItemBeamRenderer());
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Without a world or a view entity there is nothing to place beams against, so the frame
        // is skipped.
        if (mc == null || mc.field_71441_e == null || mc.field_71451_h == null) return;
        Entity view = mc.field_71451_h;
        float pt = event.partialTicks;
        // Each axis moves from the first field toward the second by the partial tick; 10 and 11
        // with pt 0.25 give 10.25. Item positions are offset by these values, so beams are drawn
        // relative to the viewer.
        double camX = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * pt;
        double camY = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * pt;
        double camZ = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * pt;

        // Saving every attribute lets the finally block undo the texture, lighting, cull, blend,
        // depth-mask and shade changes below, even if a stack lookup throws.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        try {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            // Source alpha times one adds the beam's colour onto what is behind it, so beams
            // brighten the scene rather than cover it.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            // With depth writes off, a beam drawn earlier does not hide one drawn later behind it.
            GL11.glDepthMask(false);
            // the fade to the top needs smooth shading (flat takes the top's clear colour for the whole quad)
            GL11.glShadeModel(GL11.GL_SMOOTH);
            for (Object o : mc.field_71441_e.field_72996_f) {
                if (!(o instanceof EntityItem)) continue;
                EntityItem item = (EntityItem) o;
                ItemStack stack = item.func_92059_d();
                NBTTagCompound tag = stack == null ? null : stack.func_77978_p();
                // A stack without a tag, or with neither key, gets no beam.
                if (tag == null || !(tag.func_74764_b(RarityTags.KEY) || tag.func_74764_b(RarityTags.PSEUDO_BLACK))) continue;
                RarityRenderCache.State state = RarityRenderCache.get(stack);
                float h = tag.func_74764_b(RarityTags.HKEY) ? tag.func_74760_g(RarityTags.HKEY) : DEFAULT_HEIGHT;
                double x = item.field_70142_S + (item.field_70165_t - item.field_70142_S) * pt - camX;
                double y = item.field_70137_T + (item.field_70163_u - item.field_70137_T) * pt - camY;
                double z = item.field_70136_U + (item.field_70161_v - item.field_70136_U) * pt - camZ;
                // A pseudo-black stack is coloured as "black", whatever its stored rarity.
                drawBeam(x, y, z, h > 0.0F ? h : DEFAULT_HEIGHT, HeldItemShimmerOverlay.colorForRarity(state.pseudoBlack ? "black" : state.rarity));
            }
        } finally {
            GL11.glPopAttrib();
        }
    }

    // Two crossed vertical quads, fading out towards the top.
    private static void drawBeam(double x, double y, double z, float h, int rgb) {
        // Splits 0xRRGGBB into channels from 0 to 1; 0xFF8000 gives r 1.0, g about 0.50 and b 0.0.
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        GL11.glBegin(GL11.GL_QUADS);
        // Pass 0 spreads along X and pass 1 along Z, giving a cross that looks solid from any
        // side; culling is off, so back faces show too.
        for (int i = 0; i < 2; i++) {
            double dx = i == 0 ? HALF_WIDTH : 0.0D;
            double dz = i == 0 ? 0.0D : HALF_WIDTH;
            // The bottom vertices get alpha 0.75 and the top ones 0, so smooth shading blends each
            // quad from 0.75 down to clear.
            GL11.glColor4f(r, g, b, 0.75F);
            GL11.glVertex3d(x - dx, y, z - dz);
            GL11.glVertex3d(x + dx, y, z + dz);
            GL11.glColor4f(r, g, b, 0.0F);
            GL11.glVertex3d(x + dx, y + h, z + dz);
            GL11.glVertex3d(x - dx, y + h, z - dz);
        }
        GL11.glEnd();
    }
}

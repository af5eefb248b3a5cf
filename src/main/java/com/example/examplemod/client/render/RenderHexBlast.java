/*
 * Renders an EntityHexBlast as two nested additive square tubes: a coloured glow and a thinner
 * white core, whose alpha falls with age. The render method works out age, alpha, colour and
 * half-width once, moves and rotates the matrix onto the entity, turns off lighting, texturing and
 * culling, and hands each tube to drawBox. colorAt chooses the colour for each frame and clamp
 * bounds the fade.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.entity.EntityHexBlast;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Draws EntityHexBlast from its synced fields: a beam along its facing for beamRange (shape 1) or a glowing
 * ball (shape 2), beamWidth wide, fading over lifeTicks. Untextured and full-bright, like RenderHexDragon.
 */
@SideOnly(Side.CLIENT)
public class RenderHexBlast extends Render {

    /**
     * Reported to the render manager only; texturing is off while the tubes are drawn.
     */
    private static final ResourceLocation BLANK = new ResourceLocation("hexcolortext", "textures/misc/blank.png");
    private static final int DEFAULT_COLOR = 0xFFD24A;

    protected ResourceLocation func_110775_a(Entity entity) {
        return BLANK;
    }

    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        if (!(entity instanceof EntityHexBlast)) return;
        EntityHexBlast blast = (EntityHexBlast) entity;

        // Adding partialTicks keeps the fade and the colour cycle smooth between ticks.
        float age = blast.field_70173_aa + partialTicks;
        // Max(1, ...) avoids division by zero. Example: lifeTicks 20 at age 10 gives 0.5; at age
        // 19 it gives 0.05, which clamps up to 0.15, so an expiring blast stays faintly visible.
        float alpha = clamp(1.0F - age / Math.max(1, blast.lifeTicks), 0.15F, 1.0F);
        int rgb = colorAt(blast, age);
        // The 0.05 floor keeps a zero-width blast visible.
        float half = Math.max(0.05F, blast.beamWidth * 0.5F);

        GL11.glPushMatrix();
        try {
            // Centres the shape at half the entity's height.
            GL11.glTranslated(x, y + blast.field_70131_O * 0.5D, z);
            // Yaw and then pitch turn the local +Z axis that drawBox extends along.
            GL11.glRotatef(blast.field_70177_z, 0F, 1F, 0F);
            GL11.glRotatef(blast.field_70125_A, 1F, 0F, 0F);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            // Depth writes are off so the glow and core do not hide each other.
            GL11.glDepthMask(false);
            int light = 0x00F000F0;
            // The low and high 16 bits go to the two lightmap coordinates, so world light does not
            // dim the blast.
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light & 0xFFFF, light >> 16);

            // A projectile becomes a cube beamWidth long, centred on the entity; any other shape
            // runs from the entity out to beamRange, at least 0.1.
            float length = blast.shape == EntityHexBlast.SHAPE_PROJECTILE ? half * 2.0F : Math.max(0.1F, blast.beamRange);
            float start = blast.shape == EntityHexBlast.SHAPE_PROJECTILE ? -half : 0.0F;
            // Outer glow, then a brighter core.
            drawBox(half, start, start + length, rgb, alpha * 0.45F);
            drawBox(half * 0.35F, start, start + length, 0xFFFFFF, alpha * 0.8F);
        } finally {
            // Puts back fixed default state in finally, so an exception mid-draw still leaves
            // depth writes, normal blending, culling, texturing, lighting and a white colour.
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_LIGHTING);
            GL11.glColor4f(1F, 1F, 1F, 1F);
            GL11.glPopMatrix();
        }
    }

    // colorMode 1 cycles through color, color1, color2, color3; otherwise the single color.
    private static int colorAt(EntityHexBlast blast, float age) {
        if (blast.colorMode == 1) {
            int[] cols = {blast.color, blast.color1, blast.color2, blast.color3};
            // The colour changes every 3 ticks of age: ages 0-2.99 give color, 3-5.99 color1, and
            // at 12 it wraps back to color. The & 3 keeps the index within 0-3.
            return cols[((int) (age / 3.0F)) & 3];
        }
        // Colour 0 counts as unset.
        return blast.color != 0 ? blast.color : DEFAULT_COLOR;
    }

    // A square tube along +Z from z0 to z1.
    private static void drawBox(float h, float z0, float z1, int rgb, float alpha) {
        GL11.glColor4f(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F, alpha);
        GL11.glBegin(GL11.GL_QUADS);
        // Each row holds the two corner (x, y) pairs of one side.
        float[][] sides = {{-h, -h, h, -h}, {h, -h, h, h}, {h, h, -h, h}, {-h, h, -h, -h}};
        for (float[] s : sides) {
            GL11.glVertex3f(s[0], s[1], z0);
            GL11.glVertex3f(s[2], s[3], z0);
            GL11.glVertex3f(s[2], s[3], z1);
            GL11.glVertex3f(s[0], s[1], z1);
        }
        // Cap quad closing the tube at z1.
        GL11.glVertex3f(-h, -h, z1);
        GL11.glVertex3f(h, -h, z1);
        GL11.glVertex3f(h, h, z1);
        GL11.glVertex3f(-h, h, z1);
        GL11.glEnd();
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }
}

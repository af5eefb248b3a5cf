package com.example.examplemod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;

/**
 * Called by ItemRenderer.renderItem (patched by core/HeldRarityGlintTransformer) inside the held item's transform:
 * a glint in the item's rarity colour over the item's unit square, a soft wash with a band sweeping across it.
 */
public final class HeldRarityGlintHooks {
    private static final int PSEUDO_BLACK_SHADE_RGB = 0x2A2A2A;
    private static final float PERIOD_MS = 1700.0f;
    private static final int SLICES = 16;

    private HeldRarityGlintHooks() {}

    public static void renderRarityGlint(EntityLivingBase entity, ItemStack stack, int renderPass) {
        if (stack == null || renderPass != 0) return;
        RarityRenderCache.State state = RarityRenderCache.get(stack);
        if (!state.hasAny()) return;

        int rgb = state.pseudoBlack ? PSEUDO_BLACK_SHADE_RGB : HeldItemShimmerOverlay.colorForRarity(state.rarity);
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;
        float band = (Minecraft.func_71386_F() % (long) PERIOD_MS) / PERIOD_MS * 1.6f - 0.3f;

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        try {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDepthMask(false);
            GL11.glDepthFunc(GL11.GL_LEQUAL);
            // Drawn on the item's own face, pulled a little towards the eye.
            GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
            GL11.glPolygonOffset(-1.0f, -1.0f);
            GL11.glBegin(GL11.GL_QUADS);
            for (int i = 0; i < SLICES; i++) {
                float x0 = (float) i / SLICES;
                float x1 = (float) (i + 1) / SLICES;
                float a0 = glintAlpha(x0, band);
                float a1 = glintAlpha(x1, band);
                GL11.glColor4f(r, g, b, a0);
                GL11.glVertex3f(x0, 0.0f, 0.0f);
                GL11.glColor4f(r, g, b, a1);
                GL11.glVertex3f(x1, 0.0f, 0.0f);
                GL11.glVertex3f(x1, 1.0f, 0.0f);
                GL11.glColor4f(r, g, b, a0);
                GL11.glVertex3f(x0, 1.0f, 0.0f);
            }
            GL11.glEnd();
        } finally {
            GL11.glPopAttrib();
        }
    }

    // The wash everywhere, brighter within 0.3 of the band's centre.
    private static float glintAlpha(float x, float band) {
        float d = Math.abs(x - band);
        return 0.25f + (d < 0.3f ? 0.45f * (1.0f - d / 0.3f) : 0.0f);
    }
}

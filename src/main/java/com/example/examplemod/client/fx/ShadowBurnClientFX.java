/*
 * Keeps a client-side countdown of burn ticks for each entity id and draws flames for any entity
 * whose count is positive. setTicks and getTicks share one static map with onClientTick, which
 * decrements every entry at the END of each client tick and drops an entry when it reaches zero.
 * While the client's field_71439_g entity has a count, the vanilla FIRE block overlay is cancelled
 * and two faint, tilted flame panels are drawn over the HUD. Every living entity with a count gets
 * four flame quads, rotated in quarter turns, after it renders. Drawing is skipped if either
 * SHADOW_FIRE icon is null.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.client.ShadowFireStitch;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.IIcon;
import net.minecraftforge.client.event.RenderBlockOverlayEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderLivingEvent;

import org.lwjgl.opengl.GL11;

/**
 * Client-side visuals for the Shadow Flame burn debuff on ANY entity.
 *
 * - Renders an overlay around the affected entity (full-body flames).
 * - Renders a large "first-person" flame overlay on the local player (left + right panels, tilted).
 */
@SideOnly(Side.CLIENT)
public final class ShadowBurnClientFX
{
    // --- Tuning (CLIENT) ---
    // Player overlay: very transparent.
    private static final float FP_ALPHA = 0.22f;
    // Player overlay size relative to screen dimensions.
    private static final float FP_W_SCALE = 0.85f;
    private static final float FP_H_SCALE = 0.80f;
    // Player overlay anchor (0..1): bottom area.
    private static final float FP_Y_ANCHOR = 0.98f;

    // Entity overlay: slightly translucent so it looks like an aura, not a solid texture shell.
    private static final float ENTITY_ALPHA = 0.55f;

    // entityId -> ticks left
    private static final Map<Integer, Integer> TICKS = new HashMap<Integer, Integer>();

    /**
     * A non-positive count removes the entry instead of storing it, so the map only ever holds
     * positive counts.
     */
    public static void setTicks(int entityId, int ticks)
    {
        if (ticks <= 0)
        {
            TICKS.remove(Integer.valueOf(entityId));
        }
        else
        {
            TICKS.put(Integer.valueOf(entityId), Integer.valueOf(ticks));
        }
    }

    /**
     * An entity with no entry reads as 0, the same as an expired burn.
     */
    public static int getTicks(int entityId)
    {
        Integer v = TICKS.get(Integer.valueOf(entityId));
        return v == null ? 0 : v.intValue();
    }

    private static boolean hasShadowBurn(int entityId)
    {
        Integer t = TICKS.get(Integer.valueOf(entityId));
        return t != null && t.intValue() > 0;
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e)
    {
        // Only the END phase counts, so each client tick decrements once rather than once per
        // phase.
        if (e.phase != TickEvent.Phase.END) return;
        if (TICKS.isEmpty()) return;

        // Removing through the iterator and updating through setValue avoids a
        // ConcurrentModificationException. For example, an entry at 1 becomes 0 and is removed on
        // this tick.
        Iterator<Map.Entry<Integer, Integer>> it = TICKS.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<Integer, Integer> en = it.next();
            int v = en.getValue() == null ? 0 : en.getValue().intValue();
            v--;
            if (v <= 0) it.remove();
            else en.setValue(Integer.valueOf(v));
        }
    }

    @SubscribeEvent
    public void onRenderBlockOverlay(RenderBlockOverlayEvent e)
    {
        if (e == null) return;
        if (e.overlayType != RenderBlockOverlayEvent.OverlayType.FIRE) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null) return;

        if (!hasShadowBurn(mc.field_71439_g.func_145782_y())) return;

        // Cancel vanilla fire overlay. We'll draw a custom shadow-fire overlay.
        try { e.setCanceled(true); } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public void onRenderLivingPost(RenderLivingEvent.Post e)
    {
        // e.x, e.y and e.z become the origin of the flame quads.
        if (e == null || e.entity == null) return;
        if (!hasShadowBurn(e.entity.func_145782_y())) return;

        IIcon i0 = ShadowFireStitch.SHADOW_FIRE_0;
        IIcon i1 = ShadowFireStitch.SHADOW_FIRE_1;
        if (i0 == null || i1 == null) return;

        renderEntityShadowFlames(e.entity, e.x, e.y, e.z, i0, i1);
    }

    @SubscribeEvent
    public void onRenderGameOverlayPost(RenderGameOverlayEvent.Post e)
    {
        if (e == null) return;
        if (e.type != RenderGameOverlayEvent.ElementType.ALL) return; // draw once per frame

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null) return;

        if (!hasShadowBurn(mc.field_71439_g.func_145782_y())) return;

        IIcon i0 = ShadowFireStitch.SHADOW_FIRE_0;
        IIcon i1 = ShadowFireStitch.SHADOW_FIRE_1;
        if (i0 == null || i1 == null) return;

        // The event's resolution is preferred. Otherwise one is built from field_71443_c and
        // field_71440_d, and nothing is drawn if that fails.
        ScaledResolution sr = e.resolution;
        if (sr == null)
        {
            try { sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d); }
            catch (Throwable ignored) { sr = null; }
        }
        if (sr == null) return;

        renderShadowFireOverlay2D(sr, i0, i1);
    }

    /**
     * Both panels are drawn at alpha FP_ALPHA with the depth test and depth writes off, so they
     * cover whatever is already on screen.
     */
    private static void renderShadowFireOverlay2D(ScaledResolution sr, IIcon icon0, IIcon icon1)
    {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.func_110434_K() == null) return;

        int sw = sr.func_78326_a();
        int sh = sr.func_78328_b();

        // On a 400x240 scaled screen, each quad is 340x192 and baseY is 235.2 - 192 = 43.2. pad is
        // 24, so the panels start at x = -24 and x = 84 and overlap across the middle.
        float quadW = sw * FP_W_SCALE;
        float quadH = sh * FP_H_SCALE;
        float baseY = sh * FP_Y_ANCHOR - quadH;
        // The clamp only matters when FP_H_SCALE exceeds FP_Y_ANCHOR. In that case the quad starts
        // at the top of the screen and its bottom lies below the anchor.
        if (baseY < 0f) baseY = 0f;
        float pad = sw * 0.06f;

        mc.func_110434_K().func_110577_a(TextureMap.field_110575_b);

        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1f, 1f, 1f, FP_ALPHA);

        Tessellator t = Tessellator.field_78398_a;

        // Draw 2 large "first-person" flame panels (left + right), each tilted.
        for (int i = 0; i < 2; i++)
        {
            IIcon ic = (i == 0) ? icon0 : icon1;
            if (ic == null) continue;

            float u0 = ic.func_94209_e();
            float u1 = ic.func_94212_f();
            float v0 = ic.func_94206_g();
            float v1 = ic.func_94210_h();

            // Each panel is pushed outward by pad, so it extends past its screen edge.
            float x = (i == 0) ? (-pad) : (sw - quadW + pad);
            float y = baseY;

            // Rotate around quad center.
            float cx = x + quadW * 0.5f;
            float cy = y + quadH * 0.5f;
            float rot = (i == 0) ? -12f : 12f;

            // Translating, rotating and translating back tilts each panel about its own centre,
            // -12 degrees for the left panel and +12 for the right. Push and pop keep each tilt
            // out of the other panel.
            GL11.glPushMatrix();
            GL11.glTranslatef(cx, cy, 0f);
            GL11.glRotatef(rot, 0f, 0f, 1f);
            GL11.glTranslatef(-cx, -cy, 0f);

            try
            {
                t.func_78382_b();
                t.func_78369_a(1f, 1f, 1f, FP_ALPHA);
                // v1 sits on the edge with the larger y, so the bottom of the texture is drawn at
                // the bottom of the panel.
                t.func_78374_a((double)x, (double)(y + quadH), -90.0D, (double)u0, (double)v1);
                t.func_78374_a((double)(x + quadW), (double)(y + quadH), -90.0D, (double)u1, (double)v1);
                t.func_78374_a((double)(x + quadW), (double)y, -90.0D, (double)u1, (double)v0);
                t.func_78374_a((double)x, (double)y, -90.0D, (double)u0, (double)v0);
                t.func_78381_a();
            }
            catch (Throwable ignored)
            {
                // If any call in the block throws, func_78381_a is still attempted once, and a
                // second error is ignored.
                try { t.func_78381_a(); } catch (Throwable ignored2) {}
            }

            GL11.glPopMatrix();
        }

        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    /**
     * The quads are built around the entity's render origin, turned by the RenderManager's two
     * angles, and then turned by quarter turns about Y.
     */
    private static void renderEntityShadowFlames(EntityLivingBase ent, double x, double y, double z, IIcon icon0, IIcon icon1)
    {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.func_110434_K() == null) return;

        mc.func_110434_K().func_110577_a(TextureMap.field_110575_b);

        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);

        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDepthMask(true);

        // Face camera.
        RenderManager rm = RenderManager.field_78727_a;
        // Without a RenderManager instance, the quads stay aligned with the axes of the current
        // matrix.
        if (rm != null)
        {
            GL11.glRotatef(-rm.field_78735_i, 0f, 1f, 0f);
            GL11.glRotatef(rm.field_78732_j, 1f, 0f, 0f);
        }

        // The half-width is 0.75 of field_70130_N and the height is 1.10 of field_70131_O, with
        // floors of 0.25 and 0.60. For example, values of 0.6 and 1.8 give quads 0.9 wide and 1.98
        // tall.
        float w = ent.field_70130_N * 0.75f;
        float h = ent.field_70131_O * 1.10f;
        if (w < 0.25f) w = 0.25f;
        if (h < 0.60f) h = 0.60f;

        Tessellator t = Tessellator.field_78398_a;
        for (int k = 0; k < 4; k++)
        {
            // Quarter-rotations of the same two textures -> looks like a full cylinder wrap.
            IIcon ic = (k % 2 == 0) ? icon0 : icon1;
            float u0 = ic.func_94209_e();
            float u1 = ic.func_94212_f();
            float v0 = ic.func_94206_g();
            float v1 = ic.func_94210_h();

            GL11.glPushMatrix();
            // The four quarter turns alternate icon0 and icon1, so the faces at 0 and 180 degrees
            // share a plane, as do the faces at 90 and 270.
            GL11.glRotatef(90f * k, 0f, 1f, 0f);

            try
            {
                t.func_78382_b();
                t.func_78369_a(1f, 1f, 1f, ENTITY_ALPHA);
                // v0 is at height h and v1 at 0, so the top of the texture is at the top of the
                // quad.
                t.func_78374_a((double)(-w), (double)(h), 0.0D, (double)u0, (double)v0);
                t.func_78374_a((double)(+w), (double)(h), 0.0D, (double)u1, (double)v0);
                t.func_78374_a((double)(+w), 0.0D, 0.0D, (double)u1, (double)v1);
                t.func_78374_a((double)(-w), 0.0D, 0.0D, (double)u0, (double)v1);
                t.func_78381_a();
            }
            catch (Throwable ignored)
            {
                try { t.func_78381_a(); } catch (Throwable ignored2) {}
            }

            GL11.glPopMatrix();
        }

        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glPopMatrix();
    }
}

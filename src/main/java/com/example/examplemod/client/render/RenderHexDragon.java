/*
 * Draws a glowing, translucent serpentine dragon for EntityHexDragon entirely from model pieces
 * tinted with flat colours, with texturing and lighting switched off. The entry method culls far
 * dragons, derives a fade alpha from the entity's age and life, sets GL state and hands off to
 * renderDragon. That method places the head, neck, body and arms by sampling the entity's path
 * history at increasing offsets and subtracting the interpolated entity position, so every piece
 * is local to the render origin. Each piece is nudged sideways and vertically by applyWave, then
 * rotated to face the next sample. A single shared model instance is animated and drawn in that
 * order.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.entity.EntityHexDragon;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Code-driven serpentine dragon renderer.
 *
 * Samples the entity's path history to lay out and animate the head, neck,
 * horns, whiskers, body, dorsal fins and arms.
 */
@SideOnly(Side.CLIENT)
public class RenderHexDragon extends Render {

    private static final ResourceLocation BLANK = new ResourceLocation("hexcolortext", "textures/misc/blank.png");
    /**
     * Squared so it can be compared directly with the squared entity distance; 144 blocks gives
     * 20736.
     */
    private static final double MAX_RENDER_DISTANCE_SQ = 144.0D * 144.0D;
    private static final int COLOR_BODY = 0xF2B322;
    private static final int COLOR_BODY_DARK = 0xB86A10;
    private static final int COLOR_BELLY = 0xFFF0A8;
    private static final int COLOR_BELLY_LIGHT = 0xFFF8D6;
    private static final int COLOR_FIN = 0xD47A00;
    private static final int COLOR_HORN = 0xFFE7A0;
    private static final int COLOR_EYE = 0xFFFFFF;
    private static final int COLOR_WHISKER = 0xFFF4B8;
    /**
     * Quarter turn about Y applied only to neck, body and tail pieces, not to the head or arms.
     */
    private static final float BODY_AXIS_CORRECTION_DEGREES = 90F;
    /**
     * Half turn about Z applied after rotateTo to every oriented piece so the model is drawn right
     * side up.
     */
    private static final float DRAGON_UPRIGHT_ROLL_DEGREES = 180F;

    /**
     * One model serves every dragon; animateHead mutates it, so head animation must be set right
     * before the head pieces are drawn.
     */
    private final ModelHexDragon model = new ModelHexDragon();

    /**
     * Texturing is disabled during rendering, so the bound texture does not affect the colours.
     */
    protected ResourceLocation func_110775_a(Entity entity) {
        return BLANK;
    }

    /**
     * Draws the dragon at render offset x,y,z; anything that is not an EntityHexDragon is ignored.
     */
    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        if (!(entity instanceof EntityHexDragon)) {
            return;
        }
        EntityHexDragon dragon = (EntityHexDragon) entity;
        Minecraft mc = Minecraft.func_71410_x();
        Entity view = mc.field_71451_h;
        // With no view entity the distance cull is skipped and the dragon is always drawn.
        if (view != null && dragon.func_70068_e(view) > MAX_RENDER_DISTANCE_SQ) {
            return;
        }

        float age = dragon.getAge() + partialTicks;
        // Life is floored at 1 so the age ratio never divides by zero.
        float life = Math.max(1.0F, dragon.getLife());
        float t = age / life;
        // Fist effects fade linearly from 1 to 0.45 over life; otherwise alpha ramps in and out,
        // e.g. t=0.1 gives 0.4 and t=0.5 gives 2, clamped to 1.
        float alpha = dragon.isFistFx()
                ? 1.0F - t * 0.55F
                : Math.min(t * 4.0F, (1.0F - t) * 4.0F);
        alpha = clamp(alpha, 0.0F, 1.0F);

        // Interpolated entity position; path samples are made relative to it so they line up with
        // the translation to x,y,z.
        double interpX = dragon.field_70142_S + (dragon.field_70165_t - dragon.field_70142_S) * partialTicks;
        double interpY = dragon.field_70137_T + (dragon.field_70163_u - dragon.field_70137_T) * partialTicks;
        double interpZ = dragon.field_70136_U + (dragon.field_70161_v - dragon.field_70136_U) * partialTicks;

        GL11.glPushMatrix();
        try {
            GL11.glTranslated(x, y, z);
            setupRenderState(alpha);

            int bodySegments = getBodySegmentCount(dragon);
            renderDragon(dragon, age, partialTicks, interpX, interpY, interpZ, bodySegments, alpha);

            restoreRenderState();
        } finally {
            GL11.glPopMatrix();
        }
    }

    private void renderDragon(EntityHexDragon dragon, float age, float partialTicks,
                              double baseX, double baseY, double baseZ,
                              int bodySegments, float alpha) {
        // Model units are 1/16 of the dragon scale.
        float scale = 0.0625F * dragon.getDragonScale();
        float speedWave = dragon.isFistFx() ? 0.46F : 0.30F;
        // In fist mode the head scale pulses by up to 0.06 around 1.20, driven by hit count and
        // age.
        float hitPulse = dragon.isFistFx()
                ? (float) Math.sin((dragon.getHitCount() + age * 0.28F) * 1.6F) * 0.06F
                : 0.0F;

        // Head sits at offset 0; the sample at 1.6 only supplies the direction the head faces.
        PathPoint head = pointFromPath(dragon, 0.0F, baseX, baseY, baseZ);
        PathPoint neckAim = pointFromPath(dragon, 1.6F, baseX, baseY, baseZ);
        applyWave(head, dragon, age, 0, 0.08F, 0.04F);
        renderHead(dragon, head, neckAim, age, scale * (1.20F + hitPulse), alpha);

        // Draw order is head, neck, body, arms; all share the same base position, so order affects
        // only blending.
        renderNeck(dragon, age, baseX, baseY, baseZ, scale, alpha);
        renderBody(dragon, age, baseX, baseY, baseZ, bodySegments, scale, speedWave, alpha);
        renderArms(dragon, age, baseX, baseY, baseZ, scale, alpha);
    }

    private void renderHead(EntityHexDragon dragon, PathPoint head, PathPoint neckAim,
                            float age, float scale, float alpha) {
        SegmentAngles angles = anglesBetween(head, neckAim, dragon.field_70177_z);
        // Mouth opening swings between 0 and 0.36, with an extra ±0.16 in fist mode.
        float mouth = 0.18F + 0.18F * (float) Math.sin(age * 0.4F);
        if (dragon.isFistFx()) {
            mouth += 0.16F * (float) Math.sin(age * 0.92F);
        }
        float whisker = (float) Math.sin(age * 0.34F) * 0.12F;
        // Must run before the head pieces below so they use this frame's mouth and whisker values.
        model.animateHead(mouth, whisker);

        GL11.glPushMatrix();
        try {
            GL11.glTranslated(head.x, head.y, head.z);
            rotateTo(angles.yaw, angles.pitch);
            applyUprightRollCorrection();
            GL11.glScalef(1.0F, 1.0F, 1.08F);

            setColor(COLOR_BODY, alpha);
            model.renderHeadCore(scale);

            setColor(COLOR_BELLY_LIGHT, alpha);
            model.renderSnout(scale);

            setColor(0x5B2A00, alpha);
            model.renderJaw(scale);

            setColor(COLOR_HORN, alpha);
            model.renderHorns(scale);

            setColor(COLOR_EYE, alpha);
            model.renderEyes(scale);

            setColor(COLOR_WHISKER, alpha * 0.95F);
            model.renderWhiskers(scale);
        } finally {
            GL11.glPopMatrix();
        }
    }

    private void renderNeck(EntityHexDragon dragon, float age, double baseX, double baseY, double baseZ,
                            float scale, float alpha) {
        // Four neck segments at offsets 1.4, 2.65, 3.9 and 5.15, shrinking from 0.92 to 0.74; wave
        // indices 0 to 3 continue into the body, which starts at 4.
        for (int i = 0; i < 4; i++) {
            float lag = 1.4F + i * 1.25F;
            PathPoint p = pointFromPath(dragon, lag, baseX, baseY, baseZ);
            PathPoint n = pointFromPath(dragon, lag + 0.8F, baseX, baseY, baseZ);
            applyWave(p, dragon, age, i, 0.12F, 0.05F);

            float s = 0.92F - i * 0.06F;
            renderOrientedPiece(p, n, dragon.field_70177_z, scale, s, COLOR_BODY, alpha, 0);
            renderOrientedPiece(p, n, dragon.field_70177_z, scale, s * 0.94F, COLOR_BELLY, alpha, 1);
            // Dorsal fins only on segments 0 and 2.
            if (i % 2 == 0) {
                renderOrientedPiece(p, n, dragon.field_70177_z, scale, s * 0.92F, COLOR_FIN, alpha, 2);
            }
        }
    }

    private void renderBody(EntityHexDragon dragon, float age, double baseX, double baseY, double baseZ,
                            int count, float scale, float speedWave, float alpha) {
        float spacing = getBodySegmentSpacing(dragon);
        for (int i = 0; i < count; i++) {
            // f runs from 0 at the first segment to 1 at the last; with one segment the divisor is
            // floored at 1, so f is 0.
            float f = (float) i / (float) Math.max(1, count - 1);
            // Body starts at offset 6, after the last neck segment; e.g. 22 segments at 1.08 put
            // the last one at 28.68.
            float lag = 6.0F + i * spacing;
            PathPoint p = pointFromPath(dragon, lag, baseX, baseY, baseZ);
            PathPoint n = pointFromPath(dragon, lag + 0.75F, baseX, baseY, baseZ);

            // Sway is strongest near the front (0.52) and falls to 0.20 at the tip, scaled by 0.82
            // in fist mode.
            float sideAmp = (0.20F + (1.0F - f) * 0.32F) * (dragon.isFistFx() ? 0.82F : 1.0F);
            float upAmp = 0.08F + (1.0F - f) * 0.12F;
            // Age is scaled by speedWave, so the body waves more slowly than the head and neck.
            applyWave(p, dragon, age * speedWave, i + 4, sideAmp, upAmp);

            // Taper goes 1.06 at f=0, about 0.654 at f=0.7, then narrows faster to about 0.285 at
            // f=1, never below 0.25.
            float taper = 1.06F - f * 0.58F;
            if (f > 0.70F) {
                taper -= (f - 0.70F) * 0.65F;
            }
            taper = Math.max(0.25F, taper);

            int bodyColor = mixColor(COLOR_BODY, COLOR_BODY_DARK, f * 0.45F);
            int bellyColor = mixColor(COLOR_BELLY_LIGHT, COLOR_BELLY, f * 0.7F);
            float partAlpha = alpha * (0.98F - f * 0.18F);

            // Piece 3 draws tail segments for the last quarter; 4 falls through to the default
            // body segment.
            int type = f > 0.74F ? 3 : 4;
            renderOrientedPiece(p, n, dragon.field_70177_z, scale, taper, bodyColor, partAlpha, type);
            renderOrientedPiece(p, n, dragon.field_70177_z, scale, taper * 0.92F, bellyColor, partAlpha, 1);
            // Fins on every even segment, plus every segment in the front 35 percent.
            if (i % 2 == 0 || f < 0.35F) {
                renderOrientedPiece(p, n, dragon.field_70177_z, scale, taper * 0.9F, COLOR_FIN, partAlpha, 2);
            }
            // Tail fins only on odd segments past f=0.78.
            if (f > 0.78F && (i % 2 == 1)) {
                renderOrientedPiece(p, n, dragon.field_70177_z, scale, taper * 0.75F, COLOR_FIN, partAlpha, 5);
            }
        }
    }

    private void renderArms(EntityHexDragon dragon, float age, double baseX, double baseY, double baseZ,
                            float scale, float alpha) {
        // Arms are anchored at offset 5.5, between the last neck segment and the first body
        // segment.
        PathPoint chest = pointFromPath(dragon, 5.5F, baseX, baseY, baseZ);
        PathPoint next = pointFromPath(dragon, 6.3F, baseX, baseY, baseZ);
        applyWave(chest, dragon, age, 5, 0.08F, 0.02F);
        SegmentAngles angles = anglesBetween(chest, next, dragon.field_70177_z);
        float swing = (float) Math.sin(age * 0.38F) * 0.65F;

        // Left and right arms swing in opposite phase.
        renderArmAt(chest, angles, scale, -1.0F, swing, alpha);
        renderArmAt(chest, angles, scale, 1.0F, -swing, alpha);
    }

    private void renderArmAt(PathPoint p, SegmentAngles angles, float scale, float side, float swing, float alpha) {
        GL11.glPushMatrix();
        try {
            GL11.glTranslated(p.x, p.y, p.z);
            rotateTo(angles.yaw, angles.pitch);
            applyUprightRollCorrection();
            // side is -1 or 1, mirroring the shoulder offset and outward tilt.
            GL11.glTranslatef(side * 0.38F, 0.18F, -0.05F);
            GL11.glRotatef(side * 34.0F, 0F, 0F, 1F);
            GL11.glRotatef(18.0F + swing * 6.0F, 1F, 0F, 0F);
            setColor(COLOR_BODY_DARK, alpha * 0.92F);
            model.renderArm(scale, side, swing);
        } finally {
            GL11.glPopMatrix();
        }
    }

    private void renderOrientedPiece(PathPoint p, PathPoint n, float fallbackYaw,
                                     float scale, float bodyScale, int color, float alpha, int piece) {
        // fallbackYaw is the entity's yaw, used when the two samples are nearly vertical.
        SegmentAngles angles = anglesBetween(p, n, fallbackYaw);
        GL11.glPushMatrix();
        try {
            GL11.glTranslated(p.x, p.y, p.z);
            rotateTo(angles.yaw, angles.pitch);
            applyUprightRollCorrection();
            applyBodyAxisCorrection();
            GL11.glScalef(bodyScale, bodyScale, 1.0F + bodyScale * 0.10F);
            setColor(color, alpha);
            // Codes: 0 neck, 1 belly plate, 2 dorsal fin, 3 tail segment, 5 tail fin; 4 or any
            // other value draws a body segment.
            if (piece == 0) {
                model.renderNeckSegment(scale);
            } else if (piece == 1) {
                model.renderBellyPlate(scale);
            } else if (piece == 2) {
                model.renderDorsalFin(scale);
            } else if (piece == 3) {
                model.renderTailSegment(scale);
            } else if (piece == 5) {
                model.renderTailFin(scale);
            } else {
                model.renderBodySegment(scale);
            }
        } finally {
            GL11.glPopMatrix();
        }
    }

    private void applyUprightRollCorrection() {
        GL11.glRotatef(DRAGON_UPRIGHT_ROLL_DEGREES, 0F, 0F, 1F);
    }

    private void applyBodyAxisCorrection() {
        GL11.glRotatef(BODY_AXIS_CORRECTION_DEGREES, 0F, 1F, 0F);
    }

    /**
     * Each call returns a new point, so applyWave can change it without touching other samples.
     */
    private PathPoint pointFromPath(EntityHexDragon dragon, float behindTicks, double baseX, double baseY, double baseZ) {
        PathPoint p = new PathPoint();
        p.x = dragon.getPathSampleX(behindTicks) - baseX;
        p.y = dragon.getPathSampleY(behindTicks) - baseY;
        p.z = dragon.getPathSampleZ(behindTicks) - baseZ;
        return p;
    }

    /**
     * Offsets the point along the horizontal perpendicular (dz, -dx) of the entity direction and
     * bobs it vertically; the phase lag per index makes a wave travel down the body.
     */
    private void applyWave(PathPoint p, EntityHexDragon dragon, float age, int index, float sideAmp, float upAmp) {
        double dx = dragon.getDirX();
        double dz = dragon.getDirZ();
        double sideX = dz;
        double sideZ = -dx;
        double len = Math.sqrt(sideX * sideX + sideZ * sideZ);
        // A zero horizontal direction has no perpendicular, so the world X axis is used instead.
        if (len < 0.0001D) {
            sideX = 1.0D;
            sideZ = 0.0D;
        } else {
            sideX /= len;
            sideZ /= len;
        }

        // Adjacent indices differ by 0.74 radians sideways and 0.52 radians vertically.
        double wave = Math.sin(age * 0.95D - index * 0.74D);
        double bob = Math.sin(age * 0.55D - index * 0.52D);
        p.x += sideX * wave * sideAmp;
        p.z += sideZ * wave * sideAmp;
        p.y += bob * upAmp;
    }

    private SegmentAngles anglesBetween(PathPoint a, PathPoint b, float fallbackYaw) {
        // Direction runs from b back to a, i.e. from the trailing sample to the leading one.
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        double dz = a.z - b.z;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        SegmentAngles out = new SegmentAngles();
        if (horiz > 0.0001D) {
            out.yaw = (float) (Math.atan2(dx, dz) * 180.0D / Math.PI);
        } else {
            out.yaw = fallbackYaw;
        }
        // horiz is floored so a vertical segment gives about ±90 degrees; e.g. a straight drop of
        // 1 gives roughly -90.
        out.pitch = (float) (-Math.atan2(dy, Math.max(0.0001D, horiz)) * 180.0D / Math.PI);
        return out;
    }

    private void rotateTo(float yaw, float pitch) {
        // Yaw turns about Y first, then pitch about the already turned X axis.
        GL11.glRotatef(180.0F - yaw, 0F, 1F, 0F);
        GL11.glRotatef(pitch, 1F, 0F, 0F);
    }

    private int getBodySegmentCount(EntityHexDragon dragon) {
        Minecraft mc = Minecraft.func_71410_x();
        Entity view = mc.field_71451_h;
        // With no view entity, distance is treated as 0 and full detail is used.
        double distSq = view == null ? 0.0D : dragon.func_70068_e(view);
        // Attack method 2 in fist mode draws the most segments, tightly spaced by
        // getBodySegmentSpacing.
        boolean loopFist = dragon.isFistFx() && dragon.getAttackMethod() == 2;
        // Three detail bands: beyond 100 blocks, beyond 52 blocks, and nearer.
        if (distSq > 100.0D * 100.0D) {
            return loopFist ? 18 : (dragon.isFistFx() ? 12 : 10);
        }
        if (distSq > 52.0D * 52.0D) {
            return loopFist ? 30 : (dragon.isFistFx() ? 20 : 16);
        }
        return loopFist ? 46 : (dragon.isFistFx() ? 32 : 22);
    }

    private float getBodySegmentSpacing(EntityHexDragon dragon) {
        if (!dragon.isFistFx()) {
            return 1.08F;
        }
        return dragon.getAttackMethod() == 2 ? 0.52F : 0.68F;
    }

    private void setupRenderState(float alpha) {
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Depth writes are off so overlapping translucent layers blend instead of hiding each
        // other.
        GL11.glDepthMask(false);
        // Full brightness on the lightmap
        int light = 0x00F000F0;
        // The packed value splits into two lightmap coordinates of 240 each.
        OpenGlHelper.func_77475_a(
                OpenGlHelper.field_77476_b,
                light & 0xFFFF,
                light >> 16
        );
        GL11.glColor4f(1.0F, 1.0F, 1.0F, alpha);
    }

    private void restoreRenderState() {
        GL11.glDepthMask(true);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_LIGHTING);
    }

    /**
     * Unpacks 0xRRGGBB into channel fractions; alpha is clamped here too, since callers multiply
     * it.
     */
    private static void setColor(int rgb, float alpha) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        GL11.glColor4f(r, g, b, clamp(alpha, 0.0F, 1.0F));
    }

    /**
     * Blends channel by channel with truncation, e.g. red 0xF2 toward 0xB8 at 0.45 gives 242 -
     * 26.1, stored as 215.
     */
    private static int mixColor(int a, int b, float t) {
        t = clamp(t, 0.0F, 1.0F);
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int rr = (int) (ar + (br - ar) * t);
        int rg = (int) (ag + (bg - ag) * t);
        int rb = (int) (ab + (bb - ab) * t);
        return (rr << 16) | (rg << 8) | rb;
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }

    /**
     * Position relative to the render origin, filled by pointFromPath and shifted by applyWave.
     */
    private static final class PathPoint {
        private double x;
        private double y;
        private double z;
    }

    /**
     * Degrees, in the form rotateTo expects.
     */
    private static final class SegmentAngles {
        private float yaw;
        private float pitch;
    }
}

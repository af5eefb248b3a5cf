/*
 * Draws client-side effects from three queues of timed instances. The first is a box at a fixed
 * spot that outlines itself, fills with tiles, seals and bursts into spikes. The second is a
 * charge glow with lightning at a caster's hand, and the third is a set of lightning bolts from
 * that hand to an aim point. The static add methods stamp each instance with the current tick and
 * append it under LOCK; onRender then prunes expired entries, copies the lists and draws
 * everything relative to the camera inside one shared GL state block. While a charge is live, the
 * player render hooks overwrite arm angles on three biped models and restore them afterwards. All
 * randomness is hashed from position, tick and index, so every frame redraws the same shapes.
 */
package com.example.examplemod.client.fxrender;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.Vec3;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Holds only static state; the single object that register creates exists to receive the event
 * callbacks.
 */
@SideOnly(Side.CLIENT)
public final class BlackCoffinRenderer {
    /**
     * Guards the three instance lists, which the add methods, getChargeVisualState and onRender
     * all touch.
     */
    private static final Object LOCK = new Object();
    /**
     * Box effects in insertion order, oldest first; onRender prunes them by endTick.
     */
    private static final ArrayList<Instance> INSTANCES = new ArrayList<Instance>();
    private static final ArrayList<ChargeInstance> CHARGE_INSTANCES = new ArrayList<ChargeInstance>();
    private static final ArrayList<DischargeInstance> DISCHARGE_INSTANCES = new ArrayList<DischargeInstance>();
    /**
     * Saved arm angles per entity id, filled in onRenderPlayerPre and emptied in
     * onRenderPlayerPost, outside LOCK.
     */
    private static final HashMap<Integer, ArmPoseBackup> ARM_POSE_BACKUPS = new HashMap<Integer, ArmPoseBackup>();

    /**
     * Set by the first register call, so later calls do not subscribe a second handler that would
     * draw every effect again.
     */
    private static boolean REGISTERED = false;

    /**
     * Each array holds six floats in savePose order: three angles of field_78112_f, then three of
     * field_78113_g.
     */
    private static final class ArmPoseBackup {
        final float[] main = new float[6];
        final float[] chest = new float[6];
        final float[] armor = new float[6];
    }

    /**
     * Snapshot of the newest live charge for one entity, handed from getChargeVisualState to the
     * arm-pose code.
     */
    private static final class ChargeVisualState {
        final float progress;
        final boolean thirdFormStyle;

        ChargeVisualState(float progress, boolean thirdFormStyle) {
            this.progress = progress;
            this.thirdFormStyle = thirdFormStyle;
        }
    }

    /**
     * One charge effect tied to a caster entity id, which is resolved to a live entity again on
     * every frame.
     */
    private static final class ChargeInstance {
        final int casterEntityId;
        final double aimX;
        final double aimY;
        final double aimZ;
        final int castTicks;
        final byte chargeStyle;
        final long startTick;
        final long endTick;

        ChargeInstance(int casterEntityId, double aimX, double aimY, double aimZ, int castTicks, byte chargeStyle, long startTick) {
            this.casterEntityId = casterEntityId;
            this.aimX = aimX;
            this.aimY = aimY;
            this.aimZ = aimZ;
            // castTicks is floored at 1 so progress divisions stay finite. The entry lives two
            // ticks past the cast, so castTicks 20 started at tick 1000 gives endTick 1022.
            this.castTicks = Math.max(1, castTicks);
            this.chargeStyle = chargeStyle;
            this.startTick = startTick;
            this.endTick = startTick + this.castTicks + 2L;
        }
    }

    private static final class DischargeInstance {
        final int casterEntityId;
        final double aimX;
        final double aimY;
        final double aimZ;
        final int lifeTicks;
        final long startTick;
        final long endTick;

        DischargeInstance(int casterEntityId, double aimX, double aimY, double aimZ, int lifeTicks, long startTick) {
            this.casterEntityId = casterEntityId;
            this.aimX = aimX;
            this.aimY = aimY;
            this.aimZ = aimZ;
            // Same floor and two-tick tail as ChargeInstance: lifeTicks 0 becomes 1, so a start at
            // tick 500 ends at 503.
            this.lifeTicks = Math.max(1, lifeTicks);
            this.startTick = startTick;
            this.endTick = startTick + this.lifeTicks + 2L;
        }
    }

    /**
     * One box effect: a centre, half extents on X and Z, a full height, and four phase lengths
     * played in order as form, seal, post-seal hold and burst.
     */
    private static final class Instance {
        final double x;
        final double y;
        final double z;
        final float halfWidth;
        final float halfDepth;
        final float height;
        final int formTicks;
        final int sealTicks;
        final int postSealTicks;
        final int burstTicks;
        final long startTick;
        final long endTick;

        Instance(double x, double y, double z, float halfWidth, float halfDepth, float height,
                 int formTicks, int sealTicks, int postSealTicks, int burstTicks, long startTick) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.halfWidth = halfWidth;
            this.halfDepth = halfDepth;
            this.height = height;
            // Every phase except the hold lasts at least one tick; the hold may be zero, which
            // lets the burst follow the seal directly.
            this.formTicks = Math.max(1, formTicks);
            this.sealTicks = Math.max(1, sealTicks);
            this.postSealTicks = Math.max(0, postSealTicks);
            this.burstTicks = Math.max(1, burstTicks);
            this.startTick = startTick;
            // The three-tick tail matches renderOne's cutoff at burstEnd + 3. Phases of 10, 20, 5
            // and 8 ticks from tick 100 give endTick 146.
            this.endTick = startTick + this.formTicks + this.sealTicks + this.postSealTicks + this.burstTicks + 3L;
        }
    }

    /**
     * Must run before any effect can appear; without it the add methods only fill the lists.
     */
    public static void register() {
        if (REGISTERED) return;
        REGISTERED = true;
        MinecraftForge.EVENT_BUS.register(new BlackCoffinRenderer());
    }

    public static void addChargeInstance(int casterEntityId, double aimX, double aimY, double aimZ, int castTicks) {
        // Style byte 0 is a plain charge; only style 2 switches renderCharge and the arm pose to
        // the third-form look.
        addChargeInstance(casterEntityId, aimX, aimY, aimZ, castTicks, (byte) 0);
    }

    public static void addChargeInstance(int casterEntityId, double aimX, double aimY, double aimZ, int castTicks, byte chargeStyle) {
        // Any failure, including having no client or no world yet, drops the request without
        // reaching the caller.
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71441_e == null) return;
            // The start tick comes from the same source that onRender reads as now, so every age
            // starts at zero plus the partial tick.
            long now = mc.field_71441_e.func_82737_E();
            ChargeInstance inst = new ChargeInstance(casterEntityId, aimX, aimY, aimZ, castTicks, chargeStyle, now);
            synchronized (LOCK) {
                // Cap: once the list holds 25 entries the oldest is removed before adding, so it
                // never exceeds 25.
                if (CHARGE_INSTANCES.size() > 24) CHARGE_INSTANCES.remove(0);
                CHARGE_INSTANCES.add(inst);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void addDischargeInstance(int casterEntityId, double aimX, double aimY, double aimZ, int lifeTicks) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71441_e == null) return;
            long now = mc.field_71441_e.func_82737_E();
            DischargeInstance inst = new DischargeInstance(casterEntityId, aimX, aimY, aimZ, lifeTicks, now);
            synchronized (LOCK) {
                // Same 25-entry cap as the charge list.
                if (DISCHARGE_INSTANCES.size() > 24) DISCHARGE_INSTANCES.remove(0);
                DISCHARGE_INSTANCES.add(inst);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds a box effect at a world position; sizes and phase lengths pass straight into Instance.
     */
    public static void addInstance(double x, double y, double z,
                                   float halfWidth, float halfDepth, float height,
                                   int formTicks, int sealTicks, int postSealTicks, int burstTicks) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71441_e == null) return;
            long now = mc.field_71441_e.func_82737_E();
            Instance inst = new Instance(x, y, z, halfWidth, halfDepth, height, formTicks, sealTicks, postSealTicks, burstTicks, now);
            synchronized (LOCK) {
                if (INSTANCES.size() > 24) INSTANCES.remove(0);
                INSTANCES.add(inst);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs before a player is drawn. If that player has a live charge, it saves the arm angles of
     * all three models and then bends them into the charge pose; onRenderPlayerPost undoes this.
     */
    @SubscribeEvent
    public void onRenderPlayerPre(RenderPlayerEvent.Pre evt) {
        if (evt == null || evt.entityPlayer == null || evt.renderer == null) return;
        float partial = evt.partialRenderTick;
        ChargeVisualState state = getChargeVisualState(evt.entityPlayer.func_145782_y(), partial);
        // No backup is stored when there is no visible charge, so Post finds nothing and leaves
        // the models as they are.
        if (state == null || state.progress <= 0.0F) return;

        // Saving must come before applyChargePose, or the restore in Post would write back the
        // charge pose instead of the normal one.
        ArmPoseBackup backup = new ArmPoseBackup();
        savePose(evt.renderer.field_77109_a, backup.main);
        savePose(evt.renderer.field_77108_b, backup.chest);
        savePose(evt.renderer.field_77111_i, backup.armor);
        // Keyed by entity id, so a second Pre for the same id before its Post overwrites the
        // earlier backup.
        ARM_POSE_BACKUPS.put(evt.entityPlayer.func_145782_y(), backup);

        applyChargePose(evt.renderer.field_77109_a, state.progress, state.thirdFormStyle, evt.entityPlayer, partial);
        applyChargePose(evt.renderer.field_77108_b, state.progress, state.thirdFormStyle, evt.entityPlayer, partial);
        applyChargePose(evt.renderer.field_77111_i, state.progress, state.thirdFormStyle, evt.entityPlayer, partial);
    }

    /**
     * Removing the entry means each backup is restored at most once.
     */
    @SubscribeEvent
    public void onRenderPlayerPost(RenderPlayerEvent.Post evt) {
        if (evt == null || evt.entityPlayer == null || evt.renderer == null) return;
        ArmPoseBackup backup = ARM_POSE_BACKUPS.remove(evt.entityPlayer.func_145782_y());
        if (backup == null) return;
        restorePose(evt.renderer.field_77109_a, backup.main);
        restorePose(evt.renderer.field_77108_b, backup.chest);
        restorePose(evt.renderer.field_77111_i, backup.armor);
    }

    /**
     * Per-frame draw: prune expired instances, snapshot the lists, then draw charges, discharges
     * and boxes in camera-relative coordinates under one shared GL state.
     */
    @SubscribeEvent
    public void onRender(RenderWorldLastEvent evt) {
        Minecraft mc = Minecraft.func_71410_x();
        // Needs both a world and the mc.field_71439_g entity, because the camera position is read
        // from that entity.
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return;

        long now = mc.field_71441_e.func_82737_E();
        ArrayList<Instance> copy;
        ArrayList<ChargeInstance> chargeCopy;
        ArrayList<DischargeInstance> dischargeCopy;
        synchronized (LOCK) {
            // Iterates backwards so that removing index i does not shift entries still to be
            // checked.
            for (int i = INSTANCES.size() - 1; i >= 0; i--) {
                Instance fx = INSTANCES.get(i);
                // An entry expires once now reaches endTick; an entry with endTick 1022 is dropped
                // at tick 1022.
                if (fx == null || fx.endTick <= now) INSTANCES.remove(i);
            }
            for (int i = CHARGE_INSTANCES.size() - 1; i >= 0; i--) {
                ChargeInstance fx = CHARGE_INSTANCES.get(i);
                if (fx == null || fx.endTick <= now) CHARGE_INSTANCES.remove(i);
            }
            for (int i = DISCHARGE_INSTANCES.size() - 1; i >= 0; i--) {
                DischargeInstance fx = DISCHARGE_INSTANCES.get(i);
                if (fx == null || fx.endTick <= now) DISCHARGE_INSTANCES.remove(i);
            }
            // Returning here skips all GL state changes on frames with nothing to draw.
            if (INSTANCES.isEmpty() && CHARGE_INSTANCES.isEmpty() && DISCHARGE_INSTANCES.isEmpty()) return;
            // The copies let drawing run outside LOCK, so add calls are not held up for a whole
            // frame.
            copy = new ArrayList<Instance>(INSTANCES);
            chargeCopy = new ArrayList<ChargeInstance>(CHARGE_INSTANCES);
            dischargeCopy = new ArrayList<DischargeInstance>(DISCHARGE_INSTANCES);
        }

        // The camera is the mc.field_71439_g position, linearly interpolated by partialTicks
        // between its previous and current fields. Every effect subtracts it to get coordinates
        // relative to the view.
        double camX = mc.field_71439_g.field_70142_S + (mc.field_71439_g.field_70165_t - mc.field_71439_g.field_70142_S) * evt.partialTicks;
        double camY = mc.field_71439_g.field_70137_T + (mc.field_71439_g.field_70163_u - mc.field_71439_g.field_70137_T) * evt.partialTicks;
        double camZ = mc.field_71439_g.field_70136_U + (mc.field_71439_g.field_70161_v - mc.field_71439_g.field_70136_U) * evt.partialTicks;

        // Sets up untextured, unlit, two-sided, alpha-blended drawing. Depth writes are off so
        // translucent layers do not hide each other, while depth testing is left unchanged.
        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glDepthMask(false);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glShadeModel(GL11.GL_SMOOTH);

        // One shared Tessellator draws every box and quad; lightning lines bypass it and use
        // immediate-mode GL.
        Tessellator t = Tessellator.field_78398_a;
        for (int i = 0; i < chargeCopy.size(); i++) {
            ChargeInstance fx = chargeCopy.get(i);
            if (fx == null) continue;
            renderCharge(t, fx, now, evt.partialTicks, camX, camY, camZ);
        }
        for (int i = 0; i < dischargeCopy.size(); i++) {
            DischargeInstance fx = dischargeCopy.get(i);
            if (fx == null) continue;
            renderDischarge(t, fx, now, evt.partialTicks, camX, camY, camZ);
        }
        // Boxes are drawn last, so they blend over the lightning drawn before them.
        for (int i = 0; i < copy.size(); i++) {
            Instance fx = copy.get(i);
            if (fx == null) continue;
            renderOne(t, fx, now, evt.partialTicks, camX, camY, camZ);
        }

        // Restores the state changed above: blend ends up off, and textures and culling on,
        // whatever they were before.
        GL11.glShadeModel(GL11.GL_FLAT);
        GL11.glDepthMask(true);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glPopMatrix();
    }

    /**
     * Draws one box for its current age. An outline grows in first; tile fill, shells and bands
     * follow as the seal proceeds; spikes and a flash appear once the hold ends.
     */
    private static void renderOne(Tessellator t, Instance fx, long now, float partial,
                                  double camX, double camY, double camZ) {
        // Age is fractional ticks since start; adding partial keeps motion smooth between ticks.
        float age = (float) ((double) (now - fx.startTick) + partial);
        float formEnd = fx.formTicks;
        float sealEnd = formEnd + fx.sealTicks;
        float holdEnd = sealEnd + fx.postSealTicks;
        float burstEnd = holdEnd + fx.burstTicks;
        // Outside its window the instance draws nothing; the three-tick margin mirrors the tail in
        // endTick.
        if (age < 0.0F || age > burstEnd + 3.0F) return;

        float hw = fx.halfWidth;
        float hd = fx.halfDepth;
        // height is a full height, so it is halved to match the half extents that drawBox expects.
        float hh = fx.height * 0.5F;

        double cx = fx.x - camX;
        double cy = fx.y - camY;
        double cz = fx.z - camZ;

        // Outline progress runs over the form phase, fill over the seal phase and burst over the
        // burst phase, each clamped to 0..1.
        float outlineP = clamp01(age / Math.max(1.0F, formEnd));
        float fillP = 0.0F;
        if (age > formEnd) {
            fillP = clamp01((age - formEnd) / Math.max(1.0F, fx.sealTicks));
        }
        float burstP = 0.0F;
        if (age > holdEnd) {
            burstP = clamp01((age - holdEnd) / Math.max(1.0F, fx.burstTicks));
        }
        // growP eases the outline. At age 5 with formTicks 10, outlineP is 0.5, growP 0.875, scale
        // 0.9725 and outlineAlpha about 0.81.
        float growP = age <= formEnd ? easeOut(outlineP) : 1.0F;
        // The box starts at 78 percent of its size, reaches full size at the end of form and
        // swells a further 12 percent through the burst.
        float scale = 0.78F + 0.22F * growP + 0.12F * burstP;
        float sHw = hw * scale;
        float sHd = hd * scale;
        float sHh = hh * scale;

        float outlineAlpha = 0.16F + 0.74F * growP;
        // During the burst the outline keeps 55 percent of its alpha at the end, while the fill
        // fades out completely.
        if (age > holdEnd) outlineAlpha *= (1.0F - burstP * 0.45F);

        float fillAlpha = 0.0F;
        if (age > formEnd) {
            fillAlpha = 0.18F + 0.7F * fillP;
            if (age > holdEnd) {
                fillAlpha *= (1.0F - burstP);
            }
        }

        // The shell is faint: with the seal half done (fillP 0.5), shellAlpha is 0.19, and it
        // loses 85 percent of that over the burst.
        float shellAlpha = 0.0F;
        if (age > formEnd) {
            shellAlpha = 0.08F + 0.22F * fillP;
            if (age > holdEnd) {
                shellAlpha *= (1.0F - burstP * 0.85F);
            }
        }

        // A seed from the centre and start tick keeps spike lengths and offsets identical across
        // every frame of this instance.
        long seed = stableSeed(fx.x, fx.y, fx.z, fx.startTick);

        // Per drawBox, the first colour set goes on lower vertices and the second on upper ones.
        drawOutlineBuild(t, cx, cy, cz, sHw, sHh, sHd,
                outlineP,
                0.34F, 0.04F, 0.44F, outlineAlpha,
                0.58F, 0.15F, 0.72F, outlineAlpha * 0.55F);

        if (age > formEnd) {
            // The fill is drawn at 98.5 percent of the scaled size so its tiles sit just inside
            // the outline bars.
            drawCrawlTileFill(t, cx, cy, cz,
                    sHw * 0.985F, sHh * 0.985F, sHd * 0.985F,
                    fillP,
                    0.0F, 0.0F, 0.0F, Math.min(0.96F, fillAlpha * 1.12F),
                    0.03F, 0.0F, 0.05F, fillAlpha * 0.48F);

            // The inner shell appears only in the last tenth of the seal; fillP 0.95 gives
            // shellCoreP 0.5.
            float shellCoreP = clamp01((fillP - 0.9F) / 0.1F);
            if (shellCoreP > 0.0F) {
                drawInnerShell(t, cx, cy, cz,
                        sHw * 0.94F, sHh * 0.94F, sHd * 0.94F,
                        0.0F, 0.0F, 0.0F, shellAlpha * 0.92F * shellCoreP,
                        0.04F, 0.0F, 0.06F, shellAlpha * 0.46F * shellCoreP);
            }
            // Bands start at fillP 0.72, and their local progress runs from 0 to 1 over the rest
            // of the seal.
            if (fillP > 0.72F) {
                drawFillBands(t, cx, cy, cz, sHw * 0.985F, sHh * 0.985F, sHd * 0.985F,
                        clamp01((fillP - 0.72F) / 0.28F),
                        0.03F, 0.0F, 0.05F,
                        0.02F + 0.05F * fillP);
            }
            // Relief starts at fillP 0.28 and reaches full strength at fillP 1.
            float reliefP = clamp01((fillP - 0.28F) / 0.72F);
            if (reliefP > 0.0F) {
                drawDepthShell(t, cx, cy, cz, sHw, sHh, sHd, reliefP, shellAlpha * 0.78F);
            }

            // The dark sealed core fades in over the last 14 percent of the seal;
            // drawFinalSealedCore then fades it out by burstP.
            float sealedCoreP = clamp01((fillP - 0.86F) / 0.14F);
            if (sealedCoreP > 0.0F) {
                drawFinalSealedCore(t, cx, cy, cz,
                        sHw * 0.992F, sHh * 0.992F, sHd * 0.992F,
                        sealedCoreP, burstP);
            }
        }

        // Spikes start one tick before the hold ends, so they are already showing when the burst
        // begins. Their progress runs over burstTicks from that earlier point.
        if (age > holdEnd - 1.0F) {
            renderOutwardLances(t, cx, cy, cz, sHw, sHh, sHd, clamp01((age - holdEnd + 1.0F) / Math.max(1.0F, fx.burstTicks)), seed);
        }

        if (age > holdEnd) {
            // The flash box is brightest (alpha 0.34) at the start of the burst and grows from
            // 0.05 to 0.25 beyond the box as it fades.
            float flash = (1.0F - burstP) * 0.34F;
            drawBox(t, cx, cy, cz,
                    sHw + 0.05F + burstP * 0.20F,
                    sHh + 0.05F + burstP * 0.20F,
                    sHd + 0.05F + burstP * 0.20F,
                    0.16F, 0.04F, 0.24F, flash,
                    0.42F, 0.16F, 0.52F, flash * 0.80F);
        }

        // Sets the blend function back to the same alpha blend that onRender set up.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Draws bolts from the caster's hand to the fixed aim point. Nothing is drawn when the caster
     * id no longer resolves to a living entity, or when field_70128_L is set.
     */
    private static void renderDischarge(Tessellator t, DischargeInstance fx, long now, float partial,
                                        double camX, double camY, double camZ) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null) return;
        Entity ent = mc.field_71441_e.func_73045_a(fx.casterEntityId);
        if (!(ent instanceof EntityLivingBase) || ent.field_70128_L) return;
        EntityLivingBase caster = (EntityLivingBase) ent;

        float age = (float) ((double) (now - fx.startTick) + partial);
        // p is age over lifeTicks, clamped to 0..1; a p of 0 means the effect has not started yet.
        float p = clamp01(age / Math.max(1.0F, fx.lifeTicks));
        if (p <= 0.0F || p > 1.25F) return;

        // The position is interpolated between the previous and current fields by partial, as the
        // camera is, so the hand follows the caster smoothly.
        double px = caster.field_70169_q + (caster.field_70165_t - caster.field_70169_q) * partial;
        double py = caster.field_70167_r + (caster.field_70163_u - caster.field_70167_r) * partial;
        double pz = caster.field_70166_s + (caster.field_70161_v - caster.field_70166_s) * partial;
        Vec3 look = caster.func_70676_i(partial);
        if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        double lx = look.field_72450_a;
        double ly = look.field_72448_b;
        double lz = look.field_72449_c;
        // The right vector is the look direction turned a quarter turn in the horizontal plane and
        // divided by its horizontal length. When looking straight up or down, horiz is forced to
        // 1, so rx and rz shrink to near zero and the hand sits over the body centre.
        double horiz = Math.sqrt(lx * lx + lz * lz);
        if (horiz < 1.0E-4D) horiz = 1.0D;
        double rx = -lz / horiz;
        double rz = lx / horiz;

        // The hand point is 0.42 to the right, 0.22 forward, and 0.62 of func_70047_e plus 0.06
        // above the position. renderCharge uses the same point, so the discharge leaves where the
        // charge was shown.
        double handX = px + rx * 0.42D + lx * 0.22D;
        double handY = py + caster.func_70047_e() * 0.62D + 0.06D;
        double handZ = pz + rz * 0.42D + lz * 0.22D;
        double sx = handX - camX;
        double sy = handY - camY;
        double sz = handZ - camZ;
        double ex = fx.aimX - camX;
        double ey = fx.aimY - camY;
        double ez = fx.aimZ - camZ;

        // Mixing in the caster id times 31 keeps two casters that start on the same tick from
        // sharing a bolt shape.
        long seed = stableSeed(handX, handY, handZ, fx.startTick + fx.casterEntityId * 31L);
        // Alphas fade slightly with progress: the main bolt goes from 0.72 to about 0.56, the side
        // bolt from 0.46 to about 0.32.
        float mainAlpha = 0.72F * (1.0F - 0.22F * p);
        float sideAlpha = 0.46F * (1.0F - 0.30F * p);
        // Adding age times 11 to the seed reshapes the jitter about eleven times per tick, which
        // makes the bolt flicker. The second bolt uses a different rate and offset so the two do
        // not line up.
        drawLightningBolt(sx, sy, sz, ex, ey, ez,
                seed + 77L + (long) (age * 11.0F), 10, 3.4F,
                0.84F, 0.26F, 0.98F, mainAlpha,
                0.08F, 0.00F, 0.12F, mainAlpha * 0.62F);
        drawLightningBolt(sx, sy, sz, ex, ey, ez,
                seed + 131L + (long) (age * 13.0F), 9, 2.2F,
                0.58F, 0.12F, 0.90F, sideAlpha,
                0.05F, 0.00F, 0.08F, sideAlpha * 0.56F);

        double dx = ex - sx;
        double dy = ey - sy;
        double dz = ez - sz;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len > 1.0E-4D) {
            double nx = dx / len;
            double ny = dy / len;
            double nz = dz / len;
            // ox, oz is the horizontal perpendicular to the beam; the max guard avoids dividing by
            // zero when the beam is vertical.
            double ox = -dz / Math.max(1.0E-4D, Math.sqrt(dx * dx + dz * dz));
            double oz = dx / Math.max(1.0E-4D, Math.sqrt(dx * dx + dz * dz));
            // Three thinner side bolts, each shifted sideways by up to 0.22 and lifted between
            // -0.14 and 0.18. Their far ends are spread 10 percent wider and nudged past the aim
            // point.
            for (int i = 0; i < 3; i++) {
                double off = stableRange(seed, 500 + i, -0.22F, 0.22F);
                double lift = stableRange(seed, 540 + i, -0.14F, 0.18F);
                drawLightningBolt(sx + ox * off, sy + lift, sz + oz * off,
                        ex + ox * off * 1.1D + nx * 0.10D, ey + lift * 0.4D + ny * 0.05D, ez + oz * off * 1.1D + nz * 0.10D,
                        seed + 700L + i * 61L + (long) (age * (9.0F + i)), 8, 1.6F,
                        0.70F, 0.20F, 0.94F, 0.34F,
                        0.10F, 0.00F, 0.14F, 0.18F);
            }
        }

        // A small orb at the hand shrinks from 0.16 to 0.08 half-size and fades out as p reaches
        // 1.
        float orb = 0.08F + 0.08F * (1.0F - p);
        drawBox(t, sx, sy, sz, orb, orb, orb, 0.02F, 0.00F, 0.03F, 0.22F * (1.0F - p), 0.34F, 0.08F, 0.48F, 0.18F * (1.0F - p));
    }

    /**
     * Draws the charge glow and the local lightning at the caster's hand. It uses the same hand
     * point and living-entity check as renderDischarge.
     */
    private static void renderCharge(Tessellator t, ChargeInstance fx, long now, float partial,
                                     double camX, double camY, double camZ) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null) return;
        Entity ent = mc.field_71441_e.func_73045_a(fx.casterEntityId);
        if (!(ent instanceof EntityLivingBase) || ent.field_70128_L) return;
        EntityLivingBase caster = (EntityLivingBase) ent;
        float age = (float) ((double) (now - fx.startTick) + partial);
        float p = clamp01(age / Math.max(1.0F, fx.castTicks));
        if (p <= 0.0F || p > 1.18F) return;

        double px = caster.field_70169_q + (caster.field_70165_t - caster.field_70169_q) * partial;
        double py = caster.field_70167_r + (caster.field_70163_u - caster.field_70167_r) * partial;
        double pz = caster.field_70166_s + (caster.field_70161_v - caster.field_70166_s) * partial;
        Vec3 look = caster.func_70676_i(partial);
        if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        double lx = look.field_72450_a;
        double ly = look.field_72448_b;
        double lz = look.field_72449_c;
        double horiz = Math.sqrt(lx * lx + lz * lz);
        if (horiz < 1.0E-4D) horiz = 1.0D;
        double rx = -lz / horiz;
        double rz = lx / horiz;

        double handX = px + rx * 0.42D + lx * 0.22D;
        double handY = py + caster.func_70047_e() * 0.62D + 0.06D;
        double handZ = pz + rz * 0.42D + lz * 0.22D;
        double cx = handX - camX;
        double cy = handY - camY;
        double cz = handZ - camZ;

        // Only style byte 2 selects the third-form look; any other value draws the plain orb.
        boolean thirdFormStyle = fx.chargeStyle == 2;
        // Sizes grow with eased progress; p 0.5 gives an orbGrow of about 0.224. pulse swings
        // between 0.76 and 1.0, and the caster id shifts its phase so that different casters pulse
        // out of step.
        float orbGrow = 0.075F + 0.17F * easeOut(p);
        float shellGrow = orbGrow * (1.12F + 0.14F * p);
        float pulse = 0.88F + 0.12F * (float) Math.sin((age + fx.casterEntityId) * 0.65F);
        float orbA = 0.24F + 0.28F * p;
        float shellA = 0.18F + 0.22F * p;

        // Third form draws a flat wide slab and a tall narrow column, nudged forward along look,
        // instead of the cube orb, shell and flat ring.
        if (thirdFormStyle) {
            float glow = 0.10F + 0.11F * easeOut(p);
            float glowA = 0.16F + 0.18F * p;
            drawBox(t, cx, cy, cz, glow * 1.25F, glow * 0.34F, glow * 1.25F, 0.10F, 0.00F, 0.14F, glowA * 0.24F, 0.58F, 0.16F, 0.84F, glowA * 0.20F);
            drawBox(t, cx + lx * 0.05D, cy + ly * 0.03D, cz + lz * 0.05D, glow * 0.58F, glow * 1.18F, glow * 0.58F, 0.12F, 0.00F, 0.16F, glowA * 0.28F, 0.72F, 0.22F, 0.96F, glowA * 0.22F);
        } else {
            drawBox(t, cx, cy, cz, orbGrow * 0.85F, orbGrow * 0.85F, orbGrow * 0.85F, 0.02F, 0.00F, 0.03F, orbA * pulse, 0.30F, 0.06F, 0.40F, orbA * 0.88F * pulse);
            drawBox(t, cx, cy, cz, shellGrow, shellGrow, shellGrow, 0.20F, 0.02F, 0.26F, shellA * pulse, 0.62F, 0.18F, 0.80F, shellA * 0.80F * pulse);
            drawBox(t, cx, cy, cz, shellGrow * 1.18F, shellGrow * 0.38F, shellGrow * 1.18F, 0.18F, 0.02F, 0.24F, shellA * 0.46F, 0.52F, 0.14F, 0.68F, shellA * 0.30F);
        }

        // Unlike renderDischarge, this adds the caster id to the seed without scaling it.
        long seed = stableSeed(handX, handY, handZ, fx.startTick + fx.casterEntityId);
        drawChargeLightning(cx, cy, cz, lx, ly, lz, rx, rz, p, age, seed, thirdFormStyle);
    }

    /**
     * Bolts fan out from the hand centre to points circling it, plus one bolt forward along the
     * look direction. Third form uses six circling bolts instead of four, with more segments,
     * thicker lines and brighter colours.
     */
    private static void drawChargeLightning(double cx, double cy, double cz,
                                            double lx, double ly, double lz,
                                            double rx, double rz,
                                            float p, float age, long seed, boolean thirdFormStyle) {
        int bolts = thirdFormStyle ? 6 : 4;
        // Reach grows with progress; in plain style at p 1 it is 0.34 + 0.28 = 0.62, and targets
        // sit at 65 percent of that horizontally.
        float reach = (thirdFormStyle ? 0.42F : 0.34F) + (thirdFormStyle ? 0.34F : 0.28F) * p;
        for (int i = 0; i < bolts; i++) {
            // Each bolt starts at a fixed seeded angle and turns at its own rate of 0.18 + 0.05*i
            // radians per tick, so the fan rotates unevenly.
            float angle = stableRange(seed, i, 0.0F, (float) (Math.PI * 2.0D)) + age * (0.18F + 0.05F * i);
            double tx = cx + Math.cos(angle) * reach * 0.65D + rx * stableRange(seed, 100 + i, -0.10F, 0.10F) + lx * 0.10D;
            // Vertical spread leans upward, from half the reach below to 0.9 of it above.
            double ty = cy + stableRange(seed, 200 + i, -reach * 0.50F, reach * 0.90F);
            double tz = cz + Math.sin(angle) * reach * 0.65D + rz * stableRange(seed, 300 + i, -0.10F, 0.10F) + lz * 0.10D;
            // The seed changes with age times 4, so these bolts reshape about four times per tick.
            drawLightningBolt(cx, cy, cz, tx, ty, tz,
                    seed + i * 977L + (long) (age * 4.0F),
                    thirdFormStyle ? 6 : 5,
                    thirdFormStyle ? 2.8F : 2.2F,
                    thirdFormStyle ? 0.76F : 0.62F, thirdFormStyle ? 0.22F : 0.18F, thirdFormStyle ? 0.96F : 0.82F, thirdFormStyle ? 0.82F : 0.68F,
                    thirdFormStyle ? 0.18F : 0.12F, 0.0F, thirdFormStyle ? 0.24F : 0.16F, thirdFormStyle ? 0.54F : 0.42F);
        }
        // The forward bolt grows from 0.26 to 0.42 along look and rises by only a tenth of the
        // vertical look component.
        double fx = cx + lx * (0.26D + p * 0.16D);
        double fy = cy + ly * 0.10D;
        double fz = cz + lz * (0.26D + p * 0.16D);
        drawLightningBolt(cx, cy, cz, fx, fy, fz,
                seed + 8811L + (long) (age * 5.0F),
                thirdFormStyle ? 7 : 6,
                thirdFormStyle ? 3.5F : 2.8F,
                thirdFormStyle ? 0.86F : 0.74F, thirdFormStyle ? 0.26F : 0.20F, thirdFormStyle ? 0.98F : 0.90F, thirdFormStyle ? 0.96F : 0.82F,
                thirdFormStyle ? 0.22F : 0.18F, 0.0F, thirdFormStyle ? 0.30F : 0.24F, thirdFormStyle ? 0.64F : 0.52F);
    }

    /**
     * Scans from the end of the list so the newest live charge for entityId wins. Returns null if
     * no charge has started or all have expired, and reads under LOCK because the add methods also
     * change the list.
     */
    private static ChargeVisualState getChargeVisualState(int entityId, float partial) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null) return null;
        long now = mc.field_71441_e.func_82737_E();
        ChargeVisualState best = null;
        synchronized (LOCK) {
            for (int i = CHARGE_INSTANCES.size() - 1; i >= 0; i--) {
                ChargeInstance fx = CHARGE_INSTANCES.get(i);
                if (fx == null || fx.endTick <= now || fx.casterEntityId != entityId) continue;
                // Uses the same age and progress formula as renderCharge, so the arm pose stays in
                // step with the orb.
                float age = (float) ((double) (now - fx.startTick) + partial);
                float p = clamp01(age / Math.max(1.0F, fx.castTicks));
                if (p <= 0.0F || p > 1.18F) continue;
                best = new ChargeVisualState(p, fx.chargeStyle == 2);
                break;
            }
        }
        return best;
    }

    /**
     * Copies three angle fields from each of the two parts into out; a null model or an array
     * shorter than six leaves out untouched.
     */
    private static void savePose(ModelBiped model, float[] out) {
        if (model == null || out == null || out.length < 6) return;
        out[0] = model.field_78112_f.field_78795_f;
        out[1] = model.field_78112_f.field_78796_g;
        out[2] = model.field_78112_f.field_78808_h;
        out[3] = model.field_78113_g.field_78795_f;
        out[4] = model.field_78113_g.field_78796_g;
        out[5] = model.field_78113_g.field_78808_h;
    }

    /**
     * Inverse of savePose: writes the six values back in the same order.
     */
    private static void restorePose(ModelBiped model, float[] in) {
        if (model == null || in == null || in.length < 6) return;
        model.field_78112_f.field_78795_f = in[0];
        model.field_78112_f.field_78796_g = in[1];
        model.field_78112_f.field_78808_h = in[2];
        model.field_78113_g.field_78795_f = in[3];
        model.field_78113_g.field_78796_g = in[4];
        model.field_78113_g.field_78808_h = in[5];
    }

    /**
     * Sets the three angles of both parts from eased charge progress plus a small sine sway driven
     * by the caster's field_70173_aa. With p 1 and pulse 0, field_78112_f gets -1.65, -0.28 and
     * 0.15, and field_78113_g gets -0.40, 0.11 and -0.04.
     */
    private static void applyChargePose(ModelBiped model, float progress, boolean thirdFormStyle, EntityLivingBase caster, float partialTicks) {
        if (model == null) return;
        float p = clamp01(progress);
        float ease = easeOut(p);
        float age = 0.0F;
        if (caster != null) {
            // Partial ticks are added so the sway moves smoothly between ticks; without a caster
            // the sway phase stays at zero.
            age = (caster.field_70173_aa + partialTicks) * 0.18F;
        }
        float pulse = (float) Math.sin(age * (thirdFormStyle ? 1.10F : 1.40F));

        float rightX = -1.10F - 0.55F * ease + pulse * 0.05F;
        float rightY = -0.18F - 0.10F * ease;
        float rightZ = 0.10F + 0.05F * ease + pulse * 0.03F;

        float leftX = -0.18F - 0.22F * ease + pulse * 0.03F;
        float leftY = 0.06F + 0.05F * ease;
        float leftZ = -0.04F;

        // Third form pushes the first part further and replaces the second part's values outright
        // rather than offsetting them.
        if (thirdFormStyle) {
            rightX -= 0.22F;
            rightY -= 0.05F;
            rightZ += 0.03F;
            leftX = -0.55F - 0.42F * ease + pulse * 0.04F;
            leftY = 0.22F + 0.10F * ease;
            leftZ = -0.10F - 0.04F * ease;
        }

        model.field_78112_f.field_78795_f = rightX;
        model.field_78112_f.field_78796_g = rightY;
        model.field_78112_f.field_78808_h = rightZ;

        model.field_78113_g.field_78795_f = leftX;
        model.field_78113_g.field_78796_g = leftY;
        model.field_78113_g.field_78808_h = leftZ;
    }

    /**
     * Draws one jagged line strip from start to end with immediate-mode GL. A segment count below
     * 2 is raised to 2 so there is at least one bent point.
     */
    private static void drawLightningBolt(double x0, double y0, double z0,
                                          double x1, double y1, double z1,
                                          long seed, int segments, float width,
                                          float r0, float g0, float b0, float a0,
                                          float r1, float g1, float b1, float a1) {
        if (segments < 2) segments = 2;
        GL11.glLineWidth(width);
        GL11.glBegin(GL11.GL_LINE_STRIP);
        // Emits segments + 1 vertices. The endpoints stay exact so bolts meet their anchors;
        // interior points get seeded jitter of up to 0.06 horizontally and 0.08 vertically.
        for (int i = 0; i <= segments; i++) {
            float p = (float) i / (float) segments;
            float inv = 1.0F - p;
            double x = x0 + (x1 - x0) * p;
            double y = y0 + (y1 - y0) * p;
            double z = z0 + (z1 - z0) * p;
            if (i > 0 && i < segments) {
                x += stableRange(seed, i * 17, -0.06F, 0.06F);
                y += stableRange(seed, i * 31, -0.08F, 0.08F);
                z += stableRange(seed, i * 43, -0.06F, 0.06F);
            }
            // Colour and alpha blend linearly from the first set at the start to the second set at
            // the end.
            GL11.glColor4f(r0 * inv + r1 * p, g0 * inv + g1 * p, b0 * inv + b1 * p, a0 * inv + a1 * p);
            GL11.glVertex3d(x, y, z);
        }
        GL11.glEnd();
        // Width is reset to 1 so later lines are not drawn at this bolt's width.
        GL11.glLineWidth(1.0F);
    }

    /**
     * Adds a dark outer box stretched more along Z than along X and Y, two thin slabs just in
     * front of and behind the centre, and faint quads on both Z faces. At reliefP 1 the Z stretch
     * is 1.11 against 1.03.
     */
    private static void drawDepthShell(Tessellator t, double cx, double cy, double cz,
                                       float hw, float hh, float hd,
                                       float reliefP, float shellAlpha) {
        float expandZ = 1.03F + 0.08F * reliefP;
        float expandXY = 1.01F + 0.02F * reliefP;
        float rimA = shellAlpha * (0.54F + 0.26F * reliefP);

        drawBox(t, cx, cy, cz,
                hw * expandXY, hh * expandXY, hd * expandZ,
                0.01F, 0.00F, 0.02F, shellAlpha * 0.38F,
                0.08F, 0.00F, 0.12F, shellAlpha * 0.24F);

        // The slab offset grows with relief from 2 to 4 percent of hd, and its half-depth from
        // 0.04 to 0.056.
        drawBox(t, cx, cy, cz + hd * (0.02F + 0.02F * reliefP),
                hw * 0.96F, hh * 0.96F, 0.04F + 0.016F * reliefP,
                0.06F, 0.00F, 0.10F, rimA * 0.55F,
                0.30F, 0.08F, 0.42F, rimA * 0.36F);
        drawBox(t, cx, cy, cz - hd * (0.02F + 0.02F * reliefP),
                hw * 0.96F, hh * 0.96F, 0.04F + 0.016F * reliefP,
                0.06F, 0.00F, 0.10F, rimA * 0.48F,
                0.30F, 0.08F, 0.42F, rimA * 0.30F);

        drawFaceOverlayZ(t, cx, cy, cz, hw * 0.99F, hh * 0.99F, hd * (1.02F + 0.06F * reliefP), true, 0.42F, 0.12F, 0.56F, rimA * 0.08F);
        drawFaceOverlayZ(t, cx, cy, cz, hw * 0.99F, hh * 0.99F, hd * (1.02F + 0.06F * reliefP), false, 0.42F, 0.12F, 0.56F, rimA * 0.06F);
    }

    /**
     * Spikes burst from the box: three on each X side, three on each Z side and four from the top.
     * Their seeded lengths, widths and offsets stay fixed for a given seed.
     */
    private static void renderOutwardLances(Tessellator t, double cx, double cy, double cz,
                                            float hw, float hh, float hd,
                                            float p, long seed) {
        if (p <= 0.0F) return;
        // Base length grows from 1.2 near p 0 to 4.5 at p 1, while base width shrinks from 0.18 to
        // 0.15 and alpha from 0.64 to about 0.49.
        float lenBase = 1.20F + 3.30F * p;
        float baseSize = 0.18F - 0.03F * p;
        float a = 0.64F * (1.0F - p * 0.24F);

        // i runs from -1 to 1 to place spikes at -40, 0 and +40 percent of the half height; idx
        // maps it to 0..2 for the seed indices.
        for (int i = -1; i <= 1; i++) {
            int idx = i + 1;
            // Each property uses its own block of indices, so no two properties share a random
            // value.
            float lenVarR = stableRange(seed, 10 + idx, 0.88F, 1.30F);
            float lenVarL = stableRange(seed, 20 + idx, 0.88F, 1.30F);
            float widVarR = stableRange(seed, 30 + idx, 0.96F, 1.42F);
            float widVarL = stableRange(seed, 40 + idx, 0.96F, 1.42F);
            double yOffR = i * (hh * 0.40D) + stableRange(seed, 50 + idx, -hh * 0.06F, hh * 0.08F);
            double yOffL = i * (hh * 0.40D) + stableRange(seed, 60 + idx, -hh * 0.06F, hh * 0.08F);
            double zOffR = stableRange(seed, 70 + idx, -hd * 0.10F, hd * 0.10F);
            double zOffL = stableRange(seed, 80 + idx, -hd * 0.10F, hd * 0.10F);

            drawSpikeX(t, cx + hw * 1.02D, cy + yOffR, cz + zOffR, true,
                    lenBase * lenVarR, baseSize * widVarR, 0.03F, 0.00F, 0.04F, a, 0.60F, 0.14F, 0.74F, a * 0.84F);
            drawSpikeX(t, cx - hw * 1.02D, cy + yOffL, cz + zOffL, false,
                    lenBase * lenVarL, baseSize * widVarL, 0.03F, 0.00F, 0.04F, a, 0.60F, 0.14F, 0.74F, a * 0.84F);
        }

        // Front and back spikes follow the same layout, with 34 percent height spacing and a
        // narrower length and width spread.
        for (int i = -1; i <= 1; i++) {
            int idx = i + 1;
            float lenVarF = stableRange(seed, 110 + idx, 0.92F, 1.24F);
            float lenVarB = stableRange(seed, 120 + idx, 0.92F, 1.24F);
            float widVarF = stableRange(seed, 130 + idx, 0.96F, 1.36F);
            float widVarB = stableRange(seed, 140 + idx, 0.96F, 1.36F);
            double yOffF = i * (hh * 0.34D) + stableRange(seed, 150 + idx, -hh * 0.05F, hh * 0.08F);
            double yOffB = i * (hh * 0.34D) + stableRange(seed, 160 + idx, -hh * 0.05F, hh * 0.08F);
            double xOffF = stableRange(seed, 170 + idx, -hw * 0.12F, hw * 0.12F);
            double xOffB = stableRange(seed, 180 + idx, -hw * 0.12F, hw * 0.12F);

            drawSpikeZ(t, cx + xOffF, cy + yOffF, cz + hd * 1.02D, true,
                    lenBase * lenVarF, baseSize * widVarF, 0.03F, 0.00F, 0.04F, a, 0.60F, 0.14F, 0.74F, a * 0.84F);
            drawSpikeZ(t, cx + xOffB, cy + yOffB, cz - hd * 1.02D, false,
                    lenBase * lenVarB, baseSize * widVarB, 0.03F, 0.00F, 0.04F, a, 0.60F, 0.14F, 0.74F, a * 0.84F);
        }

        // The bits of i pick the four sign pairs: 0 is (-,-), 1 is (+,-), 2 is (-,+) and 3 is
        // (+,+). This puts one upward spike over each quarter of the top face.
        for (int i = 0; i < 4; i++) {
            float sx = ((i & 1) == 0) ? -1.0F : 1.0F;
            float sz = ((i & 2) == 0) ? -1.0F : 1.0F;
            float lenVar = stableRange(seed, 210 + i, 0.82F, 1.16F);
            float widVar = stableRange(seed, 220 + i, 0.90F, 1.25F);
            double xOff = hw * (0.52D + stableRange(seed, 230 + i, -0.08F, 0.10F)) * sx;
            double zOff = hd * (0.42D + stableRange(seed, 240 + i, -0.08F, 0.10F)) * sz;

            drawSpikeY(t, cx + xOff, cy + hh * 1.01D, cz + zOff, true,
                    lenBase * 0.76F * lenVar, baseSize * 1.10F * widVar, 0.04F, 0.00F, 0.05F, a * 0.94F, 0.66F, 0.18F, 0.82F, a * 0.76F);
        }
    }

    /**
     * Draws horizontal slabs spaced evenly inside the height; three bands sit at -0.5hh, 0 and
     * +0.5hh.
     */
    private static void drawSealBands(Tessellator t, double cx, double cy, double cz,
                                      float hw, float hh, float hd,
                                      int bands, float thick,
                                      float r, float g, float b, float a) {
        if (a <= 0.0F || bands <= 0) return;
        for (int i = 0; i < bands; i++) {
            float p = (i + 1.0F) / (bands + 1);
            float y = -hh + (hh * 2.0F * p);
            // The lower face of each band gets 70 to 100 percent of a, rising with band height;
            // the upper face gets 45 percent.
            drawBox(t, cx, cy + y, cz, hw * 0.985F, thick, hd * 0.985F, r, g, b, a * (0.70F + 0.30F * p), r, g, b, a * 0.45F);
        }
    }

    /**
     * Draws the twelve box edges growing in. The four vertical edges rise from the bottom over the
     * first half of progress; the eight horizontal edges spread out from their midpoints between
     * progress 0.35 and 1.
     */
    private static void drawOutlineBuild(Tessellator t, double cx, double cy, double cz,
                                         float hw, float hh, float hd,
                                         float progress,
                                         float r0, float g0, float b0, float a0,
                                         float r1, float g1, float b1, float a1) {
        progress = clamp01(progress);
        if (progress <= 0.0F) return;

        float thick = 0.022F + 0.016F * progress;
        float verticalP = clamp01(progress / 0.50F);
        // Progress 0.5 gives full verticals and a horizP of about 0.23; between 0.35 and 0.5 both
        // kinds are growing.
        float horizP = clamp01((progress - 0.35F) / 0.65F);

        if (verticalP > 0.0F) {
            float segH = hh * verticalP;
            // Centring at the bottom plus segH with half-height segH makes each bar span from the
            // bottom up to 2*segH, so it reaches the top when verticalP is 1.
            double segCY = cy - hh + segH;
            drawBox(t, cx + hw, segCY, cz + hd, thick, segH, thick, r0, g0, b0, a0, r1, g1, b1, a1);
            drawBox(t, cx + hw, segCY, cz - hd, thick, segH, thick, r0, g0, b0, a0, r1, g1, b1, a1);
            drawBox(t, cx - hw, segCY, cz + hd, thick, segH, thick, r0, g0, b0, a0, r1, g1, b1, a1);
            drawBox(t, cx - hw, segCY, cz - hd, thick, segH, thick, r0, g0, b0, a0, r1, g1, b1, a1);
        }

        if (horizP > 0.0F) {
            float spanX = hw * horizP;
            float spanZ = hd * horizP;

            drawBox(t, cx, cy + hh, cz + hd, spanX, thick, thick, r0, g0, b0, a0, r1, g1, b1, a1);
            drawBox(t, cx, cy + hh, cz - hd, spanX, thick, thick, r0, g0, b0, a0, r1, g1, b1, a1);
            drawBox(t, cx, cy - hh, cz + hd, spanX, thick, thick, r0, g0, b0, a0, r1, g1, b1, a1);
            drawBox(t, cx, cy - hh, cz - hd, spanX, thick, thick, r0, g0, b0, a0, r1, g1, b1, a1);

            drawBox(t, cx + hw, cy + hh, cz, thick, thick, spanZ, r0, g0, b0, a0, r1, g1, b1, a1);
            drawBox(t, cx - hw, cy + hh, cz, thick, thick, spanZ, r0, g0, b0, a0, r1, g1, b1, a1);
            drawBox(t, cx + hw, cy - hh, cz, thick, thick, spanZ, r0, g0, b0, a0, r1, g1, b1, a1);
            drawBox(t, cx - hw, cy - hh, cz, thick, thick, spanZ, r0, g0, b0, a0, r1, g1, b1, a1);
        }
    }

    /**
     * Tiles appear over each face. The four walls fill row by row from the bottom, each face at
     * its own pace, and tiles within a row pop in at hashed thresholds; the top cap starts only at
     * fillP 0.84.
     */
    private static void drawCrawlTileFill(Tessellator t, double cx, double cy, double cz,
                                          float hw, float hh, float hd,
                                          float fillP,
                                          float r0, float g0, float b0, float a0,
                                          float r1, float g1, float b1, float a1) {
        fillP = clamp01(fillP);
        if (fillP <= 0.0F) return;

        final int rows = 24;
        final int frontCols = 18;
        final int sideCols = 14;
        // The grid is 24 rows high, 18 tiles across X and 14 across Z. Wall tiles are drawn 8
        // percent oversize so neighbours overlap without gaps.
        final float tileH = (hh * 2.0F) / rows;
        final float tileWX = (hw * 2.0F) / frontCols;
        final float tileWZ = (hd * 2.0F) / sideCols;
        final float faceInset = 0.004F;
        final float faceThick = 0.024F;
        final float sideThick = 0.024F;
        final float wallTileScale = 1.08F;
        final float topTileScale = 1.01F;
        final float bottomTileScale = 1.04F;
        final float topInset = 0.008F;
        final float rowLead = 1.35F;

        float frontFillP = faceFillProgress(fillP, 0);
        float backFillP = faceFillProgress(fillP, 1);
        float rightFillP = faceFillProgress(fillP, 2);
        float leftFillP = faceFillProgress(fillP, 3);
        // The top starts at fillP 0.84. bottomFillP has a floor of 0.02, so the first bottom row
        // is already 30 percent through its own progress from the start of the fill.
        float topBottomP = clamp01((fillP - 0.84F) / 0.16F);
        float topFillP = easeOut(topBottomP);
        float bottomFillP = clamp01(topBottomP * 0.98F + 0.02F);

        for (int row = 0; row < rows; row++) {
            float yCenter = -hh + tileH * (row + 0.5F);
            // Rows fade from about 0.58 at the bottom to 1.0 at the top.
            float rowFade = 0.56F + 0.44F * ((row + 1.0F) / rows);
            // With rowLead 1.35, face progress is spread over 25.35 rows. A face progress of 0.5
            // fully shows rows 0 to 11, puts row 12 at 0.675 and shows nothing above.
            float rowPFront = clamp01(frontFillP * (rows + rowLead) - row);
            float rowPBack = clamp01(backFillP * (rows + rowLead) - row);
            float rowPRight = clamp01(rightFillP * (rows + rowLead) - row);
            float rowPLeft = clamp01(leftFillP * (rows + rowLead) - row);

            if (rowPFront > 0.0F) {
                for (int col = 0; col < frontCols; col++) {
                    float xCenter = -hw + tileWX * (col + 0.5F);
                    // Passing the face index 0..3 into the hash gives each wall a different tile
                    // pattern.
                    float tileAlpha = randomTileAlpha(rowPFront, row, 0, col, 0) * rowFade;
                    if (tileAlpha <= 0.0F) continue;
                    drawBox(t, cx + xCenter, cy + yCenter, cz + hd - faceInset,
                            tileWX * wallTileScale, tileH * wallTileScale, faceThick,
                            r0, g0, b0, a0 * tileAlpha,
                            r1, g1, b1, a1 * tileAlpha);
                }
            }

            if (rowPBack > 0.0F) {
                for (int col = 0; col < frontCols; col++) {
                    float xCenter = -hw + tileWX * (col + 0.5F);
                    float tileAlpha = randomTileAlpha(rowPBack, row, 1, col, 0) * rowFade;
                    if (tileAlpha <= 0.0F) continue;
                    drawBox(t, cx + xCenter, cy + yCenter, cz - hd + faceInset,
                            tileWX * wallTileScale, tileH * wallTileScale, faceThick,
                            r0, g0, b0, a0 * tileAlpha,
                            r1, g1, b1, a1 * tileAlpha);
                }
            }

            if (rowPRight > 0.0F) {
                for (int col = 0; col < sideCols; col++) {
                    float zCenter = -hd + tileWZ * (col + 0.5F);
                    float tileAlpha = randomTileAlpha(rowPRight, row, 2, col, 0) * rowFade;
                    if (tileAlpha <= 0.0F) continue;
                    drawBox(t, cx + hw - faceInset, cy + yCenter, cz + zCenter,
                            sideThick, tileH * wallTileScale, tileWZ * wallTileScale,
                            r0, g0, b0, a0 * tileAlpha,
                            r1, g1, b1, a1 * tileAlpha);
                }
            }

            if (rowPLeft > 0.0F) {
                for (int col = 0; col < sideCols; col++) {
                    float zCenter = -hd + tileWZ * (col + 0.5F);
                    float tileAlpha = randomTileAlpha(rowPLeft, row, 3, col, 0) * rowFade;
                    if (tileAlpha <= 0.0F) continue;
                    drawBox(t, cx - hw + faceInset, cy + yCenter, cz + zCenter,
                            sideThick, tileH * wallTileScale, tileWZ * wallTileScale,
                            r0, g0, b0, a0 * tileAlpha,
                            r1, g1, b1, a1 * tileAlpha);
                }
            }
        }

        // Top and bottom reuse the wall tile sizes, 18 across X by 14 along Z, and fill row by row
        // from the -Z edge.
        int topCols = frontCols;
        int topRows = sideCols;

        if (topFillP > 0.0F) {
            for (int zRow = 0; zRow < topRows; zRow++) {
                float zCenter = -hd + tileWZ * (zRow + 0.5F);
                // Caps spread progress over topRows + 1 rows, so the last row completes at a cap
                // progress of 14/15.
                float rowP = clamp01(topFillP * (topRows + 1.0F) - zRow);
                if (rowP <= 0.0F) continue;
                for (int xCol = 0; xCol < topCols; xCol++) {
                    float xCenter = -hw + tileWX * (xCol + 0.5F);
                    // An extra value of 1 keeps cap hashes apart from wall hashes that share the
                    // same row and column.
                    float tileAlpha = randomTileAlpha(rowP, zRow, 4, xCol, 1) * (0.82F + 0.18F * topFillP);
                    if (tileAlpha <= 0.0F) continue;
                    drawBox(t, cx + xCenter, cy + hh - topInset, cz + zCenter,
                            tileWX * topTileScale, faceThick, tileWZ * topTileScale,
                            r0, g0, b0, a0 * tileAlpha,
                            r1, g1, b1, a1 * tileAlpha);
                }
            }
        }

        if (bottomFillP > 0.0F) {
            for (int zRow = 0; zRow < topRows; zRow++) {
                float zCenter = -hd + tileWZ * (zRow + 0.5F);
                float rowP = clamp01(bottomFillP * (topRows + 1.0F) - zRow);
                if (rowP <= 0.0F) continue;
                for (int xCol = 0; xCol < topCols; xCol++) {
                    float xCenter = -hw + tileWX * (xCol + 0.5F);
                    float tileAlpha = randomTileAlpha(rowP, zRow, 5, xCol, 1) * (0.58F + 0.22F * bottomFillP);
                    if (tileAlpha <= 0.0F) continue;
                    drawBox(t, cx + xCenter, cy - hh + faceInset, cz + zCenter,
                            tileWX * bottomTileScale, faceThick, tileWZ * bottomTileScale,
                            r0, g0, b0, a0 * tileAlpha * 0.74F,
                            r1, g1, b1, a1 * tileAlpha * 0.74F);
                }
            }
        }
    }

    /**
     * Gives each face its own fill curve: a scale and offset make it lead or lag, so at base 0.5
     * the front is at 0.62 and the left at 0.39. From base 0.9 an eased catch-up takes over, so
     * every face reaches 1 at base 1.
     */
    private static float faceFillProgress(float baseProgress, int face) {
        float mult;
        float bias;
        switch (face) {
            case 0: // front
                mult = 1.18F;
                bias = 0.03F;
                break;
            case 1: // back
                mult = 0.93F;
                bias = -0.03F;
                break;
            case 2: // right
                mult = 1.24F;
                bias = 0.05F;
                break;
            case 3: // left
                mult = 0.88F;
                bias = -0.05F;
                break;
            case 4: // top
                mult = 0.82F;
                bias = -0.08F;
                break;
            case 5: // bottom
                mult = 0.98F;
                bias = -0.02F;
                break;
            default:
                mult = 1.0F;
                bias = 0.0F;
                break;
        }

        float p = clamp01(baseProgress * mult + bias);
        float closeOut = easeOut(clamp01((baseProgress - 0.90F) / 0.10F));
        // Taking the larger value means the catch-up can only speed a face up.
        if (closeOut > p) {
            p = closeOut;
        }
        return p;
    }

    /**
     * Turns a row's progress into one tile's alpha. The tile stays hidden until progress passes
     * its hashed threshold, then ramps up at its own speed; threshold 0.43 and speed 4 at row
     * progress 0.5 give about 0.49.
     */
    private static float randomTileAlpha(float rowProgress, int row, int face, int col, int extra) {
        rowProgress = clamp01(rowProgress);
        if (rowProgress <= 0.0F) return 0.0F;
        // A finished row shows every tile fully, whatever its threshold.
        if (rowProgress >= 1.0F) return 1.0F;

        float threshold = tileThreshold(row, face, col, extra);
        float speed = tileFillSpeed(row, face, col, extra);
        // The max guard keeps the divisor positive; thresholds never exceed 0.86, so the divisor
        // stays at 0.14 or more here.
        float local = (rowProgress - threshold) / Math.max(1.0E-3F, 1.0F - threshold);
        if (local <= 0.0F) return 0.0F;
        return clamp01(local * speed);
    }

    /**
     * The low ten bits of the hash, scaled to 0..0.86, so every tile begins before its row is 86
     * percent done.
     */
    private static float tileThreshold(int row, int face, int col, int extra) {
        int h = tileHash(row, face, col, extra, 0);
        int v = h & 1023;
        float base = v / 1023.0F;
        return base * 0.86F;
    }

    /**
     * Salt 1 gives a hash independent of the threshold's; speed spans 2.2 to 9.6.
     */
    private static float tileFillSpeed(int row, int face, int col, int extra) {
        int h = tileHash(row, face, col, extra, 1);
        int v = h & 1023;
        return 2.20F + (v / 1023.0F) * 7.40F;
    }

    /**
     * A multiply-and-xorshift mix of the tile coordinates. Int overflow wraps by Java rules as
     * part of the mixing, and equal inputs always give equal output, so tiles keep their timing
     * from frame to frame.
     */
    private static int tileHash(int row, int face, int col, int extra, int salt) {
        int h = row * 73_428_767;
        h ^= face * 912_931;
        h ^= col * 19_349_663;
        h ^= extra * 83_492_791;
        h ^= salt * 433_494_437;
        h ^= (h >>> 13);
        h *= 1_274_126_177;
        h ^= (h >>> 16);
        return h;
    }

    /**
     * A dark box plus black quads on both Z faces, made slightly larger than the box so they lie
     * just outside its front and back.
     */
    private static void drawInnerShell(Tessellator t, double cx, double cy, double cz,
                                       float hw, float hh, float hd,
                                       float r0, float g0, float b0, float a0,
                                       float r1, float g1, float b1, float a1) {
        if (a0 <= 0.0F && a1 <= 0.0F) return;
        drawBox(t, cx, cy, cz, hw, hh, hd, r0, g0, b0, a0, r1, g1, b1, a1);
        drawFaceOverlayZ(t, cx, cy, cz, hw * 1.001F, hh * 1.001F, hd * 1.001F, true, 0.0F, 0.0F, 0.0F, a0 * 0.45F);
        drawFaceOverlayZ(t, cx, cy, cz, hw * 1.001F, hh * 1.001F, hd * 1.001F, false, 0.0F, 0.0F, 0.0F, a0 * 0.45F);
    }

    /**
     * Draws a near-opaque black box just larger than the shell, darker quads on both Z faces and
     * thin caps at top and bottom. Everything is scaled by fade so the burst dissolves it.
     */
    private static void drawFinalSealedCore(Tessellator t, double cx, double cy, double cz,
                                            float hw, float hh, float hd,
                                            float sealedCoreP, float burstP) {
        sealedCoreP = clamp01(sealedCoreP);
        if (sealedCoreP <= 0.0F) return;

        // fade runs from 1 to 0 over the burst; burstP 0.25 keeps 75 percent of every alpha.
        float fade = 1.0F - clamp01(burstP);
        float p = easeOut(sealedCoreP);
        float ex = 1.002F + 0.006F * p;
        float coreA0 = (0.78F + 0.18F * p) * fade;
        float coreA1 = (0.62F + 0.14F * p) * fade;

        drawBox(t, cx, cy, cz,
                hw * ex, hh * ex, hd * ex,
                0.0F, 0.0F, 0.0F, coreA0,
                0.03F, 0.0F, 0.05F, coreA1);

        drawFaceOverlayZ(t, cx, cy, cz, hw * 1.003F, hh * 1.003F, hd * 1.003F, true, 0.0F, 0.0F, 0.0F, 0.42F * fade * p);
        drawFaceOverlayZ(t, cx, cy, cz, hw * 1.003F, hh * 1.003F, hd * 1.003F, false, 0.0F, 0.0F, 0.0F, 0.42F * fade * p);

        drawBox(t, cx, cy + hh * 0.985F, cz, hw * 1.001F, 0.012F + 0.010F * p, hd * 1.001F,
                0.0F, 0.0F, 0.0F, 0.34F * fade,
                0.01F, 0.0F, 0.02F, 0.22F * fade);
        drawBox(t, cx, cy - hh * 0.985F, cz, hw * 1.001F, 0.012F + 0.010F * p, hd * 1.001F,
                0.0F, 0.0F, 0.0F, 0.30F * fade,
                0.01F, 0.0F, 0.02F, 0.20F * fade);
    }

    /**
     * Band count grows from 2 to 11 with progress, so fillP 0.5 gives 2 + 4 = 6 bands; each band
     * is 0.01 thick.
     */
    private static void drawFillBands(Tessellator t, double cx, double cy, double cz,
                                      float hw, float hh, float hd,
                                      float fillP,
                                      float r, float g, float b, float a) {
        if (a <= 0.0F || fillP <= 0.0F) return;
        int bands = 2 + (int) (fillP * 9.0F);
        drawSealBands(t, cx, cy, cz, hw, hh, hd, bands, 0.01F, r, g, b, a);
    }

    /**
     * Builds a tapering spike along X from four boxes whose centres sit at 0.125, 0.375, 0.625 and
     * 0.875 of len. Thickness shrinks to about 32 percent of base at the tip.
     */
    private static void drawSpikeX(Tessellator t, double xBase, double cy, double cz,
                                   boolean positive, float len, float base,
                                   float r0, float g0, float b0, float a0,
                                   float r1, float g1, float b1, float a1) {
        int segs = 4;
        for (int i = 0; i < segs; i++) {
            float segStart = (float) i / (float) segs;
            float segEnd = (float) (i + 1) / (float) segs;
            float mid = (segStart + segEnd) * 0.5F;
            float segLen = len * (segEnd - segStart);
            float thick = base * (1.0F - mid * 0.78F);
            double cx = xBase + (positive ? 1.0D : -1.0D) * (len * mid);
            // Each box's half-length is 0.52 of a segment, slightly over half, so adjacent boxes
            // overlap and leave no seams. positive picks the +X direction.
            drawBox(t, cx, cy, cz, segLen * 0.52F, thick, thick,
                    r0, g0, b0, a0 * (1.0F - mid * 0.30F),
                    r1, g1, b1, a1 * (1.0F - mid * 0.12F));
        }
    }

    /**
     * Same as drawSpikeX, with the length along Z.
     */
    private static void drawSpikeZ(Tessellator t, double cx, double cy, double zBase,
                                   boolean positive, float len, float base,
                                   float r0, float g0, float b0, float a0,
                                   float r1, float g1, float b1, float a1) {
        int segs = 4;
        for (int i = 0; i < segs; i++) {
            float segStart = (float) i / (float) segs;
            float segEnd = (float) (i + 1) / (float) segs;
            float mid = (segStart + segEnd) * 0.5F;
            float segLen = len * (segEnd - segStart);
            float thick = base * (1.0F - mid * 0.78F);
            double cz = zBase + (positive ? 1.0D : -1.0D) * (len * mid);
            drawBox(t, cx, cy, cz, thick, thick, segLen * 0.52F,
                    r0, g0, b0, a0 * (1.0F - mid * 0.30F),
                    r1, g1, b1, a1 * (1.0F - mid * 0.12F));
        }
    }

    /**
     * Same as drawSpikeX, with the length along Y; positive grows upward.
     */
    private static void drawSpikeY(Tessellator t, double cx, double yBase, double cz,
                                   boolean positive, float len, float base,
                                   float r0, float g0, float b0, float a0,
                                   float r1, float g1, float b1, float a1) {
        int segs = 4;
        for (int i = 0; i < segs; i++) {
            float segStart = (float) i / (float) segs;
            float segEnd = (float) (i + 1) / (float) segs;
            float mid = (segStart + segEnd) * 0.5F;
            float segLen = len * (segEnd - segStart);
            float thick = base * (1.0F - mid * 0.78F);
            double cy = yBase + (positive ? 1.0D : -1.0D) * (len * mid);
            drawBox(t, cx, cy, cz, thick, segLen * 0.52F, thick,
                    r0, g0, b0, a0 * (1.0F - mid * 0.30F),
                    r1, g1, b1, a1 * (1.0F - mid * 0.12F));
        }
    }

    /**
     * Draws all twelve edges of a box as full-length bars of half-thickness thick; each bar's
     * upper colour uses 75 percent of a.
     */
    private static void drawEdgeBars(Tessellator t, double cx, double cy, double cz,
                                     float hw, float hh, float hd, float thick,
                                     float r, float g, float b, float a) {
        if (a <= 0.0F || thick <= 0.0F) return;

        drawBox(t, cx + hw, cy, cz + hd, thick, hh, thick, r, g, b, a, r, g, b, a * 0.75F);
        drawBox(t, cx + hw, cy, cz - hd, thick, hh, thick, r, g, b, a, r, g, b, a * 0.75F);
        drawBox(t, cx - hw, cy, cz + hd, thick, hh, thick, r, g, b, a, r, g, b, a * 0.75F);
        drawBox(t, cx - hw, cy, cz - hd, thick, hh, thick, r, g, b, a, r, g, b, a * 0.75F);

        drawBox(t, cx, cy + hh, cz + hd, hw, thick, thick, r, g, b, a, r, g, b, a * 0.75F);
        drawBox(t, cx, cy + hh, cz - hd, hw, thick, thick, r, g, b, a, r, g, b, a * 0.75F);
        drawBox(t, cx, cy - hh, cz + hd, hw, thick, thick, r, g, b, a, r, g, b, a * 0.75F);
        drawBox(t, cx, cy - hh, cz - hd, hw, thick, thick, r, g, b, a, r, g, b, a * 0.75F);

        drawBox(t, cx + hw, cy + hh, cz, thick, thick, hd, r, g, b, a, r, g, b, a * 0.75F);
        drawBox(t, cx - hw, cy + hh, cz, thick, thick, hd, r, g, b, a, r, g, b, a * 0.75F);
        drawBox(t, cx + hw, cy - hh, cz, thick, thick, hd, r, g, b, a, r, g, b, a * 0.75F);
        drawBox(t, cx - hw, cy - hh, cz, thick, thick, hd, r, g, b, a, r, g, b, a * 0.75F);
    }

    /**
     * Draws one flat quad in a single colour over the box's +Z face when positive, or its -Z face
     * otherwise. Checking a first means fully transparent quads cost nothing.
     */
    private static void drawFaceOverlayZ(Tessellator t, double cx, double cy, double cz,
                                         float hw, float hh, float hd,
                                         boolean positive,
                                         float r, float g, float b, float a) {
        if (a <= 0.0F) return;
        double z = cz + (positive ? hd : -hd);

        t.func_78382_b();
        t.func_78369_a(r, g, b, a);
        t.func_78377_a(cx - hw, cy - hh, z);
        t.func_78377_a(cx + hw, cy - hh, z);
        t.func_78377_a(cx + hw, cy + hh, z);
        t.func_78377_a(cx - hw, cy + hh, z);
        t.func_78381_a();
    }

    /**
     * Emits 24 vertices, four per face. Vertices at y1 take the second colour set and vertices at
     * y0 the first. So walls shade from the first colour at the bottom to the second at the top,
     * the top face is all second colour and the bottom face all first.
     */
    private static void drawBox(Tessellator t, double cx, double cy, double cz,
                                float hx, float hy, float hz,
                                float r0, float g0, float b0, float a0,
                                float r1, float g1, float b1, float a1) {
        double x0 = cx - hx;
        double x1 = cx + hx;
        double y0 = cy - hy;
        double y1 = cy + hy;
        double z0 = cz - hz;
        double z1 = cz + hz;

        // All six faces go into one Tessellator batch between func_78382_b and func_78381_a.
        t.func_78382_b();
        t.func_78369_a(r1, g1, b1, a1);
        t.func_78377_a(x0, y1, z1);
        t.func_78377_a(x1, y1, z1);
        t.func_78369_a(r0, g0, b0, a0);
        t.func_78377_a(x1, y0, z1);
        t.func_78377_a(x0, y0, z1);

        t.func_78369_a(r1, g1, b1, a1);
        t.func_78377_a(x1, y1, z0);
        t.func_78377_a(x0, y1, z0);
        t.func_78369_a(r0, g0, b0, a0);
        t.func_78377_a(x0, y0, z0);
        t.func_78377_a(x1, y0, z0);

        t.func_78369_a(r1, g1, b1, a1);
        t.func_78377_a(x0, y1, z0);
        t.func_78377_a(x0, y1, z1);
        t.func_78369_a(r0, g0, b0, a0);
        t.func_78377_a(x0, y0, z1);
        t.func_78377_a(x0, y0, z0);

        t.func_78369_a(r1, g1, b1, a1);
        t.func_78377_a(x1, y1, z1);
        t.func_78377_a(x1, y1, z0);
        t.func_78369_a(r0, g0, b0, a0);
        t.func_78377_a(x1, y0, z0);
        t.func_78377_a(x1, y0, z1);

        t.func_78369_a(r1, g1, b1, a1);
        t.func_78377_a(x0, y1, z0);
        t.func_78377_a(x1, y1, z0);
        t.func_78377_a(x1, y1, z1);
        t.func_78377_a(x0, y1, z1);

        t.func_78369_a(r0, g0, b0, a0);
        t.func_78377_a(x0, y0, z1);
        t.func_78377_a(x1, y0, z1);
        t.func_78377_a(x1, y0, z0);
        t.func_78377_a(x0, y0, z0);
        t.func_78381_a();
    }

    /**
     * Folds position and extra into a 64-bit hash with multiply-xorshift rounds. The result
     * depends only on its inputs, which is what makes seeded shapes repeat every frame.
     */
    private static long stableSeed(double x, double y, double z, long extra) {
        // Position is reduced to one weighted sum before hashing.
        long h = Double.doubleToLongBits(x * 31.0D + y * 17.0D + z * 13.0D);
        h ^= extra * 0x9E3779B97F4A7C15L;
        h ^= (h >>> 33);
        h *= 0xff51afd7ed558ccdL;
        h ^= (h >>> 33);
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= (h >>> 33);
        return h;
    }

    /**
     * Mixes seed with index, maps the low 24 bits to 0..1 and scales the result into min..max; max
     * is reached only when those bits are all set.
     */
    private static float stableRange(long seed, int index, float min, float max) {
        long h = seed + index * 0x632BE59BD9B4E019L;
        h ^= (h >>> 29);
        h *= 0x94D049BB133111EBL;
        h ^= (h >>> 31);
        float p = (h & 0xFFFFFFL) / 16777215.0F;
        return min + (max - min) * p;
    }

    private static float clamp01(float x) {
        if (x < 0.0F) return 0.0F;
        if (x > 1.0F) return 1.0F;
        return x;
    }

    /**
     * Cubic ease-out, fast at first and gentle at the end; the input is clamped first, and 0.5
     * maps to 0.875.
     */
    private static float easeOut(float x) {
        x = clamp01(x);
        float inv = 1.0F - x;
        return 1.0F - (inv * inv * inv);
    }
}

/*
 * Runs the server side of the Null Shell and Darkfire orb abilities. Each try method checks that
 * the player's selected orb has the right family and subtype and that its cooldown has ended,
 * performs the effect, and then writes a new cooldown window onto that same stack. Darkfire shots
 * first spend charge stored on the orb, and onPlayerTick refills that charge by 5 a tick up to the
 * max. Ember marks are kept in memory per caster UUID, from mark impact until detonation. All
 * damage goes through one shared HexDBCBridgeDamageApplier, and the Blackflame spray sends an FX
 * packet to players within 64 blocks.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexOrbEffectsAPI;
import com.example.examplemod.api.HexScriptEntity;
import com.example.examplemod.client.fractured.FracturedKeyHandler;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackflameSprayFX;
import com.example.examplemod.util.HexUnifiedNBT;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Active effects of the selected Void "Null Shell" and Darkfire orbs, for HexOrbEffectsAPI.
 *
 * The selection is the HexSel* entity data PacketOrbSelect stores. Cooldowns and the Darkfire
 * charge live on the selected orb stack (host or socketed gem), in the keys DarkfirePillHudOverlay reads;
 * the player tick refills the selected Darkfire orb's charge.
 */
public final class HexOrbEffectsController {
    /**
     * One applier with no fields, shared by every damage path in this class.
     */
    private static final HexDBCBridgeDamageApplier DBC_DAMAGE = new HexDBCBridgeDamageApplier();

    /**
     * NBT keys holding the orb subtype; readType reads them and selectedOrb compares the result
     * with names such as "Null Shell".
     */
    private static final String TAG_VOID_TYPE = "HexVoidType";
    private static final String TAG_DARKFIRE_TYPE = "HexDarkFireType";

    // Darkfire charge (the HUD's default max is 1000) and cooldown prefixes (+Start/End/Max)
    private static final String TAG_DF_CHARGE = "HexDarkFireCharge";
    private static final String TAG_DF_CHARGE_MAX = "HexDarkFireChargeMax";
    /**
     * Each cooldown key is a prefix. startCooldown writes prefix+Start, +End and +Max as longs,
     * and ready compares the world time against prefix+End.
     */
    private static final String CD_BLACKFLAME = "HexDarkFireHudCD";
    private static final String CD_EMBER_DET = "HexDF_EmberDetCD";
    private static final String CD_SHADOW_TRAIL = "HexDF_ShadowTrailCD";
    private static final String CD_NULL_DASH = "HexVoid_DashCD";
    private static final String CD_NULL_DEFENSE = "HexVoid_DefenseCD";
    private static final String CD_NULL_PUSH = "HexVoid_PushCD";

    /**
     * Used when the orb has no charge max, or a stored max of 0 or below.
     */
    private static final int DEFAULT_CHARGE_MAX = 1000;
    /**
     * At 5 per tick, an empty orb refills to 1000 in 200 ticks, and one normal burn (250) is
     * regained in 50 ticks.
     */
    private static final int CHARGE_REGEN_PER_TICK = 5;
    /**
     * The big burn costs COST_BURN * 2 = 500. From a full default charge that allows two big burns
     * or four normal burns.
     */
    private static final int COST_BURN = 250;
    private static final int COST_RAPID_SHOT = 50;
    private static final int COST_EMBER_SHOT = 200;

    /**
     * Cooldowns are in world ticks, 20 per second at the normal rate: the dash cooldown is 2 s,
     * the defense cooldown 15 s, and the buff lasts 5 s.
     */
    private static final int DASH_CD_TICKS = 40;
    private static final int DEFENSE_CD_TICKS = 300;
    private static final int DEFENSE_TICKS = 100;
    /**
     * Amplifier 1 is the effect's second level.
     */
    private static final int DEFENSE_AMPLIFIER = 1;
    private static final int PUSH_CD_TICKS = 60;
    private static final int BLACKFLAME_CD_TICKS = 60;
    private static final int EMBER_DET_CD_TICKS = 100;
    private static final int SHADOW_TRAIL_CD_TICKS = 80;
    /**
     * Blocks moved along the look vector by dash; it also sizes the Shadowflame Trail sweep box.
     */
    private static final double DASH_DISTANCE = 6.0D;
    // The look-target range of HexScriptEntity.findLookTarget
    private static final double SPRAY_RANGE = 24.0D;

    // Ember marks per caster: target entity id -> marks
    private static final Map<UUID, Map<Integer, Integer>> EMBER_MARKS = new HashMap<UUID, Map<Integer, Integer>>();

    /**
     * An instance is needed only for the non-static onPlayerTick handler; every ability method is
     * static.
     */
    public HexOrbEffectsController() {}

    // ------------------------------------------------------------------
    // Null Shell
    // ------------------------------------------------------------------

    public static boolean tryNullShellActiveDash(EntityPlayerMP p) {
        // A false result means no matching Null Shell orb is selected or its cooldown is still
        // running; nothing changes in either case.
        ItemStack orb = selectedOrb(p, "VOID", TAG_VOID_TYPE, "Null Shell");
        if (orb == null || !ready(orb, CD_NULL_DASH, now(p))) return false;
        dash(p);
        startCooldown(orb, CD_NULL_DASH, now(p), DASH_CD_TICKS);
        return true;
    }

    public static boolean tryNullShellDefenseBuff(EntityPlayerMP p) {
        ItemStack orb = selectedOrb(p, "VOID", TAG_VOID_TYPE, "Null Shell");
        if (orb == null || !ready(orb, CD_NULL_DEFENSE, now(p))) return false;
        // Adds the effect for DEFENSE_TICKS (100) while the cooldown is 300 ticks, leaving 10 s
        // without the buff between uses.
        p.func_70690_d(new PotionEffect(Potion.field_76429_m.field_76415_H, DEFENSE_TICKS, DEFENSE_AMPLIFIER));
        startCooldown(orb, CD_NULL_DEFENSE, now(p), DEFENSE_CD_TICKS);
        return true;
    }

    public static boolean tryNullShellPushStart(EntityPlayerMP p) {
        ItemStack orb = selectedOrb(p, "VOID", TAG_VOID_TYPE, "Null Shell");
        if (orb == null || !ready(orb, CD_NULL_PUSH, now(p))) return false;
        // Fires the push but leaves the cooldown untouched, so the matching release still passes
        // the same ready check.
        HexOrbEffectsAPI.scriptVoidPush(p, 0.0F, 0.0F, 0.0F);
        return true;
    }

    /** The second push of the pair; starts the push cooldown. */
    public static boolean tryNullShellPushRelease(EntityPlayerMP p) {
        ItemStack orb = selectedOrb(p, "VOID", TAG_VOID_TYPE, "Null Shell");
        if (orb == null || !ready(orb, CD_NULL_PUSH, now(p))) return false;
        HexOrbEffectsAPI.scriptVoidPush(p, 0.0F, 0.0F, 0.0F);
        startCooldown(orb, CD_NULL_PUSH, now(p), PUSH_CD_TICKS);
        return true;
    }

    // ------------------------------------------------------------------
    // Darkfire: Blackflame Burn
    // ------------------------------------------------------------------

    /** Sprays blackflame at the entity in front: Shadow Burn plus the spray FX for watchers. */
    public static boolean tryDarkfireBlackfireBurn(EntityPlayerMP p) {
        ItemStack orb = selectedOrb(p, "DARKFIRE", TAG_DARKFIRE_TYPE, "Blackflame Burn");
        if (orb == null || !ready(orb, CD_BLACKFLAME, now(p))) return false;

        // The spray line runs SPRAY_RANGE blocks along the look from the eye. When there is a
        // target, its end moves to the target's middle height instead.
        Vec3 eye = HexScriptEntity.eye(p);
        Vec3 look = HexScriptEntity.look(p);
        EntityLivingBase target = HexScriptEntity.findLookTarget(p, SPRAY_RANGE);
        double ex = eye.field_72450_a + look.field_72450_a * SPRAY_RANGE;
        double ey = eye.field_72448_b + look.field_72448_b * SPRAY_RANGE;
        double ez = eye.field_72449_c + look.field_72449_c * SPRAY_RANGE;
        if (target != null) {
            // The burn is applied before the FX is sent, so it takes effect even when the FX
            // channel is absent.
            ShadowBurnHandler.applyShadowBurn(target, p.field_70170_p, true);
            ex = target.field_70165_t;
            ey = target.field_70163_u + target.field_70131_O * 0.5D;
            ez = target.field_70161_v;
        }
        sendSpray(p, eye.field_72450_a, eye.field_72448_b, eye.field_72449_c, ex, ey, ez);
        startCooldown(orb, CD_BLACKFLAME, now(p), BLACKFLAME_CD_TICKS);
        return true;
    }

    /**
     * Only spends charge; there is no cooldown check and no effect here.
     */
    public static boolean tryConsumeDarkfireBlackfireBurn(EntityPlayerMP p) {
        return spendCharge(selectedOrb(p, "DARKFIRE", TAG_DARKFIRE_TYPE, "Blackflame Burn"), COST_BURN);
    }

    /**
     * Costs 500 with COST_BURN at 250.
     */
    public static boolean tryConsumeDarkfireBlackfireBurnBig(EntityPlayerMP p) {
        return spendCharge(selectedOrb(p, "DARKFIRE", TAG_DARKFIRE_TYPE, "Blackflame Burn"), COST_BURN * 2);
    }

    public static boolean tryConsumeDarkfireRapidFireShot(EntityPlayerMP p) {
        return spendCharge(selectedOrb(p, "DARKFIRE", TAG_DARKFIRE_TYPE, "Blackflame Burn"), COST_RAPID_SHOT);
    }

    /** The end of a rapid-fire burst starts the Blackflame Burn cooldown. */
    public static void stopDarkfireRapidFire(EntityPlayerMP p) {
        ItemStack orb = selectedOrb(p, "DARKFIRE", TAG_DARKFIRE_TYPE, "Blackflame Burn");
        if (orb != null) startCooldown(orb, CD_BLACKFLAME, now(p), BLACKFLAME_CD_TICKS);
    }

    public static void applyDarkfireRapidFireHit(EntityPlayerMP p, EntityLivingBase target, int size) {
        // Damage scales with size, raised to at least 1. Size 3 deals 3 × DOT_VANILLA_DAMAGE, and
        // size 0 or below deals 1 ×.
        DBC_DAMAGE.deal(p, target, ShadowBurnHandler.DOT_VANILLA_DAMAGE * Math.max(1, size));
    }

    public static void applyDarkfireBlackfireBurnHit(EntityPlayerMP p, EntityLivingBase target) {
        // Applies the standard Shadow Burn, then one pulse of damage right away.
        ShadowBurnHandler.applyShadowBurn(target, p.field_70170_p, true);
        DBC_DAMAGE.deal(p, target, ShadowBurnHandler.DOT_VANILLA_DAMAGE);
    }

    /** Twice the charge of a normal burn: the longest burn at twice the pulse, and twice the hit. */
    public static void applyDarkfireBlackfireBurnHitBig(EntityPlayerMP p, EntityLivingBase target) {
        ShadowBurnHandler.applyShadowBurn(target, p.field_70170_p, ShadowBurnHandler.DOT_MAX_TICKS,
                ShadowBurnHandler.DOT_VANILLA_DAMAGE * 2.0F, true);
        DBC_DAMAGE.deal(p, target, ShadowBurnHandler.DOT_VANILLA_DAMAGE * 2.0F);
    }

    // ------------------------------------------------------------------
    // Darkfire: Ember Detonation
    // ------------------------------------------------------------------

    public static boolean tryConsumeDarkfireEmberMarkShot(EntityPlayerMP p) {
        return spendCharge(selectedOrb(p, "DARKFIRE", TAG_DARKFIRE_TYPE, "Ember Detonation"), COST_EMBER_SHOT);
    }

    /** A single shot leaves two marks; each pellet of a multi-shot leaves one. */
    public static void applyDarkfireEmberMarkImpact(EntityPlayerMP p, EntityLivingBase target, boolean multiShot) {
        // The caster's map is created on the first mark and stays in memory until detonation
        // removes it.
        Map<Integer, Integer> marks = EMBER_MARKS.get(p.func_110124_au());
        if (marks == null) {
            marks = new HashMap<Integer, Integer>();
            EMBER_MARKS.put(p.func_110124_au(), marks);
        }
        Integer had = marks.get(target.func_145782_y());
        // Example: a target holding 2 marks goes to 4 after a single shot, or to 3 after one
        // multi-shot pellet.
        marks.put(target.func_145782_y(), (had == null ? 0 : had) + (multiShot ? 1 : 2));
    }

    /** Damages every marked entity by its marks and clears the marks. */
    public static void detonateDarkfireEmberMarks(EntityPlayerMP p) {
        ItemStack orb = selectedOrb(p, "DARKFIRE", TAG_DARKFIRE_TYPE, "Ember Detonation");
        // While the cooldown runs nothing happens, and the marks stay for a later detonation.
        if (orb == null || !ready(orb, CD_EMBER_DET, now(p))) return;
        // Removing the caster's map reads and clears all marks in one step, including marks on
        // targets that no longer exist.
        Map<Integer, Integer> marks = EMBER_MARKS.remove(p.func_110124_au());
        if (marks != null) {
            for (Map.Entry<Integer, Integer> m : marks.entrySet()) {
                // Ids are looked up in the caster's current world. Ids with no matching entity
                // give null and are skipped, as are non-living entities.
                Entity e = p.field_70170_p.func_73045_a(m.getKey());
                if (e instanceof EntityLivingBase) {
                    // Example: 4 marks deal 4 × DOT_VANILLA_DAMAGE in a single hit.
                    DBC_DAMAGE.deal(p, (EntityLivingBase) e, ShadowBurnHandler.DOT_VANILLA_DAMAGE * m.getValue());
                }
            }
        }
        // The cooldown starts even when there were no marks to detonate.
        startCooldown(orb, CD_EMBER_DET, now(p), EMBER_DET_CD_TICKS);
    }

    // ------------------------------------------------------------------
    // Darkfire: Shadowflame Trail
    // ------------------------------------------------------------------

    /** Dashes along the look and sets what the player passed through on Shadow Burn. */
    @SuppressWarnings("unchecked")
    public static boolean tryDarkfireShadowflameTrailDash(EntityPlayerMP p) {
        ItemStack orb = selectedOrb(p, "DARKFIRE", TAG_DARKFIRE_TYPE, "Shadowflame Trail");
        if (orb == null || !ready(orb, CD_SHADOW_TRAIL, now(p))) return false;
        Vec3 look = HexScriptEntity.look(p);
        // The sweep box is built before dash moves the player. It stretches the player's box from
        // the start position to 6 blocks along the look.
        AxisAlignedBB path = p.field_70121_D.func_72321_a(look.field_72450_a * DASH_DISTANCE,
                look.field_72448_b * DASH_DISTANCE, look.field_72449_c * DASH_DISTANCE);
        dash(p);
        List<EntityLivingBase> list = p.field_70170_p.func_72872_a(EntityLivingBase.class, path);
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase t = list.get(i);
            // Skips the caster and dead entities. Each target hit gets the standard Shadow Burn
            // but no direct damage.
            if (t != p && !t.field_70128_L) ShadowBurnHandler.applyShadowBurn(t, p.field_70170_p, true);
        }
        startCooldown(orb, CD_SHADOW_TRAIL, now(p), SHADOW_TRAIL_CD_TICKS);
        return true;
    }

    // ------------------------------------------------------------------
    // Selection, cooldowns and charge
    // ------------------------------------------------------------------

    /** The selected orb stack when it is of that family and subtype, else null. */
    private static ItemStack selectedOrb(EntityPlayerMP p, String family, String typeKey, String type) {
        ItemStack orb = FracturedKeyHandler.getSelectedHudStackOfKind(p, family);
        // The subtype match ignores case, and readType trims spaces from the stored value.
        return orb != null && type.equalsIgnoreCase(readType(orb, typeKey)) ? orb : null;
    }

    /** The subtype at the top level, under display or under HexGems, as OrbAchievementHandler reads it. */
    private static String readType(ItemStack orb, String key) {
        NBTTagCompound tag = orb.func_77978_p();
        if (tag == null) return "";
        // getCompoundTag returns an empty compound when the key is absent, so every place can be
        // probed without null checks. The top level wins over display, and display wins over
        // HexGems.
        NBTTagCompound[] places = {tag, tag.func_74775_l("display"), tag.func_74775_l("HexGems")};
        for (int i = 0; i < places.length; i++) {
            // 8 is the NBT string tag type, so a key holding any other type is skipped.
            if (places[i].func_150297_b(key, 8)) return places[i].func_74779_i(key).trim();
        }
        return "";
    }

    private static long now(EntityPlayerMP p) {
        // Total world time, which keeps counting through time-of-day changes, so stored End values
        // stay comparable.
        return p.field_70170_p.func_82737_E();
    }

    private static boolean ready(ItemStack orb, String cd, long now) {
        NBTTagCompound tag = orb.func_77978_p();
        // A stack with no tag, or with no End key (read as 0), counts as ready.
        return tag == null || now >= tag.func_74763_f(cd + "End");
    }

    private static void startCooldown(ItemStack orb, String cd, long now, int ticks) {
        // Start and Max are written for the HUD; only End is read back in this class.
        NBTTagCompound tag = HexUnifiedNBT.ensureStackTag(orb);
        tag.func_74772_a(cd + "Start", now);
        tag.func_74772_a(cd + "End", now + ticks);
        tag.func_74772_a(cd + "Max", ticks);
    }

    /** Spends charge from what the orb stores (a missing charge is 0). */
    private static boolean spendCharge(ItemStack orb, int cost) {
        if (orb == null) return false;
        NBTTagCompound tag = HexUnifiedNBT.ensureStackTag(orb);
        // A missing charge reads as 0, so an orb can't fire until the tick handler has refilled
        // it.
        int charge = tag.func_74762_e(TAG_DF_CHARGE);
        // Spending exactly the charge is allowed: 250 charge pays for a 250 burn and leaves 0.
        if (charge < cost) return false;
        tag.func_74768_a(TAG_DF_CHARGE, charge - cost);
        return true;
    }

    /** Refills the selected Darkfire orb's stored charge by CHARGE_REGEN_PER_TICK a tick, up to its max. */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player tick, in the END phase, and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof EntityPlayerMP)) return;
        ItemStack orb = FracturedKeyHandler.getSelectedHudStackOfKind(event.player, "DARKFIRE");
        if (orb == null) return;
        NBTTagCompound tag = HexUnifiedNBT.ensureStackTag(orb);
        int max = tag.func_74764_b(TAG_DF_CHARGE_MAX) ? tag.func_74762_e(TAG_DF_CHARGE_MAX) : DEFAULT_CHARGE_MAX;
        if (max <= 0) max = DEFAULT_CHARGE_MAX;
        int charge = tag.func_74762_e(TAG_DF_CHARGE);
        // Example: max 1000 and charge 998 gives min(1000, 1003) = 1000. A full orb is not written
        // at all.
        if (charge < max) tag.func_74768_a(TAG_DF_CHARGE, Math.min(max, charge + CHARGE_REGEN_PER_TICK));
    }

    private static void dash(EntityPlayerMP p) {
        Vec3 look = HexScriptEntity.look(p);
        // Moves to the point DASH_DISTANCE blocks along the look from the current position, and
        // sends that position to the client.
        p.func_70634_a(p.field_70165_t + look.field_72450_a * DASH_DISTANCE,
                p.field_70163_u + look.field_72448_b * DASH_DISTANCE,
                p.field_70161_v + look.field_72449_c * DASH_DISTANCE);
    }

    private static void sendSpray(EntityPlayerMP p, double sx, double sy, double sz, double ex, double ey, double ez) {
        // No FX is sent when the network channel was never set up; the gameplay effects have
        // already happened.
        if (HexFracNet.CHANNEL == null) return;
        World w = p.field_70170_p;
        // Sent to everyone within 64 blocks of the caster in the caster's dimension, centered on
        // the caster rather than the target.
        NetworkRegistry.TargetPoint tp = new NetworkRegistry.TargetPoint(w.field_73011_w.field_76574_g,
                p.field_70165_t, p.field_70163_u, p.field_70161_v, 64.0D);
        HexFracNet.CHANNEL.sendToAllAround(new PacketBlackflameSprayFX(sx, sy, sz, ex, ey, ez), tp);
    }
}

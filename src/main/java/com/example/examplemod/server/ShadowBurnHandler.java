package com.example.examplemod.server;

import com.example.examplemod.block.BlockShadowFire;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketShadowBurnSync;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.Random;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Shadow Burn damage-over-time.
 *
 * Burn state lives in entity NBT (HexShadowBurnTicks / HexShadowBurnNextT), is ticked
 * down server-side, and is synced to nearby clients with PacketShadowBurnSync.
 */
public final class ShadowBurnHandler {
    private static final String TAG_BURN_TICKS = "HexShadowBurnTicks";
    private static final String TAG_NEXT_DMG_T = "HexShadowBurnNextT";
    // Optional per-application DOT damage override.
    private static final String TAG_DOT_DMG = "HexShadowBurnDotDmg";

    /** Ticks between DOT pulses. 20 = once per second. */
    public static volatile int DOT_INTERVAL_TICKS = 20;

    /** Min/max duration of the burn (ticks). Rolled per application. */
    public static volatile int DOT_MIN_TICKS = 80;
    public static volatile int DOT_MAX_TICKS = 160;

    /** Fallback damage for targets without a DBC body. */
    public static volatile float DOT_VANILLA_DAMAGE = 5.0f;

    /** Base DOT damage for targets with a DBC body. */
    public static volatile float DOT_DBC_BASE_DAMAGE = 4.0f;

    /**
     * Player DOT scales with willpower: 0.22 * sqrt(WP) is added to the base,
     * so 15 WP = 0.85, 35 WP = 1.30, 120 WP = 2.41, 1000 WP = 6.95.
     */
    public static volatile float DOT_DBC_WILL_SQRT_SCALE = 0.22f;

    public static volatile float DOT_DBC_DAMAGE_CAP = 5000.0f;

    public static int getShadowBurnTicks(EntityLivingBase e) {
        if (e == null) return 0;
        try {
            NBTTagCompound ed = e.getEntityData();
            if (ed == null || !ed.func_150297_b(TAG_BURN_TICKS, 99)) return 0;
            return ed.func_74762_e(TAG_BURN_TICKS);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /** Clears Shadow Burn state and syncs a 0-duration burn to nearby clients. */
    public static void clearShadowBurn(EntityLivingBase e, World world) {
        if (e == null) return;
        try {
            NBTTagCompound ed = e.getEntityData();
            if (ed != null) {
                ed.func_82580_o(TAG_BURN_TICKS);
                ed.func_82580_o(TAG_NEXT_DMG_T);
                ed.func_82580_o(TAG_DOT_DMG);
            }
        } catch (Throwable ignored) {
        }
        if (world != null && !world.field_72995_K) {
            sendSync(e, 0);
        }
    }

    /**
     * Apply/refresh the burn with a server-rolled random duration in
     * [DOT_MIN_TICKS, DOT_MAX_TICKS]. Updates the entity data and syncs
     * the burn to nearby clients.
     *
     * <p>When {@code refreshIfStronger} is true, the new duration only overwrites
     * the existing one if larger. Set false to always overwrite.
     */
    public static void applyShadowBurn(EntityLivingBase target, World world, boolean refreshIfStronger) {
        if (target == null || world == null || world.field_72995_K) return;
        int min = Math.max(1, DOT_MIN_TICKS);
        int max = Math.max(min, DOT_MAX_TICKS);
        Random r = world.field_73012_v;
        int rolled = min + r.nextInt(max - min + 1);
        try {
            NBTTagCompound ed = target.getEntityData();
            int cur = ed != null && ed.func_150297_b(TAG_BURN_TICKS, 99) ? ed.func_74762_e(TAG_BURN_TICKS) : 0;
            int newTicks = refreshIfStronger ? Math.max(cur, rolled) : rolled;
            if (ed != null) {
                ed.func_74768_a(TAG_BURN_TICKS, newTicks);
                ed.func_82580_o(TAG_DOT_DMG);
                long now = world.func_82737_E();
                int interval = Math.max(1, DOT_INTERVAL_TICKS);
                ed.func_74772_a(TAG_NEXT_DMG_T, now + interval);
            }
            sendSync(target, newTicks);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Apply/refresh Shadow Burn with an exact duration and an exact per-pulse DOT
     * damage override. Stores the dot damage in entity NBT so onLivingUpdate uses it
     * for that entity until the burn expires or is re-applied without an override.
     * A non-positive, NaN or infinite {@code dotDamagePerTick} clears any override.
     */
    public static void applyShadowBurn(EntityLivingBase target, World world, int durationTicks, float dotDamagePerTick,
                                       boolean refreshIfStronger) {
        if (target == null || world == null || world.field_72995_K) return;
        int rolled = Math.max(1, durationTicks);
        try {
            NBTTagCompound ed = target.getEntityData();
            int cur = ed != null && ed.func_150297_b(TAG_BURN_TICKS, 99) ? ed.func_74762_e(TAG_BURN_TICKS) : 0;
            int newTicks = refreshIfStronger ? Math.max(cur, rolled) : rolled;
            if (ed != null) {
                ed.func_74768_a(TAG_BURN_TICKS, newTicks);
                if (dotDamagePerTick > 0.0f && !Float.isNaN(dotDamagePerTick) && !Float.isInfinite(dotDamagePerTick)) {
                    ed.func_74776_a(TAG_DOT_DMG, dotDamagePerTick);
                } else {
                    ed.func_82580_o(TAG_DOT_DMG);
                }
                long now = world.func_82737_E();
                int interval = Math.max(1, DOT_INTERVAL_TICKS);
                ed.func_74772_a(TAG_NEXT_DMG_T, now + interval);
            }
            sendSync(target, newTicks);
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent e) {
        if (e == null) return;
        EntityLivingBase living = e.entityLiving;
        if (living == null) return;

        World world = living.field_70170_p;
        if (world == null || world.field_72995_K) return;

        NBTTagCompound ed;
        try {
            ed = living.getEntityData();
        } catch (Throwable t) {
            return;
        }
        if (ed == null || !ed.func_150297_b(TAG_BURN_TICKS, 99)) return;

        int ticks = ed.func_74762_e(TAG_BURN_TICKS);
        if (ticks <= 0) {
            ed.func_82580_o(TAG_BURN_TICKS);
            ed.func_82580_o(TAG_NEXT_DMG_T);
            ed.func_82580_o(TAG_DOT_DMG);
            sendSync(living, 0);
            return;
        }

        ticks--;
        ed.func_74768_a(TAG_BURN_TICKS, ticks);

        long now = world.func_82737_E();
        long next = ed.func_150297_b(TAG_NEXT_DMG_T, 99) ? ed.func_74763_f(TAG_NEXT_DMG_T) : 0L;
        int interval = Math.max(1, DOT_INTERVAL_TICKS);
        boolean pulse = now >= next;
        if (pulse) {
            ed.func_74772_a(TAG_NEXT_DMG_T, now + interval);
            applyDotDamage(living);
        }

        // Clear the burn as soon as its duration runs out.
        if (ticks <= 0) {
            ed.func_82580_o(TAG_BURN_TICKS);
            ed.func_82580_o(TAG_NEXT_DMG_T);
            ed.func_82580_o(TAG_DOT_DMG);
            sendSync(living, 0);
        }
    }

    /**
     * Late-joiner sync: when a player starts tracking a target mid-burn, push
     * the current state to that player. Skipped if no burn is active.
     */
    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking e) {
        if (e == null) return;
        if (!(e.entityPlayer instanceof EntityPlayerMP)) return;
        if (!(e.target instanceof EntityLivingBase)) return;

        EntityPlayerMP watcher = (EntityPlayerMP) e.entityPlayer;
        EntityLivingBase target = (EntityLivingBase) e.target;

        int ticks = getShadowBurnTicks(target);
        if (ticks <= 0) return;

        try {
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(new PacketShadowBurnSync(target.func_145782_y(), ticks), watcher);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void applyDotDamage(EntityLivingBase living) {
        if (living == null) return;
        if (living.field_70128_L || living.func_110143_aJ() <= 0.0f) return;

        // A stored override forces an exact per-pulse damage value.
        float forcedDot = -1.0f;
        try {
            NBTTagCompound ed = living.getEntityData();
            if (ed != null && ed.func_150297_b(TAG_DOT_DMG, 99)) {
                forcedDot = ed.func_74760_g(TAG_DOT_DMG);
            }
        } catch (Throwable ignored) {
        }

        boolean dbcBody = BlockShadowFire.hasDbcBody(living) || (living instanceof EntityPlayer);
        if (dbcBody) {
            float dmg;
            if (forcedDot > 0.0f && !Float.isNaN(forcedDot) && !Float.isInfinite(forcedDot)) {
                dmg = forcedDot;
            } else {
                dmg = DOT_DBC_BASE_DAMAGE;
                if (living instanceof EntityPlayer) {
                    double will = 0.0;
                    try {
                        will = HexDBCProcDamageProvider.getWillPowerEffective((EntityPlayer) living);
                    } catch (Throwable ignored) {
                    }
                    if (will < 0.0) will = 0.0;
                    dmg += (float) (Math.sqrt(will) * DOT_DBC_WILL_SQRT_SCALE);
                }
            }
            if (Float.isNaN(dmg) || Float.isInfinite(dmg)) dmg = 1.0f;
            if (dmg < 1.0f) dmg = 1.0f;
            if (dmg > DOT_DBC_DAMAGE_CAP) dmg = DOT_DBC_DAMAGE_CAP;

            if (!BlockShadowFire.dbcDealBodyDamage(living, dmg, DamageSource.field_76370_b)) {
                // Fall back to regular damage if DBC body damage could not be applied.
                float fb = forcedDot > 0.0f ? dmg : Math.max(1.0f, DOT_VANILLA_DAMAGE);
                living.func_70097_a(DamageSource.field_76370_b, fb);
            }
        } else {
            float vdmg = (forcedDot > 0.0f && !Float.isNaN(forcedDot) && !Float.isInfinite(forcedDot)) ? forcedDot : DOT_VANILLA_DAMAGE;
            if (vdmg < 1.0f) vdmg = 1.0f;
            if (vdmg > DOT_DBC_DAMAGE_CAP) vdmg = DOT_DBC_DAMAGE_CAP;
            living.func_70097_a(DamageSource.field_76370_b, vdmg);
        }
    }

    private static void sendSync(EntityLivingBase living, int ticks) {
        if (living == null) return;
        World world = living.field_70170_p;
        if (world == null || world.field_72995_K) return;
        try {
            if (HexFracNet.CHANNEL == null) return;
            NetworkRegistry.TargetPoint tp = new NetworkRegistry.TargetPoint(
                    world.field_73011_w.field_76574_g,
                    living.field_70165_t,
                    living.field_70163_u,
                    living.field_70161_v,
                    64.0D
            );
            HexFracNet.CHANNEL.sendToAllAround(new PacketShadowBurnSync(living.func_145782_y(), ticks), tp);
        } catch (Throwable ignored) {
        }
    }
}

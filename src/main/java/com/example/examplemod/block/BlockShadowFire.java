/*
 * Fire block whose contact damage is throttled per entity by a tick stamp kept in that entity's
 * own data. Damage then goes down one of three routes: a reflected jrmcDam call, a direct rewrite
 * of the jrmcBdy NBT value, or plain func_70097_a damage. func_149670_a drives this path: it
 * sweeps away touching items, may roll ShadowBurnHandler, and sends players and jrmcBdy carriers
 * to the body route. The random tick also sweeps items and lowers metadata, and removedByPlayer
 * clears the block by itself at a tunable failure chance. The volatile static tunables are read on
 * every call and clamped where they are used.
 */
package com.example.examplemod.block;

import com.example.examplemod.server.HexDBCProcDamageProvider;
import com.example.examplemod.server.ShadowBurnHandler;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

import net.minecraft.block.BlockFire;
import net.minecraft.client.renderer.texture.IIconRegister;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.IIcon;
import net.minecraft.world.World;

public class BlockShadowFire extends BlockFire {

    private static final String MODID = "hexcolortext";

    // ========== FINALIZED TUNABLES ==========
    public static volatile int SHADOW_FIRE_DAMAGE_INTERVAL_TICKS = 20; // 20 = 1s, 10 = 0.5s... 
    /**
     * Serves as the damage for entities outside the body route, raised to at least 1, and as the
     * fallback when body damage cannot be applied.
     */
    public static volatile float SHADOW_FIRE_VANILLA_FALLBACK_DAMAGE = 3.0f;

    public static volatile float SHADOW_FIRE_DBC_BASE_DAMAGE = 8.0f;
    /**
     * Body-route damage is base + sqrt(will) * this scale, so will 10000 gives 8 + 100 * 0.3 = 38
     * before the clamp to [1, cap].
     */
    public static volatile float SHADOW_FIRE_DBC_WILL_SQRT_SCALE = 0.300f;
    public static volatile float SHADOW_FIRE_DBC_DAMAGE_CAP = 250000.0f;

    /**
     * While metadata is above 0, each random tick lowers it by one unless rand.nextInt(chance)
     * returns 0. With 3 that is a drop about two ticks in three, and values below 1 act as 1.
     */
    public static volatile int SHADOW_FIRE_AGE_DECAY_CHANCE = 3;
    /**
     * Clamped to [0,1] when used; at 0.35 roughly one hand removal in three leaves the block in
     * place.
     */
    public static volatile float EXTINGUISH_FAIL_CHANCE = 0.35f;
    /**
     * Rolled once per passed damage interval, not once per contact call, and clamped to [0,1].
     */
    public static volatile float SHADOW_BURN_APPLY_CHANCE = 0.25f;
    // ======================================

    private static final String KEY_LAST_DMG_TICK = "HexShadowFireDmgT";

    /**
     * Filled once by getJrmcDam; LOOKED_UP stops any retry, so a failed lookup stays null and
     * every later body hit uses the NBT path.
     */
    private static Method JRMC_DAM;
    private static boolean LOOKED_UP;
    /**
     * jrmcBdy is looked for inside the nested PlayerPersisted compound first and at the top level
     * of entity data second.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    private static final String TAG_JRMC_BDY = "jrmcBdy";
    private static final String TAG_JRMC_DAMAGED = "jrmcDamaged";


    /**
     * Holds the two layer textures; layer 0 serves face queries and both are reachable by index
     * through func_149840_c.
     */
    @SideOnly(Side.CLIENT)
    private IIcon[] icons;

    public BlockShadowFire() {
        func_149663_c("shadow_fire");
        func_149715_a(0.85f);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_149651_a(IIconRegister reg) {
        // Reallocates only when the array is missing or the wrong size; otherwise both slots are
        // overwritten in place.
        if (icons == null || icons.length != 2) icons = new IIcon[2];
        icons[0] = reg.func_94245_a("hexcolortext:shadow_fire_layer_0");
        icons[1] = reg.func_94245_a("hexcolortext:shadow_fire_layer_1");
    }

    /** Always targetable, so players can hit the fire to put it out. */
    @Override
    public boolean func_149678_a(int meta, boolean hitIfLiquid) {
        return true;
    }

    /**
     * Extinguish hook: never drops itself, and has a chance to fail.
     */
    @Override
    public boolean removedByPlayer(World world, EntityPlayer player, int x, int y, int z, boolean willHarvest) {
        // Every path returns false; a successful removal clears the block itself through
        // func_147468_f instead of through the return value.
        if (world == null || player == null) return false;

        if (!world.field_72995_K) {
            float fail = EXTINGUISH_FAIL_CHANCE;
            if (fail < 0f) fail = 0f;
            if (fail > 1f) fail = 1f;

            // With no random source the roll is skipped and removal always proceeds; a roll below
            // the clamped chance keeps the block and passes 'random.click' at its centre.
            if (world.field_73012_v != null && world.field_73012_v.nextFloat() < fail) {
                world.func_72908_a(x + 0.5D, y + 0.5D, z + 0.5D, "random.click", 0.4f, 0.8f);
                return false;
            }

            world.func_147468_f(x, y, z);
            world.func_72908_a(x + 0.5D, y + 0.5D, z + 0.5D, "random.fizz", 0.7f, 1.6f);
        }
        return false;
    }

    /** Destroy dropped items if they stand in it. */
    public static void burnItemsInBlock(World world, int x, int y, int z) {
        if (world == null || world.field_72995_K) return;

        // The box covers exactly this block's unit cube, so items beside the fire are untouched.
        AxisAlignedBB bb = AxisAlignedBB.func_72330_a(x, y, z, x + 1, y + 1, z + 1);
        List<EntityItem> items = world.func_72872_a(EntityItem.class, bb);
        if (items == null || items.isEmpty()) return;

        for (EntityItem it : items) {
            // Entries with field_70128_L set are skipped; each remaining item gets func_70106_y
            // plus the 'random.fizz' and 'smoke' calls at its own position.
            if (it == null || it.field_70128_L) continue;
            it.func_70106_y();
            world.func_72908_a(it.field_70165_t, it.field_70163_u, it.field_70161_v, "random.fizz", 0.5F, 1.2F);
            world.func_72869_a("smoke", it.field_70165_t, it.field_70163_u + 0.1D, it.field_70161_v, 0.0D, 0.03D, 0.0D);
        }
    }

    @Override
    @SideOnly(Side.CLIENT)
    public IIcon func_149691_a(int side, int meta) {
        // Both branches return icons[0]; the layer-1 texture is reached only through
        // func_149840_c.
        if (icons != null && icons.length >= 2) return icons[0];
        if (icons != null && icons.length >= 1) return icons[0];
        return null;
    }

    @SideOnly(Side.CLIENT)
    public IIcon func_149840_c(int layer) {
        // Any layer outside 0..1 is mapped to 0, so the array is never indexed out of range.
        if (layer < 0 || layer > 1) layer = 0;
        if (icons != null && icons.length >= 2) return icons[layer];
        return null;
    }

    @Override
    public void func_149674_a(World world, int x, int y, int z, Random rand) {
        super.func_149674_a(world, x, y, z, rand);
        if (world == null || world.field_72995_K) return;
        // The parent tick runs first and may change this position, so the rest runs only if this
        // block is still here.
        if (world.func_147439_a(x, y, z) != this) return;

        burnItemsInBlock(world, x, y, z);

        // Metadata acts as an age that stops decaying at 0.
        int age = world.func_72805_g(x, y, z);
        if (age > 0) {
            int chance = (SHADOW_FIRE_AGE_DECAY_CHANCE < 1) ? 1 : SHADOW_FIRE_AGE_DECAY_CHANCE;
            if (rand.nextInt(chance) != 0) {
                world.func_72921_c(x, y, z, age - 1, 4);
            }
        }
    }

    @Override
    public void func_149670_a(World world, int x, int y, int z, Entity entity) {
        if (world == null || world.field_72995_K || entity == null) return;

        // An item touching the fire triggers a sweep of every item in the block, not just this
        // one.
        if (entity instanceof EntityItem) {
            burnItemsInBlock(world, x, y, z);
            return;
        }

        if (!(entity instanceof EntityLivingBase)) return;
        EntityLivingBase living = (EntityLivingBase) entity;

        // The stamp lives on the entity, not the block, so an entity standing across two fire
        // blocks is still hit once per interval. Example: interval 20 and last 100 means now 115
        // returns early and now 120 proceeds.
        long now = world.func_82737_E();
        NBTTagCompound ed = entity.getEntityData();
        // A missing stamp counts as 0, so the first contact passes once world time reaches the
        // interval.
        long last = (ed != null && ed.func_150297_b(KEY_LAST_DMG_TICK, 99))
                ? ed.func_74763_f(KEY_LAST_DMG_TICK)
                : 0L;

        int interval = (SHADOW_FIRE_DAMAGE_INTERVAL_TICKS < 1) ? 1 : SHADOW_FIRE_DAMAGE_INTERVAL_TICKS;
        if (now - last < interval) return;
        // The stamp is written before any damage, so the interval is used up even if a later step
        // throws.
        if (ed != null) ed.func_74772_a(KEY_LAST_DMG_TICK, now);

        // Roll chance to apply Shadow Burn each tick interval (server-side authority)
        float c = SHADOW_BURN_APPLY_CHANCE;
        if (c < 0f) c = 0f;
        if (c > 1f) c = 1f;
        if (world.field_73012_v != null && world.field_73012_v.nextFloat() < c) {
            try {
                ShadowBurnHandler.applyShadowBurn(living, world, true);
            } catch (Throwable ignored) {}
        }


        // Players take the body route even without jrmcBdy. There the NBT subtraction finds no tag
        // and returns false, so either the reflected call or the fixed fallback applies.
        boolean dbcBody = hasDbcBody(living) || (living instanceof EntityPlayer);

        if (dbcBody) {
            float dmg = SHADOW_FIRE_DBC_BASE_DAMAGE;

            if (living instanceof EntityPlayer) {
                double will = 0.0;
                // Any failure reading will leaves it at 0, giving only the base damage.
                try { will = HexDBCProcDamageProvider.getWillPowerEffective((EntityPlayer) living); }
                catch (Throwable ignored) {}
                if (will < 0) will = 0;

                dmg += (float) (Math.sqrt(will) * SHADOW_FIRE_DBC_WILL_SQRT_SCALE);
            }

            // NaN or infinite damage becomes 1 first, then the floor of 1 and the cap apply in
            // that order.
            if (Float.isNaN(dmg) || Float.isInfinite(dmg)) dmg = 1f;
            if (dmg < 1f) dmg = 1f;
            if (dmg > SHADOW_FIRE_DBC_DAMAGE_CAP) dmg = SHADOW_FIRE_DBC_DAMAGE_CAP;

            // If neither the reflected call nor the NBT subtraction reports success, fixed damage
            // of at least 1 is dealt instead.
            if (!dbcDealBodyDamage(living, dmg, DamageSource.field_76372_a)) {
                living.func_70097_a(DamageSource.field_76372_a, Math.max(1f, SHADOW_FIRE_VANILLA_FALLBACK_DAMAGE));
            }
            return;
        }

        // Entities outside the body route get func_70015_d(8) plus the fallback damage, floored at
        // 1.
        try { entity.func_70015_d(8); } catch (Throwable ignored) {}
        float vdmg = SHADOW_FIRE_VANILLA_FALLBACK_DAMAGE;
        if (vdmg < 1f) vdmg = 1f;
        living.func_70097_a(DamageSource.field_76372_a, vdmg);
    }

    private static Method getJrmcDam() {
        if (LOOKED_UP) return JRMC_DAM;
        LOOKED_UP = true;
        try {
            Class<?> cls = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            // The method must match (Entity, int, DamageSource) exactly; any lookup failure lands
            // in the catch and leaves the handle null.
            JRMC_DAM = cls.getMethod("jrmcDam", Entity.class, int.class, DamageSource.class);
            JRMC_DAM.setAccessible(true);
        } catch (Throwable t) {
            JRMC_DAM = null;
        }
        return JRMC_DAM;
    }

    /**
     * Checks the nested compound first, then top-level data; any exception counts as no body.
     */
    public static boolean hasDbcBody(EntityLivingBase target) {
        if (target == null) return false;
        try {
            NBTTagCompound ed = target.getEntityData();
            if (ed == null) return false;

            if (ed.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
                NBTTagCompound persisted = ed.func_74775_l(TAG_PLAYER_PERSISTED);
                if (persisted != null && persisted.func_150297_b(TAG_JRMC_BDY, 99)) return true;
            }
            return ed.func_150297_b(TAG_JRMC_BDY, 99);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Writes to whichever compound holds jrmcBdy, preferring the nested one, and also sets
     * jrmcDamaged there. Example: body 100 minus 38.4 stores 61.6; body 20 minus 38 stores 0.
     */
    private static boolean subtractDbcBody(EntityLivingBase target, float amount) {
        if (target == null || amount <= 0f) return false;
        try {
            NBTTagCompound ed = target.getEntityData();
            if (ed == null) return false;

            boolean hasPersisted = ed.func_150297_b(TAG_PLAYER_PERSISTED, 10);
            NBTTagCompound persisted = hasPersisted ? ed.func_74775_l(TAG_PLAYER_PERSISTED) : null;

            NBTTagCompound store = null;
            boolean storeIsPersisted = false;

            if (persisted != null && persisted.func_150297_b(TAG_JRMC_BDY, 99)) {
                store = persisted;
                storeIsPersisted = true;
            } else if (ed.func_150297_b(TAG_JRMC_BDY, 99)) {
                store = ed;
            }

            if (store == null) return false;

            double body = store.func_74769_h(TAG_JRMC_BDY);
            // A NaN or infinite body value is left untouched and reported as failure.
            if (Double.isNaN(body) || Double.isInfinite(body)) return false;

            double nb = body - amount;
            if (nb < 0) nb = 0;
            if (nb > 2.147e9) nb = 2.147e9;

            // The result is stored as a float, so large values lose precision beyond about seven
            // significant digits.
            store.func_74776_a(TAG_JRMC_BDY, (float) nb);
            store.func_74757_a(TAG_JRMC_DAMAGED, true);

            // The changed nested compound is written back under its key in the entity data.
            if (storeIsPersisted) ed.func_74782_a(TAG_PLAYER_PERSISTED, store);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Amount is rounded up for the reflected call, so 37.2 becomes 38 and 0.3 becomes 1; the NBT
     * fallback subtracts the exact float.
     */
    public static boolean dbcDealBodyDamage(EntityLivingBase target, float amount, DamageSource src) {
        if (target == null || amount <= 0f) return false;
        int dmgInt = (int) Math.ceil(amount);
        if (dmgInt < 1) dmgInt = 1;

        Method m = getJrmcDam();
        if (m != null) {
            try {
                // A null source is replaced by DamageSource.field_76377_j; any invocation failure
                // falls through to the NBT subtraction.
                m.invoke(null, target, dmgInt, src != null ? src : DamageSource.field_76377_j);
                return true;
            } catch (Throwable ignored) {}
        }
        return subtractDbcBody(target, amount);
    }

}

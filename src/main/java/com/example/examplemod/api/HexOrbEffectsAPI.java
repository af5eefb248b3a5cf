/*
 * Exposes player abilities and area effects to script callers as static entry points that take
 * untyped objects. Each ability method converts its arguments through HexScriptEntity and
 * delegates to HexOrbEffectsController. When a conversion yields null it returns false or does
 * nothing. The script methods act directly instead: they run only on a server-side world, gather
 * living entities near a point or the caster, skip the caster and dead entities, and apply burn,
 * damage or motion, returning how many entities were affected.
 */
package com.example.examplemod.api;

import com.example.examplemod.server.HexOrbEffectsController;
import com.example.examplemod.server.ShadowBurnHandler;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public final class HexOrbEffectsAPI {
    private HexOrbEffectsAPI() {}

    /**
     * The short-circuit && keeps a null player from ever reaching the controller; true means the
     * controller accepted the action.
     */
    public static boolean nullShellDash(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        return sp != null && HexOrbEffectsController.tryNullShellActiveDash(sp);
    }

    public static boolean nullShellDefense(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        return sp != null && HexOrbEffectsController.tryNullShellDefenseBuff(sp);
    }

    public static boolean nullShellPushStart(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        return sp != null && HexOrbEffectsController.tryNullShellPushStart(sp);
    }

    public static boolean nullShellPushRelease(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        return sp != null && HexOrbEffectsController.tryNullShellPushRelease(sp);
    }

    public static boolean darkfireBlackflameBurn(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        return sp != null && HexOrbEffectsController.tryDarkfireBlackfireBurn(sp);
    }

    public static boolean darkfireShadowflameTrailDash(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        return sp != null && HexOrbEffectsController.tryDarkfireShadowflameTrailDash(sp);
    }

    public static boolean darkfireConsumeBlackflameBurn(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        return sp != null && HexOrbEffectsController.tryConsumeDarkfireBlackfireBurn(sp);
    }

    public static boolean darkfireConsumeBigBurn(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        return sp != null && HexOrbEffectsController.tryConsumeDarkfireBlackfireBurnBig(sp);
    }

    public static boolean darkfireConsumeRapidFireShot(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        return sp != null && HexOrbEffectsController.tryConsumeDarkfireRapidFireShot(sp);
    }

    /**
     * A null player is ignored silently, so the caller gets no signal that nothing happened.
     */
    public static void darkfireStopRapidFire(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        if (sp != null) HexOrbEffectsController.stopDarkfireRapidFire(sp);
    }

    public static void darkfireRapidFireHit(Object player, Object target, int size) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        EntityLivingBase t = HexScriptEntity.living(target);
        if (sp != null && t != null) HexOrbEffectsController.applyDarkfireRapidFireHit(sp, t, size);
    }

    public static void darkfireBlackflameBurnHit(Object player, Object target) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        EntityLivingBase t = HexScriptEntity.living(target);
        if (sp != null && t != null) HexOrbEffectsController.applyDarkfireBlackfireBurnHit(sp, t);
    }

    public static void darkfireBlackflameBurnHitBig(Object player, Object target) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        EntityLivingBase t = HexScriptEntity.living(target);
        if (sp != null && t != null) HexOrbEffectsController.applyDarkfireBlackfireBurnHitBig(sp, t);
    }

    public static boolean darkfireConsumeEmberMarkShot(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        return sp != null && HexOrbEffectsController.tryConsumeDarkfireEmberMarkShot(sp);
    }

    public static void darkfireEmberMarkImpact(Object player, Object target, boolean multiShot) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        EntityLivingBase t = HexScriptEntity.living(target);
        if (sp != null && t != null) HexOrbEffectsController.applyDarkfireEmberMarkImpact(sp, t, multiShot);
    }

    public static void darkfireEmberDetonate(Object player) {
        EntityPlayerMP sp = HexScriptEntity.playerMP(player);
        if (sp != null) HexOrbEffectsController.detonateDarkfireEmberMarks(sp);
    }

    /**
     * Burns the target on the caster's world; ticks is raised to at least 20 and dmgPerTick to at
     * least 1, so ticks 5 with damage 0.2 burns for 20 ticks at 1 per tick.
     */
    public static void scriptBurn(Object caster, Object target, int ticks, float dmgPerTick) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        EntityLivingBase t = HexScriptEntity.living(target);
        // Nothing happens if either entity is missing, the caster has no world, the world is
        // client-side, or the target is already dead.
        if (c == null || t == null || c.field_70170_p == null || c.field_70170_p.field_72995_K || t.field_70128_L) return;
        try {
            ShadowBurnHandler.applyShadowBurn(t, c.field_70170_p, Math.max(20, ticks), Math.max(1f, dmgPerTick), true);
        } catch (Throwable ignored) {
            // If the burn handler throws anything, plain fire is used instead, with ticks turned
            // into seconds and floored at one: 50 ticks gives 2 seconds, 10 ticks gives 1.
            t.func_70015_d(Math.max(1, ticks / 20));
        }
    }

    /**
     * Damages each living entity within radius of (x, y, z) as mob damage from the caster and
     * returns the count; a radius of zero or less becomes 4.
     */
    public static int scriptAoeDamage(Object caster, double x, double y, double z, float radius, float damage) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        if (c == null || c.field_70170_p == null || c.field_70170_p.field_72995_K) return 0;

        int hit = 0;
        float r = radius > 0 ? radius : 4.0f;
        // The box only narrows the search to a cube; the distance check below trims it to a
        // sphere.
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(x - r, y - r, z - r, x + r, y + r, z + r);
        List<EntityLivingBase> list = c.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase t = list.get(i);
            if (t == null || t == c || t.field_70128_L) continue;
            double d2 = t.func_70092_e(x, y, z);
            // Squared distances avoid a square root: with r 4, an entity 3 blocks off on each axis
            // has d2 27 > 16 and is skipped though it lies inside the box.
            if (d2 > r * r) continue;
            t.func_70097_a(DamageSource.func_76358_a(c), damage);
            hit++;
        }
        return hit;
    }

    /**
     * Pushes living entities away from the caster on the horizontal plane with a small lift;
     * radius defaults to 5.5 and force to 0.7 when not positive, and damage applies only when
     * positive.
     */
    public static int scriptVoidPush(Object caster, float radius, float force, float damage) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        if (c == null || c.field_70170_p == null || c.field_70170_p.field_72995_K) return 0;

        World w = c.field_70170_p;
        int hit = 0;
        float r = radius > 0 ? radius : 5.5f;
        float f = force > 0 ? force : 0.7f;
        // The search box is the caster's own bounding box grown by r, while the cut-off below
        // measures from the caster's position.
        AxisAlignedBB box = c.field_70121_D.func_72314_b(r, r, r);
        List<EntityLivingBase> list = w.func_72872_a(EntityLivingBase.class, box);
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase t = list.get(i);
            if (t == null || t == c || t.field_70128_L) continue;
            double dx = t.field_70165_t - c.field_70165_t;
            double dz = t.field_70161_v - c.field_70161_v;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Distance is horizontal only, so an entity almost straight above or below the caster
            // has no push direction and is skipped.
            if (d < 0.001 || d > r) continue;
            // Adds the unit direction times force to existing motion: dx 3, dz 4 gives d 5, so
            // with force 0.7 motion X grows by 0.42 and motion Z by 0.56, plus a fixed 0.18
            // upward.
            t.field_70159_w += (dx / d) * f;
            t.field_70181_x += 0.18;
            t.field_70179_y += (dz / d) * f;
            // Flags the velocity as changed so the new motion is sent to clients.
            t.field_70133_I = true;
            if (damage > 0) t.func_70097_a(DamageSource.func_76358_a(c), damage);
            hit++;
        }
        return hit;
    }

    /**
     * Pulls living entities toward (x, y, z) in three dimensions; radius defaults to 5.5 and force
     * to 0.28 when not positive.
     */
    public static int scriptVoidPull(Object caster, double x, double y, double z, float radius, float force, float damage) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        if (c == null || c.field_70170_p == null || c.field_70170_p.field_72995_K) return 0;

        int hit = 0;
        float r = radius > 0 ? radius : 5.5f;
        float f = force > 0 ? force : 0.28f;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(x - r, y - r, z - r, x + r, y + r, z + r);
        List<EntityLivingBase> list = c.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        for (int i = 0; i < list.size(); i++) {
            EntityLivingBase t = list.get(i);
            if (t == null || t == c || t.field_70128_L) continue;
            double dx = x - t.field_70165_t;
            // Aims from the entity's vertical middle, feet plus half its height, so a point at
            // chest height pulls mostly sideways.
            double dy = y - (t.field_70163_u + t.field_70131_O * 0.5);
            double dz = z - t.field_70161_v;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d < 0.001 || d > r) continue;
            // The direction is normalized, so each entity gains a pull of size f whatever its
            // distance.
            t.field_70159_w += (dx / d) * f;
            t.field_70181_x += (dy / d) * f;
            t.field_70179_y += (dz / d) * f;
            t.field_70133_I = true;
            if (damage > 0) t.func_70097_a(DamageSource.func_76358_a(c), damage);
            hit++;
        }
        return hit;
    }
}

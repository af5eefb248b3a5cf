/*
 * Exposes grappling to scripts by resolving each argument through HexScriptEntity and handing it
 * to HexGrappleController, keeping no state of its own. There are two families. Script grapples
 * take any living caster and target with an optional duration and strength, and are then thrown,
 * slammed or ended through the caster. Player grapples take only a server-side player and no
 * target. The hold, release, throw and slam names are aliases of start, throw and smash.
 */
package com.example.examplemod.api;

import com.example.examplemod.server.HexGrappleController;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

/** Script-safe wrapper for grapple controls. */
public final class HexGrappleAPI {
    private HexGrappleAPI() {}

    /**
     * Either resolved entity may be null; the controller receives them unchecked and decides the
     * outcome.
     */
    public static boolean start(Object caster, Object target) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        EntityLivingBase t = HexScriptEntity.living(target);
        return HexGrappleController.tryStartScriptGrapple(c, t);
    }

    /**
     * A strength ratio of -1.0 is passed when the caller gives none; the trailing false is the
     * same in every start overload here.
     */
    public static boolean start(Object caster, Object target, int durationTicks) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        EntityLivingBase t = HexScriptEntity.living(target);
        return HexGrappleController.tryStartScriptGrapple(c, t, durationTicks, -1.0D, false);
    }

    public static boolean start(Object caster, Object target, int durationTicks, double strengthRatio) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        EntityLivingBase t = HexScriptEntity.living(target);
        return HexGrappleController.tryStartScriptGrapple(c, t, durationTicks, strengthRatio, false);
    }

    public static boolean hold(Object caster, Object target) {
        return start(caster, target);
    }

    public static boolean hold(Object caster, Object target, int durationTicks, double strengthRatio) {
        return start(caster, target, durationTicks, strengthRatio);
    }

    /**
     * An unresolvable caster returns false without calling the controller; the overload below also
     * passes the caller's look direction through.
     */
    public static boolean throwCurrent(Object caster) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        return c != null && HexGrappleController.tryThrowScriptGrapple(c);
    }

    public static boolean throwCurrent(Object caster, double lookX, double lookY, double lookZ) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        return c != null && HexGrappleController.tryThrowScriptGrapple(c, lookX, lookY, lookZ);
    }

    public static boolean slam(Object caster) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        return c != null && HexGrappleController.trySlamScriptAttack(c);
    }

    public static boolean slam(Object caster, double lookX, double lookY, double lookZ) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        return c != null && HexGrappleController.trySlamScriptAttack(c, lookX, lookY, lookZ);
    }

    /** Player-side grapple hold entry point. */
    public static boolean playerStart(Object player) {
        // If resolution to a server-side player fails, this returns false without calling the
        // controller.
        EntityPlayerMP p = HexScriptEntity.playerMP(player);
        return p != null && HexGrappleController.tryStartGrappleHold(p);
    }

    public static boolean playerHold(Object player) {
        return playerStart(player);
    }

    public static boolean playerRelease(Object player) {
        EntityPlayerMP p = HexScriptEntity.playerMP(player);
        return p != null && HexGrappleController.tryThrowGrapple(p);
    }

    public static boolean playerThrow(Object player) {
        return playerRelease(player);
    }

    public static boolean playerSmash(Object player) {
        EntityPlayerMP p = HexScriptEntity.playerMP(player);
        return p != null && HexGrappleController.trySlamAttack(p);
    }

    public static boolean playerSlam(Object player) {
        return playerSmash(player);
    }

    /**
     * Non-players read as level 0; part is passed to HexSkillNBT unchanged.
     */
    public static int getSkillLevel(Object player, String part) {
        EntityPlayer p = HexScriptEntity.entity(player) instanceof EntityPlayer ? (EntityPlayer)HexScriptEntity.entity(player) : null;
        return p == null ? 0 : HexSkillNBT.getGrappleLevel(p, part);
    }

    public static int setSkillLevel(Object player, String part, int level) {
        EntityPlayer p = HexScriptEntity.entity(player) instanceof EntityPlayer ? (EntityPlayer)HexScriptEntity.entity(player) : null;
        return p == null ? 0 : HexSkillNBT.setGrappleLevel(p, part, level);
    }

    public static boolean hasSkill(Object player, String part) {
        return getSkillLevel(player, part) > 0;
    }

    /**
     * Differs from endWithCooldown only by passing false as the second argument; a null entity is
     * passed on unchecked.
     */
    public static void end(Object living) {
        EntityLivingBase e = HexScriptEntity.living(living);
        HexGrappleController.endScriptGrapple(e, false);
    }

    public static void endWithCooldown(Object living) {
        EntityLivingBase e = HexScriptEntity.living(living);
        HexGrappleController.endScriptGrapple(e, true);
    }

    /**
     * The result comes entirely from the controller, including for a null entity.
     */
    public static boolean isGrappling(Object living) {
        EntityLivingBase e = HexScriptEntity.living(living);
        return HexGrappleController.isScriptGrappling(e);
    }
}

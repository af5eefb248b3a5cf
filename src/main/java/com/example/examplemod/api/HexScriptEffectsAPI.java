/*
 * Gives scripts a single static facade over the Dragon Fist, grapple, Black Coffin and orb
 * effects. Each method forwards its arguments to one call on HexDragonFistAPI, HexGrappleAPI,
 * HexBlackCoffinScriptAPI or HexOrbEffectsAPI and returns that result unchanged. Casters, targets
 * and players are typed as Object, so working out what a script passed is left to those called
 * classes. Several methods come in pairs that differ only in the boolean they pass last, and the
 * class holds no state, so calls can be made in any order.
 */
package com.example.examplemod.api;

import com.example.examplemod.entity.EntityHexDragon;

public final class HexScriptEffectsAPI {

    private HexScriptEffectsAPI() {}

    /**
     * Passes false as the final flag; dragonFistCarryPlayer below is the same call with true.
     */
    public static EntityHexDragon dragonFist(Object caster, Object target, String method, float damage, float strengthMultiplier) {
        return HexDragonFistAPI.spawn(caster, target, method, damage, strengthMultiplier, false);
    }

    public static EntityHexDragon dragonFistCarryPlayer(Object caster, Object target, String method, float damage, float strengthMultiplier) {
        return HexDragonFistAPI.spawn(caster, target, method, damage, strengthMultiplier, true);
    }

    /**
     * The returned boolean comes straight from armRush; windowTicks is forwarded without any check
     * here.
     */
    public static boolean armDragonRush(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        return HexDragonFistAPI.armRush(caster, damage, strengthMultiplier, windowTicks, false);
    }

    public static boolean armDragonRushCarryPlayer(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        return HexDragonFistAPI.armRush(caster, damage, strengthMultiplier, windowTicks, true);
    }

    /**
     * Loop has a single entry point, because armLoop takes no carry flag, unlike rush and blast.
     */
    public static boolean armDragonLoop(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        return HexDragonFistAPI.armLoop(caster, damage, strengthMultiplier, windowTicks);
    }

    public static boolean armDragonBlast(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        return HexDragonFistAPI.armBlast(caster, damage, strengthMultiplier, windowTicks, false);
    }

    public static boolean armDragonBlastCarryPlayer(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        return HexDragonFistAPI.armBlast(caster, damage, strengthMultiplier, windowTicks, true);
    }

    // Dragon Fist skill level control for scripts.
    public static int setDragonFistSkill(Object player, String method, int level) {
        // The method string is not checked here; the level returned is whatever setSkillLevel
        // reports.
        return HexDragonFistAPI.setSkillLevel(player, method, level);
    }

    public static int getDragonFistSkill(Object player, String method) {
        return HexDragonFistAPI.getSkillLevel(player, method);
    }

    public static boolean isDragonFistOnCooldown(Object player) {
        return HexDragonFistAPI.isOnCooldown(player);
    }

    /**
     * The overloads with a method string forward it, so the answer can be for one method; the
     * one-argument forms ask without naming a method.
     */
    public static boolean isDragonFistOnCooldown(Object player, String method) {
        return HexDragonFistAPI.isOnCooldown(player, method);
    }

    public static int getDragonFistCooldownLeft(Object player) {
        return HexDragonFistAPI.getCooldownLeft(player);
    }

    public static int getDragonFistCooldownLeft(Object player, String method) {
        return HexDragonFistAPI.getCooldownLeft(player, method);
    }

    // ------------------------------------------------------------
    // Grapple / Grab API helpers
    // ------------------------------------------------------------
    public static int setGrappleSkill(Object player, String part, int level) {
        // Part names are forwarded as given and resolved by HexGrappleAPI.
        return HexGrappleAPI.setSkillLevel(player, part, level);
    }

    public static int getGrappleSkill(Object player, String part) {
        return HexGrappleAPI.getSkillLevel(player, part);
    }

    public static boolean grapple(Object caster, Object target, int durationTicks, double strengthRatio) {
        return HexGrappleAPI.start(caster, target, durationTicks, strengthRatio);
    }

    /**
     * Same arguments as grapple but routed to hold instead of start.
     */
    public static boolean grappleHold(Object caster, Object target, int durationTicks, double strengthRatio) {
        return HexGrappleAPI.hold(caster, target, durationTicks, strengthRatio);
    }

    public static boolean grappleThrow(Object caster) {
        return HexGrappleAPI.throwCurrent(caster);
    }

    /**
     * The look components let a script supply the throw direction; the one-argument overload
     * leaves the direction to throwCurrent.
     */
    public static boolean grappleThrow(Object caster, double lookX, double lookY, double lookZ) {
        return HexGrappleAPI.throwCurrent(caster, lookX, lookY, lookZ);
    }

    public static boolean grappleSlam(Object caster) {
        return HexGrappleAPI.slam(caster);
    }

    public static boolean grappleSlam(Object caster, double lookX, double lookY, double lookZ) {
        return HexGrappleAPI.slam(caster, lookX, lookY, lookZ);
    }

    /**
     * Takes any living-like object, not a caster and target, and returns nothing.
     */
    public static void endGrapple(Object living) {
        HexGrappleAPI.end(living);
    }

    public static boolean blackCoffin(Object caster, Object target, float damage) {
        return HexBlackCoffinScriptAPI.simpleOnTarget(caster, target, damage);
    }

    public static boolean playerBlackCoffin(Object player, String mode, float damage) {
        // Only mode and damage come from the script; the four fixed values before damage are
        // always passed as they stand.
        return HexBlackCoffinScriptAPI.playerCast(player, mode, 30.0D, 10, 3.2F, 9.0F, damage);
    }

    public static void burn(Object caster, Object target, int durationTicks, float damagePerTick) {
        HexOrbEffectsAPI.scriptBurn(caster, target, durationTicks, damagePerTick);
    }

    /**
     * The int result from scriptVoidPush is returned unchanged; voidPull differs in taking an
     * explicit x, y, z point.
     */
    public static int voidPush(Object caster, float radius, float force, float damage) {
        return HexOrbEffectsAPI.scriptVoidPush(caster, radius, force, damage);
    }

    public static int voidPull(Object caster, double x, double y, double z, float radius, float force, float damage) {
        return HexOrbEffectsAPI.scriptVoidPull(caster, x, y, z, radius, force, damage);
    }
}

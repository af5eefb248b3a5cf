/*
 * Gives scripts a server-side entry point to the Dragon Fist attack. Each call resolves the caster
 * through HexScriptEntity and maps a method name to an attack byte (0 normal, 1 rush, 2 loop, 3
 * blast). It then checks the per-method cooldown, the skill and, for immediate spawns, ki, and
 * scales the damage before either spawning an EntityHexDragon or arming DragonFistRushController.
 * Cooldowns live in the caster's entity NBT as an absolute world-tick end time per method; they
 * are written only after a successful spawn and cleared lazily when read as expired. Players are
 * kept in step by PacketDragonFistCooldownSync whenever a cooldown starts or blocks a use.
 */
package com.example.examplemod.api;

import com.example.examplemod.ModConfig;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDragonFistCooldownSync;
import com.example.examplemod.server.DragonFistRushController;
import com.example.examplemod.server.HexDBCPlayerEnergy;
import com.example.examplemod.server.HexPlayerStats;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Dragon Fist API for scripts.
 *
 * <p>The public signatures use Object types so callers can pass either raw entities or script
 * wrappers; they are resolved through {@link HexScriptEntity}.</p>
 */
public final class HexDragonFistAPI {
    private HexDragonFistAPI() {}

    /**
     * Prefix of the per-method NBT key; methodName supplies the suffix, giving keys such as
     * HexDragonFistCooldownEnd_rush that hold a long end tick.
     */
    private static final String TAG_DF_COOLDOWN_END_PREFIX = "HexDragonFistCooldownEnd_";

    /**
     * The spawn overloads below only fix the attack name; the three-argument forms use a strength
     * multiplier of 1.0, and none of them request dragon form.
     */
    public static EntityHexDragon normal(Object caster, Object target, float damage) {
        return spawn(caster, target, "normal", damage, 1.0F, false);
    }

    public static EntityHexDragon rush(Object caster, Object target, float damage) {
        return spawn(caster, target, "rush", damage, 1.0F, false);
    }

    public static EntityHexDragon loop(Object caster, Object target, float damage) {
        return spawn(caster, target, "loop", damage, 1.0F, false);
    }

    public static EntityHexDragon blast(Object caster, Object target, float damage) {
        return spawn(caster, target, "blast", damage, 1.0F, false);
    }

    public static EntityHexDragon normal(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "normal", damage, strengthMultiplier, false);
    }

    public static EntityHexDragon rush(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "rush", damage, strengthMultiplier, false);
    }

    public static EntityHexDragon loop(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "loop", damage, strengthMultiplier, false);
    }

    public static EntityHexDragon blast(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "blast", damage, strengthMultiplier, false);
    }

    /**
     * Arm overloads default to a 60-tick window and no dragon form; loop has no dragon-form
     * parameter because arm only honours that flag for rush and blast.
     */
    public static boolean armRush(Object caster, float damage) {
        return armRush(caster, damage, 1.0F, 60, false);
    }

    public static boolean armRush(Object caster, float damage, float strengthMultiplier) {
        return armRush(caster, damage, strengthMultiplier, 60, false);
    }

    public static boolean armRush(Object caster, float damage, float strengthMultiplier, int windowTicks, boolean carryPlayerAsDragon) {
        return arm(caster, "rush", damage, strengthMultiplier, windowTicks, carryPlayerAsDragon);
    }

    public static boolean armLoop(Object caster, float damage) {
        return armLoop(caster, damage, 1.0F, 60);
    }

    public static boolean armLoop(Object caster, float damage, float strengthMultiplier) {
        return armLoop(caster, damage, strengthMultiplier, 60);
    }

    public static boolean armLoop(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        return arm(caster, "loop", damage, strengthMultiplier, windowTicks, false);
    }

    public static boolean armBlast(Object caster, float damage) {
        return armBlast(caster, damage, 1.0F, 60, false);
    }

    public static boolean armBlast(Object caster, float damage, float strengthMultiplier) {
        return armBlast(caster, damage, strengthMultiplier, 60, false);
    }

    public static boolean armBlast(Object caster, float damage, float strengthMultiplier, int windowTicks, boolean carryPlayerAsDragon) {
        return arm(caster, "blast", damage, strengthMultiplier, windowTicks, carryPlayerAsDragon);
    }

    /**
     * Prepares a delayed attack instead of spawning one: it checks cooldown and skill, computes
     * damage the same way as spawn, and hands everything to DragonFistRushController. It neither
     * consumes ki nor starts a cooldown here. Returns false on a client world, for a dead or
     * unresolvable caster, on an active cooldown or when the skill is missing.
     */
    public static boolean arm(Object caster, String method, float damage, float strengthMultiplier, int windowTicks, boolean carryPlayerAsDragon) {
        EntityLivingBase owner = HexScriptEntity.living(caster);
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K || owner.field_70128_L) return false;
        byte attack = methodToAttack(method);
        // Arming only supports rush, loop and blast, so normal and unknown names become rush; the
        // cooldown and skill checks below then use the rush entry.
        if (attack != 2 && attack != 3) attack = 1;
        if (owner instanceof EntityPlayer && isDragonFistCooldownActive(owner, attack)) return false;
        if (owner instanceof EntityPlayer && !HexSkillNBT.requireDragonFist((EntityPlayer)owner, attack, true)) return false;
        float finalDamage = baseDamageForCaster(owner, damage);
        // A zero or negative multiplier is ignored rather than zeroing the damage.
        if (strengthMultiplier > 0.0F) finalDamage *= strengthMultiplier;
        finalDamage = damageForMethod(finalDamage, attack);
        // Dragon form needs rush or blast, the caller's flag and the config switch all at once.
        return DragonFistRushController.arm(owner, attack, finalDamage, windowTicks, (attack == 1 || attack == 3) && carryPlayerAsDragon && ModConfig.enableDragonFistCommandDragonForm);
    }

    /**
     * Spawns the dragon immediately. Checks run in a fixed order: world and caster, cooldown,
     * target, skill, then ki, so ki is only spent once the earlier checks pass. Any failure
     * returns null. Unlike arm, unknown names stay as attack 0 (normal).
     */
    public static EntityHexDragon spawn(Object caster, Object target, String method, float damage, float strengthMultiplier, boolean carryPlayerAsDragon) {
        EntityLivingBase owner = HexScriptEntity.living(caster);
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K || owner.field_70128_L) return null;
        byte attack = methodToAttack(method);
        if (owner instanceof EntityPlayer && isDragonFistCooldownActive(owner, attack)) return null;
        EntityLivingBase hitTarget = HexScriptEntity.living(target);
        // A self-target or a dead target is dropped, and a missing one falls back to whatever the
        // caster is looking at within 24 blocks; hitTarget may still end up null.
        if (hitTarget == owner || (hitTarget != null && hitTarget.field_70128_L)) hitTarget = null;
        if (hitTarget == null) hitTarget = HexScriptEntity.findLookTarget(owner, 24.0D);
        if (owner instanceof EntityPlayer && !HexSkillNBT.requireDragonFist((EntityPlayer)owner, attack, true)) return null;
        if (owner instanceof EntityPlayer && !HexDBCPlayerEnergy.consumeDragonFistKi((EntityPlayer)owner, attack, true)) return null;
        // Example for a player with effective str 100 and melee 50 who asks for 0 damage at
        // multiplier 2 with rush: the base becomes 6700 from stats, times 2 is 13400, times 1.18
        // is about 15812.
        float finalDamage = baseDamageForCaster(owner, damage);
        if (strengthMultiplier > 0.0F) finalDamage *= strengthMultiplier;
        finalDamage = damageForMethod(finalDamage, attack);

        World world = owner.field_70170_p;
        // The trailing byte 0 selects the attacking mode; summonVisual passes 1 instead.
        EntityHexDragon dragon = new EntityHexDragon(world, owner, hitTarget, (byte)0);
        dragon.setAttackMethod(attack);
        dragon.setDamage(finalDamage);
        dragon.setOwnerDragonFormEnabled((attack == 1 || attack == 3) && carryPlayerAsDragon && ModConfig.enableDragonFistCommandDragonForm);
        // With no target, the dragon flies along the caster's look vector, or +Z if there is none,
        // and starts 1.2 units ahead in x and z and at 0.75 of func_70047_e() above the caster's
        // y.
        if (hitTarget == null) {
            Vec3 look = owner.func_70040_Z();
            if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
            dragon.setDirection((float)look.field_72450_a, (float)look.field_72448_b, (float)look.field_72449_c);
            dragon.func_70107_b(owner.field_70165_t + look.field_72450_a * 1.2D, owner.field_70163_u + owner.func_70047_e() * 0.75D, owner.field_70161_v + look.field_72449_c * 1.2D);
        }
        // The cooldown starts only once the world has taken the entity, so a rejected spawn leaves
        // no cooldown behind.
        if (!world.func_72838_d(dragon)) return null;
        startDragonFistCooldown(owner, attack);
        // The sound is cosmetic, so any failure while playing it is swallowed and the dragon is
        // still returned.
        try { world.func_72956_a(owner, "mob.enderdragon.growl", 0.75F, 1.35F); } catch (Throwable ignored) {}
        return dragon;
    }

    /**
     * Spawns a mode-1 dragon with no target and no damage setup, only a lifetime and a scale;
     * non-positive values fall back to 180 ticks and 1.38. No cooldown, skill or ki check applies.
     */
    public static EntityHexDragon summonVisual(Object caster, int lifeTicks, float scale) {
        EntityLivingBase owner = HexScriptEntity.living(caster);
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K || owner.field_70128_L) return null;
        EntityHexDragon dragon = new EntityHexDragon(owner.field_70170_p, owner, null, (byte)1);
        dragon.setLife(lifeTicks > 0 ? lifeTicks : 180);
        dragon.setScale(scale > 0.0F ? scale : 1.38F);
        owner.field_70170_p.func_72838_d(dragon);
        return dragon;
    }

    public static int getSkillLevel(Object player, String method) {
        // Anything that does not resolve to a player reads as level 0; the stored value comes from
        // HexSkillNBT.
        EntityPlayer p = HexScriptEntity.entity(player) instanceof EntityPlayer ? (EntityPlayer)HexScriptEntity.entity(player) : null;
        return p == null ? 0 : HexSkillNBT.getDragonFistLevel(p, method);
    }

    public static int setSkillLevel(Object player, String method, int level) {
        EntityPlayer p = HexScriptEntity.entity(player) instanceof EntityPlayer ? (EntityPlayer)HexScriptEntity.entity(player) : null;
        // Returns whatever HexSkillNBT.setDragonFistLevel returns, or 0 for non-players.
        return p == null ? 0 : HexSkillNBT.setDragonFistLevel(p, method, level);
    }

    public static boolean hasSkill(Object player, String method) {
        return getSkillLevel(player, method) > 0;
    }

    /**
     * Without a method, the answer covers all four attacks: the longest remaining cooldown among
     * them.
     */
    public static boolean isOnCooldown(Object player) {
        EntityLivingBase living = HexScriptEntity.living(player);
        return living != null && getSharedCooldownLeft(living) > 0;
    }

    public static boolean isOnCooldown(Object player, String method) {
        EntityLivingBase living = HexScriptEntity.living(player);
        return living != null && getCooldownLeft(living, methodToAttack(method)) > 0;
    }

    public static int getCooldownLeft(Object player) {
        EntityLivingBase living = HexScriptEntity.living(player);
        return living == null ? 0 : getSharedCooldownLeft(living);
    }

    public static int getCooldownLeft(Object player, String method) {
        EntityLivingBase living = HexScriptEntity.living(player);
        return living == null ? 0 : getCooldownLeft(living, methodToAttack(method));
    }

    /**
     * Case-insensitive, and each attack accepts several aliases. Null, empty and unknown names map
     * to 0, which both spawn and the cooldown key treat as normal.
     */
    public static byte methodToAttack(String method) {
        String m = method == null ? "" : method.toLowerCase();
        if ("rush".equals(m) || "xeno".equals(m) || "xv2".equals(m) || "dragon".equals(m)) return 1;
        if ("loop".equals(m) || "freeze".equals(m) || "circle".equals(m)) return 2;
        if ("blast".equals(m) || "beam".equals(m) || "turn".equals(m)) return 3;
        return 0;
    }

    /**
     * When a cooldown blocks a use, the remaining and full durations are resent so the client
     * display matches the server; the full duration is floored at 1 for the packet.
     */
    private static boolean isDragonFistCooldownActive(EntityLivingBase owner, byte requestedMethod) {
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return false;
        int remaining = getCooldownLeft(owner, requestedMethod);
        if (remaining <= 0) return false;
        syncCooldown(owner, requestedMethod, remaining, Math.max(1, cooldownForMethod(requestedMethod)));
        return true;
    }

    /**
     * Only players get cooldowns, and a configured duration of 0 records none. Example: world time
     * 10000 and a 200-tick rush cooldown store 10200 under the rush key.
     */
    private static void startDragonFistCooldown(EntityLivingBase owner, byte method) {
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return;
        if (!(owner instanceof EntityPlayer)) return;
        int cooldownTicks = cooldownForMethod(method);
        if (cooldownTicks <= 0) return;
        long endTick = owner.field_70170_p.func_82737_E() + (long)cooldownTicks;
        NBTTagCompound tag = owner.getEntityData();
        if (tag != null) tag.func_74772_a(cooldownTag(method), endTick);
        syncCooldown(owner, method, cooldownTicks, cooldownTicks);
    }

    /**
     * Example: with 40 ticks left on rush and 90 on blast, the result is 90.
     */
    private static int getSharedCooldownLeft(EntityLivingBase owner) {
        int max = 0;
        max = Math.max(max, getCooldownLeft(owner, (byte)0));
        max = Math.max(max, getCooldownLeft(owner, (byte)1));
        max = Math.max(max, getCooldownLeft(owner, (byte)2));
        max = Math.max(max, getCooldownLeft(owner, (byte)3));
        return max;
    }

    private static byte getLongestCooldownMethod(EntityLivingBase owner) {
        byte bestMethod = 0;
        int bestLeft = getCooldownLeft(owner, bestMethod);
        int rushLeft = getCooldownLeft(owner, (byte)1);
        if (rushLeft > bestLeft) { bestLeft = rushLeft; bestMethod = 1; }
        int loopLeft = getCooldownLeft(owner, (byte)2);
        if (loopLeft > bestLeft) { bestLeft = loopLeft; bestMethod = 2; }
        int blastLeft = getCooldownLeft(owner, (byte)3);
        if (blastLeft > bestLeft) bestMethod = 3;
        return bestMethod;
    }

    /**
     * Subtracts the current world time from the stored end tick; a missing key reads as 0 and
     * means no cooldown. Example: an end of 10200 at time 10150 gives 50. An expired entry is
     * removed on read, and any exception counts as no cooldown.
     */
    private static int getCooldownLeft(EntityLivingBase owner, byte method) {
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return 0;
        try {
            NBTTagCompound tag = owner.getEntityData();
            if (tag == null) return 0;
            String key = cooldownTag(method);
            long endTick = tag.func_74763_f(key);
            if (endTick <= 0L) return 0;
            long remaining = endTick - owner.field_70170_p.func_82737_E();
            if (remaining <= 0L) { tag.func_82580_o(key); return 0; }
            // Clamped so a very distant end tick cannot overflow the int cast.
            return (int)Math.min(Integer.MAX_VALUE, remaining);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static String cooldownTag(byte method) {
        return TAG_DF_COOLDOWN_END_PREFIX + methodName(method);
    }

    /**
     * Negative config values are treated as 0, which disables that method's cooldown.
     */
    private static int cooldownForMethod(byte method) {
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushCooldownTicks);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopCooldownTicks);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastCooldownTicks);
        return Math.max(0, ModConfig.dragonFistNormalCooldownTicks);
    }

    /**
     * These names are also the packet's method name and the NBT key suffix, so changing them
     * changes which stored keys are read.
     */
    private static String methodName(byte method) {
        if (method == 1) return "rush";
        if (method == 2) return "loop";
        if (method == 3) return "blast";
        return "normal";
    }

    /**
     * Only server-side player entities can receive the packet; a missing channel or a failed send
     * is ignored.
     */
    private static void syncCooldown(EntityLivingBase owner, byte method, int remainingTicks, int maxTicks) {
        if (!(owner instanceof EntityPlayerMP)) return;
        try {
            if (HexFracNet.CHANNEL != null) HexFracNet.CHANNEL.sendTo(new PacketDragonFistCooldownSync(methodName(method), remainingTicks, Math.max(1, maxTicks)), (EntityPlayerMP)owner);
        } catch (Throwable ignored) {}
    }

    /**
     * The request, or 260 when it is non-positive, is raised to the player's stat-derived damage
     * if that is higher; non-players keep the requested value.
     */
    private static float baseDamageForCaster(EntityLivingBase owner, float requestedDamage) {
        float value = requestedDamage <= 0.0F ? 260.0F : requestedDamage;
        if (owner instanceof EntityPlayer) {
            float statDamage = playerStatDamage((EntityPlayer)owner);
            if (value < statDamage) value = statDamage;
        }
        return value;
    }

    /**
     * Damage is 5000 + 16 × effective str + 2 × melee, where melee is the larger of main_attack
     * plus main_attack_boost and the vanilla attack damage attribute. Each source that fails reads
     * as 0, and since every term is non-negative a finite result is never below 5000. Example: str
     * 100 and melee 50 give 6700. NaN or infinite results fall back to 260, and the result is
     * capped at 2,000,000,000.
     */
    private static float playerStatDamage(EntityPlayer player) {
        if (player == null) return 260.0F;
        double strength = 0.0D;
        double melee = 0.0D;
        try {
            HexPlayerStats.Snapshot stats = HexPlayerStats.snapshot(player);
            if (stats != null) strength = Math.max(0.0D, stats.getStatEffective("str"));
        } catch (Throwable ignored) {}
        melee = Math.max(melee, readAttribute(player, "main_attack"));
        melee += Math.max(0.0D, readAttribute(player, "main_attack_boost"));
        try {
            IAttributeInstance attack = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if (attack != null) melee = Math.max(melee, attack.func_111126_e());
        } catch (Throwable ignored) {}
        double value = 5000.0D + strength * 16.0D + melee * 2.0D;
        if (Double.isNaN(value) || Double.isInfinite(value) || value < 260.0D) value = 260.0D;
        if (value > 2000000000.0D) value = 2000000000.0D;
        return (float)value;
    }

    /**
     * Looks the attribute up by name in the player's attribute map; an absent attribute, a
     * negative value or an exception all give 0.
     */
    private static double readAttribute(EntityPlayer player, String name) {
        if (player == null || name == null || name.length() == 0) return 0.0D;
        try {
            IAttributeInstance inst = player.func_110140_aT().func_111152_a(name);
            return inst == null ? 0.0D : Math.max(0.0D, inst.func_111126_e());
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Per-attack multipliers are rush 1.18, loop 1.32 and blast 1.25, with 1.10 for normal or
     * anything else.
     */
    private static float damageForMethod(float base, byte method) {
        if (method == 1) return base * 1.18F;
        if (method == 2) return base * 1.32F;
        if (method == 3) return base * 1.25F;
        return base * 1.10F;
    }
}

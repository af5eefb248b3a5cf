/*
 * Keeps a short, server-side armed window in a living entity's NBT data, and turns the next
 * qualifying hit into a dragon attack. arm checks for an existing window, the per-method cooldown,
 * the skill and the Ki cost, in that order, then writes the end tick, damage, method and carry
 * flag and tells the client. The update handler clears lapsed windows and emits charge particles,
 * while the attack and hurt handlers pass each hit to tryTrigger. A qualifying hit disarms the
 * caster, knocks the target up, spawns an EntityHexDragon with the stored settings, and starts
 * that method's cooldown, whose end tick is also kept in the same NBT compound.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDragonFistCooldownSync;
import com.example.examplemod.network.PacketDragonFistRushWindowSync;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * DBC Dragon Fist command trigger.
 *
 * Flow:
 * 1. Player uses Dragon Fist and spends Ki. The skill does not immediately deal damage.
 * 2. The next close-range hit by that armed player triggers the selected dragon-fist dragon.
 *    Method 1 is HexDragonFistRush, method 2 is HexDragonFistLoop, and method 3 is HexDragonFistBlast.
 * 3. If no hit happens before the window ends, the armed window is cleared.
 */
public final class DragonFistRushController {
    /**
     * Window length used when arm receives a non-positive windowTicks, and the fallback max
     * reported when no stored max exists.
     */
    public static final int DEFAULT_WINDOW_TICKS = 60;

    /**
     * NBT keys on the caster's entity data. The window is stored as an absolute end tick rather
     * than a countdown, so nothing has to decrement it each tick.
     */
    private static final String TAG_ACTIVE_UNTIL = "HexDragonFistRushActiveUntil";
    private static final String TAG_ACTIVE_MAX = "HexDragonFistRushActiveMax";
    private static final String TAG_DAMAGE = "HexDragonFistRushDamage";
    private static final String TAG_METHOD = "HexDragonFistRushMethod";
    private static final String TAG_CARRY = "HexDragonFistRushCarry";
    private static final String TAG_TRIGGER_TICK = "HexDragonFistRushTriggerTick";
    /**
     * Each method's cooldown end tick is stored under this prefix plus "rush", "loop", "blast" or
     * "normal", so the four cooldowns never overwrite one another.
     */
    private static final String TAG_DF_COOLDOWN_END_PREFIX = "HexDragonFistCooldownEnd_";

    /**
     * Shortcut that arms method 1.
     */
    public static boolean arm(EntityLivingBase caster, float damage, int windowTicks, boolean carryPlayerAsDragon) {
        return arm(caster, (byte) 1, damage, windowTicks, carryPlayerAsDragon);
    }

    public static boolean arm(EntityLivingBase caster, byte method, float damage, int windowTicks, boolean carryPlayerAsDragon) {
        if (caster == null || caster.field_70170_p == null || caster.field_70170_p.field_72995_K || caster.field_70128_L) return false;
        // Any method value outside 1 to 3 is treated as method 1, so the stored method is always
        // 1, 2 or 3.
        if (method != 1 && method != 2 && method != 3) method = 1;

        // An active window makes arm return false before any cooldown, skill or Ki check, and only
        // re-sends the current window to the client.
        int existingWindow = remainingTicks(caster);
        if (existingWindow > 0) {
            // Do not spend Ki again while a short command window is already active.
            syncWindow(caster, existingWindow, getArmedMax(caster), getArmedMethod(caster));
            return false;
        }

        // The cooldown and skill checks come before consumeDragonFistKi, so a refused attempt
        // costs no Ki. Non-player casters skip all three checks.
        if (caster instanceof EntityPlayer && isDragonFistCooldownActive(caster, method)) {
            return false;
        }

        // First require the selected Dragon Fist skill, then spend the selected method's Ki.
        if (caster instanceof EntityPlayer && !HexSkillNBT.requireDragonFist((EntityPlayer) caster, method, true)) {
            return false;
        }

        if (caster instanceof EntityPlayer && !HexDBCPlayerEnergy.consumeDragonFistKi((EntityPlayer) caster, method, true)) {
            return false;
        }

        // Example: with windowTicks 0 and now at 1000, max is 60 and the stored end tick is 1060,
        // so remainingTicks reports 15 at tick 1045.
        int max = windowTicks > 0 ? windowTicks : DEFAULT_WINDOW_TICKS;
        long now = caster.field_70170_p.func_82737_E();
        NBTTagCompound data = caster.getEntityData();
        if (data == null) return false;
        data.func_74772_a(TAG_ACTIVE_UNTIL, now + (long) max);
        data.func_74768_a(TAG_ACTIVE_MAX, max);
        // A damage of zero or below is stored as 260.
        data.func_74776_a(TAG_DAMAGE, damage > 0.0f ? damage : 260.0f);
        data.func_74774_a(TAG_METHOD, method);
        // The carry flag needs method 1 or 3, the caller's request and the config switch all
        // together. Method 2 never carries.
        data.func_74757_a(TAG_CARRY, (method == 1 || method == 3) && carryPlayerAsDragon && ModConfig.enableDragonFistCommandDragonForm);
        // Removes any leftover trigger tick from an earlier window.
        data.func_82580_o(TAG_TRIGGER_TICK);

        syncWindow(caster, max, max, method);
        spawnReadyParticles(caster, true);
        try {
            // Sound pitch differs by method: 1.25 for loop, 1.05 for blast and 1.65 for rush.
            caster.field_70170_p.func_72956_a(caster, "mob.enderdragon.growl", 0.55f, method == 2 ? 1.25f : method == 3 ? 1.05f : 1.65f);
        } catch (Throwable ignored) {}
        return true;
    }

    public static boolean isArmed(EntityLivingBase living) {
        return remainingTicks(living) > 0;
    }

    /**
     * Returns 0 on the client side, when no end tick is stored, once the end tick is reached, or
     * if reading the data throws. Large gaps are clamped to Integer.MAX_VALUE before the cast to
     * int.
     */
    public static int remainingTicks(EntityLivingBase living) {
        if (living == null || living.field_70170_p == null || living.field_70170_p.field_72995_K) return 0;
        try {
            NBTTagCompound data = living.getEntityData();
            long until = data.func_74763_f(TAG_ACTIVE_UNTIL);
            if (until <= 0L) return 0;
            long rem = until - living.field_70170_p.func_82737_E();
            return rem > 0L ? (int) Math.min(Integer.MAX_VALUE, rem) : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static void clear(EntityLivingBase living) {
        clear(living, true);
    }

    /**
     * Removes every window key, including the trigger tick. With sync set, the client is told the
     * window is 0 with the default max and method 1.
     */
    public static void clear(EntityLivingBase living, boolean sync) {
        if (living == null) return;
        try {
            NBTTagCompound data = living.getEntityData();
            data.func_82580_o(TAG_ACTIVE_UNTIL);
            data.func_82580_o(TAG_ACTIVE_MAX);
            data.func_82580_o(TAG_DAMAGE);
            data.func_82580_o(TAG_METHOD);
            data.func_82580_o(TAG_CARRY);
            data.func_82580_o(TAG_TRIGGER_TICK);
        } catch (Throwable ignored) {}
        if (sync) {
            syncWindow(living, 0, DEFAULT_WINDOW_TICKS, (byte) 1);
        }
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        if (event == null || event.entityLiving == null) return;
        EntityLivingBase living = event.entityLiving;
        World world = living.field_70170_p;
        if (world == null || world.field_72995_K) return;

        // This is the only place where a lapsed window is cleared automatically. The end tick
        // stays in NBT until this update sees rem at 0 and a tag still present, and then the
        // client is notified once.
        int rem = remainingTicks(living);
        if (rem <= 0) {
            if (hasWindowTag(living)) clear(living, true);
            return;
        }

        // Light charge particles only; no damage here.
        if ((world.func_82737_E() & 3L) == 0L) {
            spawnReadyParticles(living, false);
        }
    }

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        if (event == null || event.entityLiving == null || event.source == null) return;
        // When tryTrigger fires, the attack event is cancelled, so the ordinary hit is replaced by
        // the dragon.
        if (tryTrigger(event.source, event.entityLiving, event.ammount) && event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (event == null || event.entityLiving == null || event.source == null) return;
        // The hurt path fires the same trigger. It zeroes the damage as well as cancelling, so a
        // hit that reaches this stage still deals no normal damage.
        if (tryTrigger(event.source, event.entityLiving, event.ammount)) {
            event.ammount = 0.0f;
            if (event.isCancelable()) event.setCanceled(true);
        }
    }

    /**
     * Returns true only when the attacker is armed, the hit counts as direct, and the target
     * differs from the attacker and is still alive. Returning false leaves the event untouched.
     */
    private static boolean tryTrigger(DamageSource source, EntityLivingBase target, float incomingDamage) {
        EntityLivingBase caster = resolveAttacker(source);
        if (caster == null || target == null || caster == target) return false;
        if (caster.field_70170_p == null || caster.field_70170_p.field_72995_K || target.field_70128_L) return false;
        if (!isArmed(caster)) return false;
        if (!isDirectEnough(source, caster, target)) return false;

        long now = caster.field_70170_p.func_82737_E();
        NBTTagCompound data = caster.getEntityData();
        long last = data.func_74763_f(TAG_TRIGGER_TICK);
        if (last == now) return true; // prevent hurt+attack double-firing
        // The current tick is recorded before the stored settings are read and cleared.
        data.func_74772_a(TAG_TRIGGER_TICK, now);

        // A missing damage key reads as 0, which spawnDragon turns back into 260.
        float damage = data.func_74760_g(TAG_DAMAGE);
        byte method = data.func_74771_c(TAG_METHOD);
        if (method != 2 && method != 3) method = 1;
        boolean carry = (method == 1 || method == 3) && data.func_74767_n(TAG_CARRY);
        // Disarming happens before the dragon spawns. Any further hit by this caster then fails
        // the isArmed check until arm succeeds again.
        clear(caster, true);

        // Knock the target up, then spawn the dragon and start this method's cooldown.
        applyOpeningStrike(caster, target, method);
        spawnDragon(caster, target, method, damage, carry);
        startCooldownOnSuccessfulTrigger(caster, method);
        return true;
    }

    /**
     * The attacker is taken from func_76346_g first and from func_76364_f second, and only if it
     * is an EntityLivingBase. Otherwise the hit cannot trigger.
     */
    private static EntityLivingBase resolveAttacker(DamageSource source) {
        if (source == null) return null;
        Entity entity = source.func_76346_g();
        if (entity instanceof EntityLivingBase) return (EntityLivingBase) entity;
        Entity sourceEntity = source.func_76364_f();
        return sourceEntity instanceof EntityLivingBase ? (EntityLivingBase) sourceEntity : null;
    }

    /**
     * A source entity other than the caster rejects the hit. A null source entity is allowed
     * through to the measure check, which must be at most 49.0.
     */
    private static boolean isDirectEnough(DamageSource source, EntityLivingBase caster, EntityLivingBase target) {
        if (source == null || caster == null || target == null) return false;
        Entity sourceEntity = source.func_76364_f();
        if (sourceEntity != null && sourceEntity != caster) return false;
        return caster.func_70068_e(target) <= 49.0D;
    }

    private static void applyOpeningStrike(EntityLivingBase caster, EntityLivingBase target, byte method) {
        if (caster == null || target == null || target.field_70128_L) return;
        // The push direction is the horizontal offset from caster to target, normalised. Example:
        // dx 3 and dz 4 give len 5, so the direction is 0.6 and 0.8.
        double dx = target.field_70165_t - caster.field_70165_t;
        double dz = target.field_70161_v - caster.field_70161_v;
        double len = Math.sqrt(dx * dx + dz * dz);
        // When the two stand at the same horizontal spot, the caster's look vector is used
        // instead. If that is also vertical, the push falls back to the unit vector along z.
        if (len < 0.0001D) {
            Vec3 look = caster.func_70040_Z();
            if (look != null) {
                dx = look.field_72450_a;
                dz = look.field_72449_c;
                len = Math.sqrt(dx * dx + dz * dz);
            }
        }
        if (len < 0.0001D) { dx = 0.0D; dz = 1.0D; len = 1.0D; }
        dx /= len;
        dz /= len;
        if (method == 3) {
            // Blast: weaker push and lift than the other methods.
            target.field_70159_w = target.field_70159_w * 0.18D + dx * 0.16D;
            target.field_70181_x = Math.max(target.field_70181_x * 0.10D, 0.0D) + 0.18D;
            target.field_70179_y = target.field_70179_y * 0.18D + dz * 0.16D;
        } else {
            // The target keeps 20 percent of its horizontal motion and adds 0.30 along the
            // direction, so the 0.6/0.8 example adds 0.18 and 0.24. Vertical motion keeps at most
            // 15 percent of any upward part, never a downward one, and then adds 0.52.
            target.field_70159_w = target.field_70159_w * 0.20D + dx * 0.30D;
            target.field_70181_x = Math.max(target.field_70181_x * 0.15D, 0.0D) + 0.52D;
            target.field_70179_y = target.field_70179_y * 0.20D + dz * 0.30D;
        }
        target.field_70143_R = 0.0F;
        target.field_70133_I = true;
        try { caster.field_70170_p.func_72956_a(target, "random.anvil_land", 0.42f, method == 3 ? 1.35f : 1.55f); } catch (Throwable ignored) {}
    }

    private static void spawnDragon(EntityLivingBase caster, EntityLivingBase target, byte method, float damage, boolean carryPlayerAsDragon) {
        World world = caster.field_70170_p;
        if (world == null || world.field_72995_K) return;
        // The dragon is built with this caster as owner and the hit entity as target, then
        // configured before it is added to the world.
        EntityHexDragon dragon = new EntityHexDragon(world, caster, target, (byte) 0);
        dragon.setAttackMethod(method);
        // The 260 default is applied here as well, because the stored damage may be missing.
        dragon.setDamage(damage > 0.0F ? damage : 260.0F);
        dragon.setOwnerDragonFormEnabled(carryPlayerAsDragon && ModConfig.enableDragonFistCommandDragonForm);
        Vec3 look = caster.func_70040_Z();
        if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
        // Loop aims along the look vector's horizontal parts with a fixed vertical part of 0.82,
        // and starts 1.15 ahead of the caster.
        if (method == 2) {
            dragon.setDirection((float) look.field_72450_a, 0.82f, (float) look.field_72449_c);
            dragon.func_70107_b(caster.field_70165_t + look.field_72450_a * 1.15D, caster.field_70163_u + caster.func_70047_e() * 0.90D, caster.field_70161_v + look.field_72449_c * 1.15D);
        } else if (method == 3 && target != null) {
            // Blast: aim from the caster's upper body toward the target's body.
            double dx = target.field_70165_t - caster.field_70165_t;
            // Blast aims from 0.75 of func_70047_e above the caster to 0.55 of the target's
            // height. A zero-length aim falls back to len 1 to avoid dividing by zero.
            double dy = (target.field_70163_u + target.field_70131_O * 0.55D) - (caster.field_70163_u + caster.func_70047_e() * 0.75D);
            double dz = target.field_70161_v - caster.field_70161_v;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 0.0001D) len = 1.0D;
            dragon.setDirection((float) (dx / len), (float) (dy / len), (float) (dz / len));
            dragon.func_70107_b(caster.field_70165_t + (dx / len) * 0.90D, caster.field_70163_u + caster.func_70047_e() * 0.75D, caster.field_70161_v + (dz / len) * 0.90D);
        } else {
            // Rush, and blast without a target, follow the full look vector and start 1.20 ahead.
            dragon.setDirection((float) look.field_72450_a, (float) look.field_72448_b, (float) look.field_72449_c);
            dragon.func_70107_b(caster.field_70165_t + look.field_72450_a * 1.20D, caster.field_70163_u + caster.func_70047_e() * 0.75D, caster.field_70161_v + look.field_72449_c * 1.20D);
        }
        world.func_72838_d(dragon);
        spawnLaunchParticles(caster, target);
        float f = method == 2 ? 0.95f : method == 3 ? 0.88f : 1.28f;
        try { world.func_72956_a(caster, "mob.enderdragon.growl", 0.85f, f); } catch (Throwable ignored) {}
    }


    /**
     * Cooldowns are stored and synced only for server-side players. A method whose configured
     * cooldown is 0 starts none. The client receives remaining equal to max, which shows a full
     * bar.
     */
    private static void startCooldownOnSuccessfulTrigger(EntityLivingBase caster, byte method) {
        if (!(caster instanceof EntityPlayerMP) || caster.field_70170_p == null || caster.field_70170_p.field_72995_K) return;
        int cooldownTicks = cooldownForMethod(method);
        if (cooldownTicks <= 0) return;
        long endTick = caster.field_70170_p.func_82737_E() + (long) cooldownTicks;
        try {
            NBTTagCompound tag = caster.getEntityData();
            if (tag != null) tag.func_74772_a(cooldownTag(methodName(method)), Math.max(0L, endTick));
        } catch (Throwable ignored) {}
        syncCooldown((EntityPlayerMP) caster, methodName(method), cooldownTicks, cooldownTicks);
    }

    /**
     * On a hit, the client is re-sent the remaining time, with the max taken from the config value
     * and raised to at least 1.
     */
    private static boolean isDragonFistCooldownActive(EntityLivingBase caster, byte requestedMethod) {
        // Independent cooldowns for Normal/Rush/Loop/Blast. Trying to use one of
        // these methods while its own cooldown is active does not consume Ki.
        int remaining = getCooldownLeft(caster, methodName(requestedMethod));
        if (remaining <= 0) return false;
        if (caster instanceof EntityPlayerMP) {
            syncCooldown((EntityPlayerMP) caster, methodName(requestedMethod), remaining, Math.max(1, cooldownForMethod(requestedMethod)));
        }
        return true;
    }

    private static int getSharedCooldownLeft(EntityLivingBase caster) {
        int max = 0;
        max = Math.max(max, getCooldownLeft(caster, methodName((byte) 0)));
        max = Math.max(max, getCooldownLeft(caster, methodName((byte) 1)));
        max = Math.max(max, getCooldownLeft(caster, methodName((byte) 2)));
        max = Math.max(max, getCooldownLeft(caster, methodName((byte) 3)));
        return max;
    }

    private static byte getLongestCooldownMethod(EntityLivingBase caster) {
        byte bestMethod = 0;
        int bestLeft = getCooldownLeft(caster, methodName((byte) 0));
        int rushLeft = getCooldownLeft(caster, methodName((byte) 1));
        if (rushLeft > bestLeft) { bestLeft = rushLeft; bestMethod = 1; }
        int loopLeft = getCooldownLeft(caster, methodName((byte) 2));
        if (loopLeft > bestLeft) { bestLeft = loopLeft; bestMethod = 2; }
        int blastLeft = getCooldownLeft(caster, methodName((byte) 3));
        if (blastLeft > bestLeft) { bestLeft = blastLeft; bestMethod = 3; }
        return bestMethod;
    }

    /**
     * Reading an expired cooldown removes its key, so stale end ticks are cleaned up lazily. Any
     * failure reads as no cooldown.
     */
    private static int getCooldownLeft(EntityLivingBase caster, String methodName) {
        if (caster == null || caster.field_70170_p == null || caster.field_70170_p.field_72995_K) return 0;
        try {
            NBTTagCompound tag = caster.getEntityData();
            if (tag == null) return 0;
            String key = cooldownTag(methodName);
            long endTick = tag.func_74763_f(key);
            if (endTick <= 0L) return 0;
            long remaining = endTick - caster.field_70170_p.func_82737_E();
            if (remaining <= 0L) {
                tag.func_82580_o(key);
                return 0;
            }
            return (int) Math.min(Integer.MAX_VALUE, remaining);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Any stored max of 0 or below, or a failed read, yields the 60-tick default.
     */
    private static int getArmedMax(EntityLivingBase living) {
        try {
            int max = living.getEntityData().func_74762_e(TAG_ACTIVE_MAX);
            return max > 0 ? max : DEFAULT_WINDOW_TICKS;
        } catch (Throwable ignored) {
            return DEFAULT_WINDOW_TICKS;
        }
    }

    /**
     * Negative config values count as 0. Method 0, and any other value not covered by 1 to 3, uses
     * the normal cooldown.
     */
    private static int cooldownForMethod(byte method) {
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushCooldownTicks);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopCooldownTicks);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastCooldownTicks);
        return Math.max(0, ModConfig.dragonFistNormalCooldownTicks);
    }

    private static String methodName(byte method) {
        return method == 1 ? "rush" : method == 2 ? "loop" : method == 3 ? "blast" : "normal";
    }

    /**
     * Names are lower-cased, and anything other than rush, loop or blast maps to normal. For
     * example, "RUSH" becomes the key prefix plus "rush", and null becomes the prefix plus
     * "normal".
     */
    private static String cooldownTag(String methodName) {
        String safe = methodName == null ? "normal" : methodName.toLowerCase();
        if (!"rush".equals(safe) && !"loop".equals(safe) && !"blast".equals(safe)) safe = "normal";
        return TAG_DF_COOLDOWN_END_PREFIX + safe;
    }

    /**
     * Sends nothing when the channel is null. Send errors are swallowed, so a failed sync never
     * blocks the cooldown itself.
     */
    private static void syncCooldown(EntityPlayerMP player, String method, int remainingTicks, int maxTicks) {
        try {
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(new PacketDragonFistCooldownSync(method, remainingTicks, Math.max(1, maxTicks)), player);
            }
        } catch (Throwable ignored) {}
    }

    private static boolean hasWindowTag(EntityLivingBase living) {
        try {
            return living.getEntityData().func_74764_b(TAG_ACTIVE_UNTIL);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void syncWindow(EntityLivingBase living, int remaining, int max) {
        syncWindow(living, remaining, max, getArmedMethod(living));
    }

    /**
     * Only server-side players are sent the window packet, with max raised to at least 1.
     */
    private static void syncWindow(EntityLivingBase living, int remaining, int max, byte method) {
        if (!(living instanceof EntityPlayerMP)) return;
        try {
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(new PacketDragonFistRushWindowSync(remaining, Math.max(1, max), method), (EntityPlayerMP) living);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * A missing or invalid method tag, or a failed read, yields method 1.
     */
    private static byte getArmedMethod(EntityLivingBase living) {
        try {
            byte method = living.getEntityData().func_74771_c(TAG_METHOD);
            if (method == 2 || method == 3) return method;
        } catch (Throwable ignored) {}
        return 1;
    }

    /**
     * The burst used on arming emits 18 sparks plus 10 mobSpell particles, while the periodic puff
     * emits 3 sparks. Nothing is emitted outside a WorldServer.
     */
    private static void spawnReadyParticles(EntityLivingBase living, boolean burst) {
        if (living == null || !(living.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) living.field_70170_p;
        double x = living.field_70165_t;
        double y = living.field_70163_u + living.field_70131_O * 0.55D;
        double z = living.field_70161_v;
        int sparks = burst ? 18 : 3;
        int spells = burst ? 10 : 0;
        ws.func_147487_a("fireworksSpark", x, y, z, sparks, 0.35D, 0.65D, 0.35D, 0.035D);
        if (spells > 0) ws.func_147487_a("mobSpell", x, y + 0.10D, z, spells, 1.0D, 0.58D, 0.08D, 1.0D);
    }

    /**
     * One large explosion and 26 sparks are placed at the target's body as the dragon launches.
     */
    private static void spawnLaunchParticles(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || !(caster.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) caster.field_70170_p;
        ws.func_147487_a("largeexplode", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.45D, target.field_70161_v, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        ws.func_147487_a("fireworksSpark", target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.55D, target.field_70161_v, 26, 0.35D, 0.35D, 0.35D, 0.06D);
    }
}

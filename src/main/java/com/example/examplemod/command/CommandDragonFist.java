/*
 * Handles a player-only command that fires a dragon fist attack as normal, rush, loop or blast.
 * Arguments pick the method and an optional debug damage. The command then runs the HexSkillNBT
 * check and tests a per-method cooldown, stored as an end tick in the player's entity NBT. Rush,
 * loop and blast are armed through DragonFistRushController and return at that point. Normal
 * consumes ki, spawns an EntityHexDragon at a looked-at target or along the look vector, records
 * the cooldown end and sends it to the client with PacketDragonFistCooldownSync.
 */
package com.example.examplemod.command;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDragonFistCooldownSync;
import com.example.examplemod.server.DragonFistRushController;
import com.example.examplemod.server.HexDBCPlayerEnergy;
import com.example.examplemod.server.HexPlayerStats;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public class CommandDragonFist extends CommandBase {

    /**
     * Joined with a normalized method name by cooldownTag, giving one NBT key per method, such as
     * "HexDragonFistCooldownEnd_rush".
     */
    private static final String TAG_DF_COOLDOWN_END_PREFIX = "HexDragonFistCooldownEnd_";

    @Override
    public String func_71517_b() {
        return "dragonfist";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/dragonfist [normal|rush|loop|blast] [damage <debugAmount>]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    /**
     * With no argument or one, the method words are offered. With exactly two, the second may
     * complete to "damage". With more, null is returned and nothing is suggested.
     */
    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        if (args != null && args.length > 1) {
            if (args.length == 2) {
                return func_71530_a(args, new String[] {"damage"});
            }
            return null;
        }
        return func_71530_a(args, new String[] {"normal", "rush", "xeno", "xv2", "loop", "freeze", "circle", "blast", "beam"});
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayer)) {
            sender.func_145747_a(new ChatComponentText("Player only."));
            return;
        }

        EntityPlayer player = (EntityPlayer) sender;
        World world = player.field_70170_p;
        if (world.field_72995_K) {
            return;
        }

        // Defaults select the normal method. A damageOverride of -1 means no override, because
        // only values above zero are used later.
        byte mode = 0;
        byte attackMethod = 0;
        String methodName = "normal";
        float damageOverride = -1.0f;

        // Arguments are read left to right, so a later method word replaces an earlier one, and
        // "damage" consumes the argument after it. For example, "loop damage 500" gives method 2
        // with 500 damage, while a trailing "damage" with nothing after it is ignored.
        for (int i = 0; i < args.length; ++i) {
            String arg = args[i] == null ? "" : args[i].toLowerCase();
            if ("normal".equals(arg) || "fx".equals(arg) || "fist".equals(arg)) {
                mode = 0;
                attackMethod = 0;
                methodName = "normal";
            } else if ("rush".equals(arg) || "xeno".equals(arg) || "xv2".equals(arg) || "dragon".equals(arg)) {
                mode = 0;
                attackMethod = 1;
                methodName = "rush";
            } else if ("loop".equals(arg) || "freeze".equals(arg) || "circle".equals(arg)) {
                mode = 0;
                attackMethod = 2;
                methodName = "loop";
            } else if ("blast".equals(arg) || "beam".equals(arg) || "turn".equals(arg)) {
                mode = 0;
                attackMethod = 3;
                methodName = "blast";
            } else if ("damage".equals(arg) && i + 1 < args.length) {
                // An unparseable value keeps the previous override, so "damage abc" leaves stat
                // damage in place.
                damageOverride = parseFloatSafe(args[++i], damageOverride);
            }
        }

        // Stops before any cooldown, arming or damage work when the skill check fails.
        if (mode == 0 && !HexSkillNBT.requireDragonFist(player, attackMethod, true)) {
            return;
        }

        // Only a positive override replaces stat damage. Zero, negative or NaN values fall back to
        // playerStatDamage.
        float baseDamage = damageOverride > 0.0f ? damageOverride : playerStatDamage(player);
        boolean debugDamageOverride = damageOverride > 0.0f;
        String damageModeLabel = debugDamageOverride ? "Debug damage" : "Stat damage";

        if (mode == 0) {
            long now = world.func_82737_E();
            int cooldownTicks = cooldownForMethod(attackMethod);
            long cdEnd = getCooldownEnd(player, methodName);
            // A configured cooldown of 0 never blocks, whatever end tick is stored.
            if (cooldownTicks > 0 && cdEnd > now) {
                // The remaining count is at least one tick, so the sync and the message never show
                // zero while the command is still blocked.
                int rem = (int) Math.max(1L, cdEnd - now);
                syncCooldown(player, methodName, rem, cooldownTicks);
                sender.func_145747_a(new ChatComponentText("§eDragon Fist cooldown: §f" + formatTime(rem) + "§e remaining."));
                return;
            }
        }

        // Rush, loop and blast are armed and trigger on the next melee hit instead of spawning immediately
        if (mode == 0 && (attackMethod == 1
                || attackMethod == 2
                || attackMethod == 3)) {
            int windowTicks = activeWindowForMethod(attackMethod);
            // The dragon-form flag is passed only for rush and blast, and only when the config
            // option is on. No ki is consumed and no cooldown end is written on this path.
            boolean armed = DragonFistRushController.arm(player, attackMethod,
                    damageForMethod(baseDamage, attackMethod),
                    windowTicks,
                    (attackMethod == 1 || attackMethod == 3)
                            && ModConfig.enableDragonFistCommandDragonForm);
            if (!armed) {
                sender.func_145747_a(new ChatComponentText("§cDragon Fist " + methodName + " could not be armed."));
                return;
            }
            sender.func_145747_a(new ChatComponentText("§6Dragon Fist " + methodName + " §eready. §7Land your next melee hit. §8(" + damageModeLabel + ": §f" + Math.round(damageForMethod(baseDamage, attackMethod)) + "§8, cooldown starts on hit.)"));
            return;
        }

        // Only the normal method reaches this point, since the armed methods returned above, so ki
        // is consumed only for normal. A failure stops the command before spawning.
        if (mode == 0
                && !HexDBCPlayerEnergy.consumeDragonFistKi(player, attackMethod, true)) {
            return;
        }

        // Searches 24 blocks along the look ray through findLookTarget. The result is null when
        // nothing lies close enough to the ray.
        EntityLivingBase target = mode == 0 ? findLookTarget(player, 24.0D) : null;
        EntityHexDragon dragon = new EntityHexDragon(world, player, target, mode);
        dragon.setAttackMethod(attackMethod);
        dragon.setDamage(damageForMethod(baseDamage, attackMethod));
        dragon.setOwnerDragonFormEnabled(mode == 0
                && attackMethod == 1
                && ModConfig.enableDragonFistCommandDragonForm);
        // Without a target, the dragon takes the raw look vector as its direction. func_70107_b is
        // given a point 1.2 look-lengths ahead horizontally and three quarters of func_70047_e
        // above field_70163_u.
        if (target == null && mode == 0) {
            Vec3 look = player.func_70040_Z();
            dragon.setDirection((float) look.field_72450_a, (float) look.field_72448_b, (float) look.field_72449_c);
            dragon.func_70107_b(
                    player.field_70165_t + look.field_72450_a * 1.2D,
                    player.field_70163_u + player.func_70047_e() * 0.75D,
                    player.field_70161_v + look.field_72449_c * 1.2D);
        }
        world.func_72838_d(dragon);

        // The end tick is written only after func_72838_d is called, as the current tick plus the
        // configured ticks. The client is sent the full length.
        if (mode == 0) {
            int cooldownTicks = cooldownForMethod(attackMethod);
            if (cooldownTicks > 0) {
                setCooldownEnd(player, methodName, world.func_82737_E() + cooldownTicks);
                syncCooldown(player, methodName, cooldownTicks, cooldownTicks);
            }
        }

        world.func_72956_a(player, "mob.enderdragon.growl", 0.75F, mode == 1 ? 1.1F : 1.35F);
        sender.func_145747_a(new ChatComponentText("§6Dragon Fist §e" + methodName + " §6spawned. §8(" + damageModeLabel + ": §f" + Math.round(damageForMethod(baseDamage, attackMethod)) + "§8)"));
    }

    /**
     * Stat damage is 5000 + 16 × strength + 2 × melee, bounded to 260..2,000,000,000. For example,
     * strength 100 and melee 50 give 5000 + 1600 + 100 = 6700.
     */
    private static float playerStatDamage(EntityPlayer player) {
        if (player == null) {
            return 260.0F;
        }
        double strength = 0.0D;
        double melee = 0.0D;
        // Any failure while reading stats leaves strength at 0 rather than stopping the command.
        // Negative effective strength also counts as 0.
        try {
            HexPlayerStats.Snapshot stats = HexPlayerStats.snapshot(player);
            if (stats != null) {
                strength = Math.max(0.0D, stats.getStatEffective("str"));
            }
        } catch (Throwable ignored) {
        }
        // The boost is added to main_attack before the comparison with the SharedMonsterAttributes
        // value. Melee is therefore the larger of main_attack plus boost and that attribute's
        // value.
        melee = Math.max(melee, readAttribute(player, "main_attack"));
        melee += Math.max(0.0D, readAttribute(player, "main_attack_boost"));
        try {
            net.minecraft.entity.ai.attributes.IAttributeInstance attack =
                    player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if (attack != null) {
                melee = Math.max(melee, attack.func_111126_e());
            }
        } catch (Throwable ignored) {
        }
        double value = 5000.0D + strength * 16.0D + melee * 2.0D;
        // NaN, infinite and sub-260 results fall back to 260. The upper clamp keeps the float cast
        // finite.
        if (Double.isNaN(value) || Double.isInfinite(value) || value < 260.0D) {
            value = 260.0D;
        }
        if (value > 2000000000.0D) {
            value = 2000000000.0D;
        }
        return (float) value;
    }

    /**
     * Looks up an attribute by name in the player's attribute map. A blank name, a missing
     * attribute, a failure or a negative value all yield 0.
     */
    private static double readAttribute(EntityPlayer player, String name) {
        if (player == null || name == null || name.length() <= 0) {
            return 0.0D;
        }
        try {
            net.minecraft.entity.ai.attributes.IAttributeInstance inst =
                    player.func_110140_aT().func_111152_a(name);
            return inst == null ? 0.0D : Math.max(0.0D, inst.func_111126_e());
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Negative config values become 0. A cooldown of 0 means the command neither blocks nor
     * records an end tick.
     */
    private static int cooldownForMethod(byte method) {
        if (method == 1) {
            return Math.max(0, ModConfig.dragonFistRushCooldownTicks);
        }
        if (method == 2) {
            return Math.max(0, ModConfig.dragonFistLoopCooldownTicks);
        }
        if (method == 3) {
            return Math.max(0, ModConfig.dragonFistBlastCooldownTicks);
        }
        return Math.max(0, ModConfig.dragonFistNormalCooldownTicks);
    }

    /**
     * Values under one tick are raised to 1. Any method other than loop or blast uses the rush
     * window.
     */
    private static int activeWindowForMethod(byte method) {
        if (method == 2) {
            return Math.max(1, ModConfig.dragonFistLoopActiveWindowTicks);
        }
        if (method == 3) {
            return Math.max(1, ModConfig.dragonFistBlastActiveWindowTicks);
        }
        return Math.max(1, ModConfig.dragonFistRushActiveWindowTicks);
    }

    /**
     * The multipliers are normal 1.10, rush 1.18, blast 1.25 and loop 1.32. For example, a base of
     * 6700 gives 7906 for rush and 8844 for loop.
     */
    private static float damageForMethod(float base, byte method) {
        if (method == 1) {
            return base * 1.18F;
        }
        if (method == 2) {
            return base * 1.32F;
        }
        if (method == 3) {
            return base * 1.25F;
        }
        return base * 1.10F;
    }

    // Picks the living entity nearest to the player's look ray within range
    private static EntityLivingBase findLookTarget(EntityPlayer player, double range) {
        Vec3 eye = Vec3.func_72443_a(player.field_70165_t, player.field_70163_u + player.func_70047_e(), player.field_70161_v);
        Vec3 look = player.func_70040_Z();
        Vec3 end = eye.func_72441_c(look.field_72450_a * range, look.field_72448_b * range, look.field_72449_c * range);
        // Candidates come from the player's bounding box grown by range on every axis. That cube
        // bounds the search before the ray test.
        AxisAlignedBB box = player.field_70121_D.func_72314_b(range, range, range);
        List list = player.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        EntityLivingBase best = null;
        // A candidate must lie closer than 1.25 blocks to the ray segment, and each closer one
        // lowers the bar. The entity nearest the ray wins, not the one nearest the player.
        double bestScore = 1.25D;
        for (int i = 0; i < list.size(); ++i) {
            Object item = list.get(i);
            if (!(item instanceof EntityLivingBase)) {
                continue;
            }
            EntityLivingBase living = (EntityLivingBase) item;
            if (living == player || living.field_70128_L) {
                continue;
            }
            // Distance is measured from a point 55% of field_70131_O above the entity's
            // field_70163_u.
            double dist = distancePointToSegment(
                    living.field_70165_t,
                    living.field_70163_u + living.field_70131_O * 0.55D,
                    living.field_70161_v,
                    eye,
                    end);
            if (dist < bestScore) {
                bestScore = dist;
                best = living;
            }
        }
        return best;
    }

    /**
     * Projects the point onto segment a–b, clamps t to 0..1 and returns the distance to that
     * closest point. For a=(0,0,0), b=(10,0,0) and p=(4,1,0), t is 0.4, the closest point is
     * (4,0,0) and the distance is 1.
     */
    private static double distancePointToSegment(double px, double py, double pz, Vec3 a, Vec3 b) {
        double abx = b.field_72450_a - a.field_72450_a;
        double aby = b.field_72448_b - a.field_72448_b;
        double abz = b.field_72449_c - a.field_72449_c;
        double apx = px - a.field_72450_a;
        double apy = py - a.field_72448_b;
        double apz = pz - a.field_72449_c;
        double ab2 = abx * abx + aby * aby + abz * abz;
        // A segment shorter than about 0.01 is treated as the single point a, which avoids
        // dividing by a near-zero length.
        double t = ab2 <= 0.0001D ? 0.0D : (apx * abx + apy * aby + apz * abz) / ab2;
        if (t < 0.0D) {
            t = 0.0D;
        }
        if (t > 1.0D) {
            t = 1.0D;
        }
        double cx = a.field_72450_a + abx * t;
        double cy = a.field_72448_b + aby * t;
        double cz = a.field_72449_c + abz * t;
        double dx = px - cx;
        double dy = py - cy;
        double dz = pz - cz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * A null tag or any failure returns 0, which the caller treats as no active cooldown.
     */
    private static long getCooldownEnd(EntityPlayer player, String methodName) {
        try {
            NBTTagCompound tag = player.getEntityData();
            return tag == null ? 0L : tag.func_74763_f(cooldownTag(methodName));
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static void setCooldownEnd(EntityPlayer player, String methodName, long endTick) {
        try {
            NBTTagCompound tag = player.getEntityData();
            if (tag != null) {
                tag.func_74772_a(cooldownTag(methodName), Math.max(0L, endTick));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Any name other than rush, loop or blast maps to "normal", so only four keys can be written.
     */
    private static String cooldownTag(String methodName) {
        String safe = methodName == null ? "normal" : methodName.toLowerCase();
        if (!"rush".equals(safe) && !"loop".equals(safe) && !"blast".equals(safe)) {
            safe = "normal";
        }
        return TAG_DF_COOLDOWN_END_PREFIX + safe;
    }

    /**
     * Only EntityPlayerMP instances get a packet. maxTicks is sent as at least 1, and a null
     * channel or a send failure is skipped without error.
     */
    private static void syncCooldown(EntityPlayer player, String method, int remainingTicks, int maxTicks) {
        if (!(player instanceof EntityPlayerMP)) {
            return;
        }
        try {
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(
                        new PacketDragonFistCooldownSync(method, remainingTicks, Math.max(1, maxTicks)),
                        (EntityPlayerMP) player);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Converts ticks to whole seconds, rounded up at 20 ticks per second, and uses m:ss from one
     * minute on. For example, 1250 ticks become 63 seconds, shown as "1:03", and 30 ticks become
     * "2s".
     */
    private static String formatTime(long ticks) {
        int total = (int) Math.ceil(ticks / 20.0D);
        int sec = total % 60;
        int min = total / 60;
        if (min > 0) {
            return min + ":" + (sec < 10 ? "0" : "") + sec;
        }
        return total + "s";
    }

    /**
     * Returns def for null or unparseable text. "NaN" parses successfully, but NaN is not above
     * zero, so the caller still uses stat damage.
     */
    private static float parseFloatSafe(String s, float def) {
        try {
            return Float.parseFloat(s);
        } catch (Throwable t) {
            return def;
        }
    }
}

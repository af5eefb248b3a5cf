/*
 * Grants orb-related achievements on the server by checking which orb item stacks a player carries
 * or holds, and sometimes hands out a random flat orb as a bonus. Pickup, crafting and a throttled
 * per-player update all lead to evaluatePlayer. That method scans both inventory arrays and the
 * held stack, and sorts each orb by damage value into a tier and a family. Void, light and
 * darkfire orbs also get a subtype read from NBT. Granted achievements, seen families and seen
 * subtypes are stored as boolean flags in a compound under the player's PlayerPersisted entity
 * data, so each achievement is granted once per player. Orbs handed out as rewards carry a flag
 * that keeps them out of all of this.
 */
package com.example.examplemod.achievement;

import com.example.examplemod.ExampleMod;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.stats.Achievement;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

/**
 * The event subscribers are instance methods and everything else is static. The throttle map and
 * the RNG are shared by all players, while per-player state lives only in entity NBT.
 */
public class OrbAchievementHandler {
    /**
     * Name of the per-player compound inside PlayerPersisted that holds every Rewarded_,
     * SeenFamily_ and SeenSubtype_ flag.
     */
    private static final String ROOT = "HexOrbAchievementData";
    /**
     * Boolean NBT flag written onto reward orbs. isRewardOrb reads it, so a reward orb never
     * unlocks achievements or marks a family as seen.
     */
    private static final String TAG_ACHIEVEMENT_REWARD = "HexAchievementRewardOrb";
    private static final String K_REWARD_PREFIX = "Rewarded_";
    private static final String K_SEEN_FAMILY_PREFIX = "SeenFamily_";
    private static final String K_SEEN_SUBTYPE_PREFIX = "SeenSubtype_";

    /**
     * One instance serves both the reward roll and the choice of which orb to give, for all
     * players.
     */
    private static final java.util.Random RNG = new java.util.Random();
    /**
     * Out of 100: nextInt(100) yields 0..99 and only 0..24 pass, a 25 in 100 chance per newly
     * granted achievement.
     */
    private static final int REWARD_CHANCE_PERCENT = 25;

    /**
     * Orb damage values. Flat entries classify as tier 0, MULTI and ANIM entries as tier 1, and
     * EVOLVED entries as tier 2. Most evolved values fold into an existing family.
     */
    private static final int META_FROST_FLAT = 0;
    private static final int META_FROST_MULTI = 1;
    private static final int META_CHAOTIC_FLAT = 2;
    private static final int META_CHAOTIC_MULTI = 3;
    public static final int META_FRACTURED_FLAT = 4;
    public static final int META_FRACTURED_MULTI = 5;
    private static final int META_SOLAR_FLAT = 6;
    private static final int META_SOLAR_MULTI = 7;
    private static final int META_NATURE_FLAT = 8;
    private static final int META_NATURE_MULTI = 9;
    public static final int META_LIGHT_FLAT = 10;
    public static final int META_LIGHT_MULTI = 11;
    private static final int META_NEGATIVE_FLAT = 12;
    private static final int META_NEGATIVE_MULTI = 13;
    private static final int META_INFERNO_FLAT = 14;
    private static final int META_INFERNO_MULTI = 15;
    private static final int META_RAINBOW_FLAT = 16;
    private static final int META_RAINBOW_MULTI = 17;
    private static final int META_SWIRLY_FLAT = 18;
    private static final int META_SWIRLY_ANIM = 19;
    private static final int META_AETHER_FLAT = 20;
    private static final int META_AETHER_MULTI = 21;
    public static final int META_VOID_FLAT = 22;
    public static final int META_VOID_MULTI = 23;
    public static final int META_PILL_DARKFIRE_FLAT = 24;
    public static final int META_PILL_DARKFIRE_ANIM = 25;
    private static final int META_PILL_FIRE_ANIM = 26;
    private static final int META_PILL_FIRE_FLAT = 27;
    private static final int META_EVOLVED_AETHER = 28;
    private static final int META_EVOLVED_FROST = 29;
    private static final int META_EVOLVED_NATURE = 30;
    private static final int META_EVOLVED_RAINBOW = 31;
    private static final int META_EVOLVED_SOLAR = 32;
    private static final int META_EVOLVED_INFERNO = 33;

    /**
     * Keys that readStringDeep searches for a subtype name on void, light and darkfire orbs.
     */
    private static final String TAG_LIGHT_TYPE = "HexLightType";
    private static final String TAG_VOID_TYPE = "HexVoidType";
    private static final String TAG_DARKFIRE_TYPE = "HexDarkFireType";

    // Simple random reward pool: normal orbs only.
    private static final int[] RANDOM_REWARD_METAS = new int[] {
            META_FROST_FLAT,
            META_CHAOTIC_FLAT,
            META_FRACTURED_FLAT,
            META_SOLAR_FLAT,
            META_NATURE_FLAT,
            META_LIGHT_FLAT,
            META_NEGATIVE_FLAT,
            META_INFERNO_FLAT,
            META_RAINBOW_FLAT,
            META_SWIRLY_FLAT,
            META_AETHER_FLAT,
            META_VOID_FLAT,
            META_PILL_DARKFIRE_FLAT,
            META_PILL_FIRE_FLAT
    };

    // Throttle heavier inventory scans.
    private static final Map<String, Integer> LAST_SCAN_TICK = new HashMap<String, Integer>();

    /**
     * Hook for socket code that ignores non-server players. FIRST_SOCKET goes through the same
     * once-only flag check, so calls after the first grant nothing.
     */
    public static void onSuccessfulSocket(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        rewardAchievementIfNeeded(mp, ModAchievements.FIRST_SOCKET, true);
    }

    /**
     * Pickup and crafting trigger an evaluation with no throttle. evaluatePlayer itself rejects
     * non-server players and client-side worlds.
     */
    @SubscribeEvent
    public void onPickup(EntityItemPickupEvent event) {
        if (event == null || event.entityPlayer == null) return;
        evaluatePlayer(event.entityPlayer);
    }

    @SubscribeEvent
    public void onCraft(PlayerEvent.ItemCraftedEvent event) {
        if (event == null || event.player == null) return;
        evaluatePlayer(event.player);
    }

    /**
     * Fires for every living entity on every tick, so anything that is not a server player is
     * dropped first.
     */
    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) return;

        EntityPlayerMP player = (EntityPlayerMP) event.entityLiving;
        // Returns when the world is null or its field_72995_K flag is set, the same guard
        // evaluatePlayer applies.
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        // Evaluate at most once every 20 ticks per player.
        Integer last = LAST_SCAN_TICK.get(player.func_70005_c_());
        // Throttle keyed by func_70005_c_ and compared against field_70173_aa. With last 100,
        // ticks 100..119 return early and tick 120 evaluates. A negative elapsed value, for
        // example last 500 and current 10, falls through and rescans at once.
        int elapsed = last != null ? player.field_70173_aa - last.intValue() : 0;
        if (last != null && elapsed >= 0 && elapsed < 20) {
            return;
        }
        // Stored before evaluatePlayer runs, so the next 20-tick window starts at this tick
        // whether or not anything is granted.
        LAST_SCAN_TICK.put(player.func_70005_c_(), Integer.valueOf(player.field_70173_aa));

        evaluatePlayer(player);
    }

    /**
     * Builds three tier flags from field_70462_a, field_70460_b and the held stack. It then grants
     * the tier achievements and finally ORB_MASTER.
     */
    private static void evaluatePlayer(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) return;

        EntityPlayerMP mp = (EntityPlayerMP) player;
        if (mp.field_70170_p == null || mp.field_70170_p.field_72995_K) return;

        boolean foundNormal = false;
        boolean foundEnhanced = false;
        boolean foundEvolved = false;

        // scanInventoryArray reports normal orbs and also marks families and subtypes and grants
        // their achievements. The two hasTierFromArray passes only read, so each array is walked
        // three times.
        foundNormal |= scanInventoryArray(mp, mp.field_71071_by.field_70462_a);
        foundEnhanced |= hasTierFromArray(mp.field_71071_by.field_70462_a, 1);
        foundEvolved |= hasTierFromArray(mp.field_71071_by.field_70462_a, 2);

        foundNormal |= scanInventoryArray(mp, mp.field_71071_by.field_70460_b);
        foundEnhanced |= hasTierFromArray(mp.field_71071_by.field_70460_b, 1);
        foundEvolved |= hasTierFromArray(mp.field_71071_by.field_70460_b, 2);

        // If the held stack also sits in one of the arrays, processing it again only repeats flag
        // writes. Rewards are guarded per achievement.
        ItemStack held = mp.func_71045_bC();
        if (isAchievementEligibleOrb(held)) {
            int tier = classifyTier(held.func_77960_j());
            if (tier == 0) foundNormal = true;
            if (tier == 1) foundEnhanced = true;
            if (tier == 2) foundEvolved = true;
            processOrbStack(mp, held);
        }

        // Tier achievements come after the per-orb family and subtype grants, so one pass can roll
        // for reward orbs several times.
        if (foundNormal) {
            rewardAchievementIfNeeded(mp, ModAchievements.ORB_TIER_NORMAL, true);
        }
        if (foundEnhanced) {
            rewardAchievementIfNeeded(mp, ModAchievements.ORB_TIER_ENHANCED, true);
        }
        if (foundEvolved) {
            rewardAchievementIfNeeded(mp, ModAchievements.ORB_TIER_EVOLVED, true);
        }

        // Checked last, so families marked in this same pass count. Picking up the final missing
        // family grants both its family achievement and ORB_MASTER in one evaluation.
        if (hasSeenAllFamilies(mp)) {
            rewardAchievementIfNeeded(mp, ModAchievements.ORB_MASTER, true);
        }
    }

    /**
     * Returns true only for tier 0 orbs. Higher tiers are still processed for family and subtype
     * but are reported through hasTierFromArray. Null slots fail the eligibility check, and a null
     * array yields false.
     */
    private static boolean scanInventoryArray(EntityPlayerMP player, ItemStack[] arr) {
        boolean foundNormal = false;
        if (arr == null) return false;

        for (int i = 0; i < arr.length; i++) {
            ItemStack stack = arr[i];
            if (isAchievementEligibleOrb(stack)) {
                int tier = classifyTier(stack.func_77960_j());
                if (tier == 0) foundNormal = true;
                processOrbStack(player, stack);
            }
        }
        return foundNormal;
    }

    /**
     * Read-only scan that stops at the first eligible orb of the wanted tier.
     */
    private static boolean hasTierFromArray(ItemStack[] arr, int tierWanted) {
        if (arr == null) return false;

        for (int i = 0; i < arr.length; i++) {
            ItemStack stack = arr[i];
            if (isAchievementEligibleOrb(stack) && classifyTier(stack.func_77960_j()) == tierWanted) {
                return true;
            }
        }
        return false;
    }

    /**
     * Family and subtype are handled independently: a void orb marks SeenFamily_void and may also
     * mark SeenSubtype_void_entropy. A null achievement from either lookup is ignored by
     * rewardAchievementIfNeeded.
     */
    private static void processOrbStack(EntityPlayerMP player, ItemStack stack) {
        if (!isAchievementEligibleOrb(stack)) return;

        String familyKey = classifyFamily(stack.func_77960_j());
        if (familyKey != null) {
            markSeen(player, K_SEEN_FAMILY_PREFIX + familyKey);
            rewardAchievementIfNeeded(player, ModAchievements.getFamilyAchievement(familyKey), true);
        }

        String subtypeKey = classifySubtype(stack);
        if (subtypeKey != null) {
            markSeen(player, K_SEEN_SUBTYPE_PREFIX + subtypeKey);
            rewardAchievementIfNeeded(player, ModAchievements.getSubtypeAchievement(subtypeKey), true);
        }
    }

    /**
     * Compares item identity with ExampleMod.GEM_ICONS. While that field is null, no stack counts
     * as an orb.
     */
    private static boolean isOrb(ItemStack stack) {
        return stack != null
                && ExampleMod.GEM_ICONS != null
                && stack.func_77973_b() == ExampleMod.GEM_ICONS;
    }

    private static boolean isAchievementEligibleOrb(ItemStack stack) {
        if (!isOrb(stack)) return false;
        if (isRewardOrb(stack)) return false;
        return true;
    }

    /**
     * func_77942_o is checked first, so func_77978_p is only read on stacks reported to have NBT.
     */
    private static boolean isRewardOrb(ItemStack stack) {
        return stack != null
                && stack.func_77942_o()
                && stack.func_77978_p().func_74767_n(TAG_ACHIEVEMENT_REWARD);
    }

    /**
     * Unknown damage values, including any outside 0..33, fall to tier 0 and so also count toward
     * ORB_TIER_NORMAL.
     */
    private static int classifyTier(int meta) {
        switch (meta) {
            case META_EVOLVED_AETHER:
            case META_EVOLVED_FROST:
            case META_EVOLVED_NATURE:
            case META_EVOLVED_RAINBOW:
            case META_EVOLVED_SOLAR:
            case META_EVOLVED_INFERNO:
                return 2;

            case META_FROST_MULTI:
            case META_CHAOTIC_MULTI:
            case META_FRACTURED_MULTI:
            case META_SOLAR_MULTI:
            case META_NATURE_MULTI:
            case META_LIGHT_MULTI:
            case META_NEGATIVE_MULTI:
            case META_INFERNO_MULTI:
            case META_RAINBOW_MULTI:
            case META_SWIRLY_ANIM:
            case META_AETHER_MULTI:
            case META_VOID_MULTI:
            case META_PILL_DARKFIRE_ANIM:
            case META_PILL_FIRE_ANIM:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * Maps a damage value to the family key used in SeenFamily_ flags and family achievement
     * lookups. Unknown values give null, so such orbs only affect tiers.
     */
    private static String classifyFamily(int meta) {
        switch (meta) {
            case META_FROST_FLAT:
            case META_FROST_MULTI:
            case META_EVOLVED_FROST:
                return "frost";

            case META_CHAOTIC_FLAT:
            case META_CHAOTIC_MULTI:
                return "chaotic";

            case META_FRACTURED_FLAT:
            case META_FRACTURED_MULTI:
                return "fractured";

            case META_SOLAR_FLAT:
            case META_SOLAR_MULTI:
            case META_EVOLVED_SOLAR:
                return "solar";

            case META_NATURE_FLAT:
            case META_NATURE_MULTI:
            case META_EVOLVED_NATURE:
                return "nature";

            case META_LIGHT_FLAT:
            case META_LIGHT_MULTI:
                return "light";

            case META_NEGATIVE_FLAT:
            case META_NEGATIVE_MULTI:
                return "negative";

            case META_INFERNO_FLAT:
            case META_INFERNO_MULTI:
            case META_EVOLVED_INFERNO:
                return "inferno";

            case META_RAINBOW_FLAT:
            case META_RAINBOW_MULTI:
                return "rainbow";

            case META_SWIRLY_FLAT:
            case META_SWIRLY_ANIM:
                return "swirly";

            case META_AETHER_FLAT:
            case META_AETHER_MULTI:
            case META_EVOLVED_AETHER:
                return "aether";

            case META_VOID_FLAT:
            case META_VOID_MULTI:
                return "void";

            case META_PILL_DARKFIRE_FLAT:
            case META_PILL_DARKFIRE_ANIM:
                return "darkfire";

            case META_PILL_FIRE_FLAT:
            case META_PILL_FIRE_ANIM:
                return "fire_pill";

            // This literal must stay equal to the evolved rainbow value, which gets its own family
            // key instead of rainbow.
            case 31: // META_EVOLVED_RAINBOW
                return "perfect_core";

            default:
                return null;
        }
    }

    /**
     * Only void, light and darkfire orbs have subtypes. Their type name is read from NBT and
     * normalized, and an unrecognized name yields null, so no subtype flag is set.
     */
    private static String classifySubtype(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return null;

        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) return null;

        String familyKey = classifyFamily(stack.func_77960_j());
        if ("void".equals(familyKey)) {
            return normalizeVoidType(readStringDeep(tag, TAG_VOID_TYPE));
        }
        if ("light".equals(familyKey)) {
            return normalizeLightType(readStringDeep(tag, TAG_LIGHT_TYPE));
        }
        if ("darkfire".equals(familyKey)) {
            return normalizeDarkfireType(readStringDeep(tag, TAG_DARKFIRE_TYPE));
        }

        return null;
    }

    /**
     * Looks for the key on the tag itself, then in a display compound, then in HexGems, and
     * returns the first trimmed value it finds. A blank value at an earlier level returns null
     * without checking later levels. Any exception is swallowed and also yields null.
     */
    private static String readStringDeep(NBTTagCompound tag, String key) {
        if (tag == null || key == null || key.length() == 0) return null;

        try {
            if (tag.func_150297_b(key, 8)) {
                return safeTrim(tag.func_74779_i(key));
            }

            if (tag.func_150297_b("display", 10)) {
                NBTTagCompound display = tag.func_74775_l("display");
                if (display != null && display.func_150297_b(key, 8)) {
                    return safeTrim(display.func_74779_i(key));
                }
            }

            if (tag.func_150297_b("HexGems", 10)) {
                NBTTagCompound hex = tag.func_74775_l("HexGems");
                if (hex != null && hex.func_150297_b(key, 8)) {
                    return safeTrim(hex.func_74779_i(key));
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Trims and then compares case-insensitively: " entropy " becomes void_entropy, while an
     * unlisted name returns null.
     */
    private static String normalizeVoidType(String s) {
        s = safeTrim(s);
        if (s == null) return null;

        if ("Null Shell".equalsIgnoreCase(s)) return "void_null_shell";
        if ("Entropy".equalsIgnoreCase(s)) return "void_entropy";
        if ("Gravity Well".equalsIgnoreCase(s)) return "void_gravity_well";
        if ("Abyss Mark".equalsIgnoreCase(s)) return "void_abyss_mark";

        return null;
    }

    /**
     * Same scheme as the void names: "HALO" gives light_halo, and anything outside the five listed
     * names gives null.
     */
    private static String normalizeLightType(String s) {
        s = safeTrim(s);
        if (s == null) return null;

        if ("Radiant".equalsIgnoreCase(s)) return "light_radiant";
        if ("Beacon".equalsIgnoreCase(s)) return "light_beacon";
        if ("Solar".equalsIgnoreCase(s)) return "light_solar";
        if ("Halo".equalsIgnoreCase(s)) return "light_halo";
        if ("Angelic".equalsIgnoreCase(s)) return "light_angelic";

        return null;
    }

    private static String normalizeDarkfireType(String s) {
        s = safeTrim(s);
        if (s == null) return null;

        if ("Blackflame Burn".equalsIgnoreCase(s)) return "darkfire_blackflame_burn";
        if ("Cinder Weakness".equalsIgnoreCase(s)) return "darkfire_cinder_weakness";
        // Both the short and the longer name map to the same subtype key.
        if ("Armor Scorch".equalsIgnoreCase(s) || "Soot Armor Scorch".equalsIgnoreCase(s)) return "darkfire_soot_armor_scorch";
        if ("Ashen Lifesteal".equalsIgnoreCase(s)) return "darkfire_ashen_lifesteal";
        if ("Ember Detonation".equalsIgnoreCase(s)) return "darkfire_ember_detonation";
        if ("Shadowflame Trail".equalsIgnoreCase(s)) return "darkfire_shadowflame_trail";

        return null;
    }

    /**
     * Turns whitespace-only input into null, so callers treat a blank value the same as a missing
     * one.
     */
    private static String safeTrim(String s) {
        if (s == null) return null;
        s = s.trim();
        return s.length() == 0 ? null : s;
    }

    /**
     * Writes into the persisted root compound. Flags are only ever set to true, and nothing in
     * this class clears them.
     */
    private static void markSeen(EntityPlayerMP player, String key) {
        if (player == null || key == null) return;
        getRoot(player).func_74757_a(key, true);
    }

    /**
     * Requires every tracked family flag. An empty key list returns false, so ORB_MASTER is not
     * granted with nothing tracked.
     */
    private static boolean hasSeenAllFamilies(EntityPlayerMP player) {
        if (player == null) return false;

        NBTTagCompound root = getRoot(player);
        String[] keys = ModAchievements.getTrackedFamilyKeys();

        for (int i = 0; i < keys.length; i++) {
            if (!root.func_74767_n(K_SEEN_FAMILY_PREFIX + keys[i])) {
                return false;
            }
        }

        return keys.length > 0;
    }

    /**
     * Checks and sets a Rewarded_ flag keyed by the achievement's field_75975_e, calling
     * func_71029_a only when the flag is absent. The return value says whether this call granted
     * it. Every caller in this class ignores it and passes giveReward as true.
     */
    private static boolean rewardAchievementIfNeeded(EntityPlayerMP player, Achievement achievement, boolean giveReward) {
        if (player == null || achievement == null) return false;

        NBTTagCompound root = getRoot(player);
        String key = K_REWARD_PREFIX + achievement.field_75975_e;

        if (root.func_74767_n(key)) {
            return false;
        }

        player.func_71029_a(achievement);
        // The flag is set right after the grant, and the reward roll only follows a first grant,
        // so repeated scans cannot farm orbs.
        root.func_74757_a(key, true);

        if (giveReward && shouldGiveRewardOrb()) {
            giveRandomNormalOrb(player);
        }

        return true;
    }

    private static boolean shouldGiveRewardOrb() {
        return RNG.nextInt(100) < REWARD_CHANCE_PERCENT;
    }

    /**
     * Picks uniformly among the 14 flat values: an index of 11 gives META_VOID_FLAT. The stack is
     * flagged as a reward orb before it reaches the player, so it is skipped by later scans.
     */
    private static void giveRandomNormalOrb(EntityPlayerMP player) {
        if (player == null || ExampleMod.GEM_ICONS == null || RANDOM_REWARD_METAS.length <= 0) return;

        int meta = RANDOM_REWARD_METAS[RNG.nextInt(RANDOM_REWARD_METAS.length)];
        ItemStack reward = new ItemStack(ExampleMod.GEM_ICONS, 1, meta);
        // A new stack may have no compound yet, so one is attached before the flag is set.
        if (!reward.func_77942_o()) {
            reward.func_77982_d(new NBTTagCompound());
        }
        reward.func_77978_p().func_74757_a(TAG_ACHIEVEMENT_REWARD, true);

        // If func_70441_a reports that the stack was not added, func_71019_a is called with it
        // instead.
        boolean added = player.field_71071_by.func_70441_a(reward);
        if (!added) {
            player.func_71019_a(reward, false);
        }

        // These two calls run after either delivery path.
        player.field_71071_by.func_70296_d();
        player.field_71069_bz.func_75142_b();
    }

    /**
     * Creates PlayerPersisted and the ROOT compound on first use. Callers get the stored compound
     * and write into it directly.
     */
    private static NBTTagCompound getRoot(EntityPlayer player) {
        NBTTagCompound data = player.getEntityData();
        if (!data.func_150297_b("PlayerPersisted", 10)) {
            data.func_74782_a("PlayerPersisted", new NBTTagCompound());
        }

        NBTTagCompound persisted = data.func_74775_l("PlayerPersisted");
        if (!persisted.func_150297_b(ROOT, 10)) {
            persisted.func_74782_a(ROOT, new NBTTagCompound());
        }

        return persisted.func_74775_l(ROOT);
    }
}

/*
 * Builds the mod's achievement tree in one pass and provides lookups into it. init creates each
 * achievement through register, which appends it to a shared list in call order. registerFamily
 * and registerSubtype also index the result by family or subtype key in two static maps. Each
 * achievement is created after its parent, and the collected list becomes one AchievementPage.
 * Icons come from ExampleMod's item fields at the moment init runs, with vanilla blocks used while
 * those fields are still null.
 */
package com.example.examplemod.achievement;

import com.example.examplemod.ExampleMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.stats.Achievement;
import net.minecraftforge.common.AchievementPage;

public class ModAchievements {

    // 家族标识
    public static final String FAMILY_FROST      = "frost";
    public static final String FAMILY_CHAOTIC    = "chaotic";
    public static final String FAMILY_FRACTURED  = "fractured";
    public static final String FAMILY_SOLAR      = "solar";
    public static final String FAMILY_NATURE     = "nature";
    public static final String FAMILY_LIGHT      = "light";
    public static final String FAMILY_NEGATIVE   = "negative";
    public static final String FAMILY_INFERNO    = "inferno";
    public static final String FAMILY_RAINBOW    = "rainbow";
    public static final String FAMILY_SWIRLY     = "swirly";
    public static final String FAMILY_AETHER     = "aether";
    public static final String FAMILY_VOID       = "void";
    public static final String FAMILY_DARKFIRE   = "darkfire";
    public static final String FAMILY_FIRE_PILL  = "fire_pill";
    public static final String FAMILY_PERFECT_CORE = "perfect_core";
    /**
     * Subtype keys only index SUBTYPE_ACHIEVEMENTS and differ from the achievement names passed
     * with them; for example "light_radiant" maps to the achievement named "orb_light_radiant".
     */
    public static final String SUB_VOID_NULL_SHELL = "void_null_shell";
    public static final String SUB_VOID_ENTROPY = "void_entropy";
    public static final String SUB_VOID_GRAVITY_WELL = "void_gravity_well";
    public static final String SUB_VOID_ABYSS_MARK = "void_abyss_mark";
    public static final String SUB_LIGHT_RADIANT = "light_radiant";
    public static final String SUB_LIGHT_BEACON = "light_beacon";
    public static final String SUB_LIGHT_SOLAR = "light_solar";
    public static final String SUB_LIGHT_HALO = "light_halo";
    public static final String SUB_LIGHT_ANGELIC = "light_angelic";
    public static final String SUB_DARKFIRE_BLACKFLAME_BURN = "darkfire_blackflame_burn";
    public static final String SUB_DARKFIRE_CINDER_WEAKNESS = "darkfire_cinder_weakness";
    public static final String SUB_DARKFIRE_SOOT_ARMOR_SCORCH = "darkfire_soot_armor_scorch";
    public static final String SUB_DARKFIRE_ASHEN_LIFESTEAL = "darkfire_ashen_lifesteal";
    public static final String SUB_DARKFIRE_EMBER_DETONATION = "darkfire_ember_detonation";
    public static final String SUB_DARKFIRE_SHADOWFLAME_TRAIL = "darkfire_shadowflame_trail";

    /**
     * Each of these 15 keys gets one registerFamily call in init, so getFamilyAchievement returns
     * non-null for every one of them once init has run.
     */
    private static final String[] TRACKED_FAMILY_KEYS = new String[]{
            FAMILY_FROST, FAMILY_CHAOTIC, FAMILY_FRACTURED, FAMILY_SOLAR,
            FAMILY_NATURE, FAMILY_LIGHT, FAMILY_NEGATIVE, FAMILY_INFERNO,
            FAMILY_RAINBOW, FAMILY_SWIRLY, FAMILY_AETHER, FAMILY_VOID, FAMILY_DARKFIRE,
            FAMILY_FIRE_PILL, FAMILY_PERFECT_CORE
    };

    /**
     * Both maps are filled only inside init and are keyed by the FAMILY_ and SUB_ constants, not
     * by achievement name.
     */
    private static final Map<String, Achievement> FAMILY_ACHIEVEMENTS = new HashMap<String, Achievement>();
    private static final Map<String, Achievement> SUBTYPE_ACHIEVEMENTS = new HashMap<String, Achievement>();

    // ──────── 通用成就 ────────
    public static Achievement HEX_START;
    public static Achievement FIRST_SOCKET;
    public static Achievement ORB_TIER_NORMAL;
    public static Achievement ORB_TIER_ENHANCED;
    public static Achievement ORB_TIER_EVOLVED;
    public static Achievement ORB_MASTER;

    // ──────── 融合宝珠类型成就 ────────
    public static Achievement ORB_FROST;
    public static Achievement ORB_CHAOTIC;
    public static Achievement ORB_FRACTURED;
    public static Achievement ORB_SOLAR;
    public static Achievement ORB_NATURE;
    public static Achievement ORB_LIGHT;
    public static Achievement ORB_NEGATIVE;
    public static Achievement ORB_INFERNO;
    public static Achievement ORB_RAINBOW;
    public static Achievement ORB_SWIRLY;
    public static Achievement ORB_AETHER;
    public static Achievement ORB_VOID;
    public static Achievement ORB_DARKFIRE;
    public static Achievement ORB_FIRE_PILL;
    public static Achievement ORB_PERFECT_CORE;
    public static Achievement VOID_NULL_SHELL;
    public static Achievement VOID_ENTROPY;
    public static Achievement VOID_GRAVITY_WELL;
    public static Achievement VOID_ABYSS_MARK;
    public static Achievement LIGHT_RADIANT;
    public static Achievement LIGHT_BEACON;
    public static Achievement LIGHT_SOLAR;
    public static Achievement LIGHT_HALO;
    public static Achievement LIGHT_ANGELIC;
    public static Achievement DARKFIRE_BLACKFLAME_BURN;
    public static Achievement DARKFIRE_CINDER_WEAKNESS;
    public static Achievement DARKFIRE_SOOT_ARMOR_SCORCH;
    public static Achievement DARKFIRE_ASHEN_LIFESTEAL;
    public static Achievement DARKFIRE_EMBER_DETONATION;
    public static Achievement DARKFIRE_SHADOWFLAME_TRAIL;

    /**
     * The single page holding every achievement init creates, in creation order; it is null before
     * init.
     */
    public static AchievementPage HEX_PAGE;

    private static boolean initialized = false;

    /**
     * Must run after ExampleMod.TAB_ICON_ITEM and GEM_ICONS are set to get mod icons. Icons are
     * fixed when this runs, and because of the initialized flag, later calls cannot refresh them.
     */
    public static void init() {
        // Without this guard, a second call would build new Achievement objects, rebind every
        // static field and map entry to them, and register a second page.
        if (initialized) return; // 防止重复初始化
        initialized = true;
        // Every register call appends here, so this list's order becomes the page's order.
        List<Achievement> all = new ArrayList<Achievement>();

        // ════════════ 通用成就 ════════════
        // 入门
        HEX_START     = register(all, "hex_welcome",      0, 0, getStarterIcon(),          null);
        // 第一个宝石槽
        FIRST_SOCKET  = register(all, "first_socket",     2, 0, iconMeta(16),               HEX_START);
        // 三档宝珠解锁（串联）
        ORB_TIER_NORMAL   = register(all, "orb_tier_normal",   4, 0, iconMeta(0),  FIRST_SOCKET);
        // Each tier takes the previous one as parent, giving the chain start, socket, normal,
        // enhanced, evolved.
        ORB_TIER_ENHANCED = register(all, "orb_tier_enhanced", 6, 0, iconMeta(1),  ORB_TIER_NORMAL);
        ORB_TIER_EVOLVED  = register(all, "orb_tier_evolved",  8, 0, iconMeta(31), ORB_TIER_ENHANCED);

        // ════════════ 融合宝珠类型 ════════════
        // Row 1 (Y=3)
        ORB_FROST     = registerFamily(all, FAMILY_FROST,     "orb_frost",     0, 3, iconMeta(0),  ORB_TIER_NORMAL);
        ORB_CHAOTIC   = registerFamily(all, FAMILY_CHAOTIC,   "orb_chaotic",   2, 3, iconMeta(2),  ORB_TIER_NORMAL);
        ORB_FRACTURED = registerFamily(all, FAMILY_FRACTURED, "orb_fractured", 4, 3, iconMeta(4),  ORB_TIER_NORMAL);
        ORB_SOLAR     = registerFamily(all, FAMILY_SOLAR,     "orb_solar",     6, 3, iconMeta(6),  ORB_TIER_NORMAL);
        ORB_NATURE    = registerFamily(all, FAMILY_NATURE,    "orb_nature",    8, 3, iconMeta(8),  ORB_TIER_NORMAL);
        ORB_LIGHT     = registerFamily(all, FAMILY_LIGHT,     "orb_light",     10, 3, iconMeta(10), ORB_TIER_NORMAL);
        ORB_VOID      = registerFamily(all, FAMILY_VOID,      "orb_void",      14, 3, iconMeta(22), ORB_TIER_NORMAL);
        ORB_DARKFIRE  = registerFamily(all, FAMILY_DARKFIRE,  "orb_darkfire",  18, 3, iconMeta(24), ORB_TIER_NORMAL);
        
        // Row 2 (Y=6)
        ORB_NEGATIVE  = registerFamily(all, FAMILY_NEGATIVE,  "orb_negative",  0, 6, iconMeta(12), ORB_TIER_NORMAL);
        ORB_INFERNO   = registerFamily(all, FAMILY_INFERNO,   "orb_inferno",   2, 6, iconMeta(14), ORB_TIER_NORMAL);
        ORB_RAINBOW   = registerFamily(all, FAMILY_RAINBOW,   "orb_rainbow",   4, 6, iconMeta(16), ORB_TIER_NORMAL);
        ORB_SWIRLY    = registerFamily(all, FAMILY_SWIRLY,    "orb_swirly",    6, 6, iconMeta(18), ORB_TIER_NORMAL);
        ORB_AETHER    = registerFamily(all, FAMILY_AETHER,    "orb_aether",    8, 6, iconMeta(20), ORB_TIER_NORMAL);
        // Its parent is ORB_TIER_EVOLVED, so this node comes after the whole tier chain;
        // ORB_MASTER later depends on it.
        ORB_PERFECT_CORE = registerFamily(all, FAMILY_PERFECT_CORE, "orb_perfect_core", 10, 6, iconMeta(31), ORB_TIER_EVOLVED);
        ORB_FIRE_PILL = registerFamily(all, FAMILY_FIRE_PILL, "orb_fire_pill", 18, 6, iconMeta(27), ORB_TIER_NORMAL);
        // 光明 / 虚空 / 暗火子类型成就（图标带子类型 NBT 标签）
        LIGHT_RADIANT = registerSubtype(all, SUB_LIGHT_RADIANT, "orb_light_radiant", 8, 5, iconTagged(10, "HexLightType", "Radiant"), ORB_LIGHT);
        LIGHT_BEACON = registerSubtype(all, SUB_LIGHT_BEACON, "orb_light_beacon", 9, 5, iconTagged(10, "HexLightType", "Beacon"), ORB_LIGHT);
        LIGHT_SOLAR = registerSubtype(all, SUB_LIGHT_SOLAR, "orb_light_solar", 10, 5, iconTagged(10, "HexLightType", "Solar"), ORB_LIGHT);
        LIGHT_HALO = registerSubtype(all, SUB_LIGHT_HALO, "orb_light_halo", 11, 5, iconTagged(10, "HexLightType", "Halo"), ORB_LIGHT);
        LIGHT_ANGELIC = registerSubtype(all, SUB_LIGHT_ANGELIC, "orb_light_angelic", 12, 5, iconTagged(10, "HexLightType", "Angelic"), ORB_LIGHT);
        // Void subtypes take x 13 to 16 on y=5, continuing after light's 8 to 12 on the same row.
        VOID_NULL_SHELL = registerSubtype(all, SUB_VOID_NULL_SHELL, "orb_void_null_shell", 13, 5, iconTagged(22, "HexVoidType", "Null Shell"), ORB_VOID);
        VOID_ENTROPY = registerSubtype(all, SUB_VOID_ENTROPY, "orb_void_entropy", 14, 5, iconTagged(22, "HexVoidType", "Entropy"), ORB_VOID);
        VOID_GRAVITY_WELL = registerSubtype(all, SUB_VOID_GRAVITY_WELL, "orb_void_gravity_well", 15, 5, iconTagged(22, "HexVoidType", "Gravity Well"), ORB_VOID);
        VOID_ABYSS_MARK = registerSubtype(all, SUB_VOID_ABYSS_MARK, "orb_void_abyss_mark", 16, 5, iconTagged(22, "HexVoidType", "Abyss Mark"), ORB_VOID);
        // Darkfire subtypes sit on y=8 at x 16 to 21, so x=16 is shared with the void abyss mark,
        // one row apart.
        DARKFIRE_BLACKFLAME_BURN = registerSubtype(all, SUB_DARKFIRE_BLACKFLAME_BURN, "orb_darkfire_blackflame_burn", 16, 8, iconTagged(24, "HexDarkFireType", "Blackflame Burn"), ORB_DARKFIRE);
        DARKFIRE_CINDER_WEAKNESS = registerSubtype(all, SUB_DARKFIRE_CINDER_WEAKNESS, "orb_darkfire_cinder_weakness", 17, 8, iconTagged(24, "HexDarkFireType", "Cinder Weakness"), ORB_DARKFIRE);
        DARKFIRE_SOOT_ARMOR_SCORCH = registerSubtype(all, SUB_DARKFIRE_SOOT_ARMOR_SCORCH, "orb_darkfire_soot_armor_scorch", 18, 8, iconTagged(24, "HexDarkFireType", "Soot Armor Scorch"), ORB_DARKFIRE);
        DARKFIRE_ASHEN_LIFESTEAL = registerSubtype(all, SUB_DARKFIRE_ASHEN_LIFESTEAL, "orb_darkfire_ashen_lifesteal", 19, 8, iconTagged(24, "HexDarkFireType", "Ashen Lifesteal"), ORB_DARKFIRE);
        DARKFIRE_EMBER_DETONATION = registerSubtype(all, SUB_DARKFIRE_EMBER_DETONATION, "orb_darkfire_ember_detonation", 20, 8, iconTagged(24, "HexDarkFireType", "Ember Detonation"), ORB_DARKFIRE);
        DARKFIRE_SHADOWFLAME_TRAIL = registerSubtype(all, SUB_DARKFIRE_SHADOWFLAME_TRAIL, "orb_darkfire_shadowflame_trail", 21, 8, iconTagged(24, "HexDarkFireType", "Shadowflame Trail"), ORB_DARKFIRE);

        // Placed after ORB_PERFECT_CORE because that achievement must already exist to serve as
        // its parent.
        ORB_MASTER = register(all, "orb_master", 12, 10, iconMeta(31), ORB_PERFECT_CORE);

        // The array is sized to the list, so toArray fills it directly and the page keeps
        // registration order.
        HEX_PAGE = new AchievementPage("Hex Socket", all.toArray(new Achievement[all.size()]));
        AchievementPage.registerAchievementPage(HEX_PAGE);
    }

    /**
     * Returns null for keys outside the FAMILY_ constants, or for any key before init has run.
     */
    public static Achievement getFamilyAchievement(String familyKey) {
        return FAMILY_ACHIEVEMENTS.get(familyKey);
    }

    /**
     * Same behaviour as the family lookup, but over the SUB_ constants.
     */
    public static Achievement getSubtypeAchievement(String subtypeKey) {
        return SUBTYPE_ACHIEVEMENTS.get(subtypeKey);
    }

    /**
     * Returns a fresh copy on each call, so callers can change the array without altering
     * TRACKED_FAMILY_KEYS.
     */
    public static String[] getTrackedFamilyKeys() {
        String[] out = new String[TRACKED_FAMILY_KEYS.length];
        System.arraycopy(TRACKED_FAMILY_KEYS, 0, out, 0, TRACKED_FAMILY_KEYS.length);
        return out;
    }

    // ──────── 辅助方法 ────────
    
    private static Achievement register(List<Achievement> all, String key,
                                         int x, int y, ItemStack icon, Achievement parent) {
        // The id is the key prefixed with "achievement." and the bare key is the name; for example
        // "orb_frost" gives id "achievement.orb_frost". x and y place it on the page grid. The
        // object returned by func_75971_g is the one stored and returned.
        Achievement a = new Achievement("achievement." + key, key, x, y, icon, parent).func_75971_g();
        // Appending here is what puts the achievement on HEX_PAGE. An Achievement created without
        // going through register would be left off the page.
        all.add(a);
        return a;
    }

    /**
     * Works like register but also indexes the result under familyKey. A repeated familyKey would
     * overwrite the earlier map entry.
     */
    private static Achievement registerFamily(List<Achievement> all, String familyKey, String key,
                                               int x, int y, ItemStack icon, Achievement parent) {
        Achievement a = register(all, key, x, y, icon, parent);
        FAMILY_ACHIEVEMENTS.put(familyKey, a);
        return a;
    }

    /**
     * Indexes under subtypeKey in SUBTYPE_ACHIEVEMENTS; the same overwrite rule applies to
     * repeated keys.
     */
    private static Achievement registerSubtype(List<Achievement> all, String subtypeKey, String key,
                                               int x, int y, ItemStack icon, Achievement parent) {
        Achievement a = register(all, key, x, y, icon, parent);
        SUBTYPE_ACHIEVEMENTS.put(subtypeKey, a);
        return a;
    }

    /**
     * Uses the mod's tab icon item when it is already set; otherwise falls back to a vanilla
     * block.
     */
    private static ItemStack getStarterIcon() {
        if (ExampleMod.TAB_ICON_ITEM != null) {
            return new ItemStack(ExampleMod.TAB_ICON_ITEM);
        }
        // 回退方案：若模组物品未初始化则使用原版方块图标
        return new ItemStack(Blocks.field_150381_bn);
    }

    /**
     * Metadata selects which GEM_ICONS variant is shown. When GEM_ICONS is null, the metadata is
     * dropped and every such icon becomes the same vanilla block.
     */
    private static ItemStack iconMeta(int meta) {
        if (ExampleMod.GEM_ICONS != null) {
            return new ItemStack(ExampleMod.GEM_ICONS, 1, meta);
        }
        // 回退到原版方块图标
        return new ItemStack(Blocks.field_150461_bJ);
    }

    /**
     * Builds on iconMeta, so when GEM_ICONS is null the tag is attached to the fallback block
     * stack instead of a gem icon.
     */
    private static ItemStack iconTagged(int meta, String tagKey, String value) {
        ItemStack stack = iconMeta(meta);
        if (stack == null) {
            return new ItemStack(Blocks.field_150461_bJ);
        }
        try {
            // Each call builds a new compound holding only the tagKey=value entry for this freshly
            // created stack, so icons never share a tag object.
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74778_a(tagKey, value);
            stack.func_77982_d(tag);
        } catch (Throwable ex) {
            // Keep the icon without NBT if tagging fails.
        }
        return stack;
    }
}

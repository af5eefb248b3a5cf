/*
 * Registers two 3x3 crafting recipes that upgrade ExampleMod.GEM_ICONS items by changing their
 * metadata. Each recipe needs a fixed block or item in the center and a gem in all eight
 * surrounding slots, with every gem in one family. It then picks the output meta from the MetaMaps
 * tables. getOrbFamilyKey sorts metas into family names and falls back to a normalized display
 * name for metas it does not list. While GEM_ICONS is null, every gem check fails, so neither
 * recipe can match.
 */
package com.example.examplemod.recipe;

import com.example.examplemod.ExampleMod;

import cpw.mods.fml.common.registry.GameRegistry;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.world.World;

public final class HexOrbUpgradeRecipes {
    private HexOrbUpgradeRecipes() {
    }

    /**
     * Neither recipe object holds any state, so one instance of each serves every crafting grid.
     */
    public static void register() {
        GameRegistry.addRecipe(new EnhancedRecipe());
        GameRegistry.addRecipe(new EvolvedRecipe());
    }

    /**
     * Compares only the item, not meta or stack size; a null stack or an unset GEM_ICONS gives
     * false.
     */
    private static boolean isHexGem(ItemStack stack) {
        Item gemItem = ExampleMod.GEM_ICONS;
        return stack != null && gemItem != null && stack.func_77973_b() == gemItem;
    }

    /**
     * Returns null for any meta that is not a key in BASE_TO_ENHANCED; for example, meta 8 gives
     * 9, while meta 9 gives null, so an enhanced gem cannot go through this step again.
     */
    private static Integer getEnhancedMetaForBase(ItemStack stack) {
        if (!isHexGem(stack)) {
            return null;
        }
        return MetaMaps.BASE_TO_ENHANCED.get(stack.func_77960_j());
    }

    /**
     * Every meta that either recipe accepts appears in this switch, so the display-name path below
     * is reached only for other metas.
     */
    private static String getOrbFamilyKey(ItemStack stack) {
        if (!isHexGem(stack)) {
            return null;
        }
        final int meta = stack.func_77960_j();
        switch (meta) {
            case 0:
            case 1:
            case 29:
                return "frost";
            case 2:
            case 3:
                return "chaotic";
            case 4:
            case 5:
                return "fractured";
            case 6:
            case 7:
            case 32:
                return "solar";
            case 8:
            case 9:
            case 30:
                return "nature";
            case 10:
            case 11:
                return "light";
            case 12:
            case 13:
                return "negative";
            case 14:
            case 15:
            case 33:
                return "inferno";
            case 16:
            case 17:
            case 31:
                return "rainbow";
            case 18:
            case 19:
                return "swirly";
            case 20:
            case 21:
            case 28:
                return "aether";
            case 22:
            case 23:
                return "void";
            case 24:
            case 25:
                return "darkfire";
            case 26:
            case 27:
                return "firepill";
            default:
                break;
        }

        // Unknown meta: derive the family from the normalized display name
        String display = stack.func_82833_r();
        if (display == null) {
            return null;
        }

        // Strips formatting codes, angle-bracket tags and an (Enhanced) or (Evolved) marker; for
        // example, "§bIce Orb (Enhanced)" becomes "Ice Orb  " and then, after the steps below,
        // "ice orb".
        String s = SECTION_CODES.matcher(display).replaceAll("");
        s = HEX_TAGS.matcher(s).replaceAll(" ");
        s = PARENS.matcher(s).replaceAll(" ");
        // Lowercasing has to come before NON_ALNUM, whose class allows only lowercase letters;
        // otherwise capitals would turn into spaces. A fixed locale keeps the result the same
        // whatever the default locale is.
        s = s.toLowerCase(Locale.ENGLISH);
        s = NON_ALNUM.matcher(s).replaceAll(" ").trim();
        // A name made only of codes, tags and symbols ends up empty and gives no family.
        if (s.length() <= 0) {
            return null;
        }
        return s;
    }

    /**
     * Rainbow and swirly both map to 31, but the recipe still needs all eight inputs to share one
     * family key, so a mix of the two fails.
     */
    private static Integer getEvolvedMetaForFamily(String familyKey) {
        if (familyKey == null) {
            return null;
        }
        return MetaMaps.ENHANCED_FAMILY_TO_EVOLVED.get(familyKey);
    }

    /**
     * Accepts just the enhanced metas of the seven families that ENHANCED_FAMILY_TO_EVOLVED lists,
     * so the later lookup always finds a value.
     */
    private static boolean isEnhancedInputForEvolved(ItemStack stack) {
        if (!isHexGem(stack)) {
            return false;
        }
        switch (stack.func_77960_j()) {
            case 1:
            case 7:
            case 9:
            case 15:
            case 17:
            case 19:
            case 21:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Matches through the Item that func_150898_a returns for the block; if that Item is null, no
     * stack matches.
     */
    private static boolean isBlock(ItemStack stack, Block block) {
        if (stack == null || block == null) {
            return false;
        }
        Item item = Item.func_150898_a(block);
        if (item == null) {
            return false;
        }
        return stack.func_77973_b() == item;
    }

    private static ItemStack makeOutput(int meta) {
        if (ExampleMod.GEM_ICONS == null) {
            return null;
        }
        return new ItemStack(ExampleMod.GEM_ICONS, 1, meta);
    }

    /**
     * Eight base gems of one family around Blocks.field_150343_Z make one enhanced gem; for
     * example, eight meta 8 stacks give the family nature and output meta 9. Stack sizes are not
     * checked.
     */
    private static final class EnhancedRecipe implements IRecipe {
        /**
         * Matching reruns the full result computation, so the match test and the result can never
         * disagree.
         */
        public boolean func_77569_a(InventoryCrafting inv, World world) {
            return func_77572_b(inv) != null;
        }

        public ItemStack func_77572_b(InventoryCrafting inv) {
            // Any inventory whose slot count is not 9 is rejected, so only the full 3x3 grid
            // works.
            if (inv == null || inv.func_70302_i_() != 9) {
                return null;
            }

            // Slot (1,1) is the middle of the grid that the loop below walks around.
            ItemStack center = inv.func_70463_b(1, 1);
            if (!isBlock(center, Blocks.field_150343_Z)) {
                return null;
            }

            String family = null;
            Integer outMeta = null;
            // Walks the eight outer slots row by row; an empty slot, a non-base gem or a change of
            // family ends the check at once.
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    if (x == 1 && y == 1) {
                        continue;
                    }
                    ItemStack stack = inv.func_70463_b(x, y);
                    if (stack == null) {
                        return null;
                    }
                    Integer enhancedMeta = getEnhancedMetaForBase(stack);
                    if (enhancedMeta == null) {
                        return null;
                    }
                    String key = getOrbFamilyKey(stack);
                    if (key == null) {
                        return null;
                    }
                    // The first stack sets the family and the output meta. Each family has exactly
                    // one key in BASE_TO_ENHANCED, so stacks that agree on family also agree on
                    // meta.
                    if (family == null) {
                        family = key;
                        outMeta = enhancedMeta;
                    } else if (!family.equals(key)) {
                        return null;
                    }
                }
            }
            // This guard keeps a null from reaching the unboxing into makeOutput's int parameter.
            if (outMeta == null) {
                return null;
            }
            return makeOutput(outMeta);
        }

        @Override
        public int func_77570_a() {
            // Nine slots, matching the full grid the checks require.
            return 9;
        }

        @Override
        public ItemStack func_77571_b() {
            return null;
        }
    }

    /**
     * Eight enhanced gems of one family around Items.field_151156_bN make one evolved gem; for
     * example, eight meta 17 stacks give the family rainbow and output meta 31.
     */
    private static final class EvolvedRecipe implements IRecipe {
        public boolean func_77569_a(InventoryCrafting inv, World world) {
            return func_77572_b(inv) != null;
        }

        public ItemStack func_77572_b(InventoryCrafting inv) {
            if (inv == null || inv.func_70302_i_() != 9) {
                return null;
            }

            ItemStack center = inv.func_70463_b(1, 1);
            if (center == null || center.func_77973_b() != Items.field_151156_bN) {
                return null;
            }

            String family = null;
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 3; x++) {
                    if (x == 1 && y == 1) {
                        continue;
                    }
                    ItemStack stack = inv.func_70463_b(x, y);
                    // A slot holding a base gem or an enhanced gem of an unlisted family fails
                    // here, before the family test.
                    if (stack == null || !isEnhancedInputForEvolved(stack)) {
                        return null;
                    }
                    String key = getOrbFamilyKey(stack);
                    if (key == null) {
                        return null;
                    }
                    if (family == null) {
                        family = key;
                    } else if (!family.equals(key)) {
                        return null;
                    }
                }
            }

            // Looked up once, after the loop, because the result depends on the shared family
            // rather than on any single stack.
            Integer outMeta = getEvolvedMetaForFamily(family);
            if (outMeta == null) {
                return null;
            }
            return makeOutput(outMeta);
        }

        @Override
        public int func_77570_a() {
            return 9;
        }

        @Override
        public ItemStack func_77571_b() {
            return null;
        }
    }

    /**
     * Both tables are filled once, in the static initializer, the first time the class is used.
     * BASE_TO_ENHANCED is keyed by base meta and ENHANCED_FAMILY_TO_EVOLVED by the family names
     * from getOrbFamilyKey.
     */
    private static final class MetaMaps {
        private static final Map<Integer, Integer> BASE_TO_ENHANCED = new HashMap<Integer, Integer>();
        private static final Map<String, Integer> ENHANCED_FAMILY_TO_EVOLVED = new HashMap<String, Integer>();

        static {
            BASE_TO_ENHANCED.put(0, 1);
            BASE_TO_ENHANCED.put(2, 3);
            BASE_TO_ENHANCED.put(4, 5);
            BASE_TO_ENHANCED.put(6, 7);
            BASE_TO_ENHANCED.put(8, 9);
            BASE_TO_ENHANCED.put(10, 11);
            BASE_TO_ENHANCED.put(12, 13);
            BASE_TO_ENHANCED.put(14, 15);
            BASE_TO_ENHANCED.put(16, 17);
            BASE_TO_ENHANCED.put(18, 19);
            BASE_TO_ENHANCED.put(20, 21);
            BASE_TO_ENHANCED.put(22, 23);
            BASE_TO_ENHANCED.put(24, 25);
            BASE_TO_ENHANCED.put(27, 26);

            ENHANCED_FAMILY_TO_EVOLVED.put("frost", 29);
            ENHANCED_FAMILY_TO_EVOLVED.put("nature", 30);
            ENHANCED_FAMILY_TO_EVOLVED.put("rainbow", 31);
            ENHANCED_FAMILY_TO_EVOLVED.put("swirly", 31);
            ENHANCED_FAMILY_TO_EVOLVED.put("solar", 32);
            ENHANCED_FAMILY_TO_EVOLVED.put("inferno", 33);
            ENHANCED_FAMILY_TO_EVOLVED.put("aether", 28);
        }
    }

    /**
     * These four patterns are used only by the display-name fallback in getOrbFamilyKey, in the
     * order they are declared.
     */
    private static final Pattern SECTION_CODES = Pattern.compile("(?i)§.");
    private static final Pattern HEX_TAGS = Pattern.compile("<[^>]+>");
    private static final Pattern PARENS = Pattern.compile("\\((?:enhanced|evolved)\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern NON_ALNUM = Pattern.compile("[^a-z0-9]+");
}

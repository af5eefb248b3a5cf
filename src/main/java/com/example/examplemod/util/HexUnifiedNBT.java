/*
 * Finds or creates NBT compounds under one "HexColorText" root in three places: on item stacks,
 * directly in an entity's data, and inside a "PlayerPersisted" compound in that data. Each place
 * has an ensure method, which creates missing levels on the way down, and a peek method. A peek
 * method only reads, returning null when any level is missing or is not a compound. The linked
 * methods store one compound instance under both a top-level legacy stack key and a root section,
 * so an edit made through either path shows through the other.
 */
package com.example.examplemod.util;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public final class HexUnifiedNBT {

    /**
     * Every section sits under this key: on stacks, in entity data, and inside the persisted
     * player compound.
     */
    public static final String ROOT = "HexColorText";

    public static final String PLAYER_PERSISTED = "PlayerPersisted";

    /**
     * These are the section names used with the section methods; a null or empty name makes those
     * methods return null.
     */
    public static final String SECTION_SOCKETS = "Sockets";
    public static final String SECTION_LORE_PAGES = "LorePages";
    public static final String SECTION_ORB_DATA = "OrbData";
    public static final String SECTION_SELECTION = "Selection";
    public static final String SECTION_HUD = "Hud";
    public static final String SECTION_RUNTIME = "Runtime";
    public static final String SECTION_HAIR = "Hair";
    public static final String SECTION_TAIL = "Tail";

    private HexUnifiedNBT() {
    }

    /**
     * A stack without a tag gets a fresh empty compound attached, so callers can write straight
     * into the result; only a null stack gives null.
     */
    public static NBTTagCompound ensureStackTag(ItemStack stack) {
        if (stack == null) return null;
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) {
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }
        return tag;
    }

    public static NBTTagCompound peekStackTag(ItemStack stack) {
        return stack == null ? null : stack.func_77978_p();
    }

    public static NBTTagCompound ensureItemRoot(ItemStack stack) {
        NBTTagCompound tag = ensureStackTag(stack);
        if (tag == null) return null;
        // Type 10 is the NBT compound id; a ROOT key holding another type is overwritten with an
        // empty compound rather than read.
        if (!tag.func_150297_b(ROOT, 10)) {
            tag.func_74782_a(ROOT, new NBTTagCompound());
        }
        // The stored compound itself is returned, so writes to it land in the stack's tag.
        return tag.func_74775_l(ROOT);
    }

    /**
     * Unlike ensureItemRoot, this never attaches a tag, so reading a plain stack leaves it
     * unchanged.
     */
    public static NBTTagCompound peekItemRoot(ItemStack stack) {
        NBTTagCompound tag = peekStackTag(stack);
        if (tag != null && tag.func_150297_b(ROOT, 10)) {
            return tag.func_74775_l(ROOT);
        }
        return null;
    }

    public static NBTTagCompound ensureItemSection(ItemStack stack, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = ensureItemRoot(stack);
        if (root == null) return null;
        if (!root.func_150297_b(section, 10)) {
            root.func_74782_a(section, new NBTTagCompound());
        }
        return root.func_74775_l(section);
    }

    public static NBTTagCompound peekItemSection(ItemStack stack, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = peekItemRoot(stack);
        if (root != null && root.func_150297_b(section, 10)) {
            return root.func_74775_l(section);
        }
        return null;
    }

    /**
     * The compound is resolved in order. An existing compound under the legacy key wins. Otherwise
     * an existing grouped section is reused and also stored under the legacy key, and failing both
     * a new empty compound is stored there. The chosen compound is then written as the section,
     * replacing any different compound that the section held before. So a stack holding both keys
     * with separate compounds keeps only the legacy one's data afterward.
     */
    public static NBTTagCompound linkLegacyItemCompound(ItemStack stack, String legacyKey, String section) {
        if (stack == null || legacyKey == null || legacyKey.length() == 0
                || section == null || section.length() == 0) return null;

        NBTTagCompound tag = ensureStackTag(stack);
        if (tag == null) return null;

        NBTTagCompound live;
        if (tag.func_150297_b(legacyKey, 10)) {
            live = tag.func_74775_l(legacyKey);
        } else {
            NBTTagCompound grouped = peekItemSection(stack, section);
            if (grouped != null) {
                live = grouped;
                // setTag stores this same instance, so the legacy key and the section now point at
                // one compound.
                tag.func_74782_a(legacyKey, live);
            } else {
                live = new NBTTagCompound();
                tag.func_74782_a(legacyKey, live);
            }
        }

        // Legacy key and grouped section share the same compound instance
        NBTTagCompound root = ensureItemRoot(stack);
        if (root != null) {
            root.func_74782_a(section, live);
        }

        stack.func_77982_d(tag);
        return live;
    }

    /**
     * Despite the name this can write. When the legacy key exists, it creates the root if needed
     * and sets the section to that compound. When only the section exists, it stores that compound
     * under the legacy key. The stack is left untouched only when neither is present, and then the
     * result is null.
     */
    public static NBTTagCompound peekLinkedItemCompound(ItemStack stack, String legacyKey, String section) {
        if (stack == null || legacyKey == null || legacyKey.length() == 0
                || section == null || section.length() == 0) return null;

        NBTTagCompound tag = stack.func_77978_p();
        if (tag != null && tag.func_150297_b(legacyKey, 10)) {
            NBTTagCompound live = tag.func_74775_l(legacyKey);
            NBTTagCompound root = ensureItemRoot(stack);
            if (root != null) {
                root.func_74782_a(section, live);
            }
            return live;
        }

        NBTTagCompound grouped = peekItemSection(stack, section);
        if (grouped != null) {
            NBTTagCompound liveTag = ensureStackTag(stack);
            if (liveTag != null) {
                liveTag.func_74782_a(legacyKey, grouped);
                stack.func_77982_d(liveTag);
            }
            return grouped;
        }

        return null;
    }

    /**
     * Stores the given compound under both keys as one instance, replacing whatever either held; a
     * null compound is ignored rather than treated as a removal.
     */
    public static void setLinkedItemCompound(ItemStack stack, String legacyKey, String section, NBTTagCompound compound) {
        if (stack == null || legacyKey == null || legacyKey.length() == 0
                || section == null || section.length() == 0
                || compound == null) return;

        NBTTagCompound tag = ensureStackTag(stack);
        if (tag == null) return;
        tag.func_74782_a(legacyKey, compound);

        NBTTagCompound root = ensureItemRoot(stack);
        if (root != null) {
            root.func_74782_a(section, compound);
        }
        stack.func_77982_d(tag);
    }

    /**
     * Each key is removed only if it is non-null and non-empty, so either key can be removed
     * alone; a stack with no tag is left as is.
     */
    public static void removeLinkedItemCompound(ItemStack stack, String legacyKey, String section) {
        if (stack == null) return;
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) return;

        if (legacyKey != null && legacyKey.length() > 0) {
            tag.func_82580_o(legacyKey);
        }

        NBTTagCompound root = peekItemRoot(stack);
        if (root != null && section != null && section.length() > 0) {
            root.func_82580_o(section);
            // The root is dropped once its last section is gone, but it is checked only when a
            // section was actually removed.
            if (root.func_82582_d()) {
                tag.func_82580_o(ROOT);
            }
        }

        // A tag left empty is detached entirely, so a stack carrying no other data ends up with no
        // tag at all.
        if (tag.func_82582_d()) {
            stack.func_77982_d(null);
        } else {
            stack.func_77982_d(tag);
        }
    }

    /**
     * This works on any entity, not only players; the PlayerPersisted compound is created inside
     * the entity's Forge data compound when it is missing.
     */
    public static NBTTagCompound ensurePlayerPersisted(Entity entity) {
        if (entity == null) return null;
        NBTTagCompound data = entity.getEntityData();
        if (data == null) return null;
        if (!data.func_150297_b(PLAYER_PERSISTED, 10)) {
            data.func_74782_a(PLAYER_PERSISTED, new NBTTagCompound());
        }
        return data.func_74775_l(PLAYER_PERSISTED);
    }

    public static NBTTagCompound peekPlayerPersisted(Entity entity) {
        if (entity == null) return null;
        NBTTagCompound data = entity.getEntityData();
        if (data != null && data.func_150297_b(PLAYER_PERSISTED, 10)) {
            return data.func_74775_l(PLAYER_PERSISTED);
        }
        return null;
    }

    /**
     * The path runs from entity data to PlayerPersisted to HexColorText to the section; the ensure
     * methods create each missing level in that order.
     */
    public static NBTTagCompound ensurePersistentPlayerRoot(Entity entity) {
        NBTTagCompound persisted = ensurePlayerPersisted(entity);
        if (persisted == null) return null;
        if (!persisted.func_150297_b(ROOT, 10)) {
            persisted.func_74782_a(ROOT, new NBTTagCompound());
        }
        return persisted.func_74775_l(ROOT);
    }

    public static NBTTagCompound peekPersistentPlayerRoot(Entity entity) {
        NBTTagCompound persisted = peekPlayerPersisted(entity);
        if (persisted != null && persisted.func_150297_b(ROOT, 10)) {
            return persisted.func_74775_l(ROOT);
        }
        return null;
    }

    public static NBTTagCompound ensurePersistentPlayerSection(Entity entity, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = ensurePersistentPlayerRoot(entity);
        if (root == null) return null;
        if (!root.func_150297_b(section, 10)) {
            root.func_74782_a(section, new NBTTagCompound());
        }
        return root.func_74775_l(section);
    }

    public static NBTTagCompound peekPersistentPlayerSection(Entity entity, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = peekPersistentPlayerRoot(entity);
        if (root != null && root.func_150297_b(section, 10)) {
            return root.func_74775_l(section);
        }
        return null;
    }

    /**
     * This root sits directly in entity data, apart from the root inside PlayerPersisted, so the
     * same section name on one player can hold two unrelated compounds.
     */
    public static NBTTagCompound ensureEntityRoot(Entity entity) {
        if (entity == null) return null;
        NBTTagCompound data = entity.getEntityData();
        if (data == null) return null;
        if (!data.func_150297_b(ROOT, 10)) {
            data.func_74782_a(ROOT, new NBTTagCompound());
        }
        return data.func_74775_l(ROOT);
    }

    public static NBTTagCompound peekEntityRoot(Entity entity) {
        if (entity == null) return null;
        NBTTagCompound data = entity.getEntityData();
        if (data != null && data.func_150297_b(ROOT, 10)) {
            return data.func_74775_l(ROOT);
        }
        return null;
    }

    public static NBTTagCompound ensureEntitySection(Entity entity, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = ensureEntityRoot(entity);
        if (root == null) return null;
        if (!root.func_150297_b(section, 10)) {
            root.func_74782_a(section, new NBTTagCompound());
        }
        return root.func_74775_l(section);
    }

    /**
     * Returns null when the entity, its data, the root or the section is missing or not a
     * compound, and it never adds keys.
     */
    public static NBTTagCompound peekEntitySection(Entity entity, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = peekEntityRoot(entity);
        if (root != null && root.func_150297_b(section, 10)) {
            return root.func_74775_l(section);
        }
        return null;
    }
}

/*
 * Registers four counter stats for hex orbs and credits players with them on the server. init
 * builds the stats once, and the award methods only count after that, because add ignores a null
 * stat. Pickup and craft amounts come from the orb stack's size. Socket and unsocket amounts are
 * passed in, and every socket call also grants an achievement.
 */
package com.example.examplemod.stats;

import com.example.examplemod.CommonProxy;
import com.example.examplemod.ExampleMod;
import com.example.examplemod.achievement.ModAchievements;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.stats.StatBase;
import net.minecraft.stats.StatBasic;
import net.minecraft.util.ChatComponentText;

/**
 * Custom stats displayed in the vanilla Statistics screen.
 */
public final class HexVanillaStats {

    public static StatBase ORBS_PICKED_UP;

    public static StatBase ORBS_CRAFTED;

    public static StatBase ORBS_SOCKETED;
    public static StatBase ORBS_UNSOCKETED;

    /**
     * Guards init so that repeated calls do not build and register the same stat ids a second
     * time.
     */
    private static boolean initialized = false;

    private HexVanillaStats() {
    }

    public static void init() {
        if (initialized) return;
        initialized = true;

        // Each stat is marked independent and registered under its stat.* id, with a literal
        // English name instead of a translated one.
        ORBS_PICKED_UP = new StatBasic("stat.hexOrbPickedUp", new ChatComponentText("Hex Orbs Picked Up"))
                .func_75966_h()
                .func_75971_g();

        ORBS_CRAFTED = new StatBasic("stat.hexOrbCrafted", new ChatComponentText("Hex Orbs Crafted"))
                .func_75966_h()
                .func_75971_g();

        ORBS_SOCKETED = new StatBasic("stat.hexOrbSocketed", new ChatComponentText("Hex Orbs Socketed"))
                .func_75966_h()
                .func_75971_g();

        ORBS_UNSOCKETED = new StatBasic("stat.hexOrbUnsocketed", new ChatComponentText("Hex Orbs Unsocketed"))
                .func_75966_h()
                .func_75971_g();
    }

    /**
     * An orb is any stack whose item is one of the two gem icon items; either field may be unset,
     * and when neither matches the result is false.
     */
    public static boolean isOrbStack(ItemStack stack) {
        if (stack == null) return false;
        Item item = stack.func_77973_b();
        if (item == null) return false;

        if (ExampleMod.GEM_ICONS != null && item == ExampleMod.GEM_ICONS) return true;
        if (CommonProxy.HEX_GEM_ICONS != null && item == CommonProxy.HEX_GEM_ICONS) return true;

        return false;
    }

    public static void awardOrbPickup(EntityPlayer player, ItemStack stack) {
        // Each award method returns on client worlds, so counts are added only on the server.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (!isOrbStack(stack)) return;
        add(player, ORBS_PICKED_UP, getAmount(stack));
    }

    public static void awardOrbCraft(EntityPlayer player, ItemStack stack) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (!isOrbStack(stack)) return;
        add(player, ORBS_CRAFTED, getAmount(stack));
    }

    /**
     * The achievement call runs even when amount is zero or negative, although add then records
     * nothing; any exception from it is swallowed.
     */
    public static void awardOrbSocket(EntityPlayer player, int amount) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        add(player, ORBS_SOCKETED, amount);

        try {
            // Server-side achievement trigger; failures are ignored.
            player.func_71029_a(ModAchievements.FIRST_SOCKET);
        } catch (Throwable ignored) {

        }
    }

    public static void awardOrbUnsocket(EntityPlayer player, int amount) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        add(player, ORBS_UNSOCKETED, amount);
    }

    /**
     * Non-positive amounts are dropped so a stat is never lowered; otherwise amount is added to
     * the player's count for that stat.
     */
    private static void add(EntityPlayer player, StatBase stat, int amount) {
        if (player == null || stat == null || amount <= 0) return;
        player.func_71064_a(stat, amount);
    }

    /**
     * An empty or zero-size stack counts as 1, so stackSize 0 gives 1 and 16 gives 16.
     */
    private static int getAmount(ItemStack stack) {
        if (stack == null || stack.field_77994_a <= 0) return 1;
        return stack.field_77994_a;
    }
}

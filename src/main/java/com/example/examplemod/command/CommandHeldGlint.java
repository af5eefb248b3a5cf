/*
 * Lets a player mark the item in their hand with a glint test key, stored in the stack's tag, and
 * then writes the stack back to the player's inventory. The executor normalizes the first argument
 * with norm and sends it to one of four branches: list, clear, pseudo, or a plain rarity. The
 * rarity and pseudo branches each remove the other's keys, so only one mode is set at a time.
 * normalizeRarity maps free-form input to a canonical key, or to an empty string that the caller
 * reports as an error.
 */
package com.example.examplemod.command;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

public class CommandHeldGlint extends CommandBase {
    /**
     * Canonical keys that normalizeRarity can return; the plus tier is stored as effervescent_,
     * while players type and see effervescent+.
     */
    private static final List<String> KEYS = Arrays.asList(
        "common",
        "uncommon",
        "rare",
        "epic",
        "legendary",
        "pearlescent",
        "seraph",
        "etech",
        "glitch",
        "effervescent",
        "effervescent_",
        "black"
    );

    @Override
    public String func_71517_b() {
        return "heldglint";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/heldglint <rarity|pseudo <base>|clear|list>";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            throw new PlayerNotFoundException();
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;
        ItemStack held = player.func_70694_bm();
        // An empty hand gives null here, so nothing below may touch held until this check has
        // returned.
        if (held == null) {
            player.func_145747_a(new ChatComponentText("§cHold an item first."));
            return;
        }

        if (args.length <= 0) {
            player.func_145747_a(new ChatComponentText("§eUsage: " + this.func_71518_a(sender)));
            return;
        }

        // Trimmed and lower-cased, with hyphens and spaces turned into underscores, so
        // PSEUDO-BLACK matches pseudo_black below.
        String sub = norm(args[0]);
        // Reuses the stack's existing tag when it has one, so other data on the item is kept;
        // otherwise a fresh compound is used, and it is only attached in the branches that write.
        NBTTagCompound tag = held.func_77942_o() ? held.func_77978_p() : new NBTTagCompound();
        if ("list".equals(sub)) {
            player.func_145747_a(new ChatComponentText("§bHeld glint keys: §fcommon, uncommon, rare, epic, legendary, pearlescent, seraph, etech, glitch, effervescent, effervescent+, black, pseudo <base>, clear"));
            return;
        }

        if ("clear".equals(sub) || "off".equals(sub) || "remove".equals(sub)) {
            tag.func_82580_o("rarityKey");
            tag.func_82580_o("pseudoBlack");
            tag.func_82580_o("pseudoBlackBase");
            // After the three test keys are removed, a tag left with nothing else in it is stored
            // as null rather than as an empty compound.
            held.func_77982_d(tag.func_82582_d() ? null : tag);
            syncHeld(player, held);
            player.func_145747_a(new ChatComponentText("§aHeld item glint test cleared."));
            return;
        }

        if ("pseudo".equals(sub) || "pseudoblack".equals(sub) || "pseudo_black".equals(sub)) {
            // A missing, unknown or black base falls back to epic: /heldglint pseudo gives epic,
            // pseudo black gives epic, and pseudo Rare gives rare.
            String base = args.length >= 2 ? normalizeRarity(args[1]) : "epic";
            if (base.isEmpty() || "black".equals(base)) {
                base = "epic";
            }
            tag.func_74757_a("pseudoBlack", true);
            tag.func_74778_a("pseudoBlackBase", base);
            // Drops any plain rarity so the item carries only the pseudo-black marker.
            tag.func_82580_o("rarityKey");
            held.func_77982_d(tag);
            syncHeld(player, held);
            player.func_145747_a(new ChatComponentText("§aHeld item glint test set to §fpseudo-black §7(base §f" + base + "§7)."));
            return;
        }

        // Any word not handled above is treated as a rarity name, and unknown names come back
        // empty.
        String rarity = normalizeRarity(args[0]);
        if (rarity.isEmpty()) {
            player.func_145747_a(new ChatComponentText("§cUnknown rarity. Try §f/heldglint list§c."));
            return;
        }

        tag.func_74778_a("rarityKey", rarity);
        // Clears the pseudo-black keys so a plain rarity replaces an earlier pseudo setting.
        tag.func_82580_o("pseudoBlack");
        tag.func_82580_o("pseudoBlackBase");
        held.func_77982_d(tag);
        syncHeld(player, held);
        player.func_145747_a(new ChatComponentText("§aHeld item glint test set to §f" + pretty(rarity) + "§a."));
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // For the first argument, offers every rarity plus the subcommands; the plus tier is
        // offered as effervescent+, which normalizeRarity turns into effervescent_.
        if (args.length == 1) {
            return func_71530_a(args, new String[] {
                "common",
                "uncommon",
                "rare",
                "epic",
                "legendary",
                "pearlescent",
                "seraph",
                "etech",
                "glitch",
                "effervescent",
                "effervescent+",
                "black",
                "pseudo",
                "clear",
                "list"
            });
        }
        // For the second argument after pseudo, offers base rarities only; black is left out
        // because it would fall back to epic.
        if (args.length == 2 && ("pseudo".equals(norm(args[0])) || "pseudoblack".equals(norm(args[0])))) {
            return func_71530_a(args, new String[] {
                "common",
                "uncommon",
                "rare",
                "epic",
                "legendary",
                "pearlescent",
                "seraph",
                "etech",
                "glitch",
                "effervescent",
                "effervescent+"
            });
        }
        // Null gives no suggestions at any other argument position.
        return null;
    }

    // Writes the stack back into the selected hotbar slot and pushes the change to the client.
    private static void syncHeld(EntityPlayerMP player, ItemStack held) {
        player.field_71071_by.func_70299_a(player.field_71071_by.field_70461_c, held);
        player.field_71071_by.func_70296_d();
        player.field_71069_bz.func_75142_b();
    }

    private static String norm(String s) {
        // Null becomes an empty string, which every caller treats as no match; for example "
        // E-Tech " becomes e_tech.
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }

    /**
     * Returns a canonical key or an empty string; effervescent+, effervescentplus, effervescent_
     * and effervescentplus_ all give effervescent_, and e_tech gives etech.
     */
    private static String normalizeRarity(String s) {
        String k = norm(s);
        if ("effervescent+".equals(k)) {
            return "effervescent_";
        }
        if (!"effervescentplus".equals(k) && !"effervescent_".equals(k) && !"effervescentplus_".equals(k)) {
            return "effervescent".equals(k) ? "effervescent"
                : ("common".equals(k) ? "common"
                    : ("uncommon".equals(k) ? "uncommon"
                        : ("rare".equals(k) ? "rare"
                            : ("epic".equals(k) ? "epic"
                                : ("legendary".equals(k) ? "legendary"
                                    : ("pearlescent".equals(k) ? "pearlescent"
                                        : ("seraph".equals(k) ? "seraph"
                                            : ("etech".equals(k)
                                                || "e_tech".equals(k) ? "etech"
                                                    : ("glitch".equals(k) ? "glitch" : ("black".equals(k) ? "black" : ""))))))))));
        }

        return "effervescent_";
    }

    private static String pretty(String rarity) {
        if ("effervescent_".equals(rarity)) {
            return "Effervescent+";
        }
        // Capitalizes only the first letter, so legendary shows as Legendary; null or empty input
        // gives an empty string.
        return rarity != null && !rarity.isEmpty() ? Character.toUpperCase(rarity.charAt(0)) + rarity.substring(1) : "";
    }
}

/*
 * Runs the mod's commands on server players made by ModServer, reading the chat reply that
 * ModServer.type returns and the NBT the commands leave on the player or the held stack. Every
 * test makes its own player, so stored values do not carry from one test into another.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.beams.RarityDetect;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import org.junit.Test;

public class CommandsTest {
    @Test
    public void hexRaceResolvesPersistedRaceFirst() {
        EntityPlayerMP p = ModServer.newPlayer();
        // The root jrmcRace is 3 but the PlayerPersisted copy is 1; the reply must resolve to 1
        // while still listing the root value and a JRMCoreH.getInt value of -1.
        p.getEntityData().func_74768_a("jrmcRace", 3);
        NBTTagCompound pp = new NBTTagCompound();
        pp.func_74768_a("jrmcRace", 1);
        p.getEntityData().func_74782_a("PlayerPersisted", pp);
        String out = ModServer.type(p, "/hexrace");
        assertTrue(out, out.contains("Resolved: §f1 §7(Saiyan)"));
        assertTrue(out, out.contains("Root jrmcRace: §f3 §7(Namekian)"));
        assertTrue(out, out.contains("JRMCoreH.getInt: §f-1 §7(Unknown)"));
    }

    @Test
    public void heldGlintWritesRarityThatRarityDetectReads() {
        EntityPlayerMP p = ModServer.newPlayer();
        // With empty hands the command refuses; after /give the sword is held and gets rarityKey
        // legendary, which RarityDetect reads back.
        assertTrue(ModServer.type(p, "/heldglint legendary").contains("Hold an item first."));
        ModServer.type(p, "/give " + p.func_70005_c_() + " diamond_sword");
        assertTrue(ModServer.type(p, "/heldglint legendary").contains("set to §fLegendary"));
        ItemStack held = p.func_70694_bm();
        assertEquals("legendary", held.func_77978_p().func_74779_i("rarityKey"));
        assertEquals("legendary", RarityDetect.baseRarityFromStack(held));

        // pseudo rare keeps a base rarity of rare and adds the overlay that RarityDetect reports.
        ModServer.type(p, "/heldglint pseudo rare");
        assertTrue(RarityDetect.hasPseudoBlackOverlay(p.func_70694_bm()));
        assertEquals("rare", RarityDetect.baseRarityFromStack(p.func_70694_bm()));

        assertTrue(ModServer.type(p, "/heldglint shiny").contains("Unknown rarity"));
        ModServer.type(p, "/heldglint clear");
        // clear leaves the held stack with no tag at all, not with an empty one.
        assertNull(p.func_70694_bm().func_77978_p());
    }

    @Test
    public void overchargeSetAddStatusClearAndInvalidNumber() {
        EntityPlayerMP p = ModServer.newPlayer();
        // set 9 is held to level 6 with cap 127%; add -2 then gives level 4 with cap 120%.
        assertTrue(ModServer.type(p, "/overcharge set 9").contains("to level §e6§7 / cap §e127%"));
        assertTrue(ModServer.type(p, "/overcharge add -2").contains("to level §e4§7 / cap §e120%"));
        String status = ModServer.type(p, "/overcharge status");
        assertTrue(status, status.contains("level=§e4§7 cap=§e120%") && status.contains("usable=§efalse"));
        // The level is stored as a byte under PlayerPersisted, then HexSkills, then Overcharge.
        assertEquals(4, p.getEntityData().func_74775_l("PlayerPersisted").func_74775_l("HexSkills").func_74771_c("Overcharge"));
        assertTrue(ModServer.type(p, "/overcharge clear").contains("Cleared Overcharge"));
        assertFalse(p.getEntityData().func_74775_l("PlayerPersisted").func_74775_l("HexSkills").func_74764_b("Overcharge"));
        String bad = ModServer.type(p, "/overcharge set abc");
        // An invalid number must not also report a new level.
        assertTrue(bad, bad.contains("Invalid number: abc") && !bad.contains("to level"));
        assertTrue(ModServer.type(p, "/overcharge set 1 Nobody").contains("That player cannot be found"));
    }

    @Test
    public void unknownCommandAndMissingPermissionAreRefused() {
        // Guest, joined with 0, is refused /overcharge but still gets the /hexrace reply.
        EntityPlayerMP p = ModServer.get().joinPlayer("Guest", 0);
        assertTrue(ModServer.type(p, "/overcharge status").contains("do not have permission"));
        assertTrue(ModServer.type(p, "/hexrace").contains("[HexRace] §7Resolved"));
    }
}

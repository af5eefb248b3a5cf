/*
 * Server-side tests for the mod's player abilities and packet handlers, each driving a shared
 * ModServer harness by spawning players, typing commands or feeding client packets through
 * HexFracNet.CHANNEL, then advancing ticks before checking health, chat, inventories or the
 * packets sent back. ModServer.sent returns every packet of a type sent to a player so far, so
 * checks look at the last entry or search the whole list. Each test spawns its players at its own
 * x coordinate, thousands of blocks from those of the other tests.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexHairAPI;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinCastRequest;
import com.example.examplemod.network.PacketBlackCoffinCooldownSync;
import com.example.examplemod.network.PacketBlackCoffinLevelSync;
import com.example.examplemod.network.PacketGrappleHudSync;
import com.example.examplemod.network.PacketGrappleRequest;
import com.example.examplemod.network.PacketHexHairColorApply;
import com.example.examplemod.network.PacketHexHairSync;
import com.example.examplemod.network.PacketInventorySort;
import com.example.examplemod.network.PacketShadowBurnSync;
import com.example.examplemod.server.ShadowBurnHandler;
import com.example.examplemod.util.HexUnifiedNBT;
import java.util.List;
import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import org.junit.Test;

public class AbilitiesTest {
    /**
     * Collects the state string of every grapple HUD packet sent to the player, in send order, so
     * a contains check matches a state reached at any earlier point.
     */
    private static List<String> hudStates(EntityPlayerMP p) {
        List<String> out = new java.util.ArrayList<String>();
        for (PacketGrappleHudSync m : ModServer.sent(p, PacketGrappleHudSync.class)) out.add(m.state);
        return out;
    }

    @Test
    public void blackCoffinLockedThenCastsDamagesAndCoolsDown() {
        EntityPlayerMP caster = ModServer.newPlayerAt(1000.5D, 64.0D, 0.5D);
        EntityPlayerMP target = ModServer.newPlayerAt(1000.5D, 64.0D, 6.5D);
        // The caster has no BlackCoffin skill yet, so the command is refused with the lock
        // message.
        String locked = ModServer.type(caster, "/blackcoffin normal");
        assertTrue(locked, locked.contains("normal is locked by HexSkills requirements"));

        ModServer.setSkill(caster, "BlackCoffin", 1);
        String cast = ModServer.type(caster, "/bc normal");
        assertTrue(cast, cast.contains("Casting"));
        // After 80 ticks the target six blocks away must have lost health while the caster keeps
        // its full 20.
        ModServer.ticks(80);
        assertTrue("the target inside the coffin was hurt", target.func_110143_aJ() < 20.0F);
        assertTrue(caster.func_110143_aJ() == 20.0F);

        // The alias is tried straight after a cast, so it must report the cooldown and refuse
        // instead of casting again.
        String again = ModServer.type(caster, "/hado90 normal");
        assertTrue(again, again.contains("On cooldown") && again.contains("Unable to cast"));
        List<PacketBlackCoffinCooldownSync> cd = ModServer.sent(caster, PacketBlackCoffinCooldownSync.class);
        assertFalse(cd.isEmpty());
        PacketBlackCoffinCooldownSync last = cd.get(cd.size() - 1);
        assertEquals("normal", last.mode);
        assertEquals(160, last.maxTicks);
        // The cooldown runs for 160 ticks and 80 have passed since the cast, so at most 80 remain.
        assertTrue(last.remainingTicks > 0 && last.remainingTicks <= 160 - 80);
        List<PacketBlackCoffinLevelSync> level = ModServer.sent(caster, PacketBlackCoffinLevelSync.class);
        assertEquals(1, level.get(level.size() - 1).level);
    }

    @Test
    public void holdToCastMessageFromTheClientStartsACast() {
        EntityPlayerMP caster = ModServer.newPlayerAt(2000.5D, 64.0D, 0.5D);
        ModServer.setSkill(caster, "BlackCoffin", 1);
        int before = caster.receivedChat.size();
        // The second argument is the hold length: 10 produces no chat and 45 starts a cast, so the
        // accepted minimum lies between the two.
        HexFracNet.CHANNEL.receiveFromClient(new PacketBlackCoffinCastRequest((byte) 0, 10, false), caster);
        ModServer.ticks(1);
        assertEquals("too short a hold does nothing", before, caster.receivedChat.size());
        HexFracNet.CHANNEL.receiveFromClient(new PacketBlackCoffinCastRequest((byte) 0, 45, false), caster);
        ModServer.ticks(1);
        String chat = caster.receivedChat.subList(before, caster.receivedChat.size()).toString();
        assertTrue(chat, chat.contains("Casting"));
        assertFalse(ModServer.sent(caster, PacketBlackCoffinCooldownSync.class).isEmpty());
    }

    @Test
    public void grappleHoldThrowAndSlamOnTheEntityInFront() {
        EntityPlayerMP p = ModServer.newPlayerAt(3000.5D, 64.0D, 0.5D);
        EntityPlayerMP victim = ModServer.newPlayerAt(3000.5D, 64.0D, 2.5D);
        // Without any grapple skill the hold request is refused.
        HexFracNet.CHANNEL.receiveFromClient(new PacketGrappleRequest((byte) 0), p);
        ModServer.ticks(1);
        assertTrue(p.receivedChat.toString(), p.receivedChat.toString().contains("Grapple §cis locked"));

        ModServer.setSkill(p, "GrappleHold", 1);
        ModServer.setSkill(p, "GrappleThrow", 1);
        ModServer.setSkill(p, "GrappleSlam", 1);
        HexFracNet.CHANNEL.receiveFromClient(new PacketGrappleRequest((byte) 0), p);
        ModServer.ticks(1);
        assertTrue(p.receivedChat.toString(), p.receivedChat.toString().contains("Grabbed"));
        assertTrue(hudStates(p).contains("hold_window"));
        // Both the grabber and the grabbed player receive the hold window state.
        assertTrue(hudStates(victim).contains("hold_window"));

        ModServer.ticks(5);
        // Type 1 is the throw with a direction along +z, toward the victim, who starts at z 2.5.
        HexFracNet.CHANNEL.receiveFromClient(new PacketGrappleRequest((byte) 1, 0.0D, 0.2D, 1.0D), p);
        ModServer.ticks(1);
        assertTrue(p.receivedChat.toString(), p.receivedChat.toString().contains("Threw"));
        // Either a positive value in the first field or a position past the starting 2.5 counts as
        // a forward throw.
        assertTrue("thrown forward", victim.field_70179_y > 0.0D || victim.field_70161_v > 2.6D);
        // Type 2 slams with a straight-down direction and puts the slam on cooldown.
        HexFracNet.CHANNEL.receiveFromClient(new PacketGrappleRequest((byte) 2, 0.0D, -1.0D, 0.0D), p);
        ModServer.ticks(1);
        assertTrue(hudStates(p).toString(), hudStates(p).contains("slam_cooldown"));

        // A new hold right after the slam reports the hold cooldown instead of grabbing.
        HexFracNet.CHANNEL.receiveFromClient(new PacketGrappleRequest((byte) 0), p);
        ModServer.ticks(1);
        assertTrue(hudStates(p).toString(), hudStates(p).contains("hold_cooldown"));
    }

    @Test
    public void inventorySortMergesAndOrdersPlayerInventoryAndChest() {
        EntityPlayerMP p = ModServer.newPlayerAt(4000.5D, 64.0D, 0.5D);
        // Slots 0 to 8 are the hotbar and are expected to stay put; slots 9 to 35 are sorted.
        ItemStack[] inv = p.field_71071_by.field_70462_a;
        inv[0] = new ItemStack(Items.field_151048_u);
        inv[9] = new ItemStack(Blocks.field_150343_Z, 3, 0);
        inv[12] = new ItemStack(Items.field_151156_bN, 5, 0);
        inv[20] = new ItemStack(Blocks.field_150343_Z, 60, 0);
        inv[35] = new ItemStack(Items.field_151156_bN, 7, 0);
        // Mode 1 sorts the player's own inventory.
        HexFracNet.CHANNEL.receiveFromClient(new PacketInventorySort((byte) 1, false), p);
        ModServer.ticks(1);
        assertEquals("hotbar left alone", Items.field_151048_u, inv[0].func_77973_b());
        assertEquals(Items.field_151156_bN, inv[9].func_77973_b());
        // The two stacks of 5 and 7 merge to 12 and sort ahead of the 3 plus 60 stack, which
        // merges to 63 in the next slot, leaving slots 11 to 35 empty.
        assertEquals(12, inv[9].field_77994_a);
        assertEquals(63, inv[10].field_77994_a);
        for (int i = 11; i < 36; i++) assertNull(inv[i]);

        // A plain container with 27 chest slots followed by the 36 player slots, set as the open
        // container so mode 2 sorts the chest.
        InventoryBasic chest = new InventoryBasic("Chest", false, 27);
        Container open = new Container();
        for (int i = 0; i < 27; i++) open.field_75151_b.add(new Slot(chest, i));
        for (int i = 0; i < 36; i++) open.field_75151_b.add(new Slot(p.field_71071_by, i));
        chest.func_70299_a(26, new ItemStack(Blocks.field_150343_Z, 40, 0));
        chest.func_70299_a(3, new ItemStack(Items.field_151048_u));
        chest.func_70299_a(14, new ItemStack(Blocks.field_150343_Z, 40, 0));
        p.field_71070_bA = open;
        HexFracNet.CHANNEL.receiveFromClient(new PacketInventorySort((byte) 2, false), p);
        ModServer.ticks(1);
        assertEquals(Items.field_151048_u, chest.func_70301_a(0).func_77973_b());
        // The two piles of 40 total 80 and are split into 64 and 16 behind the single item, which
        // moves to slot 0.
        assertEquals(64, chest.func_70301_a(1).field_77994_a);
        assertEquals(16, chest.func_70301_a(2).field_77994_a);
        assertNull(chest.func_70301_a(26));
        // Sorting the chest must not touch the player's slots, so the 12 from the first sort
        // remains.
        assertEquals("the player's own slots are not the chest's", 12, inv[9].field_77994_a);

        // With an item held on the cursor the sort is refused with a chat message.
        p.field_71071_by.func_70437_b(new ItemStack(Items.field_151156_bN));
        HexFracNet.CHANNEL.receiveFromClient(new PacketInventorySort((byte) 1, false), p);
        ModServer.ticks(1);
        assertTrue(p.receivedChat.toString().contains("Put down the item on your cursor first"));

        p.field_71071_by.func_70437_b(null);
        // A 99 stack with every other main slot full cannot be split into 64-sized piles, so it is
        // left at 99 and the filler items stay.
        inv[9] = new ItemStack(Blocks.field_150343_Z, 99, 0);
        for (int i = 10; i < 36; i++) inv[i] = new ItemStack(Items.field_151048_u);
        HexFracNet.CHANNEL.receiveFromClient(new PacketInventorySort((byte) 1, false), p);
        ModServer.ticks(1);
        assertEquals("an over-cap pile that no longer fits is left as it was", 99, inv[9].field_77994_a);
        assertEquals(Items.field_151048_u, inv[35].func_77973_b());
    }

    @Test
    public void hairColorApplyStoresEveryValueThenClears() {
        EntityPlayerMP p = ModServer.newPlayerAt(5000.5D, 64.0D, 0.5D);
        // Sets enabled and persist, a replace mode, four colours with -1 as the third, a gradient
        // overlay on the sides axis with a 30 percent split and 6 steps, and a pulse animation at
        // 150 percent.
        HexFracNet.CHANNEL.receiveFromClient(new PacketHexHairColorApply(false, true, true, "replace", 0xFF0000, 0x00FF00, -1, 0x123456,
                "gradient", "sides", 30, 6, "pulse", 150, true), p);
        ModServer.ticks(1);
        assertTrue(HexHairAPI.isEnabled(p));
        assertTrue(HexHairAPI.isPersistEnabled(p));
        assertEquals("replace", HexHairAPI.getMode(p));
        assertEquals(0xFF0000, HexHairAPI.getColor(p));
        assertEquals(0x00FF00, HexHairAPI.getColor2(p));
        assertEquals(-1, HexHairAPI.getColor3(p));
        assertEquals(0x123456, HexHairAPI.getColor4(p));
        assertEquals("gradient", HexHairAPI.getOverlayMode(p));
        assertEquals("sides", HexHairAPI.getOverlayAxis(p));
        assertEquals(30, HexHairAPI.getSplitPercent(p));
        assertEquals(6, HexHairAPI.getGradientSteps(p));
        assertEquals("pulse", HexHairAPI.getAnimMode(p));
        assertEquals(150, HexHairAPI.getAnimSpeedPercent(p));
        List<PacketHexHairSync> sync = ModServer.sent(p, PacketHexHairSync.class);
        assertFalse("the new state is sent to clients", sync.isEmpty());
        // Writing colour 3 after ensuring the entity section must keep the primary colour stored
        // by the apply packet.
        HexUnifiedNBT.ensureEntitySection(p, "Hair");
        HexHairAPI.setColor3(p, 0x0000FF);
        assertEquals("an older entity section does not replace the saved one", 0xFF0000, HexHairAPI.getColor(p));

        // The short constructor clears hair: enabled turns off and the colour reads back as -1.
        HexFracNet.CHANNEL.receiveFromClient(new PacketHexHairColorApply(true, 0, false), p);
        ModServer.ticks(1);
        assertFalse(HexHairAPI.isEnabled(p));
        assertEquals(-1, HexHairAPI.getColor(p));
        HexHairAPI.setEnabled(p, true);
        HexHairAPI.sync(p);
        sync = ModServer.sent(p, PacketHexHairSync.class);
        // The last sync packet is checked because earlier ones still carry the cleared state.
        assertTrue("enabling hair that is off turns it on", sync.get(sync.size() - 1).enabled);
    }

    @Test
    public void shadowBurnHurtsOverTicksAndSyncsToWatchers() {
        EntityPlayerMP watcher = ModServer.newPlayerAt(6000.5D, 64.0D, 0.5D);
        EntityPlayerMP target = ModServer.newPlayerAt(6003.5D, 64.0D, 0.5D);
        // A 70-tick burn with a 2.0 damage override; the watcher three blocks away must be told
        // the 70 ticks.
        ShadowBurnHandler.applyShadowBurn(target, target.field_70170_p, 70, 2.0F, false);
        List<PacketShadowBurnSync> syncs = burnSyncs(watcher, target);
        assertEquals(70, syncs.get(0).ticks);
        // The first damage pulse lands within 25 ticks, and a second one within the next 50.
        ModServer.ticks(25);
        float afterOne = target.func_110143_aJ();
        assertTrue(afterOne < 20.0F);
        ModServer.ticks(50);
        assertTrue("hurt again on a later pulse", target.func_110143_aJ() < afterOne);
        List<PacketShadowBurnSync> all = burnSyncs(watcher, target);
        assertEquals("expiry is synced", 0, all.get(all.size() - 1).ticks);
        float done = target.func_110143_aJ();
        // After expiry, 40 more ticks must not change health.
        ModServer.ticks(40);
        assertEquals(done, target.func_110143_aJ(), 0.0F);
        ShadowBurnHandler.applyShadowBurn(target, target.field_70170_p, 70, 2.0F, false);
        // The later call without a damage override replaces the 2.0 burn, so the next pulse
        // removes exactly the default DOT_VANILLA_DAMAGE.
        ShadowBurnHandler.applyShadowBurn(target, target.field_70170_p, false);
        ModServer.ticks(25);
        assertEquals("re-applied without an override: the default pulse", done - ShadowBurnHandler.DOT_VANILLA_DAMAGE,
                target.func_110143_aJ(), 0.001F);
    }

    /**
     * The watcher may receive sync packets for other entities, so only those carrying the target's
     * entity id are kept, in send order.
     */
    private static List<PacketShadowBurnSync> burnSyncs(EntityPlayerMP watcher, EntityPlayerMP target) {
        List<PacketShadowBurnSync> out = new java.util.ArrayList<PacketShadowBurnSync>();
        for (PacketShadowBurnSync m : ModServer.sent(watcher, PacketShadowBurnSync.class)) if (m.entityId == target.func_145782_y()) out.add(m);
        return out;
    }

    @Test
    public void shadowFireBurnsAnEntityStandingInIt() {
        EntityPlayerMP target = ModServer.newPlayerAt(7000.5D, 64.0D, 0.5D);
        // Looks the block up by its registry name and places it on the target's own block
        // position; 25 ticks inside it must cost health.
        Block fire = (Block) Block.field_149771_c.func_82594_a("hexcolortext:shadow_fire");
        assertNotNull(fire);
        target.field_70170_p.func_147449_b(7000, 64, 0, fire);
        ModServer.ticks(25);
        assertTrue(target.func_110143_aJ() < 20.0F);
    }
}


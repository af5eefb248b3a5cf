/*
 * Drives a real client started by ModClient with robot key and pointer events, chat commands and
 * packets sent on HexFracNet.CHANNEL. It then checks the screen in mc.field_71462_r, the drawn
 * text from text(), chat lines, inventory slots and pixel sums read back from the last frame.
 * start runs once and records whether the hub opened on entry, before closeScreen, which runs
 * ahead of every test, can close it. Each test advances the game with ticks so its input or packet
 * is handled and drawn before it asserts. Pixel checks compare one box sampled before and after a
 * change, so they rely on the view staying the same between the two reads.
 */
package com.example.examplemod;

import static com.example.examplemod.ModClient.button;
import static com.example.examplemod.ModClient.click;
import static com.example.examplemod.ModClient.mc;
import static com.example.examplemod.ModClient.player;
import static com.example.examplemod.ModClient.robot;
import static com.example.examplemod.ModClient.text;
import static com.example.examplemod.ModClient.ticks;
import static com.example.examplemod.ModClient.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.client.gui.GuiHubMenu;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinCooldownSync;
import com.example.examplemod.network.PacketBlackCoffinFX;
import com.example.examplemod.network.PacketDragonFistCooldownSync;
import com.example.examplemod.network.PacketDragonFistRushWindowSync;
import com.example.examplemod.network.PacketGrappleHudSync;
import com.example.examplemod.network.PacketOrbSelect;
import java.awt.event.KeyEvent;
import java.nio.ByteBuffer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

/** The client start with its integrated server under Xvfb: ClientProxy's registrations, frames drawn. */
public class ClientTest {
    /**
     * Captured once in start, because closeScreen clears the screen before each test and the hub
     * test runs later.
     */
    private static boolean hubOnEntering;

    @BeforeClass
    public static void start() throws Exception {
        ModClient.start("ClientTester");
        ticks(1);
        // Read after one tick, so the screen opened on entering the world is already set.
        hubOnEntering = mc.field_71462_r instanceof GuiHubMenu;
        robot.mouseMove(Display.getX() + 400, Display.getY() + 200);
    }

    @Before
    public void closeScreen() {
        mc.func_147108_a(null);
        // Empties slots 0 to 8, so an item held in one test does not draw its HUD or shimmer in
        // the next.
        for (int i = 0; i < 9; i++) player.field_71071_by.field_70462_a[i] = null;
        // One tick lets the cleared screen and hand reach the frame that the next rgb call reads.
        ticks(1);
    }

    /** Holds the key (an X key event to the Display) for the ticks. */
    private static void holdKey(int awtKey, int ticks) throws Exception {
        robot.keyPress(awtKey);
        // The pause lets the X event reach the Display before the ticks poll it; otherwise the
        // press may arrive after the ticks and go unseen.
        Thread.sleep(60);
        ticks(ticks);
        robot.keyRelease(awtKey);
        Thread.sleep(60);
        // Two more ticks handle the release and draw the result the caller checks.
        ticks(2);
    }

    /** Red, green, blue and alpha summed over a box of the last frame (GUI coordinates, scale 2); Mesa keeps the
     *  frame in the back buffer after the swap. */
    private static long[] rgb(int x, int y, int w, int h) {
        // Each GUI unit is 2 by 2 pixels of 4 bytes, so a w by h box needs w*h*16 bytes; a 6 by 60
        // box is 12 by 120 pixels, or 5760 bytes.
        ByteBuffer buf = BufferUtils.createByteBuffer(w * h * 16);
        GL11.glReadBuffer(GL11.GL_BACK);
        // glReadPixels counts rows from the bottom, so the box's lower edge, (y + h) * 2, is
        // subtracted from mc.field_71440_d; x, width and height are simply doubled.
        GL11.glReadPixels(x * 2, mc.field_71440_d - (y + h) * 2, w * 2, h * 2, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        long[] sum = new long[4];
        // Bytes come in R, G, B, A order, so i % 4 picks the channel, and & 255 reads each signed
        // byte as 0 to 255.
        for (int i = 0; i < w * h * 16; i++) sum[i % 4] += buf.get(i) & 255;
        return sum;
    }

    @Test
    public void hubOpensOnEnteringAndOnHexhubAndItsButtonsOpenItsScreens() throws Exception {
        assertTrue("the hub opened when the player entered the world", hubOnEntering);
        // Besides opening on entry, the hub must reopen on /hexhub, and each of its buttons must
        // lead to its own screen.
        type("/hexhub");
        assertTrue(mc.field_71462_r instanceof GuiHubMenu);
        assertTrue(text(), text().contains("HEX HUB"));
        click(button("News / Notes", -1));
        assertEquals("GuiNewsScreen", mc.field_71462_r.getClass().getSimpleName());
        // The news screen's Open button leads to a note's detail screen.
        click(button("Open", -1));
        assertEquals("GuiHubNoteDetailScreen", mc.field_71462_r.getClass().getSimpleName());
        // The detail screen is left by reopening the hub with /hexhub before Item Info is tried.
        type("/hexhub");
        click(button("Item Info", -1));
        assertEquals("GuiItemInfoScreen", mc.field_71462_r.getClass().getSimpleName());
    }

    @Test
    public void blackCoffinCooldownMessageReachesTheOverlay() {
        // Sampled before the packet: columns 421 to 426 of the top 60 GUI rows must stay exactly
        // as they were once the title is drawn.
        long[] rightEdge = rgb(421, 0, 6, 60);
        HexFracNet.CHANNEL.sendTo(new PacketBlackCoffinCooldownSync("thirdform", 100, 160), player);
        ticks(2);
        assertTrue(text(), text().contains("Black Coffin - 3rd Form"));
        // 100 ticks at 20 per second reads as 5s.
        assertTrue(text(), text().contains("Cooldown 5s"));
        assertArrayEquals("the title stays off the screen's right edge", rightEdge, rgb(421, 0, 6, 60));
    }

    @Test
    public void holdingTheCastKeyChargesThenSendsTheCast() throws Exception {
        ModServer.setSkill(player, "BlackCoffin", 1);
        // B is held directly rather than through holdKey, so the charge text can be checked
        // mid-hold after 20 ticks.
        robot.keyPress(KeyEvent.VK_B);
        Thread.sleep(60);
        ticks(20);
        assertTrue(text(), text().contains("Charging Black Coffin") && text().contains("Normal in "));
        // 25 more ticks, 45 in all, pass before the release sends the cast whose chat line is
        // checked.
        ticks(25);
        robot.keyRelease(KeyEvent.VK_B);
        Thread.sleep(60);
        ticks(3);
        String chat = String.join("\n", mc.field_71439_g.chatLines);
        assertTrue(chat, chat.contains("Casting"));
    }

    @Test
    public void grappleAndDragonFistSyncsShowTheirHudTexts() {
        // The grapple's 60 ticks show as 3s and the rush cooldown's 80 as 4s; the rush-window
        // packet adds the rush ready line.
        HexFracNet.CHANNEL.sendTo(new PacketGrappleHudSync("hold_cooldown", 60, 100), player);
        HexFracNet.CHANNEL.sendTo(new PacketDragonFistCooldownSync("rush", 80, 200), player);
        HexFracNet.CHANNEL.sendTo(new PacketDragonFistRushWindowSync(40, 60, 1), player);
        ticks(2);
        // Matched in lower case, so the checks ignore how the HUD capitalises its text.
        String t = text().toLowerCase();
        assertTrue(t, t.contains("hold cooldown 3s"));
        assertTrue(t, t.contains("dragon fist - rush 4s") && t.contains("rush ready"));
    }

    @Test
    public void inventoryKeyShowsTheSortButtonAndItsClickSorts() throws Exception {
        // Two stacks of the same item, 5 and 7, lie apart with another item in slot 10 between
        // them; the sort should merge them into 12.
        player.field_71071_by.field_70462_a[20] = new ItemStack(Items.field_151137_ax, 5, 0);
        player.field_71071_by.field_70462_a[10] = new ItemStack(Items.field_151048_u, 1, 0);
        player.field_71071_by.field_70462_a[30] = new ItemStack(Items.field_151137_ax, 7, 0);
        ticks(1);
        // E held for one tick opens the inventory screen.
        holdKey(KeyEvent.VK_E, 1);
        assertTrue(mc.field_71462_r instanceof GuiInventory);
        GuiButton sort = button(":3", -1);
        click(sort);
        ticks(1);
        ItemStack first = player.field_71071_by.field_70462_a[9];
        assertNotNull(first);
        // Either slot 9 or slot 10 may hold the merged 12, so the check does not fix the sort's
        // order.
        assertTrue("redstone merged by the sort", first.field_77994_a == 12 || player.field_71071_by.field_70462_a[10].field_77994_a == 12);
    }

    @Test
    public void lorePagerTurnsPagesOnTheTooltip() throws Exception {
        // The pages sit under HexColorText, then LorePages, then Pages, as a list of one string
        // per page.
        ItemStack book = new ItemStack(Items.field_151122_aG, 1, 0);
        NBTTagList pages = new NBTTagList();
        pages.func_74742_a(new NBTTagString("First page line"));
        pages.func_74742_a(new NBTTagString("Second page line"));
        NBTTagCompound section = new NBTTagCompound();
        section.func_74782_a("Pages", pages);
        NBTTagCompound root = new NBTTagCompound();
        root.func_74782_a("LorePages", section);
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74782_a("HexColorText", root);
        book.func_77982_d(tag);
        player.field_71071_by.field_70462_a[0] = book;
        ticks(1);
        mc.func_147108_a(new GuiInventory(mc.field_71439_g));
        // Hover the hotbar's first slot (GUI scale 2): panel at ((427-176)/2, (240-166)/2), slot at (8, 142)
        robot.mouseMove(Display.getX() + (125 + 8 + 8) * 2, Display.getY() + (37 + 142 + 8) * 2);
        // The pause lets the pointer move reach the Display before the tooltip is drawn.
        Thread.sleep(100);
        ticks(2);
        assertTrue(text(), text().contains("Lore page 1/2") && text().contains("First page line"));
        // The close-bracket key turns the tooltip to its next page.
        holdKey(KeyEvent.VK_CLOSE_BRACKET, 1);
        assertTrue(text(), text().contains("Lore page 2/2") && text().contains("Second page line"));
    }

    @Test
    public void heldOrbsShowTheirHuds() {
        // Stamps equal to the world time now mean no time has yet run off each remaining value.
        long now = player.field_70170_p.func_82737_E();
        NBTTagCompound darkfire = new NBTTagCompound();
        darkfire.func_74778_a("HexDarkFireType", "Ashen Lifesteal");
        darkfire.func_74772_a("HexDarkFireHudDebuffEnd", now + 100);
        NBTTagCompound firePill = new NBTTagCompound();
        // 200 ticks reads as Cooldown 10s; the swirly orb's 60 reads as 3s, and the darkfire end
        // lies 100 ticks ahead.
        firePill.func_74768_a("HexFireHudCDLocalRem_flat", 200);
        firePill.func_74772_a("HexFireHudCDLocalStamp_flat", now);
        NBTTagCompound swirly = new NBTTagCompound();
        swirly.func_74768_a("HexEnergizedHudLocalRem_arc", 60);
        swirly.func_74772_a("HexEnergizedHudLocalStamp_arc", now);
        NBTTagCompound[] tags = {darkfire, firePill, swirly};
        int[] metas = {24, 27, 18};
        String[] shown = {"Darkfire: Ashen Lifesteal", "Cooldown 10s", "Chain Arc 3s"};
        // Each pass replaces slot 0 and waits two ticks, so only that orb's HUD is checked.
        for (int i = 0; i < 3; i++) {
            ItemStack orb = new ItemStack(ExampleMod.GEM_ICONS, 1, metas[i]);
            orb.func_77982_d(tags[i]);
            player.field_71071_by.field_70462_a[0] = orb;
            ticks(2);
            assertTrue(text(), text().contains(shown[i]));
        }
    }

    @Test
    public void selectOrbKeySelectsTheHeldPillOnBothSidesThenClears() throws Exception {
        ItemStack pill = new ItemStack(ExampleMod.GEM_ICONS, 1, 24);
        pill.func_77982_d(new NBTTagCompound());
        pill.func_77978_p().func_74778_a("HexDarkFireType", "Blackflame Burn");
        player.field_71071_by.field_70462_a[0] = pill;
        ticks(1);
        // G selects the held pill; the title and the family stored under
        // PacketOrbSelect.SEL_FAMILY are then checked.
        holdKey(KeyEvent.VK_G, 1);
        assertTrue(text(), text().contains("Darkfire: Blackflame Burn"));
        assertEquals("DARKFIRE", player.getEntityData().func_74779_i(PacketOrbSelect.SEL_FAMILY));
        // A different orb in slot 0 must not show the Darkfire title.
        player.field_71071_by.field_70462_a[0] = new ItemStack(ExampleMod.GEM_ICONS, 1, 22);
        ticks(2);
        assertFalse("the stale selection titles no other held orb", text().contains("Darkfire"));
        player.field_71071_by.field_70462_a[0] = pill;
        // A second G with the same pill back in hand clears the selection, so both the title and
        // the stored key are gone.
        holdKey(KeyEvent.VK_G, 1);
        assertFalse(text(), text().contains("Darkfire"));
        assertFalse(player.getEntityData().func_74764_b(PacketOrbSelect.SEL_FAMILY));
    }

    @Test
    public void heldglintItemGetsTheShimmer() {
        player.field_71071_by.field_70462_a[0] = new ItemStack(Items.field_151048_u, 1, 0);
        ticks(2);
        long[] plain = rgb(330, 150, 84, 60);
        // Added to mc.typed rather than sent through type(); the two ticks after it let the
        // command run and a frame be drawn.
        mc.typed.add("/heldglint legendary");
        ticks(2);
        long[] glint = rgb(330, 150, 84, 60);
        // More red with blue unchanged is the orange tint; a tint that also raised blue would
        // fail.
        assertTrue("the legendary orange shimmer over the held item", glint[0] > plain[0] && glint[2] == plain[2]);
    }

    @Test
    public void blackCoffinFxMessageDrawsTheCoffinInTheWorld() {
        // Sampled before the packet; 10 ticks later the same box must hold less than half its
        // blue.
        long[] before = rgb(90, 80, 40, 40);
        HexFracNet.CHANNEL.sendTo(new PacketBlackCoffinFX(3.5D, 65.5D, 6.5D, 1.0F, 1.0F, 3.0F, 4, 4, 40, 4), player);
        ticks(10);
        long[] coffin = rgb(90, 80, 40, 40);
        assertTrue("the sealed coffin darkens the view", coffin[2] < before[2] / 2);
    }

    @Test
    public void droppedRarityItemGetsABeam() {
        ItemStack sword = new ItemStack(Items.field_151048_u, 1, 0);
        sword.func_77982_d(new NBTTagCompound());
        sword.func_77978_p().func_74778_a("rarityKey", "legendary");
        // Sampled before the drop is spawned at 0.5, 64, 4.5.
        long[] before = rgb(200, 40, 27, 40);
        EntityItem drop = new EntityItem(player.field_70170_p, 0.5D, 64.0D, 4.5D, sword);
        player.field_70170_p.func_72838_d(drop);
        ticks(2);
        long[] beam = rgb(200, 40, 27, 40);
        // Removed before the assertion, so the beam is gone for later tests even when the check
        // fails.
        drop.func_70106_y();
        assertTrue("an orange beam rises over the item", beam[0] > before[0]);
    }
}

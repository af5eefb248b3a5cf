package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.client.gui.GuiHubMenu;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinCooldownSync;
import com.example.examplemod.network.PacketDragonFistCooldownSync;
import com.example.examplemod.network.PacketDragonFistRushWindowSync;
import com.example.examplemod.network.PacketGrappleHudSync;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.main.Main;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;

/** The client start with its integrated server under Xvfb: ClientProxy's registrations, frames drawn. */
public class ClientTest {
    private static Minecraft mc;
    private static EntityPlayerMP player;
    private static Robot robot;
    private static boolean hubOnEntering;

    @BeforeClass
    public static void start() throws Exception {
        mc = Main.start("ClientTester", new File("target/clientgame"));
        player = mc.integratedServer().func_71203_ab().field_72404_b.get(0);
        ticks(1);
        hubOnEntering = mc.field_71462_r instanceof GuiHubMenu;
        robot = new Robot();
        robot.mouseMove(Display.getX() + 400, Display.getY() + 200);
    }

    @Before
    public void closeScreen() {
        mc.func_147108_a(null);
        for (int i = 0; i < 9; i++) player.field_71071_by.field_70462_a[i] = null;
        ticks(1);
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            mc.runTick();
            mc.frame(1.0F);
        }
    }

    private static String text() {
        return String.join("\n", mc.lastFrameText);
    }

    /** Holds the key (an X key event to the Display) for the ticks. */
    private static void holdKey(int awtKey, int ticks) throws Exception {
        robot.keyPress(awtKey);
        Thread.sleep(60);
        ticks(ticks);
        robot.keyRelease(awtKey);
        Thread.sleep(60);
        ticks(2);
    }

    private static void setSkill(String key, int level) {
        NBTTagCompound data = player.getEntityData();
        if (!data.func_74764_b("PlayerPersisted")) data.func_74782_a("PlayerPersisted", new NBTTagCompound());
        NBTTagCompound persisted = data.func_74775_l("PlayerPersisted");
        if (!persisted.func_74764_b("HexSkills")) persisted.func_74782_a("HexSkills", new NBTTagCompound());
        persisted.func_74775_l("HexSkills").func_74768_a(key, level);
    }

    private static List buttons(GuiScreen screen) throws Exception {
        Field f = GuiScreen.class.getDeclaredField("field_146292_n");
        f.setAccessible(true);
        return (List) f.get(screen);
    }

    /** A left click on the button of the open screen, as the mouse gives it. */
    private static void click(GuiButton b) throws Exception {
        Method m = GuiScreen.class.getDeclaredMethod("func_73864_a", int.class, int.class, int.class);
        m.setAccessible(true);
        m.invoke(mc.field_71462_r, b.field_146128_h + 2, b.field_146129_i + 2, 0);
        ticks(2);
    }

    private static GuiButton button(String label) throws Exception {
        for (Object o : buttons(mc.field_71462_r)) {
            if (label.equals(((GuiButton) o).field_146126_j)) return (GuiButton) o;
        }
        throw new AssertionError("no button " + label + " on " + mc.field_71462_r);
    }

    @Test
    public void hubOpensOnEnteringAndOnHexhubAndItsButtonsOpenItsScreens() throws Exception {
        assertTrue("the hub opened when the player entered the world", hubOnEntering);
        mc.typed.add("/hexhub");
        ticks(2);
        assertTrue(mc.field_71462_r instanceof GuiHubMenu);
        assertTrue(text(), text().contains("HEX HUB"));
        click(button("News / Notes"));
        assertTrue(mc.field_71462_r.getClass().getName(), mc.field_71462_r.getClass().getSimpleName().equals("GuiNewsScreen"));
        click(button("Back"));
        click(button("Item Info"));
        assertEquals("GuiItemInfoScreen", mc.field_71462_r.getClass().getSimpleName());
    }

    @Test
    public void blackCoffinCooldownMessageReachesTheOverlay() {
        HexFracNet.CHANNEL.sendTo(new PacketBlackCoffinCooldownSync("thirdform", 100, 160), player);
        ticks(2);
        assertTrue(text(), text().contains("Black Coffin - 3rd Form"));
        assertTrue(text(), text().contains("Cooldown 5s"));
    }

    @Test
    public void holdingTheCastKeyChargesThenSendsTheCast() throws Exception {
        setSkill("BlackCoffin", 1);
        robot.keyPress(KeyEvent.VK_B);
        Thread.sleep(60);
        ticks(20);
        assertTrue("the charge HUD shows while B is held: " + text(), mc.lastFrameText.size() >= 2);
        ticks(25);
        robot.keyRelease(KeyEvent.VK_B);
        Thread.sleep(60);
        ticks(3);
        String chat = String.join("\n", mc.field_71439_g.chatLines);
        assertTrue(chat, chat.contains("Casting"));
    }

    @Test
    public void grappleAndDragonFistSyncsShowTheirHudTexts() {
        HexFracNet.CHANNEL.sendTo(new PacketGrappleHudSync("hold_cooldown", 60, 100), player);
        HexFracNet.CHANNEL.sendTo(new PacketDragonFistCooldownSync("rush", 80, 200), player);
        HexFracNet.CHANNEL.sendTo(new PacketDragonFistRushWindowSync(40, 60, 1), player);
        ticks(2);
        String t = text().toLowerCase();
        assertTrue(t, t.contains("hold cooldown 3s"));
        assertTrue(t, t.contains("dragon fist - rush 4s") && t.contains("rush ready"));
    }

    @Test
    public void inventoryKeyShowsTheSortButtonAndItsClickSorts() throws Exception {
        player.field_71071_by.field_70462_a[20] = new ItemStack(Items.field_151137_ax, 5, 0);
        player.field_71071_by.field_70462_a[10] = new ItemStack(Items.field_151048_u, 1, 0);
        player.field_71071_by.field_70462_a[30] = new ItemStack(Items.field_151137_ax, 7, 0);
        ticks(1);
        holdKey(KeyEvent.VK_E, 1);
        assertTrue(mc.field_71462_r instanceof GuiInventory);
        GuiButton sort = button(":3");
        click(sort);
        ticks(1);
        ItemStack first = player.field_71071_by.field_70462_a[9];
        assertNotNull(first);
        assertTrue("redstone merged by the sort", first.field_77994_a == 12 || player.field_71071_by.field_70462_a[10].field_77994_a == 12);
    }

    @Test
    public void lorePagerTurnsPagesOnTheTooltip() throws Exception {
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
        Thread.sleep(100);
        ticks(2);
        assertTrue(text(), text().contains("Lore page 1/2") && text().contains("First page line"));
        holdKey(KeyEvent.VK_CLOSE_BRACKET, 1);
        assertTrue(text(), text().contains("Lore page 2/2") && text().contains("Second page line"));
    }
}

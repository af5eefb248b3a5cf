/*
 * Drives a client started by ModClient through the hair colour screen, the HexHairHooks render
 * state, tail root remapping and the unsocketer screen. Commands are typed in chat, then the tests
 * call the hooks directly in the order a render would and read the current GL colour after each
 * step. reset runs before every test: it closes the screen, turns the hair bridge back on and
 * empties the 36 inventory slots, since one test turns the bridge off and others give or move
 * items. The two unsocketer tests share openUnsocketerWithSword, which gives a sword with three
 * gems and clicks it into the input slot.
 */
package com.example.examplemod;

import static com.example.examplemod.ModClient.button;
import static com.example.examplemod.ModClient.click;
import static com.example.examplemod.ModClient.clickAt;
import static com.example.examplemod.ModClient.mc;
import static com.example.examplemod.ModClient.player;
import static com.example.examplemod.ModClient.robot;
import static com.example.examplemod.ModClient.text;
import static com.example.examplemod.ModClient.ticks;
import static com.example.examplemod.ModClient.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexHairAPI;
import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.client.HexHairHooks;
import com.example.examplemod.client.gui.GuiHexHairColor;
import com.example.examplemod.client.gui.GuiHexSocketUnsocketer;
import com.example.examplemod.gui.ContainerHexSocketUnsocketer;
import com.example.examplemod.stats.HexVanillaStats;
import java.awt.event.KeyEvent;
import java.nio.FloatBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.item.ItemStack;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

/** The hair colour screen, the hair render hooks and the socket unsocketer, through the client start. */
public class HairSocketClientTest {
    /**
     * Tag for /give: three sockets, all open and filled, each gem an item stack with its own
     * GemKey; the removal checks rely on the order void, fire, ember.
     */
    static final String GEMS = "{HexColorText:{Sockets:{Open:3,Max:3,Gems:["
            + "{id:\"hexcolortext:hex_gem_icons\",Count:1,Damage:22,GemKey:\"void\",tag:{HexVoidType:\"Null Shell\"}},"
            + "{id:\"hexcolortext:hex_gem_icons\",Count:1,Damage:24,GemKey:\"fire\",tag:{HexDarkFireType:\"Blackflame Burn\"}},"
            + "{id:\"hexcolortext:hex_gem_icons\",Count:1,Damage:25,GemKey:\"ember\"}]}}}";

    @BeforeClass
    public static void start() throws Exception {
        ModClient.start("HairTester");
        robot.mouseMove(Display.getX() + 2, Display.getY() + 2);
        ticks(1);
    }

    @Before
    public void reset() {
        mc.func_147108_a(null);
        ModConfig.enableHairBridge = true;
        for (int i = 0; i < 36; i++) player.field_71071_by.field_70462_a[i] = null;
        ticks(1);
    }

    private static float[] glColor() {
        FloatBuffer fb = BufferUtils.createFloatBuffer(16);
        // Reads the four floats of the current GL colour and returns only red, green and blue.
        GL11.glGetFloat(GL11.GL_CURRENT_COLOR, fb);
        return new float[] {fb.get(0), fb.get(1), fb.get(2)};
    }

    private static void assertGlColor(int rgb) {
        float[] c = glColor();
        // Splits the packed 0xRRGGBB into floats from 0 to 1: 0xFF8800 gives 1.0, 0.533 and 0.0,
        // each checked to within 0.01.
        assertEquals(((rgb >> 16) & 0xFF) / 255.0F, c[0], 0.01F);
        assertEquals(((rgb >> 8) & 0xFF) / 255.0F, c[1], 0.01F);
        assertEquals((rgb & 0xFF) / 255.0F, c[2], 0.01F);
    }

    @Test
    public void hexhairGuiOpensTheColourScreenWithThePlayersStoredValues() throws Exception {
        type("/hexhair color #ff8800");
        type("/hexhair overlay gradient");
        type("/hexhair gui");
        assertTrue(String.valueOf(mc.field_71462_r), mc.field_71462_r instanceof GuiHexHairColor);
        assertTrue(text(), text().contains("Hair: ON") && text().contains("Mode: tweak"));
        // Each tab shows the value stored by the commands above: #FF8800 on Colors, gradient on
        // Overlay.
        click(button("Colors", -1));
        assertTrue(text(), text().contains("#FF8800"));
        click(button("Overlay", -1));
        assertTrue(text(), text().contains("Overlay: gradient"));
    }

    @Test
    public void aColourPickedAndAppliedIsStoredAndItsSyncReachesTheHooksUntilCleared() throws Exception {
        type("/hexhair color #ff8800");
        type("/hexhair gui");
        click(button("Colors", -1));
        click(button("Color 1", -1));
        clickAt(10 + 38 + 110, 10 + 56 + 33); // the middle of the top half of the saturation/brightness square
        // The first #RRGGBB on the screen is taken as the picked colour; it must differ from the
        // stored #FF8800 for the later checks to mean anything.
        Matcher hex = Pattern.compile("#([0-9A-F]{6})").matcher(text());
        assertTrue(text(), hex.find());
        int picked = Integer.parseInt(hex.group(1), 16);
        assertTrue(picked != 0xFF8800);
        click(button("Use Color", -1));
        // A tick after Use Color lets the screen redraw before Apply is looked up.
        ticks(1);
        GuiButton apply = button("Apply", -1); // its left end lies under Color 4's Random at this screen size
        // Clicked 3 units in from its right end and 2 below its top edge, in the part no other
        // button covers.
        clickAt(apply.field_146128_h + apply.field_146120_f - 3, apply.field_146129_i + 2);
        // Applying stores the colour on the player, read back through HexHairAPI.
        assertEquals(picked, HexHairAPI.getColor(player));

        // The server's sync came back: the hooks colour this player's hair, then reset
        HexHairHooks.applyHairRenderColor(mc.field_71439_g, 0, 0, 0);
        // The hook sets the GL colour to the stored value, and the reset returns it to white.
        assertGlColor(picked);
        HexHairHooks.resetHairRenderColor();
        assertGlColor(0xFFFFFF);

        click(button("General", -1));
        // Clear All disables the hair, after which the hook leaves the colour white.
        click(button("Clear All", -1));
        assertFalse(HexHairAPI.isEnabled(player));
        HexHairHooks.applyHairRenderColor(mc.field_71439_g, 0, 0, 0);
        assertGlColor(0xFFFFFF);
    }

    @Test
    public void renderHooksReplaceTheCodeAndTintEachPartInTurnOnlyWithTheBridgeOn() {
        type("/hexhair code ss3hair");
        type("/hexhair color 00ff00");
        type("/hexhair color2 0000ff");
        type("/hexhair overlay split");
        type("/hexhair axis back");
        // With the bridge on, the resolved code is the one set by /hexhair code, whatever code is
        // passed in.
        assertEquals("ss3hair", HexHairHooks.resolveHairCode(mc.field_71439_g, "basehair", 0, 0));

        ModelRenderer front = new ModelRenderer(new ModelBase() { }, 0, 0);
        ModelRenderer back = new ModelRenderer(new ModelBase() { }, 0, 0);
        // Front at z -6 and back at z +6; with the split overlay on the back axis, the front part
        // takes color and the back part color2.
        front.func_78793_a(0.0F, 0.0F, -6.0F);
        back.func_78793_a(0.0F, 0.0F, 6.0F);
        HexHairHooks.applyHairRenderColor(mc.field_71439_g, 0, 0, 0);
        HexHairHooks.beginLiveHairRenderPass(null, "ss3hair", 0, 0, mc.field_71439_g, 0);
        HexHairHooks.beforeModelRendererRender(front);
        HexHairHooks.beforeModelRendererRender(front); // the method's own pair inside the call site's
        // The display-list hooks nest inside the render pair and keep the front's colour.
        HexHairHooks.beforeModelRendererDisplayList(front);
        assertGlColor(0x00FF00);
        HexHairHooks.afterModelRendererDisplayList();
        HexHairHooks.afterModelRendererRender();
        // Both of the front's render pairs are closed before the back's starts.
        HexHairHooks.afterModelRendererRender();
        HexHairHooks.beforeModelRendererRender(back);
        assertGlColor(0x0000FF);
        HexHairHooks.afterModelRendererRender();
        // Closing the back's pair brings back the colour from before it, the first colour's green.
        assertGlColor(0x00FF00);
        HexHairHooks.endLiveHairRenderPass();
        HexHairHooks.resetHairRenderColor();
        assertGlColor(0xFFFFFF);

        // With the bridge off, the code passes through unchanged and the colour hook leaves white.
        ModConfig.enableHairBridge = false;
        assertEquals("basehair", HexHairHooks.resolveHairCode(mc.field_71439_g, "basehair", 0, 0));
        HexHairHooks.applyHairRenderColor(mc.field_71439_g, 0, 0, 0);
        assertGlColor(0xFFFFFF);
    }

    @Test
    public void theTailSyncForcesTheRootDrawnAndHextailRootsListsIt() {
        type("/hextail root friezatail");
        type("/hextail roots");
        // Format codes are stripped from the chat before the listing is matched.
        String chat = FontRenderer.stripCodes(String.join("\n", mc.field_71439_g.chatLines));
        assertTrue(chat, chat.contains("Tail root for HairTester: friezatail"));
        // Inside a tail render pass for this player, tail1 maps to the stored root; after the pass
        // it maps to itself again.
        HexHairHooks.beginLiveTailRenderPass(null, 0.0625F, 0, 0, mc.field_71439_g, 0);
        assertEquals("friezatail", HexHairHooks.remapTailRenderTokenForActiveRender("tail1"));
        HexHairHooks.endLiveTailRenderPass();
        assertEquals("tail1", HexHairHooks.remapTailRenderTokenForActiveRender("tail1"));
    }

    /** /hexsocket with a socketed sword given; the sword (hotbar 0) clicked into the input slot. */
    private static ItemStack openUnsocketerWithSword() throws Exception {
        type("/give HairTester diamond_sword 1 0 " + GEMS);
        type("/hexsocket");
        assertTrue(String.valueOf(mc.field_71462_r), mc.field_71462_r instanceof GuiHexSocketUnsocketer);
        // The 176 by 166 panel centred in the 427 by 240 scaled screen puts its corner at 125, 37.
        int left = (427 - 176) / 2;
        int top = (240 - 166) / 2;
        // Picks up the sword from hotbar slot 0 at 8, 142, then drops it into the input slot at
        // 26, 35; the 2-unit offsets land inside each slot.
        clickAt(left + 8 + 2, top + 142 + 2);
        clickAt(left + 26 + 2, top + 35 + 2);
        assertTrue(text(), text().contains("Filled: 3"));
        // The stack is read from the container's input slot after placing, so the callers can
        // check its gems.
        return ((ContainerHexSocketUnsocketer) player.field_71070_bA).getInputInventory().func_70301_a(0);
    }

    @Test
    public void unsocketerButtonsRemoveOneGemThenAllIntoTheInventoryAndCountThem() throws Exception {
        ItemStack sword = openUnsocketerWithSword();
        GuiButton second = button(null, 1);
        // button(null, 1) removes the fire gem: void and ember remain, with ember at index 1, and
        // the damage-24 stack goes to slot 0, which emptied when the sword moved.
        click(second);
        assertTrue(text(), text().contains("Filled: 2"));
        assertEquals("ember", HexSocketAPI.getGemKeyAt(sword, 1));
        assertEquals(24, player.field_71071_by.field_70462_a[0].func_77960_j());

        // All moves the rest into slots 1 and 2 in socket order, and the stat counts all three
        // removals.
        click(button("All", -1));
        assertTrue(text(), text().contains("No gems to remove"));
        assertEquals(22, player.field_71071_by.field_70462_a[1].func_77960_j());
        assertEquals(25, player.field_71071_by.field_70462_a[2].func_77960_j());
        assertEquals(3, player.func_147099_x().func_77444_a(HexVanillaStats.ORBS_UNSOCKETED));
    }

    @Test
    public void theTabsAreAnsweredInChatAndClosingGivesTheSwordBack() throws Exception {
        openUnsocketerWithSword();
        // Shift is held for two ticks before the Socket and Open tabs are clicked, and each tab
        // answers in chat that its screen is not available.
        robot.keyPress(KeyEvent.VK_SHIFT);
        Thread.sleep(60);
        ticks(2);
        click(button("Socket", -1));
        click(button("Open", -1));
        robot.keyRelease(KeyEvent.VK_SHIFT);
        String chat = String.join("\n", mc.field_71439_g.chatLines);
        assertTrue(chat, chat.contains("Socket Station screen is not available"));
        assertTrue(chat, chat.contains("Socket Opener screen is not available"));

        // Escape closes the screen; slot 0 then holds the sword with all three gems, since none
        // were removed.
        robot.keyPress(KeyEvent.VK_ESCAPE);
        robot.keyRelease(KeyEvent.VK_ESCAPE);
        Thread.sleep(60);
        ticks(2);
        assertNull(mc.field_71462_r);
        assertEquals(3, HexSocketAPI.getSocketsFilled(player.field_71071_by.field_70462_a[0]));
    }
}

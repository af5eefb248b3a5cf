/*
 * Adds a small hand-drawn sort button to container screens and turns a click on it into a
 * PacketInventorySort sent to the server. onGuiInit places the button when a screen initialises,
 * onButton maps the click and the shift state to a target and a hotbar flag, and onDrawScreen
 * draws a hover tooltip. The handlers share no fields. They find the button again by BUTTON_ID in
 * the screen's button list, which onDrawScreen reads by reflection. Screen geometry is also read
 * by reflection, with computed fallbacks when no field is found.
 */
package com.example.examplemod.client.inventory;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketInventorySort;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.gui.inventory.GuiContainerCreative;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraftforge.client.event.GuiScreenEvent;

import org.lwjgl.input.Keyboard;

/**
 * Adds a compact sort toggle button directly on the player + container inventory screens.
 *
 * No keybinds required -- just click the little button.
 *
 * Shift state:
 * - inventory/creative: shift includes hotbar.
 * - container UI: shift sorts the player inventory (with hotbar) instead of the container.
 */
public final class InventorySortButtonClient {

    /**
     * Identifies the sort button in button lists and click events. Another button on the same
     * screen with this ID would stop the sort button from being added, and clicking it would send
     * the sort packet.
     */
    private static final int BUTTON_ID = 760101;
    private static final int BUTTON_W = 16;
    private static final int BUTTON_H = 14;

    /**
     * Draws itself entirely by hand and recomputes its hover state from isActuallyHovered every
     * frame. The same test gates the tooltip in onDrawScreen.
     */
    private static final class HexSortButton extends GuiButton {

        HexSortButton(int id, int x, int y, int width, int height) {
            super(id, x, y, width, height, ":3");
        }

        /**
         * Half-open hit test: a point on the left or top edge counts, but one on the right or
         * bottom edge does not. With field_146128_h at 100 and field_146120_f at 16, mouseX values
         * 100 through 115 hit. It always fails while field_146125_m is false.
         */
        boolean isActuallyHovered(int mouseX, int mouseY) {
            return this.field_146125_m
                && mouseX >= this.field_146128_h
                && mouseY >= this.field_146129_i
                && mouseX < this.field_146128_h + this.field_146120_f
                && mouseY < this.field_146129_i + this.field_146121_g;
        }

        @Override
        public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
            if (!this.field_146125_m) return;

            this.field_146123_n = isActuallyHovered(mouseX, mouseY);

            int border;
            int fill;
            int accent;
            int ear;
            int text;
            // field_146124_l selects the coloured palette; otherwise a grey set is used, though
            // the border still brightens on hover.
            if (this.field_146124_l) {
                border = this.field_146123_n ? 0xFFFFFFFF : 0xFF484848;
                fill = this.field_146123_n ? 0xFFE7F7F0 : 0xFFD1E8DD;
                accent = this.field_146123_n ? 0xFF7FE6C0 : 0xFF69C39A;
                ear = this.field_146123_n ? 0xFFF0FFF8 : 0xFFE5F7EE;
                text = 0xFF202020;
            } else {
                border = this.field_146123_n ? 0xFFFFFFFF : 0xFF484848;
                fill = 0xFF9B9B9B;
                accent = 0xFF7F7F7F;
                ear = 0xFFB3B3B3;
                text = 0xFF5A5A5A;
            }

            // Layers are painted back to front, so each later rectangle covers the earlier ones:
            // body outline, ear outlines, inset fill, ear highlights, a bottom accent stripe, then
            // the label. With field_146120_f at 16 the outline spans offsets 2 to 14 and the ears
            // 4 to 7 and 9 to 12.
            GuiButton.func_73734_a(this.field_146128_h + 2, this.field_146129_i + 3,
                this.field_146128_h + this.field_146120_f - 2, this.field_146129_i + this.field_146121_g, border);

            GuiButton.func_73734_a(this.field_146128_h + 4, this.field_146129_i + 1,
                this.field_146128_h + 7, this.field_146129_i + 4, border);
            GuiButton.func_73734_a(this.field_146128_h + this.field_146120_f - 7, this.field_146129_i + 1,
                this.field_146128_h + this.field_146120_f - 4, this.field_146129_i + 4, border);

            // Inset one pixel inside the outline on the left, right, top and bottom, so a
            // one-pixel border stays visible.
            GuiButton.func_73734_a(this.field_146128_h + 3, this.field_146129_i + 4,
                this.field_146128_h + this.field_146120_f - 3, this.field_146129_i + this.field_146121_g - 1, fill);

            GuiButton.func_73734_a(this.field_146128_h + 5, this.field_146129_i + 2,
                this.field_146128_h + 6, this.field_146129_i + 4, ear);
            GuiButton.func_73734_a(this.field_146128_h + this.field_146120_f - 6, this.field_146129_i + 2,
                this.field_146128_h + this.field_146120_f - 5, this.field_146129_i + 4, ear);

            GuiButton.func_73734_a(this.field_146128_h + 4, this.field_146129_i + this.field_146121_g - 3,
                this.field_146128_h + this.field_146120_f - 4, this.field_146129_i + this.field_146121_g - 2, accent);

            // The label is skipped when no font object is available. Centring uses integer
            // division, so a label 5 wide in a 16-wide button starts at offset 5.
            if (mc != null && mc.field_71466_p != null) {
                int textX = this.field_146128_h + (this.field_146120_f - mc.field_71466_p.func_78256_a(this.field_146126_j)) / 2;
                int textY = this.field_146129_i + 4;
                mc.field_71466_p.func_78276_b(this.field_146126_j, textX, textY, text);
            }
        }
    }

    @SubscribeEvent
    public void onGuiInit(GuiScreenEvent.InitGuiEvent.Post event) {
        if (event == null || event.gui == null || event.buttonList == null) return;
        if (!(event.gui instanceof GuiContainer)) return;

        GuiContainer gui = (GuiContainer) event.gui;
        if (!shouldShowButton(gui)) return;
        // Skips when a button with BUTTON_ID is already present, so a list never gets a second
        // sort button.
        if (hasSortButton(event.buttonList)) return;

        // If neither name exists, the panel is assumed to be 176 by 166 and centred. For example,
        // field_146294_l of 400 gives a left edge of 112.
        int left = readIntField(gui, new String[] { "guiLeft", "field_147003_i" }, (gui.field_146294_l - 176) / 2);
        int top = readIntField(gui, new String[] { "guiTop", "field_147009_r" }, (gui.field_146295_m - 166) / 2);

        // Default for generic containers: 22 pixels left of the panel (16 wide plus a 6 gap) and 6
        // below its top.
        int x = left - BUTTON_W - 6;
        int y = top + 6;

        if (gui instanceof GuiInventory) {
            // Player inventory: tuck button to the right, under crafting area.
            x = left + 102;
            y = top + 67;
        } else if (gui instanceof GuiContainerCreative) {
            // Creative: keep it off the tab strip.
            x = left - 18;
            y = top + 87;
        }

        // Keeps the button 4 pixels from the left, top and bottom screen edges. The bottom check
        // runs last, so when field_146295_m is 20 it wins and y becomes 2.
        if (x < 4) x = 4;
        if (y < 4) y = 4;
        if (y + BUTTON_H > gui.field_146295_m - 4) {
            y = gui.field_146295_m - BUTTON_H - 4;
        }

        event.buttonList.add(new HexSortButton(BUTTON_ID, x, y, BUTTON_W, BUTTON_H));
    }

    @SubscribeEvent
    public void onButton(GuiScreenEvent.ActionPerformedEvent.Post event) {
        // Clicks on other buttons or on non-container screens are ignored, and nothing is sent
        // while the network channel is unset.
        if (event == null || event.button == null || event.gui == null) return;
        if (event.button.field_146127_k != BUTTON_ID) return;
        if (!(event.gui instanceof GuiContainer)) return;
        if (HexFracNet.CHANNEL == null) return;

        // 2 = container, 1 = player inventory
        byte target = 2;
        boolean includeHotbar = false;

        // Inventory and creative screens always sort the player inventory, and shift adds the
        // hotbar. Other containers sort the container on a plain click, and the whole player
        // inventory including the hotbar on shift-click.
        if (event.gui instanceof GuiInventory || event.gui instanceof GuiContainerCreative) {
            target = 1;
            includeHotbar = isShiftDown();
        } else {
            // Container UI: click sorts top; shift sorts player instead.
            if (isShiftDown()) {
                target = 1;
                includeHotbar = true;
            } else {
                target = 2;
                includeHotbar = false;
            }
        }

        // The packet is built from only the target byte and the hotbar flag.
        HexFracNet.CHANNEL.sendToServer(new PacketInventorySort(target, includeHotbar));
    }

    @SubscribeEvent
    public void onDrawScreen(GuiScreenEvent.DrawScreenEvent.Post event) {
        if (event == null || event.gui == null) return;
        if (!(event.gui instanceof GuiContainer)) return;

        // Reads the button list reflectively from the screen. Only a HexSortButton found by ID
        // produces a tooltip.
        GuiButton btn = findSortButton(readButtonList(event.gui));
        if (!(btn instanceof HexSortButton)) return;
        if (!btn.field_146125_m || !((HexSortButton) btn).isActuallyHovered(event.mouseX, event.mouseY)) return;

        ArrayList lines = new ArrayList();
        // Follows the same screen split as onButton, so the text matches what a click does.
        if (event.gui instanceof GuiInventory || event.gui instanceof GuiContainerCreative) {
            lines.add("Sort inventory");
            lines.add("Shift: include hotbar");
        } else {
            lines.add("Sort chest / container");
            lines.add("Shift: sort player inventory");
        }

        drawTooltip(event.gui, lines, event.mouseX, event.mouseY);
    }

    /**
     * Sizes a bordered box to the widest line and places it beside the cursor, kept on screen.
     * Height is 8 plus 10 per extra line, so two lines give 18.
     */
    private static void drawTooltip(GuiScreen gui, List lines, int mouseX, int mouseY) {
        if (gui == null || lines == null || lines.isEmpty()) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71466_p == null) return;

        int width = 0;
        for (int i = 0; i < lines.size(); i++) {
            Object o = lines.get(i);
            if (o == null) continue;
            int w = mc.field_71466_p.func_78256_a(String.valueOf(o));
            if (w > width) width = w;
        }

        // Starts 10 right of and 4 above the cursor, then shifts back if the box would pass the
        // screen edge less an 8-pixel margin. With screen width 320, text width 100 and mouseX
        // 250, x starts at 260; 368 exceeds 320, so x becomes 212.
        int x = mouseX + 10;
        int y = mouseY - 4;
        int h = 8 + Math.max(0, lines.size() - 1) * 10;

        int screenW = readIntField(gui, new String[] { "width", "field_146294_l" }, 320);
        int screenH = readIntField(gui, new String[] { "height", "field_146295_m" }, 240);

        if (x + width + 8 > screenW) x = screenW - width - 8;
        if (y + h + 8 > screenH) y = screenH - h - 8;
        // These minimums run after the right and bottom adjustments, so on a screen smaller than
        // the box the left and top edges win.
        if (x < 4) x = 4;
        if (y < 4) y = 4;

        int bg = 0xE0101010;
        int border = 0xFFBFEFE0;
        // The background extends 3 pixels beside the text and 4 above and below it. The four
        // one-pixel border strips sit just outside it.
        GuiScreen.func_73734_a(x - 3, y - 4, x + width + 3, y + h + 4, bg);
        GuiScreen.func_73734_a(x - 3, y - 5, x + width + 3, y - 4, border);
        GuiScreen.func_73734_a(x - 3, y + h + 4, x + width + 3, y + h + 5, border);
        GuiScreen.func_73734_a(x - 4, y - 4, x - 3, y + h + 4, border);
        GuiScreen.func_73734_a(x + width + 3, y - 4, x + width + 4, y + h + 4, border);

        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            mc.field_71466_p.func_78261_a(line, x, y + i * 10, 0xFFFFFFFF);
        }
    }

    /**
     * Inventory and creative screens are accepted first. Any other GuiContainer qualifies unless
     * its class is in this mod's client gui package.
     */
    private static boolean shouldShowButton(GuiContainer gui) {
        if (gui == null) return false;

        if (gui instanceof GuiInventory) return true;
        if (gui instanceof GuiContainerCreative) return true;

        String name = gui.getClass().getName();
        if (name == null) return false;

        // Skip this mod's own screens.
        if (name.startsWith("com.example.examplemod.client.gui.")) return false;

        return true;
    }

    private static boolean hasSortButton(List buttons) {
        return findSortButton(buttons) != null;
    }

    /**
     * Returns the first GuiButton whose field_146127_k equals BUTTON_ID and skips other object
     * types. It returns null for a null list or when nothing matches.
     */
    private static GuiButton findSortButton(List buttons) {
        if (buttons == null) return null;
        for (int i = 0; i < buttons.size(); i++) {
            Object o = buttons.get(i);
            if (!(o instanceof GuiButton)) continue;
            if (((GuiButton) o).field_146127_k == BUTTON_ID) return (GuiButton) o;
        }
        return null;
    }

    /**
     * Walks from the screen's class up through its superclasses, trying buttonList and then
     * field_146292_n on each class. Any failure, including a value that is not a List, moves on to
     * the next name. Returns null if nothing matches.
     */
    private static List readButtonList(GuiScreen gui) {
        if (gui == null) return null;
        Class c = gui.getClass();

        while (c != null) {
            try {
                Field f = c.getDeclaredField("buttonList");
                f.setAccessible(true);
                return (List) f.get(gui);
            } catch (Throwable ignored) {
                // continue
            }
            try {
                Field f = c.getDeclaredField("field_146292_n");
                f.setAccessible(true);
                return (List) f.get(gui);
            } catch (Throwable ignored) {
                // continue
            }
            c = c.getSuperclass();
        }
        return null;
    }

    /**
     * Any error from the LWJGL keyboard query counts as shift not held, which gives the
     * plain-click behaviour.
     */
    private static boolean isShiftDown() {
        try {
            return Keyboard.isKeyDown(42) || Keyboard.isKeyDown(54);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Uses the same superclass walk, trying the names in array order within each class before
     * moving up. A field that exists but cannot be read as an int is skipped like a missing one.
     */
    private static int readIntField(Object target, String[] names, int fallback) {
        if (target == null || names == null) return fallback;

        Class c = target.getClass();
        while (c != null) {
            for (int i = 0; i < names.length; i++) {
                try {
                    Field f = c.getDeclaredField(names[i]);
                    f.setAccessible(true);
                    return f.getInt(target);
                } catch (Throwable ignored) {
                    // continue
                }
            }
            c = c.getSuperclass();
        }
        return fallback;
    }
}

/*
 * Builds a container screen for taking gems out of the item in the unsocketer's input slot.
 * Initialization creates six per-socket buttons, a remove-all button and two tab buttons. The
 * update override then enables socket buttons from the current filled count and shows the tabs
 * only while shift is held. Clicks on socket or remove-all buttons forward their id to the
 * container through func_78756_a, while tab clicks send /hexsocket text through field_71439_g.
 * Foreground drawing reads counts and gem previews from HexSocketAPI through wrappers that turn
 * any Throwable into 0, null or "gem".
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.gui.ContainerHexSocketUnsocketer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public class GuiHexSocketUnsocketer extends GuiContainer {

    private static final ResourceLocation TEX_BG = new ResourceLocation("examplemod", "textures/gui/hexsocket_unsocketer.png");

    /**
     * Button ids 0 to 5 double as socket indices sent to the container, so remove-all and the tabs
     * use ids outside that range.
     */
    private static final int BTN_REMOVE_ALL = 99;
    private static final int BTN_SOCKET = 2001;
    private static final int BTN_OPENER = 2002;

    private static final int MAX_VISIBLE_SOCKET_BUTTONS = 6;
    /**
     * Height of a socket button; with the 2 px gap each row steps 20 px.
     */
    private static final int GEM_BTN = 18;

    private static final int TAB_W = 34;
    private static final int TAB_H = 12;

    private final EntityPlayer player;
    private final ContainerHexSocketUnsocketer unsocketer;

    /**
     * Slot i holds the button whose id is i, filled in by func_73866_w_.
     */
    private final GuiButton[] socketButtons = new GuiButton[MAX_VISIBLE_SOCKET_BUTTONS];
    private GuiButton removeAllButton;
    private GuiButton socketTabButton;
    private GuiButton openerTabButton;

    public GuiHexSocketUnsocketer(EntityPlayer player) {
        this(new ContainerHexSocketUnsocketer(player), player);
    }

    public GuiHexSocketUnsocketer(Container container, EntityPlayer player) {
        super(container);
        this.player = player;
        // The container must be a ContainerHexSocketUnsocketer or this cast throws
        // ClassCastException.
        this.unsocketer = (ContainerHexSocketUnsocketer) container;
        // 176 by 166 is the size used for the background blit and for right-aligning the tabs.
        this.field_146999_f = 176;
        this.field_147000_g = 166;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void func_73866_w_() {
        super.func_73866_w_();
        // Clearing first keeps a repeat call from stacking duplicate buttons.
        this.field_146292_n.clear();

        for (int i = 0; i < MAX_VISIBLE_SOCKET_BUTTONS; i++) {
            // Buttons sit 22 px left of the panel; row i starts 24 + 20*i below its top, so the
            // sixth row (i=5) spans 124 to 142, just above remove-all at 146.
            socketButtons[i] = new GuiButton(i, this.field_147003_i - 22, this.field_147009_r + 24 + i * (GEM_BTN + 2), 20, GEM_BTN, "-");
            this.field_146292_n.add(socketButtons[i]);
        }

        removeAllButton = new GuiButton(BTN_REMOVE_ALL, this.field_147003_i - 22, this.field_147009_r + 146, 24, 20, "All");
        this.field_146292_n.add(removeAllButton);

        // The socket tab starts 176-34-4 = 138 px from the left edge; the opener tab starts at
        // 176-68-8 = 100 and ends at 134, leaving a 4 px gap. Both sit 12 px above the panel.
        socketTabButton = new GuiButton(BTN_SOCKET, this.field_147003_i + this.field_146999_f - TAB_W - 4, this.field_147009_r - TAB_H, TAB_W, TAB_H, "Socket");
        openerTabButton = new GuiButton(BTN_OPENER, this.field_147003_i + this.field_146999_f - (TAB_W * 2) - 8, this.field_147009_r - TAB_H, TAB_W, TAB_H, "Open");
        this.field_146292_n.add(socketTabButton);
        this.field_146292_n.add(openerTabButton);
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        ItemStack target = getTarget();
        int filled = safeFilled(target);
        boolean shiftHeld = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);

        for (int i = 0; i < socketButtons.length; i++) {
            GuiButton b = socketButtons[i];
            // With filled=2, ids 0 and 1 become clickable and the remaining buttons show "-".
            boolean active = i < filled;
            b.field_146124_l = active;
            b.field_146125_m = true;
            // Active buttons get an empty label because drawSocketIcons paints the gem preview
            // over them.
            b.field_146126_j = active ? "" : "-";
            // Positions are reapplied on every call, so they follow any change to the panel origin
            // since init.
            b.field_146128_h = this.field_147003_i - 22;
            b.field_146129_i = this.field_147009_r + 24 + i * (GEM_BTN + 2);
            b.field_146120_f = 20;
            b.field_146121_g = GEM_BTN;
        }

        removeAllButton.field_146124_l = filled > 0;
        removeAllButton.field_146126_j = filled > 0 ? "All" : "-";
        removeAllButton.field_146128_h = this.field_147003_i - 22;
        removeAllButton.field_146129_i = this.field_147009_r + 146;
        removeAllButton.field_146120_f = 24;
        removeAllButton.field_146121_g = 20;

        // Tab buttons to the other socket screens only appear while shift is held.
        socketTabButton.field_146125_m = shiftHeld;
        openerTabButton.field_146125_m = shiftHeld;
        socketTabButton.field_146124_l = shiftHeld;
        openerTabButton.field_146124_l = shiftHeld;
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        // Disabled buttons are ignored here, so hidden tabs and empty sockets do nothing.
        if (button == null || !button.field_146124_l) return;

        // Tab ids are checked first and return, so they never reach the container.
        if (button.field_146127_k == BTN_SOCKET) {
            Minecraft.func_71410_x().field_71439_g.func_71165_d("/hexsocket gui");
            return;
        }
        if (button.field_146127_k == BTN_OPENER) {
            Minecraft.func_71410_x().field_71439_g.func_71165_d("/hexsocket opener");
            return;
        }
        if (button.field_146127_k == BTN_REMOVE_ALL || (button.field_146127_k >= 0 && button.field_146127_k < MAX_VISIBLE_SOCKET_BUTTONS)) {
            // Remove-all (99) or a socket index 0 to 5 is sent with the container's field_75152_c;
            // the container side acts on that id.
            Minecraft.func_71410_x().field_71442_b.func_78756_a(this.field_147002_h.field_75152_c, button.field_146127_k);
            return;
        }
        super.func_146284_a(button);
    }

    @Override
    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        // Resetting to opaque white keeps the texture from being tinted by a color left over from
        // earlier drawing.
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        this.field_146297_k.func_110434_K().func_110577_a(TEX_BG);
        this.func_73729_b(this.field_147003_i, this.field_147009_r, 0, 0, this.field_146999_f, this.field_147000_g);
    }

    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        this.field_146289_q.func_78276_b("Hex Unsocketer", 8, 6, 0x404040);
        ItemStack target = getTarget();
        int open = safeOpen(target);
        int filled = safeFilled(target);
        String max = target == null ? "-" : String.valueOf(safeMax(target));
        // Max shows "-" with no target and the infinity sign when the API reports a negative
        // maximum.
        if (target != null && safeMax(target) < 0) max = "\u221e";

        this.field_146289_q.func_78276_b("Open: " + open, 72, 20, 0x505050);
        this.field_146289_q.func_78276_b("Filled: " + filled, 72, 36, 0x505050);
        this.field_146289_q.func_78276_b("Max: " + max, 72, 50, 0x505050);
        this.field_146289_q.func_78276_b("Inventory", 8, 74, 0x404040);

        // Only one hint shows, and a missing target takes priority over an item with no gems.
        if (target == null) {
            this.field_146289_q.func_78276_b("Place socketed item", 60, 60, 0x808080);
        } else if (filled <= 0) {
            this.field_146289_q.func_78276_b("No gems to remove", 60, 60, 0x707070);
        }

        drawSocketIcons(target, filled);
        // The tooltip is drawn after the icons so it overlaps them.
        drawTooltip(mouseX, mouseY, target, filled);
        super.func_146979_b(mouseX, mouseY);
    }

    private void drawSocketIcons(ItemStack target, int filled) {
        if (target == null || filled <= 0) return;
        RenderHelper.func_74520_c();
        GL11.glPushMatrix();
        // Undo the foreground translation so icons can use the buttons' screen coordinates.
        GL11.glTranslatef((float) (-this.field_147003_i), (float) (-this.field_147009_r), 0.0F);
        for (int i = 0; i < MAX_VISIBLE_SOCKET_BUTTONS; i++) {
            // Only the first filled buttons get icons; a socket whose preview is null keeps its
            // blank button.
            if (i >= filled) continue;
            GuiButton b = socketButtons[i];
            int x = b.field_146128_h + 1;
            int y = b.field_146129_i + 1;
            ItemStack gem = safeReturnedGemPreview(target, i);
            if (gem != null) {
                field_146296_j.func_82406_b(this.field_146289_q, this.field_146297_k.func_110434_K(), gem, x, y);
                field_146296_j.func_94148_a(this.field_146289_q, this.field_146297_k.func_110434_K(), gem, x, y, null);
            }
        }
        // Popping restores the foreground translation for super's drawing. The RenderHelper calls
        // on either side pair up around the item drawing.
        GL11.glPopMatrix();
        RenderHelper.func_74518_a();
    }

    private void drawTooltip(int mouseX, int mouseY, ItemStack target, int filled) {
        // Mouse coordinates are in screen space, while text is drawn in the translated frame,
        // hence the origin subtraction below.
        GuiButton hovered = getHoveredButton(mouseX, mouseY);
        if (hovered == null) return;
        List lines = new ArrayList();

        if (hovered.field_146127_k == BTN_REMOVE_ALL) {
            lines.add("Remove all socketed gems");
            if (target != null) lines.add("Filled sockets: " + filled);
        } else if (hovered.field_146127_k >= 0 && hovered.field_146127_k < MAX_VISIBLE_SOCKET_BUTTONS) {
            int idx = hovered.field_146127_k;
            lines.add("Remove socket " + (idx + 1));
            // Gem details are added only for filled sockets. Hovering an empty socket still shows
            // its "Remove socket N" line, because disabled buttons stay visible.
            if (target != null && idx < filled) {
                ItemStack preview = safeReturnedGemPreview(target, idx);
                // The preview's display name is used first; otherwise the gem key from a trial
                // unsocket.
                if (preview != null && preview.func_82833_r() != null) lines.add(preview.func_82833_r());
                else lines.add(safeGemKey(target, idx));
            }
        } else if (hovered.field_146127_k == BTN_SOCKET) {
            lines.add("Open Socket Station");
        } else if (hovered.field_146127_k == BTN_OPENER) {
            lines.add("Open Socket Opener");
        }
        if (!lines.isEmpty()) drawHoveringText(lines, mouseX - this.field_147003_i, mouseY - this.field_147009_r, this.field_146289_q);
    }

    private GuiButton getHoveredButton(int mouseX, int mouseY) {
        // Returns the first visible button in list order whose box contains the point, with right
        // and bottom edges exclusive. Tabs hidden while shift is up never match.
        for (int i = 0; i < this.field_146292_n.size(); i++) {
            Object o = this.field_146292_n.get(i);
            if (!(o instanceof GuiButton)) continue;
            GuiButton b = (GuiButton) o;
            if (!b.field_146125_m) continue;
            if (mouseX >= b.field_146128_h && mouseY >= b.field_146129_i && mouseX < b.field_146128_h + b.field_146120_f && mouseY < b.field_146129_i + b.field_146121_g) {
                return b;
            }
        }
        return null;
    }

    private ItemStack getTarget() {
        try {
            // Any failure reading slot 0 yields null, which the rest of the screen treats as no
            // item.
            return unsocketer.getInputInventory().func_70301_a(0);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The count wrappers return 0 for a null stack or any Throwable, so the labels read 0 instead
     * of failing the frame.
     */
    private static int safeFilled(ItemStack stack) {
        try {
            return stack == null ? 0 : HexSocketAPI.getSocketsFilled(stack);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static int safeOpen(ItemStack stack) {
        try {
            return stack == null ? 0 : HexSocketAPI.getSocketsOpen(stack);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static int safeMax(ItemStack stack) {
        try {
            return stack == null ? 0 : HexSocketAPI.getSocketsMax(stack);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static ItemStack safeReturnedGemPreview(ItemStack target, int idx) {
        try {
            // Both callers pass a non-null target; any error comes back as null, which skips the
            // icon or falls back to the gem key.
            return HexSocketAPI.copySocketedGemForReturn(target, idx);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String safeGemKey(ItemStack target, int idx) {
        try {
            // Unsocket from a copy so the real stack is left untouched.
            HexSocketAPI.UnsocketResult preview = HexSocketAPI.unsocketGemAndReturn(target.func_77946_l(), idx);
            // "gem" is used when the result or its key is null or empty, and also on any thrown
            // error.
            return (preview == null || preview.gemKey == null || preview.gemKey.length() <= 0) ? "gem" : preview.gemKey;
        } catch (Throwable ignored) {
            return "gem";
        }
    }
}

// Stand-in for the host (Minecraft, with Forge's screen events): a screen with buttons, keyboard and mouse input.
package net.minecraft.client.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiScreen extends Gui {
    protected static RenderItem field_146296_j = new RenderItem();
    public Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    protected List field_146292_n = new ArrayList();
    protected FontRenderer field_146289_q;
    private int heldButton = -1;
    private long clickTime;

    /** Opens the screen at the size: buttons cleared, initGui, then Forge's init event. */
    public void func_146280_a(Minecraft mc, int width, int height) {
        this.field_146297_k = mc;
        this.field_146289_q = mc.field_71466_p;
        this.field_146294_l = width;
        this.field_146295_m = height;
        field_146292_n.clear();
        func_73866_w_();
        MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.InitGuiEvent.Post(this, field_146292_n));
    }

    public void func_73866_w_() {
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (Object b : new ArrayList(field_146292_n)) ((GuiButton) b).func_146112_a(field_146297_k, mouseX, mouseY);
    }

    /** Esc closes the screen. */
    protected void func_73869_a(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) field_146297_k.func_147108_a(null);
    }

    /** A left click on a button performs it, then Forge's action event. */
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        if (mouseButton != 0) return;
        for (Object o : new ArrayList(field_146292_n)) {
            GuiButton b = (GuiButton) o;
            if (!b.func_146116_c(field_146297_k, mouseX, mouseY)) continue;
            func_146284_a(b);
            if (field_146297_k.field_71462_r == this) {
                MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.ActionPerformedEvent.Post(this, b));
            }
            break;
        }
    }

    protected void func_146284_a(GuiButton button) {
    }

    /** The mouse moved with a button held since the click. */
    protected void func_146273_a(int mouseX, int mouseY, int button, long sinceClick) {
    }

    /** A mouse button was released (or the mouse moved: -1). */
    protected void func_146286_b(int mouseX, int mouseY, int button) {
    }

    /** The current mouse event at the scaled position: a press is a click, a release ends it, a move drags. */
    public void func_146274_d() {
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        int button = Mouse.getEventButton();
        if (button >= 0 && Mouse.getEventButtonState()) {
            heldButton = button;
            clickTime = Minecraft.func_71386_F();
            func_73864_a(x, y, button);
        } else if (button >= 0) {
            heldButton = -1;
            func_146286_b(x, y, button);
        } else if (heldButton >= 0) {
            func_146273_a(x, y, heldButton, Minecraft.func_71386_F() - clickTime);
        } else {
            func_146286_b(x, y, -1);
        }
    }

    /** Each client tick while the screen is open. */
    public void func_73876_c() {
    }

    /** The screen was closed or replaced. */
    public void func_146281_b() {
    }

    /** The current keyboard event: a key press is typed. */
    public void func_146282_l() {
        if (Keyboard.getEventKeyState()) func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
    }

    public boolean func_73868_f() {
        return true;
    }

    public void func_146276_q_() {
        func_73733_a(0, 0, field_146294_l, field_146295_m, 0xC0101010, 0xD0101010);
    }

    /** Forge: a tooltip box with the lines by the mouse. */
    protected void drawHoveringText(List<String> lines, int x, int y, FontRenderer font) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (String s : lines) w = Math.max(w, font.func_78256_a(s));
        int left = Math.min(x + 12, field_146294_l - w - 4);
        int top = Math.min(y - 12, field_146295_m - lines.size() * 10 - 4);
        func_73734_a(left - 3, top - 3, left + w + 3, top + lines.size() * 10 + 1, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) font.func_78261_a(lines.get(i), left, top + i * 10, 0xFFFFFFFF);
    }

    public static void func_146275_d(String text) {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        } catch (Throwable ignored) {
        }
    }
}

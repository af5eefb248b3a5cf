// Stand-in for the host (Minecraft): a one-line text box; a click inside focuses it, typed keys edit its end.
package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;

public class GuiTextField extends Gui {
    private final FontRenderer font;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String text = "";
    private int maxLength = 32;
    private boolean focused;
    private int cursorCounter;

    public GuiTextField(FontRenderer font, int x, int y, int width, int height) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void func_146180_a(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String func_146179_b() {
        return text;
    }

    public void func_146203_f(int length) {
        maxLength = length;
        if (text.length() > length) text = text.substring(0, length);
    }

    public void func_146178_a() {
        cursorCounter++;
    }

    /** A key typed while focused: backspace deletes the last character, a printable one is added. */
    public boolean func_146201_a(char c, int keyCode) {
        if (!focused) return false;
        // Only backspace at the end and appending are handled, unlike Minecraft's field, which
        // keeps a movable cursor and selection and also handles delete, arrow, home, end and
        // copy-paste keys.
        if (keyCode == Keyboard.KEY_BACK) {
            if (text.length() > 0) text = text.substring(0, text.length() - 1);
        } else if (c >= ' ' && c != 127 && c != '\u00A7' && text.length() < maxLength) {
            text = text + c;
        } else {
            return false;
        }
        return true;
    }

    public void func_146192_a(int mouseX, int mouseY, int button) {
        focused = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void func_146194_f() {
        func_73734_a(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
        func_73734_a(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        font.func_78261_a(text, x + 4, textY, 0xE0E0E0);
        if (focused && cursorCounter / 6 % 2 == 0) {
            int cx = x + 4 + font.func_78256_a(text);
            func_73734_a(cx, textY + 7, cx + 5, textY + 8, 0xFFD0D0D0);
        }
    }
}

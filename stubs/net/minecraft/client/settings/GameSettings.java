// Stand-in for the host (Minecraft): the client's settings and vanilla key bindings.
package net.minecraft.client.settings;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GameSettings {
    public KeyBinding field_74313_G = new KeyBinding("key.use", -99, "key.categories.gameplay");
    public int field_74320_O;
    public int field_74335_Z;

    public GameSettings() {
        KeyBinding.registered.add(field_74313_G);
    }

    /** Whether the key (or mouse button, as code - 100) is held now. */
    public static boolean func_100015_a(KeyBinding key) {
        int code = key.func_151463_i();
        if (code == 0) return false;
        return code < 0 ? Mouse.isButtonDown(code + 100) : Keyboard.isKeyDown(code);
    }

    public static String func_74298_c(int code) {
        if (code < 0) return "Button " + (code + 101);
        String name = Keyboard.getKeyName(code);
        return name == null ? "NONE" : name;
    }
}

// Stand-in for the host (Minecraft): a named key; its pressed state follows the keyboard events the client reads.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

public class KeyBinding {
    /** Every key binding the game settings know (vanilla's and those registered by mods). */
    public static final List<KeyBinding> registered = new ArrayList<KeyBinding>();
    private int keyCode;
    private boolean pressed;

    public KeyBinding(String description, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    public int func_151463_i() {
        return keyCode;
    }

    public boolean func_151470_d() {
        return pressed;
    }

    /** A key (or mouse button, as code - 100) went down or up. */
    public static void setKeyBindState(int code, boolean down) {
        for (KeyBinding k : registered) {
            if (k.keyCode == code) k.pressed = down;
        }
    }
}

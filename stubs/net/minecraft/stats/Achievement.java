// Stand-in for the host (Minecraft): an achievement (its page position, icon and parent are not kept: nothing here draws or checks them).
package net.minecraft.stats;

import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

public class Achievement extends StatBase {
    public Achievement(String id, String name, int col, int row, ItemStack icon, Achievement parent) {
        // Plain text here; Minecraft translates this key.
        super(id, new ChatComponentText("achievement." + name));
    }

    public Achievement func_75971_g() {
        super.func_75971_g();
        return this;
    }
}

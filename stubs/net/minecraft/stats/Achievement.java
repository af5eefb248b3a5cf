// Stand-in for the host (Minecraft): an achievement, unlockable once its parent is.
package net.minecraft.stats;

import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

public class Achievement extends StatBase {
    public final int field_75993_a;
    public final int field_75991_b;
    public final Achievement field_75992_c;
    public final ItemStack field_75990_d;

    public Achievement(String id, String name, int col, int row, ItemStack icon, Achievement parent) {
        super(id, new ChatComponentText("achievement." + name));
        this.field_75993_a = col;
        this.field_75991_b = row;
        this.field_75990_d = icon;
        this.field_75992_c = parent;
    }

    public Achievement func_75971_g() {
        super.func_75971_g();
        return this;
    }
}

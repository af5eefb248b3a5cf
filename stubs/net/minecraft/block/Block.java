// Stand-in for the host (Minecraft): a block type.
package net.minecraft.block;

public class Block {
    private String name = "";

    public Block func_149663_c(String name) {
        this.name = name;
        return this;
    }

    public String func_149739_a() {
        return "tile." + name;
    }
}

// Stand-in for the host (Minecraft): an open container; with no client screen here, nothing needs sending.
package net.minecraft.inventory;

public class Container {
    public void func_75142_b() {
    }
}

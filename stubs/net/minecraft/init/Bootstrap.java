// Stand-in for the host (Minecraft): fills the vanilla block and item registries before mods load.
package net.minecraft.init;

public class Bootstrap {
    public static void func_151354_b() {
        if (Blocks.field_150350_a == null || Items.field_151033_d == null) throw new IllegalStateException("Registries not ready");
    }
}

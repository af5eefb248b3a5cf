// Stand-in for the host (Minecraft): an open container's slots; with no client screen here, nothing needs sending.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

public class Container {
    public List field_75151_b = new ArrayList();

    public void func_75142_b() {
    }
}

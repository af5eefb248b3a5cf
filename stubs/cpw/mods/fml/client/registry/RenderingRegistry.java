// Stand-in for the host (FML): entity renderers per class and block render ids.
package cpw.mods.fml.client.registry;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;

public class RenderingRegistry {
    private static int nextRenderId = 42;

    public static void registerEntityRenderingHandler(Class entityClass, Render renderer) {
        RenderManager.field_78727_a.field_78729_o.put(entityClass, renderer);
    }

    public static int getNextAvailableRenderId() {
        return nextRenderId++;
    }

    /** Accepted: no stand-in block draws through a block renderer. */
    public static void registerBlockHandler(ISimpleBlockRenderingHandler handler) {
    }
}

// Stand-in for the host (Minecraft): the renderer for each entity class, and the camera's view angles.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

public class RenderManager {
    public static RenderManager field_78727_a = new RenderManager();
    public Map<Class, Render> field_78729_o = new HashMap<Class, Render>();
    public float field_78735_i;
    public float field_78732_j;

    private RenderManager() {
        field_78729_o.put(EntityLivingBase.class, new RendererLivingEntity());
        field_78729_o.put(EntityPlayer.class, new RenderPlayer());
    }

    /** Draws the entity with its renderer at the position (relative to the camera). */
    public boolean func_147940_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        Render r = func_78715_a(entity.getClass());
        if (r == null) return false;
        r.func_76986_a(entity, x, y, z, yaw, partialTicks);
        return true;
    }

    /** The renderer registered for the entity's class or its nearest superclass. */
    public Render func_78715_a(Class type) {
        Render r = field_78729_o.get(type);
        if (r == null && type != Entity.class && type.getSuperclass() != null) {
            r = func_78715_a(type.getSuperclass());
            field_78729_o.put(type, r);
        }
        return r;
    }
}

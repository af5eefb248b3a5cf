// Stand-in for the host (Minecraft): the client's particles, ticked each client tick and drawn in the world pass.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.Entity;
import org.lwjgl.opengl.GL11;

public class EffectRenderer {
    public final List<EntityFX> particles = new ArrayList<EntityFX>();

    public void func_78873_a(EntityFX fx) {
        // This stub has no cap; vanilla drops a layer's oldest particle once it holds 4000.
        particles.add(fx);
    }

    public void func_78868_a() {
        for (EntityFX fx : new ArrayList<EntityFX>(particles)) {
            fx.func_70071_h_();
            if (fx.field_70128_L) particles.remove(fx);
        }
    }

    /** Draws the particles facing the camera entity; block-atlas particles (layer 1) with the atlas bound. */
    public void func_78874_a(Entity camera, float partial) {
        if (particles.isEmpty()) return;
        float yaw = camera.field_70177_z * (float) Math.PI / 180F;
        float pitch = camera.field_70125_A * (float) Math.PI / 180F;
        float rx = (float) Math.cos(yaw);
        float rz = (float) Math.sin(yaw);
        float ryz = -rz * (float) Math.sin(pitch);
        float rxy = rx * (float) Math.sin(pitch);
        float rxz = (float) Math.cos(pitch);
        double cx = camera.field_70142_S + (camera.field_70165_t - camera.field_70142_S) * partial;
        double cy = camera.field_70137_T + (camera.field_70163_u - camera.field_70137_T) * partial;
        double cz = camera.field_70136_U + (camera.field_70161_v - camera.field_70136_U) * partial;
        Tessellator t = Tessellator.field_78398_a;
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDepthMask(false);
        for (int layer = 0; layer < 2; layer++) {
            if (layer == 1) {
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                Minecraft.func_71410_x().func_110434_K().func_110577_a(TextureMap.field_110575_b);
            } else {
                // Layer 0 is drawn untextured in this stub, while vanilla binds the particle
                // sheet.
                GL11.glDisable(GL11.GL_TEXTURE_2D);
            }
            t.func_78382_b();
            for (EntityFX fx : particles) {
                if (fx.func_70537_b() == layer) fx.func_70539_a(t, partial, rx, rxz, rz, ryz, rxy, cx, cy, cz);
            }
            t.func_78381_a();
        }
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }
}

// Stand-in for the host (Minecraft, with Forge's living render events): draws a living entity as a biped model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.opengl.GL11;

public class RendererLivingEntity extends Render {
    protected final ModelBiped model = new ModelBiped();

    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        EntityLivingBase living = (EntityLivingBase) entity;
        drawModel(model, living, x, y, z, partialTicks);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post(living, x, y, z));
    }

    /** The model, untextured and tinted by type, standing at the position and facing the entity's yaw. */
    protected void drawModel(ModelBiped m, EntityLivingBase e, double x, double y, double z, float partialTicks) {
        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        GL11.glRotatef(180F - e.field_70177_z, 0F, 1F, 0F);
        GL11.glScalef(-1F, -1F, 1F);
        GL11.glTranslatef(0F, -1.5F, 0F);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        int rgb = e.getClass().getSimpleName().hashCode() | 0x404040;
        GL11.glColor4f((rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F, 1F);
        m.func_78088_a(e, 0F, 0F, e.field_70173_aa + partialTicks, 0F, 0F, 0.0625F);
        GL11.glColor4f(1F, 1F, 1F, 1F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glPopMatrix();
    }

    protected ResourceLocation func_110775_a(Entity entity) {
        return null;
    }
}

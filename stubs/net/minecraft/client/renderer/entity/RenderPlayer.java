// Stand-in for the host (Minecraft, with Forge's player render events): draws other players as biped models.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

public class RenderPlayer extends RendererLivingEntity {
    public ModelBiped field_77109_a = model;
    public ModelBiped field_77108_b = new ModelBiped();
    public ModelBiped field_77111_i = new ModelBiped();

    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        EntityPlayer player = (EntityPlayer) entity;
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTicks))) return;
        // This stub draws no armour, held item or name tag, unlike vanilla.
        super.func_76986_a(entity, x, y, z, yaw, partialTicks);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTicks));
    }
}

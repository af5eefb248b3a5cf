// Stand-in for the host (Minecraft): a pig, a plain living mob (no AI in the stand-in).
package net.minecraft.entity.passive;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityPig extends EntityLivingBase {
    public EntityPig(World world) {
        super(world);
        func_70105_a(0.9F, 0.9F);
    }
}

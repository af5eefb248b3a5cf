// Stand-in for the host (Minecraft): a zombie, a plain living mob (no AI in the stand-in).
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityZombie extends EntityLivingBase {
    public EntityZombie(World world) {
        super(world);
        func_70105_a(0.6F, 1.8F);
    }
}

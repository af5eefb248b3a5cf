// Stand-in for the host (Minecraft): vanilla's mobs by name, for /summon.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.entity.passive.EntityPig;
import net.minecraft.world.World;

public class EntityList {
    private static final Map<String, Class<? extends Entity>> BY_NAME = new HashMap<String, Class<? extends Entity>>();

    static {
        BY_NAME.put("Zombie", EntityZombie.class);
        BY_NAME.put("Pig", EntityPig.class);
    }

    /** A new entity of the named kind, or null. */
    public static Entity func_75620_a(String name, World world) {
        Class<? extends Entity> type = BY_NAME.get(name);
        if (type == null) return null;
        try {
            return type.getConstructor(World.class).newInstance(world);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}

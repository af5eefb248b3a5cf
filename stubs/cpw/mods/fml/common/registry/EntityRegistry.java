// Stand-in for the host (FML): mod entities, whose spawns the server sends to the clients that track them.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.Loader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.Entity;

public class EntityRegistry {
    /** Registered entity class to its "modid.name". */
    public static final Map<Class<? extends Entity>, String> REGISTERED = new HashMap<Class<? extends Entity>, String>();

    public static void registerModEntity(Class<? extends Entity> entityClass, String entityName, int id, Object mod,
            int trackingRange, int updateFrequency, boolean sendsVelocityUpdates) {
        String key = Loader.instance().activeModId() + "." + entityName;
        if (REGISTERED.containsValue(key)) throw new IllegalArgumentException("Duplicate entity " + key);
        REGISTERED.put(entityClass, key);
    }
}

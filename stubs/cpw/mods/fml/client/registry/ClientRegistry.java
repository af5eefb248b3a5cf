// Stand-in for the host (FML): registers a mod's key bindings with the game settings.
package cpw.mods.fml.client.registry;

import net.minecraft.client.settings.KeyBinding;

public class ClientRegistry {
    public static void registerKeyBinding(KeyBinding key) {
        KeyBinding.registered.add(key);
    }
}

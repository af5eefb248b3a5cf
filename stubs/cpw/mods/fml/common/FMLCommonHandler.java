// Stand-in for the host (FML): the FML event bus, the side and the running server.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.server.MinecraftServer;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public EventBus bus() {
        return bus;
    }

    /** The side the calling code runs as: the server while it ticks or runs a player's line, else the loaded side. */
    public Side getEffectiveSide() {
        return MinecraftServer.runningServerCode() ? Side.SERVER : Loader.instance().side();
    }

    public MinecraftServer getMinecraftServerInstance() {
        return MinecraftServer.func_71276_C();
    }
}

// Stand-in for the host (FML): a message channel. Each message is written with toBytes, read back into a new
// instance with fromBytes and handed to the handler registered for the receiving side.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class SimpleNetworkWrapper {
    /** The player of the client running in this process, if any. */
    public static EntityPlayerMP clientPlayer;
    private static final List<SimpleNetworkWrapper> CHANNELS = new ArrayList<SimpleNetworkWrapper>();
    private final String name;
    private final Map<Class<?>, Integer> ids = new HashMap<Class<?>, Integer>();
    private final Map<Integer, Class<? extends IMessage>> types = new HashMap<Integer, Class<? extends IMessage>>();
    private final Map<Integer, IMessageHandler> serverHandlers = new HashMap<Integer, IMessageHandler>();
    private final Map<Integer, IMessageHandler> clientHandlers = new HashMap<Integer, IMessageHandler>();

    public SimpleNetworkWrapper(String name) {
        this.name = name;
        CHANNELS.add(this);
    }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> type, int id, Side side) {
        try {
            ids.put(type, id);
            types.put(id, type);
            (side == Side.SERVER ? serverHandlers : clientHandlers).put(id, handler.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            throw new RuntimeException("Cannot register " + type + " on " + name, e);
        }
    }

    /** The message as the other end reads it: written, then read into a new instance. */
    private IMessage transmit(IMessage msg) {
        Integer id = ids.get(msg.getClass());
        if (id == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass() + " on " + name);
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(id);
        msg.toBytes(buf);
        try {
            IMessage copy = types.get((int) buf.readByte()).getDeclaredConstructor().newInstance();
            copy.fromBytes(buf);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public void sendTo(IMessage msg, EntityPlayerMP player) {
        if (player.field_71135_a.clientInProcess) handleOnClient(transmit(msg));
        else player.field_71135_a.sentMessages.add(transmit(msg));
    }

    /** A message that reached this process's client, handed to the client-side handler of its channel. */
    public static void handleOnClient(IMessage msg) {
        for (SimpleNetworkWrapper c : CHANNELS) {
            IMessageHandler handler = c.clientHandlers.get(c.ids.get(msg.getClass()));
            if (handler != null) handler.onMessage(msg, new MessageContext(null, Side.CLIENT));
        }
    }

    public void sendToAll(IMessage msg) {
        for (EntityPlayerMP p : players()) sendTo(msg, p);
    }

    public void sendToAllAround(IMessage msg, NetworkRegistry.TargetPoint point) {
        for (EntityPlayerMP p : players()) {
            double dx = p.field_70165_t - point.x;
            double dy = p.field_70163_u - point.y;
            double dz = p.field_70161_v - point.z;
            if (p.field_71093_bK == point.dimension && dx * dx + dy * dy + dz * dz < point.range * point.range) sendTo(msg, p);
        }
    }

    /** From this process's client; a dedicated server has none. */
    public void sendToServer(IMessage msg) {
        if (clientPlayer == null) throw new IllegalStateException("No client connection in this process");
        receiveFromClient(msg, clientPlayer);
    }

    /** A message from the player's client, handled by the server-side handler with the sender's connection. */
    public void receiveFromClient(IMessage msg, EntityPlayerMP sender) {
        IMessage copy = transmit(msg);
        IMessageHandler handler = serverHandlers.get(ids.get(msg.getClass()));
        if (handler == null) throw new IllegalArgumentException(msg.getClass() + " is not handled on the server");
        handler.onMessage(copy, new MessageContext(sender.field_71135_a, Side.SERVER));
    }

    private static List<EntityPlayerMP> players() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        return server == null ? new ArrayList<EntityPlayerMP>() : server.func_71203_ab().field_72404_b;
    }
}

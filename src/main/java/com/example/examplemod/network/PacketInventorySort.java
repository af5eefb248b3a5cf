/*
 * Asks the server to sort a player's inventory, sending a one-byte target and an includeHotbar
 * flag, 2 bytes in all. Handler takes the sending player from the server handler and calls
 * InventorySorter.sort. The call runs on the server thread when one of three reflective scheduling
 * methods is found, and otherwise directly on the handling thread.
 */
package com.example.examplemod.network;

import com.example.examplemod.server.InventorySorter;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.util.concurrent.Callable;

/**
 * Client -> Server request to sort an inventory.
 *
 * target values:
 *  - 0: auto
 *  - 1: player main inventory
 *  - 2: open container
 */
public class PacketInventorySort implements IMessage {

	public static final byte TARGET_AUTO = 0;
	public static final byte TARGET_PLAYER_MAIN = 1;
	public static final byte TARGET_CONTAINER = 2;

	/**
	 * Sent and passed to InventorySorter unchanged; values other than the three TARGET constants
	 * are not rejected here.
	 */
	public byte target;
	public boolean includeHotbar;

	public PacketInventorySort() {}

	public PacketInventorySort(byte target, boolean includeHotbar) {
		this.target = target;
		this.includeHotbar = includeHotbar;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		// Reads the byte, then the boolean, matching toBytes.
		this.target = buf.readByte();
		this.includeHotbar = buf.readBoolean();
	}

	@Override
	public void toBytes(ByteBuf buf) {
		buf.writeByte(this.target);
		buf.writeBoolean(this.includeHotbar);
	}

public static class Handler implements IMessageHandler<PacketInventorySort, IMessage> {
    @Override
    public IMessage onMessage(final PacketInventorySort msg, MessageContext ctx) {
        // A null context or server handler leaves player null and ends handling.
        final net.minecraft.entity.player.EntityPlayerMP player =
            (ctx != null && ctx.getServerHandler() != null) ? ctx.getServerHandler().field_147369_b : null;

        if (player == null) {
            return null;
        }

        // Ensure we sort on the server main thread even if Forge hands us this packet
        // on a network thread.
        try {
            Object server = cpw.mods.fml.common.FMLCommonHandler.instance().getMinecraftServerInstance();
            if (server != null) {
                // MCP name
                java.lang.reflect.Method m = null;
                // Tries addScheduledTask(Runnable) first, then func_152344_a with the same
                // parameter, the reverse of the order the client-side packets use.
                try { m = server.getClass().getMethod("addScheduledTask", Runnable.class); } catch (Throwable ignored) {}
                if (m == null) {
                    // SRG name
                    try { m = server.getClass().getMethod("func_152344_a", Runnable.class); } catch (Throwable ignored) {}
                }

                if (m != null) {
                    m.invoke(server, new Runnable() {
                        @Override
                        public void run() {
                            InventorySorter.sort(player, msg.target, msg.includeHotbar);
                        }
                    });
                    return null;
                }

                // Fall back to Callable scheduling
                try { m = server.getClass().getMethod("addScheduledTask", Callable.class); } catch (Throwable ignored) {}
                if (m != null) {
                    m.invoke(server, new Callable<Object>() {
                        @Override
                        public Object call() {
                            InventorySorter.sort(player, msg.target, msg.includeHotbar);
                            return null;
                        }
                    });
                    return null;
                }
            }
        } catch (Throwable ignored) {
            // Fall through to direct call
        }

        // Runs when there is no server instance, no scheduling method was found, or any step above
        // threw.
        InventorySorter.sort(player, msg.target, msg.includeHotbar);
        return null;
    }
}
}

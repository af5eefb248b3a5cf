/*
 * Lets the client tell the server which orb family is selected in a given socket, and stores that
 * choice in the sending player's entity data under four fixed keys. sendToServer builds and sends
 * the message from the client. Handler queues applySelection on the server thread using the same
 * reflective lookup as the inventory sort, or calls it directly. The encoded message is 5 bytes:
 * three bytes and a short.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Client -> Server selection of which orb is currently selected in a socket.
 *
 * familyId: 0 = NONE, 1 = LIGHT, 2 = VOID, 3 = DARKFIRE, 4 = FRACTURED
 */
public class PacketOrbSelect implements IMessage {

	/**
	 * Signed byte: 1 to 4 pick a named family, zero or below take the branch that passes every key
	 * to func_82580_o, and 5 to 127 store "NONE".
	 */
	public byte familyId;
	public byte hostKind;
	public byte hostSlot;
	public short socketIdx;

	// NBT keys (must match server/client usage)
	public static final String SEL_FAMILY = "HexSelFamily";
	public static final String SEL_HOST_KIND = "HexSelHostKind";
	public static final String SEL_HOST_SLOT = "HexSelHostSlot";
	public static final String SEL_SOCKET_IDX = "HexSelSocketIdx";

	public PacketOrbSelect() {}

	public PacketOrbSelect(byte familyId, byte hostKind, byte hostSlot, short socketIdx) {
		this.familyId = familyId;
		this.hostKind = hostKind;
		this.hostSlot = hostSlot;
		this.socketIdx = socketIdx;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		this.familyId = buf.readByte();
		this.hostKind = buf.readByte();
		this.hostSlot = buf.readByte();
		this.socketIdx = buf.readShort();
	}

	@Override
	public void toBytes(ByteBuf buf) {
		buf.writeByte(this.familyId);
		buf.writeByte(this.hostKind);
		buf.writeByte(this.hostSlot);
		buf.writeShort(this.socketIdx);
	}

	/** Client-side call; does nothing on the server side and swallows errors. */
	public static void sendToServer(int familyId, int hostKind, int hostSlot, int socketIdx) {
		try {
			// Returns at once on the server side. Every failure, including a missing wrapper, is
			// swallowed.
			if (cpw.mods.fml.common.FMLCommonHandler.instance().getEffectiveSide().isServer()) return;
			cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper net =
					PacketFracturedAction.resolveNetWrapperForExternal();
			if (net == null) return;
			// The int arguments are narrowed to their low 8 or 16 bits: a hostSlot of 300 becomes
			// 44 and a socketIdx of 70000 becomes 4464. A familyId of 200 arrives as -56 and takes
			// the non-positive branch in applySelection.
			net.sendToServer(new PacketOrbSelect((byte) familyId, (byte) hostKind, (byte) hostSlot, (short) socketIdx));
		} catch (Throwable ignored) {}
	}

	public static class Handler implements IMessageHandler<PacketOrbSelect, IMessage> {
		@Override
		public IMessage onMessage(final PacketOrbSelect msg, MessageContext ctx) {
			// Takes the player from the server handler's field_147369_b; a null player ends
			// handling.
			final net.minecraft.entity.player.EntityPlayerMP p = ctx.getServerHandler().field_147369_b;
			if (p == null) return null;

			// Ensure we modify player entity data on the server main thread.
			try {
				Object server = cpw.mods.fml.common.FMLCommonHandler.instance().getMinecraftServerInstance();
				if (server != null) {
					java.lang.reflect.Method m = null;
					// Runnable forms are tried as addScheduledTask, then func_152344_a, then a
					// Callable form. Whichever is found first queues applySelection and returns.
					try { m = server.getClass().getMethod("addScheduledTask", Runnable.class); } catch (Throwable ignored) {}
					if (m == null) {
						try { m = server.getClass().getMethod("func_152344_a", Runnable.class); } catch (Throwable ignored) {}
					}
					if (m != null) {
						m.invoke(server, new Runnable() {
							@Override
							public void run() {
								applySelection(p, msg);
							}
						});
						return null;
					}

					try { m = server.getClass().getMethod("addScheduledTask", Callable.class); } catch (Throwable ignored) {}
					if (m != null) {
						m.invoke(server, new Callable<Object>() {
							@Override
							public Object call() {
								applySelection(p, msg);
								return null;
							}
						});
						return null;
					}
				}
			} catch (Throwable ignored) {}

			// Direct fallback when there is no server, no scheduling method, or any error thrown
			// above.
			applySelection(p, msg);
			return null;
		}

		private static void applySelection(EntityPlayerMP p, PacketOrbSelect msg) {
			if (p == null) return;
			NBTTagCompound ed = p.getEntityData();
			if (ed == null) return;

			// The byte widens to int with its sign, so the test below also catches negative ids.
			int fid = msg.familyId;
			// Zero or negative ids pass all four keys to func_82580_o and return before anything
			// is stored.
			if (fid <= 0) {
				ed.func_82580_o(SEL_FAMILY);
				ed.func_82580_o(SEL_HOST_KIND);
				ed.func_82580_o(SEL_HOST_SLOT);
				ed.func_82580_o(SEL_SOCKET_IDX);
				return;
			}

			String fam;
			switch (fid) {
				case 1: fam = "LIGHT"; break;
				case 2: fam = "VOID"; break;
				case 3: fam = "DARKFIRE"; break;
				case 4: fam = "FRACTURED"; break;
				// Reached only for ids of 5 and above, since lower values were handled earlier;
				// "NONE" is then stored together with the host fields.
				default: fam = "NONE"; break;
			}

			// The family is written as its name string, while host kind, host slot and socket
			// index go to func_74768_a as signed ints.
			ed.func_74778_a(SEL_FAMILY, fam);
			ed.func_74768_a(SEL_HOST_KIND, msg.hostKind);
			ed.func_74768_a(SEL_HOST_SLOT, msg.hostSlot);
			ed.func_74768_a(SEL_SOCKET_IDX, msg.socketIdx);
		}
	}
}

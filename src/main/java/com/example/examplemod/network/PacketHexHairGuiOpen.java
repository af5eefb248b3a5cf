/*
 * Carries a snapshot of hair color settings from server to client and, on the client, hands it to
 * HexHairGuiHooks.openColorGui to open the color screen. The fields travel in one fixed order:
 * toBytes writes them and fromBytes reads them back. Both methods and the reflective openColorGui
 * signature in Handler must therefore change together. Strings are framed as an int byte count
 * followed by UTF-8 bytes by writeString and readString. Handler drops the message unless it
 * arrives on the client side, fetches the client through FMLClientHandler by name, and queues the
 * GUI call on the client thread, falling back to running it inline.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

/**
 * Server -> client request to open the hair color GUI.
 */
public class PacketHexHairGuiOpen implements IMessage {

	/**
	 * Shared by writeString and readString so both ends encode and decode with the same charset.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public boolean enabled;
	public boolean persist;

	public String mode;

	public int color;
	public int color2;
	public int color3;
	public int color4;

	public String overlayMode;
	public String overlayAxis;
	public int splitPct;
	public int gradientSteps;

	public String animMode;
	public int animSpeedPct;

	public PacketHexHairGuiOpen() {}

	// Short constructor; remaining fields get default values
	public PacketHexHairGuiOpen(int color, String mode, boolean enabled) {
		// Fills the full constructor with persist true, color2 to color4 as -1, overlay "off" on
		// "back", split 50, 6 gradient steps and animation "off" at 100. With mode "off" the
		// encoded message is 59 bytes: 2 boolean bytes, seven ints, and four strings each behind a
		// 4-byte length (three of 3 bytes, one of 4).
		this(
			enabled,
			true,
			mode,
			color,
			-1,
			-1,
			-1,
			"off",
			"back",
			50,
			6,
			"off",
			100
		);
	}

	public PacketHexHairGuiOpen(
		boolean enabled,
		boolean persist,
		String mode,
		int color,
		int color2,
		int color3,
		int color4,
		String overlayMode,
		String overlayAxis,
		int splitPct,
		int gradientSteps,
		String animMode,
		int animSpeedPct
	) {
		this.enabled = enabled;
		this.persist = persist;
		// Null strings become defaults here, so a message built through either constructor never
		// holds a null mode, overlay or animation string.
		this.mode = mode == null ? "off" : mode;
		this.color = color;
		this.color2 = color2;
		this.color3 = color3;
		this.color4 = color4;
		this.overlayMode = overlayMode == null ? "off" : overlayMode;
		this.overlayAxis = overlayAxis == null ? "back" : overlayAxis;
		this.splitPct = splitPct;
		this.gradientSteps = gradientSteps;
		this.animMode = animMode == null ? "off" : animMode;
		this.animSpeedPct = animSpeedPct;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		this.enabled = buf.readBoolean();
		this.persist = buf.readBoolean();
		this.mode = readString(buf);
		this.color = buf.readInt();
		this.color2 = buf.readInt();
		this.color3 = buf.readInt();
		this.color4 = buf.readInt();
		this.overlayMode = readString(buf);
		this.overlayAxis = readString(buf);
		this.splitPct = buf.readInt();
		this.gradientSteps = buf.readInt();
		this.animMode = readString(buf);
		this.animSpeedPct = buf.readInt();
	}

	@Override
	public void toBytes(ByteBuf buf) {
		buf.writeBoolean(this.enabled);
		buf.writeBoolean(this.persist);
		writeString(buf, this.mode);
		buf.writeInt(this.color);
		buf.writeInt(this.color2);
		buf.writeInt(this.color3);
		buf.writeInt(this.color4);
		writeString(buf, this.overlayMode);
		writeString(buf, this.overlayAxis);
		buf.writeInt(this.splitPct);
		buf.writeInt(this.gradientSteps);
		writeString(buf, this.animMode);
		buf.writeInt(this.animSpeedPct);
	}

	private static void writeString(ByteBuf buf, String s) {
		// For "back" this writes the int 4 followed by 4 bytes, 8 bytes in all. A null or empty
		// string writes only the length 0.
		byte[] data = (s == null ? "" : s).getBytes(UTF8);
		buf.writeInt(data.length);
		buf.writeBytes(data);
	}

	private static String readString(ByteBuf buf) {
		int len = buf.readInt();
		// A zero or negative length consumes nothing past the length int and yields an empty
		// string.
		if (len <= 0) return "";
		// A length larger than what remains fails here with both counts in the message, before any
		// array is allocated.
		if (len > buf.readableBytes()) {
			throw new IndexOutOfBoundsException("String length " + len + " exceeds readable bytes " + buf.readableBytes());
		}
		byte[] data = new byte[len];
		buf.readBytes(data);
		return new String(data, UTF8);
	}

	public static class Handler implements IMessageHandler<PacketHexHairGuiOpen, IMessage> {
		@Override
		public IMessage onMessage(final PacketHexHairGuiOpen msg, MessageContext ctx) {
			// Only act on the client.
			try {
				// Returns with no reply when the context or its side is missing or the side is not
				// the client. Any exception from the check also ends handling.
				if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
			} catch (Throwable ignored) {
				return null;
			}

		try {
			// A null client leaves nothing to schedule on, so the message is dropped.
			final Object mc = getClientMinecraft();
			if (mc == null) return null;

			runOnClientThread(mc, new Runnable() {
				@Override
				public void run() {
					try {
						// Looked up by name on each message. A missing class, or a signature that
						// no longer matches the thirteen parameter types below, throws here; the
						// error is caught and printed rather than passed up.
						Class<?> hooks = Class.forName("com.example.examplemod.client.HexHairGuiHooks");
						hooks.getMethod(
							"openColorGui",
							boolean.class,      // enabled
							boolean.class,      // persist
							String.class,       // mode
							int.class,          // color
							int.class,          // color2
							int.class,          // color3
							int.class,          // color4
							String.class,       // overlayMode
							String.class,       // overlayAxis
							int.class,          // splitPct
							int.class,          // gradientSteps
							String.class,       // animMode
							int.class           // animSpeedPct
						).invoke(
							null,
							msg.enabled,
							msg.persist,
							msg.mode,
							msg.color,
							msg.color2,
							msg.color3,
							msg.color4,
							msg.overlayMode,
							msg.overlayAxis,
							msg.splitPct,
							msg.gradientSteps,
							msg.animMode,
							msg.animSpeedPct
						);
					} catch (Throwable t) {
						System.out.println("[HexColorText] Hair GUI open failed: " + t);
						t.printStackTrace();
					}
				}
			});
		} catch (Throwable t) {
			// Covers failures in fetching the client or scheduling the task; the message is then
			// dropped after logging.
			System.out.println("[HexColorText] Hair GUI scheduling failed: " + t);
			t.printStackTrace();
		}
		return null;
	}

	private static Object getClientMinecraft() throws Exception {
		// Resolves FMLClientHandler through Class.forName and calls instance() then getClient(),
		// so that class is only touched when a message reaches this point.
		Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
		Object inst = fmlClient.getMethod("instance").invoke(null);
		return fmlClient.getMethod("getClient").invoke(inst);
	}

	private static void runOnClientThread(Object mc, Runnable task) throws Exception {
		Class<?> mcCls = mc.getClass();
		// Prefer SRG name, fall back to MCP name so this works in dev/obfuscated envs.
		try {
			// Each attempt swallows its own failure, whether from the lookup or from the invoked
			// method, and moves on to the next attempt.
			Method m = mcCls.getMethod("func_152344_a", Runnable.class);
			m.invoke(mc, task);
			return;
		} catch (Throwable ignored) {}
		try {
			Method m = mcCls.getMethod("addScheduledTask", Runnable.class);
			m.invoke(mc, task);
			return;
		} catch (Throwable ignored) {}

		// If scheduling fails, run directly (best-effort).
		task.run();
	}
}
	
	
}

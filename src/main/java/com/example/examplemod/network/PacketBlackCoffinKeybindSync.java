/*
 * Client-to-server packet that reports the player's two Black Coffin key bindings: key codes,
 * binding names and whether each key is held. The constructor and toBytes map null names to empty
 * strings, so no null string is ever written. Like the cast-request packet, the handler finds the
 * sending player and queues HexBlackCoffinAPI.updateBlackCoffinKeybindSync on the server's
 * scheduled-task method by reflection. It tries Runnable under two names, then Callable. If none
 * can be used, or reflection throws, it calls the update directly.
 */
package com.example.examplemod.network;

import com.example.examplemod.api.HexBlackCoffinAPI;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * 玩家黑棺按键同步包（Client -> Server）。
 * <p>
 * 携带蓄力键与第三形态键的 keyCode、绑定名与按下状态，
 * 服务端交给 {@link HexBlackCoffinAPI#updateBlackCoffinKeybindSync} 处理。
 */
public class PacketBlackCoffinKeybindSync implements IMessage {

    /** 客户端蓄力键的 keyCode。 */
    public int  chargeCode;
    /** 客户端第三形态键的 keyCode。 */
    public int  thirdCode;
    /** 客户端蓄力键绑定名（null 时传空串） */
    public String chargeName;
    /** 客户端第三形态键绑定名（null 时传空串） */
    public String thirdName;
    /**
     * Whether the charge key is held, as the client reports it.
     */
    public boolean chargeDown;
    /**
     * Whether the third-form key is held, as the client reports it.
     */
    public boolean thirdDown;

    public PacketBlackCoffinKeybindSync() {}

    public PacketBlackCoffinKeybindSync(int chargeCode, int thirdCode,
                                         String chargeName, String thirdName,
                                         boolean chargeDown, boolean thirdDown) {
        this.chargeCode = chargeCode;
        this.thirdCode  = thirdCode;
        this.chargeName = chargeName == null ? "" : chargeName;
        this.thirdName  = thirdName  == null ? "" : thirdName;
        this.chargeDown = chargeDown;
        this.thirdDown  = thirdDown;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Order must match toBytes: two ints, two UTF-8 strings, then two booleans.
        this.chargeCode = buf.readInt();
        this.thirdCode  = buf.readInt();
        this.chargeName = ByteBufUtils.readUTF8String(buf);
        this.thirdName  = ByteBufUtils.readUTF8String(buf);
        this.chargeDown = buf.readBoolean();
        this.thirdDown  = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.chargeCode);
        buf.writeInt(this.thirdCode);
        // Applies the null-to-empty mapping again, which covers fields that were assigned directly
        // rather than through the constructor.
        ByteBufUtils.writeUTF8String(buf, chargeName == null ? "" : chargeName);
        ByteBufUtils.writeUTF8String(buf, thirdName  == null ? "" : thirdName);
        buf.writeBoolean(this.chargeDown);
        buf.writeBoolean(this.thirdDown);
    }

    public static class Handler implements IMessageHandler<PacketBlackCoffinKeybindSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketBlackCoffinKeybindSync msg, MessageContext ctx) {
            // The sending player comes from field_147369_b of the server handler; it is null when
            // there is no server handler.
            final EntityPlayerMP p = (ctx != null && ctx.getServerHandler() != null)
                    ? ctx.getServerHandler().field_147369_b
                    : null;
            // Nothing is updated without a player.
            if (p == null) return null;

            // 沿用 PacketBlackCoffinCastRequest 的反射调度：把更新派到服务端主线程执行。
            try {
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server != null) {
                    Method m = null;
                    // Tries addScheduledTask, then func_152344_a, both with a Runnable parameter.
                    try { m = server.getClass().getMethod("addScheduledTask", Runnable.class); }
                    catch (Throwable ignored) {}
                    if (m == null) {
                        try { m = server.getClass().getMethod("func_152344_a", Runnable.class); }
                        catch (Throwable ignored) {}
                    }
                    if (m != null) {
                        final Method mm = m;
                        mm.invoke(server, new Runnable() {
                            @Override
                            public void run() {
                                HexBlackCoffinAPI.updateBlackCoffinKeybindSync(
                                        p, msg.chargeCode, msg.thirdCode,
                                        msg.chargeName, msg.thirdName,
                                        msg.chargeDown, msg.thirdDown);
                            }
                        });
                        // Returns after queuing, so the direct update below is not also made.
                        return null;
                    }
                    // m is still null here; this tries a Callable overload of addScheduledTask.
                    try { m = server.getClass().getMethod("addScheduledTask", Callable.class); }
                    catch (Throwable ignored) {}
                    if (m != null) {
                        final Method mm = m;
                        mm.invoke(server, new Callable<Object>() {
                            @Override
                            public Object call() {
                                HexBlackCoffinAPI.updateBlackCoffinKeybindSync(
                                        p, msg.chargeCode, msg.thirdCode,
                                        msg.chargeName, msg.thirdName,
                                        msg.chargeDown, msg.thirdDown);
                                return null;
                            }
                        });
                        return null;
                    }
                }
            } catch (Throwable ignored) {}

            // 兜底：无法调度时在当前线程直接更新，与 CastRequest 的 fallback 相同。
            HexBlackCoffinAPI.updateBlackCoffinKeybindSync(
                    p, msg.chargeCode, msg.thirdCode,
                    msg.chargeName, msg.thirdName,
                    msg.chargeDown, msg.thirdDown);
            // No reply packet is sent on any path.
            return null;
        }
    }
}

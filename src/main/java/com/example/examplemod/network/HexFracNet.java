/*
 * Creates one FML SimpleNetworkWrapper channel for the mod and registers each packet type on it
 * with a fixed discriminator from 0 to 20. init must run before any code sends through CHANNEL,
 * because the field stays null until then. A second call returns at once, so the registrations
 * never happen twice. Each registerMessage call pairs a handler class with a message class and
 * names the side whose handler receives it: SERVER entries are client-to-server requests, and
 * CLIENT entries are server-to-client syncs and effects.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

public final class HexFracNet {

    /**
     * Prefix of the channel name; with the suffix added in init, the channel becomes
     * "hexcolortext_frac".
     */
    private static final String MODID = "hexcolortext";

    /**
     * Shared by every sender of these packets; it is null until init runs, so callers must read it
     * only after init.
     */
    public static SimpleNetworkWrapper CHANNEL;

    private HexFracNet() {
    }

    /**
     * Must run on both sides so that each side registers the same ids in the same order.
     */
    public static void init() {
        // Guard that turns repeated calls into no-ops and keeps the first channel.
        if (CHANNEL != null) return;

        CHANNEL = NetworkRegistry.INSTANCE.newSimpleChannel(MODID + "_frac");

        // The discriminator number is written on the wire to choose the message class, so each
        // number must stay unique and identical on client and server; Side.SERVER means this
        // handler runs on the server.
        CHANNEL.registerMessage(PacketFracturedAction.Handler.class, PacketFracturedAction.class, 0, Side.SERVER);
        CHANNEL.registerMessage(PacketShadowBurnSync.Handler.class, PacketShadowBurnSync.class, 1, Side.CLIENT);
        CHANNEL.registerMessage(PacketBlackflameSprayFX.Handler.class, PacketBlackflameSprayFX.class, 2, Side.CLIENT);
        // [BlackCoffin] 选择包（Client → Server）
        CHANNEL.registerMessage(
                PacketOrbSelect.Handler.class,
                PacketOrbSelect.class,
                3,
                Side.SERVER);
        // [BlackCoffin] 棺桶渲染包（Server → Client）
        CHANNEL.registerMessage(com.example.examplemod.network.PacketBlackCoffinFX.Handler.class,
                com.example.examplemod.network.PacketBlackCoffinFX.class, 4, Side.CLIENT);
        // [BlackCoffin] 太阳射线光柱渲染包（Server → Client）
        CHANNEL.registerMessage(com.example.examplemod.network.PacketSolarBeamFX.Handler.class,
                com.example.examplemod.network.PacketSolarBeamFX.class, 5, Side.CLIENT);
        // [BlackCoffin] 充能/放能粒子包（Server → Client）
        CHANNEL.registerMessage(com.example.examplemod.network.PacketBlackCoffinChargeFX.Handler.class,
                com.example.examplemod.network.PacketBlackCoffinChargeFX.class, 6, Side.CLIENT);
        // [BlackCoffin] 客户端到服务端的施放请求包
        CHANNEL.registerMessage(com.example.examplemod.network.PacketBlackCoffinCastRequest.Handler.class,
                com.example.examplemod.network.PacketBlackCoffinCastRequest.class, 7, Side.SERVER);
        // [BlackCoffin] 服务端到客户端的脚本 HUD 状态同步包
        CHANNEL.registerMessage(com.example.examplemod.network.PacketBlackCoffinScriptHud.Handler.class,
                com.example.examplemod.network.PacketBlackCoffinScriptHud.class, 8, Side.CLIENT);
        // [BlackCoffin] Client -> Server 玩家按键同步包
        CHANNEL.registerMessage(com.example.examplemod.network.PacketBlackCoffinKeybindSync.Handler.class,
                com.example.examplemod.network.PacketBlackCoffinKeybindSync.class, 9, Side.SERVER);
        // [BlackCoffin] Server -> Client 冷却 HUD 同步
        CHANNEL.registerMessage(com.example.examplemod.network.PacketBlackCoffinCooldownSync.Handler.class,
                com.example.examplemod.network.PacketBlackCoffinCooldownSync.class, 10, Side.CLIENT);
        // [BlackCoffin] Server -> Client 当前等级同步
        CHANNEL.registerMessage(com.example.examplemod.network.PacketBlackCoffinLevelSync.Handler.class,
                com.example.examplemod.network.PacketBlackCoffinLevelSync.class, 11, Side.CLIENT);

        // [HexHair] 发型同步包与 GUI 打开包（Server → Client）
        CHANNEL.registerMessage(PacketHexHairSync.Handler.class, PacketHexHairSync.class, 12, Side.CLIENT);
        CHANNEL.registerMessage(PacketHexHairGuiOpen.Handler.class, PacketHexHairGuiOpen.class, 13, Side.CLIENT);
        // [HexHair] 玩家编辑后的颜色应用包（Client → Server）
        CHANNEL.registerMessage(PacketHexHairColorApply.Handler.class, PacketHexHairColorApply.class, 14, Side.SERVER);

        // [HexTail] 尾部同步包（Server → Client）
        CHANNEL.registerMessage(PacketHexTailSync.Handler.class, PacketHexTailSync.class, 15, Side.CLIENT);

        // [InventorySort] Client -> Server inventory sort request packet.
        CHANNEL.registerMessage(com.example.examplemod.network.PacketInventorySort.Handler.class,
                com.example.examplemod.network.PacketInventorySort.class, 16, Side.SERVER);
        // [GrappleFist] 抓钩请求包（Client → Server）。
        CHANNEL.registerMessage(com.example.examplemod.network.PacketGrappleRequest.Handler.class,
                com.example.examplemod.network.PacketGrappleRequest.class, 17, Side.SERVER);
        // Ids 18 and 19 use Side.CLIENT: the server sends them and their handlers run on the
        // client.
        CHANNEL.registerMessage(com.example.examplemod.network.PacketDragonFistCooldownSync.Handler.class,
                com.example.examplemod.network.PacketDragonFistCooldownSync.class, 18, Side.CLIENT);
        CHANNEL.registerMessage(com.example.examplemod.network.PacketDragonFistRushWindowSync.Handler.class,
                com.example.examplemod.network.PacketDragonFistRushWindowSync.class, 19, Side.CLIENT);
        // [GrappleFist] 抓取 HUD 状态同步包（Server → Client）。
        CHANNEL.registerMessage(com.example.examplemod.network.PacketGrappleHudSync.Handler.class,
                com.example.examplemod.network.PacketGrappleHudSync.class, 20, Side.CLIENT);
    }
}

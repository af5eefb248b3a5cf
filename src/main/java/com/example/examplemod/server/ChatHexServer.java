/*
 * Rebuilds each server chat message as a standard chat line whose text has its color codes
 * converted.
 */
package com.example.examplemod.server;

import com.example.examplemod.util.HexTextSanitizer;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraftforge.event.ServerChatEvent;

/** Formats chat on the server: &-codes and &##RRGGBB become § codes. */
public class ChatHexServer {
    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        if (event == null || event.message == null) return;
        // Uses the vanilla "chat.type.text" key, so the line still reads as a normal player
        // message.
        event.component = new ChatComponentTranslation("chat.type.text", event.username, HexTextSanitizer.normalizeDisplayText(event.message));
    }
}

// Stand-in for the host (Minecraft): a chat message.
package net.minecraft.util;

public interface IChatComponent {
    /** The text with its formatting codes. */
    String func_150260_c();
}

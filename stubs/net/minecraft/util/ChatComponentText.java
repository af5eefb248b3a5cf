// Stand-in for the host (Minecraft): a plain-text chat message.
package net.minecraft.util;

public class ChatComponentText implements IChatComponent {
    private final String text;

    public ChatComponentText(String text) {
        this.text = text == null ? "" : text;
    }

    public String func_150260_c() {
        return text;
    }

    public String toString() {
        return text;
    }
}

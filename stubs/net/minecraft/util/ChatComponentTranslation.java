// Stand-in for the host (Minecraft): a chat message from a translation key and its arguments.
package net.minecraft.util;

public class ChatComponentTranslation implements IChatComponent {
    private final String key;
    private final Object[] args;

    public ChatComponentTranslation(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    /** The key's en_US pattern (only chat.type.text is used here) filled with the arguments; else the key. */
    public String func_150260_c() {
        return "chat.type.text".equals(key) ? String.format("<%s> %s", args) : key;
    }
}

// Stand-in for the host (Minecraft): chat format codes; each is "\u00A7" and its code character.
package net.minecraft.util;

public enum EnumChatFormatting {
    DARK_GRAY('8'), GRAY('7'), YELLOW('e'), WHITE('f');

    private final char code;

    EnumChatFormatting(char code) {
        this.code = code;
    }

    public String toString() {
        return "\u00A7" + code;
    }
}

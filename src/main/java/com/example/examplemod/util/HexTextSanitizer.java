/*
 * Normalizes user-supplied display text into section-sign formatting and wraps it in NBT string
 * tags, optionally appended to a list. The text passes through a fixed order of steps. "&" codes
 * are converted, control and zero-width characters are stripped, and special spaces become plain
 * ones. The end is then trimmed, and one reset is closed on whenever any formatting remains.
 */
package com.example.examplemod.util;

import java.util.regex.Pattern;

import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

public final class HexTextSanitizer {

    private HexTextSanitizer() {
    }

    /**
     * The case-insensitive match covers digits, a-f, k-o and r, so "&A" becomes "§A"; the hex form
     * needs "&##" plus six hex digits and becomes "§#" with those digits.
     */
    private static final Pattern AMP_MC = Pattern.compile("(?i)&([0-9A-FK-OR])");
    private static final Pattern AMP_HEX = Pattern.compile("&##([0-9A-Fa-f]{6})");

    /**
     * Newlines and tabs are excluded from the stripped control class, so multi-line text keeps its
     * breaks.
     */
    private static final Pattern CTRL_STRIP = Pattern.compile("[\\p{Cntrl}&&[^\\n\\t]]");

    private static final Pattern ZW_STRIP = Pattern.compile("[\\u200B\\u200C\\u200D\\uFEFF]");

    private static final Pattern TRAILING_RESETS = Pattern.compile("(?:\u00A7r)+$");

    private static final Pattern TRAILING_WS = Pattern.compile("[ \t]+$");

    public static String normalizeDisplayText(String raw) {
        if (raw == null) return "";
        String s = raw;

        s = AMP_MC.matcher(s).replaceAll("\u00A7$1");

        s = AMP_HEX.matcher(s).replaceAll("\u00A7#$1");

        s = CTRL_STRIP.matcher(s).replaceAll("");

        s = ZW_STRIP.matcher(s).replaceAll("");

        s = s.replace('\u00A0', ' ');
        s = s.replace('\u2007', ' ');

        s = s.replace('\u202F', ' ');

        // Trailing resets are removed before the single reset is appended; "&aHi&r&r" becomes
        // "§aHi§r§r", then "§aHi", then "§aHi§r".
        s = TRAILING_RESETS.matcher(s).replaceAll("");

        s = TRAILING_WS.matcher(s).replaceAll("");

        // Text containing no section sign gets no reset, and null input becomes "".
        if (s.indexOf('\u00A7') >= 0) {
            s = s + "\u00A7r";
        }

        return s;
    }

    public static NBTTagString newDisplayTag(String raw) {
        return new NBTTagString(normalizeDisplayText(raw));
    }

    public static void appendDisplayTag(NBTTagList list, String raw) {
        if (list == null) return;
        list.func_74742_a(newDisplayTag(raw));
    }
}

package com.example.examplemod.client.gui;

import com.example.examplemod.api.HexSocketAPI;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private static final int PAL_BTN_TOGGLE_ALT[] = new int[]{0xF5FCFF, 0xB7ECFF, 0x63D0FF};

    private static class OrbPreviewEntry {
        private final ItemStack iconStack;
        private final String label;
        private final boolean animated;
        private final boolean evolved;

        private OrbPreviewEntry(ItemStack iconStack, String label, boolean animated, boolean evolved) {
            this.iconStack = iconStack;
            this.label = label == null ? "Unknown" : label;
            this.animated = animated;
            this.evolved = evolved;
        }
    }

    private List<String> getItemInfoSearchLines(ItemStack stack) {
        List<String> out = new ArrayList<String>();
        List<String> lore = getItemInfoLoreLines(stack);
        for (int i = 0; i < lore.size(); i++) {
            String clean = cleanPreviewName(String.valueOf(lore.get(i)));
            if (clean.length() > 0 && !out.contains(clean)) out.add(clean);
        }
        String dump = getItemInfoNbtDump(stack);
        if (dump.length() > 0) {
            Matcher m = Pattern.compile("\"([^\"]{2,96})\"").matcher(dump);
            while (m.find()) {
                String clean = cleanPreviewName(m.group(1));
                if (clean.length() > 0 && !out.contains(clean)) out.add(clean);
                if (out.size() >= 96) break;
            }
        }
        return out;
    }

    private int findItemInfoIntByRegex(String text, String regex) {
        if (text == null || text.length() == 0) return -1;
        try {
            Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
            if (!m.find()) return -1;
            return Integer.parseInt(m.group(1));
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private String findItemInfoStringByRegex(String text, String regex) {
        if (text == null || text.length() == 0) return "";
        try {
            Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
            if (!m.find()) return "";
            return m.group(1);
        } catch (Throwable ignored) {
            return "";
        }
    }

    private String normalizeItemRarityKey(String raw) {
        if (raw == null) return "";
        raw = stripMcColors(raw);
        raw = stripHexTags(raw);
        raw = raw.toLowerCase();
        raw = raw.replaceAll("[^a-z_+\\- ]+", "");
        raw = raw.replaceAll("\\s+", "");
        raw = raw.replace("-", "");
        if ("etech".equals(raw) || "etechmod".equals(raw)) return "etech";
        if ("effervescentplus".equals(raw) || "effervescent+".equals(raw) || "effervescent_".equals(raw)) return "effervescent+";
        if ("pseudoblack".equals(raw) || "pseudo_black".equals(raw)) return "pseudo_black";
        if ("common".equals(raw) || "uncommon".equals(raw) || "rare".equals(raw) || "epic".equals(raw)
                || "legendary".equals(raw) || "pearlescent".equals(raw) || "seraph".equals(raw)
                || "glitch".equals(raw) || "effervescent".equals(raw) || "black".equals(raw)) return raw;
        return "";
    }

    private String getItemRarityKeyForInfo(ItemStack stack) {
        if (stack == null) return "";
        String dump = getItemInfoNbtDump(stack);
        String key = normalizeItemRarityKey(findItemInfoStringByRegex(dump, "rarity\\.key\\s*[:=]\\s*\\\"?([a-z_+\\- ]+)"));
        if (key.length() == 0)
            key = normalizeItemRarityKey(findItemInfoStringByRegex(dump, "(?:^|[,\\{ ])rarity\\s*[:=]\\s*\\\"?([a-z_+\\- ]+)"));
        if (key.length() > 0) return key;
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            Matcher m = Pattern.compile("\\[(?:\\s*rarity\\s*:\\s*)?([a-z_+\\- ]+)\\]", Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                key = normalizeItemRarityKey(m.group(1));
                if (key.length() > 0) return key;
            }
        }
        String[] order = new String[]{"pseudo_black", "black", "effervescent+", "effervescent", "glitch", "seraph", "pearlescent", "legendary", "epic", "etech", "rare", "uncommon", "common"};
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i)).toLowerCase();
            for (int j = 0; j < order.length; j++) {
                String k = order[j];
                String spaced = k.replace("_", " ");
                if (line.indexOf(spaced) >= 0 || line.indexOf(k) >= 0) return k;
            }
        }
        return "";
    }

    private String formatItemRarityLabel(String key) {
        key = normalizeItemRarityKey(key);
        if (key.length() == 0) return "Unknown";
        if ("etech".equals(key)) return "E-Tech";
        if ("pseudo_black".equals(key)) return "Pseudo Black";
        if ("effervescent+".equals(key)) return "Effervescent+";
        if ("pearlescent".equals(key)) return "Pearlescent";
        if ("legendary".equals(key)) return "Legendary";
        if ("uncommon".equals(key)) return "Uncommon";
        if ("common".equals(key)) return "Common";
        if ("rare".equals(key)) return "Rare";
        if ("epic".equals(key)) return "Epic";
        if ("seraph".equals(key)) return "Seraph";
        if ("glitch".equals(key)) return "Glitch";
        if ("effervescent".equals(key)) return "Effervescent";
        if ("black".equals(key)) return "Black";
        return Character.toUpperCase(key.charAt(0)) + key.substring(1);
    }

    private int getItemRarityColor(String key) {
        key = normalizeItemRarityKey(key);
        if ("common".equals(key)) return 0xDADADA;
        if ("uncommon".equals(key)) return 0x55FF55;
        if ("rare".equals(key)) return 0xB68CFF;
        if ("etech".equals(key)) return 0xFF66CF;
        if ("epic".equals(key)) return 0x55C8FF;
        if ("legendary".equals(key)) return 0xFFF176;
        if ("pearlescent".equals(key)) return 0x66FFF2;
        if ("seraph".equals(key)) return 0xFF98DD;
        if ("glitch".equals(key)) return 0xFFD1EA;
        if ("effervescent".equals(key) || "effervescent+".equals(key)) return 0xD8FFFF;
        if ("black".equals(key) || "pseudo_black".equals(key)) return 0xD0D0D0;
        return 0xFFFFFF;
    }

    private int[] getItemRarityPalette(String key) {
        key = normalizeItemRarityKey(key);
        if ("common".equals(key)) return new int[]{0xFFFFFF, 0xE0E0E0, 0xBDBDBD};
        if ("uncommon".equals(key)) return new int[]{0xD8FFD8, 0x78FF78, 0x1BCF54};
        if ("rare".equals(key)) return new int[]{0xF0E5FF, 0xBE96FF, 0x8A58FF};
        if ("etech".equals(key)) return new int[]{0xFFF0FB, 0xFF85DA, 0xFF36AE};
        if ("epic".equals(key)) return new int[]{0xE6FAFF, 0x7ADBFF, 0x35B4FF};
        if ("legendary".equals(key)) return new int[]{0xFFF9D9, 0xFFD766, 0xFFB12B};
        if ("pearlescent".equals(key)) return new int[]{0xF0FFFF, 0x95FFF4, 0x46E4D7};
        if ("seraph".equals(key)) return new int[]{0xFFF5FD, 0xFFB3E6, 0xFF6EC5};
        if ("glitch".equals(key)) return new int[]{0xFFF4FB, 0xFFD4EC, 0xFF8EE3};
        if ("effervescent".equals(key) || "effervescent+".equals(key)) return new int[]{0xF4FFFF, 0xC5F9FF, 0x78EAFF};
        if ("black".equals(key) || "pseudo_black".equals(key)) return new int[]{0xF8F8F8, 0xBEBEBE, 0x6C6C6C};
        return PAL_BTN_TOGGLE_ALT;
    }

    private int getItemCombineCountForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int best = findItemInfoIntByRegex(dump, "combine_count\\s*[:=]\\s*(-?\\d+)");
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            Matcher m = Pattern.compile("combine\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int n = Integer.parseInt(m.group(1));
                if (n > best) best = n;
            }
        }
        return best < 0 ? 0 : best;
    }

    private int getItemCombineCapForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int best = -1;
        Matcher dm = Pattern.compile("combine\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(dump);
        while (dm.find()) {
            int n = Integer.parseInt(dm.group(2));
            if (n > best) best = n;
        }
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            Matcher m = Pattern.compile("combine\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int n = Integer.parseInt(m.group(2));
                if (n > best) best = n;
            }
        }
        return best;
    }

    private int getItemRerollCountForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int best = -1;
        int direct = findItemInfoIntByRegex(dump, "reroll_count\\s*[:=]\\s*(-?\\d+)");
        if (direct > best) best = direct;
        int glitch = findItemInfoIntByRegex(dump, "glitch\\.rerolls\\s*[:=]\\s*(-?\\d+)");
        if (glitch > best) best = glitch;
        Matcher dm = Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*(?:/\\s*(\\d+))?", Pattern.CASE_INSENSITIVE).matcher(dump);
        while (dm.find()) {
            int n = Integer.parseInt(dm.group(1));
            if (n > best) best = n;
        }
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            Matcher m = Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*(?:/\\s*(\\d+))?", Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int n = Integer.parseInt(m.group(1));
                if (n > best) best = n;
            }
        }
        return best < 0 ? 0 : best;
    }

    private int getItemRerollMaxForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int best = -1;
        Matcher dm = Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(dump);
        while (dm.find()) {
            int n = Integer.parseInt(dm.group(2));
            if (n > best) best = n;
        }
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            Matcher m = Pattern.compile("rerolls\\s*:\\s*(\\d+)\\s*/\\s*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int n = Integer.parseInt(m.group(2));
                if (n > best) best = n;
            }
        }
        return best;
    }

    private int getItemEvolvedTierForInfo(ItemStack stack) {
        String dump = getItemInfoNbtDump(stack);
        int best = findItemInfoIntByRegex(dump, "evolved\\s*:\\s*tier\\s*(\\d+)");
        List<String> lines = getItemInfoSearchLines(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i));
            Matcher m = Pattern.compile("evolved\\s*:\\s*tier\\s*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(line);
            if (m.find()) {
                int n = Integer.parseInt(m.group(1));
                if (n > best) best = n;
            }
        }
        return best < 0 ? 0 : best;
    }

    private String getItemOrbSummaryForInfo(ItemStack stack) {
        List<OrbPreviewEntry> entries = getOrbPreviewEntries(stack);
        if (entries.isEmpty()) {
            int filled = safeFilled(stack);
            return filled > 0 ? ("Socketed (" + filled + ")") : "None";
        }
        StringBuilder sb = new StringBuilder();
        int shown = Math.min(entries.size(), 2);
        for (int i = 0; i < shown; i++) {
            OrbPreviewEntry entry = entries.get(i);
            if (i > 0) sb.append(", ");
            sb.append(entry.label);
            if (entry.animated) sb.append(" [A]");
            if (entry.evolved) sb.append(" [E]");
        }
        if (entries.size() > shown) sb.append(" +").append(entries.size() - shown);
        return sb.toString();
    }

    private List<OrbPreviewEntry> getOrbPreviewEntries(ItemStack stack) {
        List<OrbPreviewEntry> out = new ArrayList<OrbPreviewEntry>();
        if (stack == null) return out;

        int filled = safeFilled(stack);
        for (int i = 0; i < filled; i++) {
            ItemStack gem = null;
            String key = "";
            try { gem = HexSocketAPI.getGemAt(stack, i); } catch (Throwable ignored) {}
            try { key = HexSocketAPI.getGemKeyAt(stack, i); } catch (Throwable ignored) {}
            if ((key == null || key.length() == 0) && gem != null && gem.func_77942_o() && gem.func_77978_p() != null) {
                try {
                    NBTTagCompound tg = gem.func_77978_p();
                    if (tg.func_150297_b("HexGemKey", 8)) key = tg.func_74779_i("HexGemKey");
                    else if (tg.func_150297_b("GemKey", 8)) key = tg.func_74779_i("GemKey");
                } catch (Throwable ignored) {}
            }
            String label = null;
            if (gem != null) {
                try {
                    if (gem.func_82837_s()) label = cleanPreviewName(gem.func_82833_r());
                } catch (Throwable ignored) {}
            }
            if (label == null || label.trim().length() == 0) label = prettyGemNameForInfo(key);
            String effect = getGemEffectLabelForInfo(gem);
            if (effect.length() > 0) label = label + " (" + effect + ")";
            boolean animated = isAnimatedGemForInfo(gem, key);
            boolean evolved = isEvolvedGemForInfo(gem);
            out.add(new OrbPreviewEntry(gem, label, animated, evolved));
            if (out.size() >= 3) break;
        }
        if (!out.isEmpty()) return out;

        // No socketed gems found: fall back to gem-like names mentioned in the item text.
        String[] keys = new String[]{"inferno", "frost", "solar", "nature", "aether", "energized", "fractured", "chaotic", "darkfire", "dark fire", "light", "void", "swirly", "rainbow", "blackflame", "cinder", "soot", "ashen", "ember", "shadowflame", "orb", "gem", "pill"};
        List<String> lines = getItemInfoSearchLines(stack);
        LinkedHashSet<String> found = new LinkedHashSet<String>();
        for (int i = 0; i < lines.size(); i++) {
            String raw = String.valueOf(lines.get(i));
            String clean = cleanPreviewName(raw);
            if (clean.length() == 0) continue;
            String lower = clean.toLowerCase();
            if (lower.indexOf("open sockets") >= 0 || lower.indexOf("filled sockets") >= 0 || lower.indexOf("max sockets") >= 0
                    || lower.indexOf("combine:") >= 0 || lower.indexOf("rerolls:") >= 0 || lower.indexOf("evolved:") >= 0
                    || lower.indexOf("held item") >= 0 || lower.indexOf("stack size") >= 0 || lower.indexOf("type:") >= 0
                    || lower.indexOf("rarity") >= 0 || lower.indexOf("news") >= 0 || lower.indexOf("notice") >= 0
                    || lower.indexOf("activity") >= 0) continue;
            boolean match = false;
            for (int k = 0; k < keys.length; k++) {
                if (lower.indexOf(keys[k]) >= 0) { match = true; break; }
            }
            if (!match) continue;
            found.add(prettyGemNameForInfo(clean));
            if (found.size() >= 3) break;
        }
        for (String s : found) out.add(new OrbPreviewEntry(null, s, false, false));
        return out;
    }

    private String prettyGemNameForInfo(String key) {
        if (key == null) return "Unknown";
        String s = stripMcColors(stripHexTags(String.valueOf(key)));
        int slash = s.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < s.length()) s = s.substring(slash + 1);
        if (s.endsWith(".png")) s = s.substring(0, s.length() - 4);
        if (s.startsWith("orb_gem_")) s = s.substring("orb_gem_".length());
        if (s.startsWith("pill_")) s = s.substring("pill_".length());
        s = s.replaceAll("_\\d+x\\d+$", "");
        s = s.replaceAll("_\\d+$", "");
        s = s.replaceAll("_anim_[^_]+_\\d+x\\d+$", "");
        s = s.replaceAll("_anim_[^_]+$", "");
        s = s.replace('_', ' ');
        s = s.replaceAll("([a-z])([A-Z])", "$1 $2");
        s = s.replaceAll("\\s+", " ").trim();
        if (s.length() == 0) return "Unknown";
        String[] parts = s.split(" ");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p.length() == 0) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(p.charAt(0)));
            if (p.length() > 1) out.append(p.substring(1));
        }
        return out.toString();
    }

    private boolean isAnimatedGemForInfo(ItemStack gem, String key) {
        if (key != null && key.toLowerCase().indexOf("_anim_") >= 0) return true;
        if (gem == null) return false;
        try {
            if (!gem.func_77942_o() || gem.func_77978_p() == null) return false;
            NBTTagCompound tg = gem.func_77978_p();
            if (tg.func_150297_b("HexGemKey", 8) && tg.func_74779_i("HexGemKey").toLowerCase().indexOf("_anim_") >= 0) return true;
            if (tg.func_150297_b("GemKey", 8) && tg.func_74779_i("GemKey").toLowerCase().indexOf("_anim_") >= 0) return true;
        } catch (Throwable ignored) {}
        return false;
    }

}

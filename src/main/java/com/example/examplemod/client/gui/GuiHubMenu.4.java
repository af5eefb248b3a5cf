package com.example.examplemod.client.gui;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.Sys;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private static final ResourceLocation TEX_BG = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_bg.png");
    private static final ResourceLocation TEX_BANNER = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_banner.png");

    private static final int[] PAL_FEED_META = new int[] {
        16751350, 16735448, 16742888, 16727998, 16746480
    };

    private final EntityPlayer player;
    private final List<String> news = new ArrayList<String>();

    private JsonElement readJsonElementFromFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            JsonParser parser = new JsonParser();
            return parser.parse(reader);
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (Throwable ignored2) {}
            }
        }
    }

    private List<HubFeedEntry> loadHubFeedFromRemote(String remoteUrl) {
        List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
        if (remoteUrl == null || remoteUrl.length() == 0) {
            return out;
        }
        HttpURLConnection conn = null;
        Reader reader = null;
        try {
            URL url = new URL(remoteUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(4000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json,text/plain,*/*");
            conn.connect();
            reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            JsonParser parser = new JsonParser();
            JsonElement root = parser.parse(reader);
            out.addAll(parseHubFeedEntries(root));
            return out;
        } catch (Throwable ignored) {
            return out;
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (Throwable ignored2) {}
            }
            if (conn != null) {
                try { conn.disconnect(); } catch (Throwable ignored3) {}
            }
        }
    }

    private String getRemoteUrlFromRoot(JsonElement root) {
        if (root == null || !root.isJsonObject()) {
            return "";
        }
        JsonObject obj = root.getAsJsonObject();
        return safeJsonString(obj.get("remoteUrl"));
    }

    private List<HubFeedEntry> parseHubFeedEntries(JsonElement root) {
        List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
        if (root == null || root.isJsonNull()) {
            return out;
        }
        JsonArray entries = null;
        if (root.isJsonArray()) {
            entries = root.getAsJsonArray();
        } else if (root.isJsonObject()) {
            JsonObject obj = root.getAsJsonObject();
            JsonElement entriesElement = obj.get("entries");
            if (entriesElement != null && entriesElement.isJsonArray()) {
                entries = entriesElement.getAsJsonArray();
            } else {
                // An object without "entries" but with a title is treated as a single entry
                JsonElement titleElement = obj.get("title");
                if (titleElement != null) {
                    HubFeedEntry single = parseHubFeedEntry(obj);
                    if (single != null) {
                        out.add(single);
                    }
                    return out;
                }
            }
        }
        if (entries == null) {
            return out;
        }
        for (int i = 0; i < entries.size(); i++) {
            JsonElement element = entries.get(i);
            if (element == null || !element.isJsonObject()) {
                continue;
            }
            HubFeedEntry parsed = parseHubFeedEntry(element.getAsJsonObject());
            if (parsed != null) {
                out.add(parsed);
            }
        }
        return out;
    }

    private HubFeedEntry parseHubFeedEntry(JsonObject obj) {
        if (obj == null) {
            return null;
        }

        boolean enabled = getJsonBoolean(obj, "enabled", true);
        if (!enabled) {
            return null;
        }

        String title = getJsonString(obj, "title", "");
        if (title.length() == 0) {
            return null;
        }

        String startDate = getJsonString(obj, "startDate", getJsonString(obj, "startsAt", ""));
        String endDate = getJsonString(obj, "endDate", getJsonString(obj, "expiresAt", ""));
        if (!isDateWithinWindow(startDate, endDate)) {
            return null;
        }

        int tab = parseFeedTab(getJsonString(obj, "tab", "all"));
        String tagText = getJsonString(obj, "tag", getDefaultTagText(tab));
        if (tagText.length() == 0) {
            tagText = getDefaultTagText(tab);
        }

        int tagColor = parseJsonColor(obj.get("tagColor"), getDefaultTagColor(tab));
        String date = getJsonString(obj, "date", "");
        if (date.length() == 0 || getJsonBoolean(obj, "autoDate", false)) {
            date = "TODAY";
        }
        int noteIndex = getJsonInt(obj, "noteIndex", -1);
        int actionType = parseActionType(getJsonString(obj, "action", ""), getJsonInt(obj, "actionType", 0));
        boolean pinned = getJsonBoolean(obj, "pinned", false);
        int priority = getJsonInt(obj, "priority", 0);

        HubNoteEntry customNote = buildCustomNoteFromJson(obj, tagText, title, actionType);
        return new HubFeedEntry(tab, tagText, tagColor, title, date, noteIndex, actionType, customNote, pinned, priority);
    }

    private HubNoteEntry buildCustomNoteFromJson(JsonObject obj, String tagText, String title, int actionType) {
        if (obj == null) return null;
        boolean hasCustomNote = hasJsonValue(obj, "bannerTitle")
            || hasJsonValue(obj, "summary")
            || hasJsonValue(obj, "actionTitle")
            || hasJsonValue(obj, "actionSubtitle")
            || hasJsonValue(obj, "details")
            || hasJsonValue(obj, "body");

        if (!hasCustomNote) {
            return null;
        }

        String bannerTitle = getJsonString(obj, "bannerTitle", tagText);
        String summary = getJsonString(obj, "summary", title);
        String actionTitle = getJsonString(obj, "actionTitle", getDefaultActionTitle(actionType));
        String actionSubtitle = getJsonString(obj, "actionSubtitle", getDefaultActionSubtitle(actionType));

        String[] details = getJsonStringArray(obj.get("details"));
        if (details.length == 0) {
            String body = getJsonString(obj, "body", "");
            if (body.length() > 0) {
                details = splitNoteBody(body);
            }
        }
        if (details.length == 0) {
            details = new String[] { summary };
        }

        return new HubNoteEntry(bannerTitle, title, summary, actionType, actionTitle, actionSubtitle, details);
    }

    private String[] splitNoteBody(String body) {
        if (body == null || body.length() == 0) {
            return new String[0];
        }
        String normalized = body.replace("\r", "");
        String[] raw = normalized.split("\n");
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < raw.length; i++) {
            String line = raw[i] == null ? "" : raw[i].trim();
            if (line.length() > 0) {
                out.add(line);
            }
        }
        return out.toArray(new String[out.size()]);
    }

    private String[] getJsonStringArray(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return new String[0];
        }
        if (!element.isJsonArray()) {
            return new String[0];
        }
        JsonArray arr = element.getAsJsonArray();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < arr.size(); i++) {
            String value = safeJsonString(arr.get(i));
            if (value.length() > 0) {
                out.add(value);
            }
        }
        return out.toArray(new String[out.size()]);
    }

    private int parseFeedTab(String value) {
        if (value == null) return 0;
        String s = value.trim().toLowerCase();
        if ("news".equals(s)) return 1;
        if ("notice".equals(s) || "notices".equals(s)) return 2;
        if ("activity".equals(s) || "activities".equals(s)) return 3;
        return 0;
    }

    private String getDefaultTagText(int tab) {
        switch (tab) {
            case 1: return "NEWS";
            case 2: return "NOTICE";
            case 3: return "ACTIVITY";
            default: return "NEWS";
        }
    }

    private int getDefaultTagColor(int tab) {
        switch (tab) {
            case 1: return 9950236;
            case 2: return 15755818;
            case 3: return 4168703;
            default: return 9950236;
        }
    }

    private int parseActionType(String actionName, int fallback) {
        if (actionName == null || actionName.length() == 0) {
            return fallback;
        }
        String s = actionName.trim().toLowerCase();
        if ("hub".equals(s)) return 1;
        if ("discord".equals(s)) return 2;
        if ("iteminfo".equals(s) || "item_info".equals(s) || "item-info".equals(s)) return 3;
        if ("news".equals(s)) return 4;
        if ("hexhelp".equals(s) || "hex_help".equals(s) || "hex-help".equals(s) || "help".equals(s)) return 5;
        if ("serverinfo".equals(s) || "server_info".equals(s) || "server-info".equals(s) || "info".equals(s)) return 6;
        if ("none".equals(s)) return 0;
        return fallback;
    }

    private String getDefaultActionTitle(int actionType) {
        switch (actionType) {
            case 1: return "Refresh Hub";
            case 2: return "Open Invite";
            case 3: return "Open Item Info";
            case 4: return "Open News";
            case 5: return "Open Hex Help";
            case 6: return "Open Info";
            default: return "Back";
        }
    }

    private String getDefaultActionSubtitle(int actionType) {
        switch (actionType) {
            case 1: return "Return here";
            case 2: return "Browser link";
            case 3: return "Held item data";
            case 4: return "Full notes";
            case 5: return "Command guide";
            case 6: return "Starter guide";
            default: return "No action";
        }
    }

    private int parseJsonColor(JsonElement element, int fallback) {
        String raw = safeJsonString(element);
        if (raw.length() == 0) return fallback;
        try {
            String s = raw.trim();
            if (s.startsWith("#")) s = s.substring(1);
            if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
            // Eight digits carry a leading alpha byte, which is dropped
            if (s.length() == 8) {
                s = s.substring(2);
            }
            return Integer.parseInt(s, 16) & 0xffffff;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private String getJsonString(JsonObject obj, String key, String fallback) {
        if (obj == null || key == null) return fallback;
        JsonElement element = obj.get(key);
        String value = safeJsonString(element);
        return value.length() == 0 ? fallback : value;
    }

    private int getJsonInt(JsonObject obj, String key, int fallback) {
        if (obj == null || key == null) return fallback;
        JsonElement element = obj.get(key);
        if (element == null || element.isJsonNull()) return fallback;
        try {
            return element.getAsInt();
        } catch (Throwable ignored) {
            try {
                String raw = safeJsonString(element);
                return raw.length() == 0 ? fallback : Integer.parseInt(raw);
            } catch (Throwable ignored2) {
                return fallback;
            }
        }
    }

    private boolean getJsonBoolean(JsonObject obj, String key, boolean fallback) {
        if (obj == null || key == null) return fallback;
        JsonElement element = obj.get(key);
        if (element == null || element.isJsonNull()) return fallback;
        try {
            return element.getAsBoolean();
        } catch (Throwable ignored) {
            String raw = safeJsonString(element);
            if ("true".equalsIgnoreCase(raw)) return true;
            if ("false".equalsIgnoreCase(raw)) return false;
            return fallback;
        }
    }

    private boolean hasJsonValue(JsonObject obj, String key) {
        if (obj == null || key == null) return false;
        JsonElement element = obj.get(key);
        return element != null && !element.isJsonNull();
    }

    private String safeJsonString(JsonElement element) {
        if (element == null || element.isJsonNull()) return "";
        try {
            return element.getAsString();
        } catch (Throwable ignored) {
            try {
                return String.valueOf(element);
            } catch (Throwable ignored2) {
                return "";
            }
        }
    }
    public GuiHubMenu(EntityPlayer player) {
        this.player = player;
    }

    private int getGuiLeft() {
        return (this.field_146294_l - 368) / 2;
    }

    private int getGuiTop() {
        return Math.max(6, (this.field_146295_m - 198) / 2 - 6);
    }

    public void func_73866_w_() {
        super.func_73866_w_();
        this.field_146292_n.clear();
        news.clear();
        reloadHubFeedNow();

        int x = getGuiLeft();
        int y = getGuiTop();

        this.field_146292_n.add(new HubButton(0, x + 10, y + 40, 96, 24, "Discord", "Open invite", null));
        this.field_146292_n.add(new HubButton(1, x + 10, y + 68, 96, 24, "Item Info", "Read held item", new ItemStack(Items.field_151122_aG)));

        this.field_146292_n.add(new HubButton(6, x + 262, y + 14, 96, 22, "News / Notes", "Open feed", new ItemStack(Items.field_151121_aF)));
        this.field_146292_n.add(new HubButton(3, x + 262, y + 40, 96, 22, "Hex Help", "Guide", new ItemStack(Items.field_151111_aL)));
        this.field_146292_n.add(new HubButton(4, x + 262, y + 66, 96, 22, "Server Info", "Start here", null));
        this.field_146292_n.add(new HubButton(5, x + 262, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));

        for (int i = 0; i < HUB_NOTES.length; i++) news.add(HUB_NOTES[i].summary);
    }

    protected void func_146284_a(GuiButton button) {
        if (this.field_146297_k == null || this.field_146297_k.field_71439_g == null || button == null) {
            return;
        }

        switch (button.field_146127_k) {
            case 0:
                openExternalLink("https://invite.example/hexhub");
                return;
            case 1:
                this.field_146297_k.func_147108_a(new GuiItemInfoScreen());
                return;
            case 3:
                this.field_146297_k.func_147108_a(new GuiHexHelpScreen());
                return;
            case 4:
                this.field_146297_k.func_147108_a(new GuiServerInfoScreen());
                return;
            case 5:
                this.field_146297_k.func_147108_a(null);
                return;
            case 6:
                this.field_146297_k.func_147108_a(new GuiNewsScreen());
                return;
            default:
                break;
        }
    }

    private void openExternalLink(String url) {
        if (url == null || url.trim().isEmpty()) {
            sendLocalMessage("Discord URL is empty.");
            return;
        }

        try {
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    desktop.browse(new URI(url));
                    sendLocalMessage("Opening Discord invite...");
                    return;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Sys.openURL(url);
            sendLocalMessage("Trying to open Discord invite...");
            return;
        } catch (Throwable ignored) {
        }

        copyToClipboard(url);
        sendLocalMessage("Couldn't open browser. Link copied to clipboard.");
    }

    private void copyToClipboard(String text) {
        try {
            GuiScreen.func_146275_d(text);
        } catch (Throwable ignored) {
        }
    }

    private void sendLocalMessage(String text) {
        try {
            if (this.field_146297_k != null && this.field_146297_k.field_71439_g != null) {
                this.field_146297_k.field_71439_g.func_145747_a(new ChatComponentText("\u00a7b[HEX HUB] \u00a7f" + text));
            }
        } catch (Throwable ignored) {
        }
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();

        int x = getGuiLeft();
        int y = getGuiTop();
        float tick = getAnimTicks(partialTicks);

        drawTex(TEX_BG, x, y, 368, 198, 1024f, 512f);
        drawAmbientOverlay(x, y, tick);

        int bannerX = x + 3;
        int bannerY = y + 2;
        int bannerW = 156;
        int bannerH = 32;
        drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156f, 32f);
        drawCenteredBannerTitle("HEX HUB", bannerX, bannerY, bannerW, bannerH, tick);

        String hubMeta = getHubFeedCompactMetaLine();
        drawCenteredFancyScaledText(hubMeta, x + 310, y + 4, PAL_FEED_META, 0.012F, 0.08F, 0.06F, tick, 0.9F, true);

        int lowerY = y + 118;
        int lowerH = 74;
        int newsX = x + 10;
        int newsW = 248;
        int statusX = x + 262;
        int statusW = 96;

        drawPanel(x + 110, y + 40, 148, 74, "Preview Window", 0, tick);
        drawPanel(newsX, lowerY, newsW, lowerH, "", 1, tick);
        drawPanel(statusX, lowerY, statusW, lowerH, "Status", 2, tick);

        drawPreview(x + 110, y + 40, 148, 74, tick);
        drawNyanCatArea(x + 10, y + 90, 96, 24, tick);

        drawNews(newsX, lowerY, newsW, lowerH, mouseX, mouseY, tick);
        drawStatus(statusX, lowerY, statusW, lowerH, tick);

        super.func_73863_a(mouseX, mouseY, partialTicks);
        drawButtonTooltips(mouseX, mouseY);
        drawNewsTooltip(mouseX, mouseY);
    }

    private void drawButtonTooltips(int mouseX, int mouseY) {
        for (int i = 0; i < this.field_146292_n.size(); i++) {
            GuiButton btn = (GuiButton) this.field_146292_n.get(i);
            if (btn == null || !btn.field_146125_m || !isMouseOverButton(btn, mouseX, mouseY)) {
                continue;
            }

            List<String> lines = new ArrayList<String>();
            if (btn.field_146127_k == 0) {
                lines.add("§dDragon Block C Raging Craft 2");
                lines.add("§7Open the invite in your browser");
                lines.add("§8https://invite.example/hexhub");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                return;
            } else if (btn.field_146127_k == 6) {
                lines.add("§bNews / Notes");
                lines.add("§7Open the full notes screen");
                lines.add("§8Wrapped lines + scrolling + refresh");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                return;
            } else if (btn.field_146127_k == 4) {
                lines.add("§5Server Info");
                lines.add("§7Open the getting started guide");
                lines.add("§8Tutorial / systems / commands");
                this.drawHoveringText(lines, mouseX + 6, mouseY - 4, this.field_146289_q);
                return;
            }
        }
    }

}

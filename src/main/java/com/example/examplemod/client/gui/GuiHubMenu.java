package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.MovingSound;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private static final ResourceLocation TEX_BG = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_bg.png");
    private static final ResourceLocation TEX_PANEL = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_panel.png");
    private static final ResourceLocation TEX_BUTTON = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_button.png");
    private static final ResourceLocation TEX_BANNER = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_banner.png");
    private static final ResourceLocation TEX_DISCORD_ICON = new ResourceLocation("hexcolortext", "textures/gui/hub/discord_icon.png");
    private static final ResourceLocation TEX_PORTAL = new ResourceLocation("minecraft", "textures/blocks/portal.png");
    private static final ResourceLocation TEX_NYAN_STRIP = new ResourceLocation("hexcolortext", "textures/gui/hub/nyancat_strip_16f_42x28_transparent.png");
    private static final ResourceLocation HUB_MUSIC = new ResourceLocation("hexcolortext", "hub_music");

    private static HubMenuLoopSound ACTIVE_HUB_MUSIC = null;
    private static boolean HUB_MUSIC_PENDING = false;
    private static int HUB_MUSIC_DELAY_TICKS = 0;
    private static boolean HUB_MUSIC_DISABLED = false;

    private static final int GUI_W = 368;
    private static final int GUI_H = 198;

    private static final int BTN_DISCORD = 0;
    private static final int BTN_ITEM_INFO = 1;
    private static final int BTN_LORE_PAGES = 2;
    private static final int BTN_HEX_HELP = 3;
    private static final int BTN_SERVER_INFO = 4;
    private static final int BTN_CLOSE = 5;
    private static final int BTN_NEWS = 6;

    private static final int PANEL_PREVIEW = 0;
    private static final int PANEL_NEWS = 1;
    private static final int PANEL_STATUS = 2;

    private static final String DISCORD_URL = "https://invite.example/hub";
    private static final String LIVE_DATE_TOKEN = "TODAY";

    private static final String HUB_FEED_CONFIG_DIR = "config/hexcolorcodes";
    private static final String HUB_FEED_CONFIG_FILE = "hub_feed.json";
    private static final int HUB_FEED_CONNECT_TIMEOUT_MS = 3000;
    private static final int HUB_FEED_READ_TIMEOUT_MS = 4000;
    private static final long HUB_FEED_CACHE_WINDOW_MS = 60000L;

    private static final float BANNER_TEX_W = 156.0F;
    private static final float BANNER_TEX_H = 32.0F;
    private static final float DISCORD_TEX_W = 16.0F;
    private static final float DISCORD_TEX_H = 16.0F;

    private static final int[] PAL_BANNER = {
            0xF7FFCC, 0xD8FF73, 0x88E93D, 0x58D86E, 0xDFFFF2
    };

    private static final int[] PAL_PREVIEW = {
            0xF2FFFF, 0x90F4FF, 0x33C9FF
    };
    private static final int[] PAL_NEWS = {
            0xF8FFFF, 0x84F5FF, 0x2CD5FF
    };
    private static final int[] PAL_NEWS_HEADER = {
            0xF6FEFF, 0xBFEFFF, 0x66D8FF
    };
    private static final int[] PAL_NEWS_HEADER_HOVER = {
            0xFFFFFF, 0xDDF8FF, 0x88E8FF
    };
    private static final int[] PAL_NEWS_HEADER_SELECTED = {
            0xFFFFFF, 0xEEFCFF, 0xBFEFFF
    };
    private static final int[] PAL_STATUS = {
            0xF2FFFF, 0x9EEBFF, 0x56C8FF
    };
    private static final int[] PAL_BTN_DISCORD = {
            0xF6F3FF, 0xC9BCFF, 0x8C7BFF
    };
    private static final int[] PAL_BTN_INFO = {
            0xFFF7E3, 0xE9C773, 0xC6902B
    };
    private static final int[] PAL_BTN_LORE = {
            0xFFFDEA, 0xF0E3A6, 0xD5BC64
    };
    private static final int[] PAL_BTN_HELP = {
            0xF2FFFF, 0x8BF4FF, 0x35C8FF
    };
    private static final int[] PAL_BTN_SERVER = {
            0xFFF3FF, 0xD8B1FF, 0x9440FF
    };
    private static final int[] PAL_BTN_CLOSE = {
            0xFFF0F0, 0xFF9292, 0xFF3C3C
    };
    private static final int[] PAL_BTN_NEWS = {
            0xF5FFFF, 0xBFEFFF, 0x66D8FF
    };
    private static final int[] PAL_FEED_META = {
            0xFF9AF6, 0xFF5CD8, 0xFF79E8, 0xFF3FBE, 0xFF87F0
    };
    private static final int[] PAL_BTN_BACK_ALT = {
            0xF3FFFC, 0xA8FFF0, 0x40D7C8
    };
    private static final int[] PAL_BTN_HELP_ALT = {
            0xFFF5FF, 0xFFC6F6, 0xD56DFF
    };
    private static final int[] PAL_BTN_CLOSE_ALT = {
            0xFFF4F7, 0xFFACC0, 0xFF648A
    };
    private static final int[] PAL_BTN_TOGGLE_ALT = {
            0xF5FCFF, 0xB7ECFF, 0x63D0FF
    };

    private final EntityPlayer player;
    private final List<String> news = new ArrayList<String>();
    private final List<HubFeedEntry> runtimeHubFeed = new ArrayList<HubFeedEntry>();
    private static final List<HubFeedEntry> HUB_FEED_CACHE = new ArrayList<HubFeedEntry>();
    private static String HUB_FEED_CACHE_SOURCE_NAME = "Built-in";
    private static String HUB_FEED_CACHE_STATUS_TEXT = "Built-in fallback";
    private static String HUB_FEED_CACHE_UPDATED_LABEL = "Never";
    private static long HUB_FEED_CACHE_FETCH_MS = 0L;
    private String hubFeedSourceName = "Built-in";
    private String hubFeedStatusText = "Built-in fallback";
    private String hubFeedLastUpdatedLabel = "Never";

    private int hubNewsTab = 0;

    private static final int NOTE_ACTION_NONE = 0;
    private static final int NOTE_ACTION_HUB = 1;
    private static final int NOTE_ACTION_DISCORD = 2;
    private static final int NOTE_ACTION_ITEM_INFO = 3;
    private static final int NOTE_ACTION_NEWS = 4;
    private static final int NOTE_ACTION_HEX_HELP = 5;
    private static final int NOTE_ACTION_SERVER_INFO = 6;

    private static class HubNoteEntry {
        private final String bannerTitle;
        private final String title;
        private final String summary;
        private final int actionType;
        private final String actionTitle;
        private final String actionSubtitle;
        private final String[] details;

        private HubNoteEntry(String bannerTitle, String title, String summary, int actionType, String actionTitle, String actionSubtitle, String[] details) {
            this.bannerTitle = bannerTitle;
            this.title = title;
            this.summary = summary;
            this.actionType = actionType;
            this.actionTitle = actionTitle;
            this.actionSubtitle = actionSubtitle;
            this.details = details == null ? new String[0] : details;
        }

        private HubNoteEntry(String bannerTitle, String title, String summary, int actionType, String actionTitle, String actionSubtitle, String detailA) {
            this(bannerTitle, title, summary, actionType, actionTitle, actionSubtitle, new String[]{detailA});
        }

        private HubNoteEntry(String bannerTitle, String title, String summary, int actionType, String actionTitle, String actionSubtitle, String detailA, String detailB) {
            this(bannerTitle, title, summary, actionType, actionTitle, actionSubtitle, new String[]{detailA, detailB});
        }

        private HubNoteEntry(String bannerTitle, String title, String summary, int actionType, String actionTitle, String actionSubtitle, String detailA, String detailB, String detailC) {
            this(bannerTitle, title, summary, actionType, actionTitle, actionSubtitle, new String[]{detailA, detailB, detailC});
        }

        private HubNoteEntry(String bannerTitle, String title, String summary, int actionType, String actionTitle, String actionSubtitle, String detailA, String detailB, String detailC, String detailD) {
            this(bannerTitle, title, summary, actionType, actionTitle, actionSubtitle, new String[]{detailA, detailB, detailC, detailD});
        }
    }

    private static boolean isHubFamilyScreen(GuiScreen screen) {
        if (screen == null) {
            return false;
        }
        if (screen instanceof GuiHubMenu) {
            return true;
        }
        String name = screen.getClass().getName();
        if (name == null) {
            return false;
        }
        return name.startsWith(GuiHubMenu.class.getName() + "$");
    }

    private static void ensureHubMusicPlaying() {
        if (HUB_MUSIC_DISABLED) {
            return;
        }
        if (ACTIVE_HUB_MUSIC == null || ACTIVE_HUB_MUSIC.isStopped()) {
            HUB_MUSIC_PENDING = true;
            if (HUB_MUSIC_DELAY_TICKS <= 0) {
                HUB_MUSIC_DELAY_TICKS = 12;
            }
        }
    }

    private static void tickHubMusicPlayback() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.func_147118_V() == null) {
            return;
        }
        if (!isHubFamilyScreen(mc.field_71462_r)) {
            HUB_MUSIC_PENDING = false;
            return;
        }
        if (HUB_MUSIC_DISABLED) {
            return;
        }
        if (ACTIVE_HUB_MUSIC != null && !ACTIVE_HUB_MUSIC.isStopped()) {
            HUB_MUSIC_PENDING = false;
            return;
        }
        if (!HUB_MUSIC_PENDING) {
            return;
        }
        if (HUB_MUSIC_DELAY_TICKS > 0) {
            HUB_MUSIC_DELAY_TICKS--;
            return;
        }
        try {
            ACTIVE_HUB_MUSIC = new HubMenuLoopSound(HUB_MUSIC);
        } catch (Throwable ignored) {
            HUB_MUSIC_DISABLED = true;
            ACTIVE_HUB_MUSIC = null;
        }
        HUB_MUSIC_PENDING = false;
    }

    private static class HubMenuLoopSound extends MovingSound {
        private HubMenuLoopSound(ResourceLocation soundLoc) {
            super(soundLoc);
            // Repeating, no repeat delay, fixed volume and pitch, placed at the origin
            this.field_147659_g = true;
            this.field_147665_h = 0;
            this.field_147662_b = 0.55F;
            this.field_147663_c = 1.0F;
            this.field_147660_d = 0.0F;
            this.field_147661_e = 0.0F;
            this.field_147658_f = 0.0F;
        }

        public boolean isStopped() {
            return this.field_147668_j;
        }

        public void func_73660_a() {
            Minecraft mc = Minecraft.func_71410_x();
            // Stop once no hub screen is open any more
            if (mc == null || !isHubFamilyScreen(mc.field_71462_r)) {
                this.field_147668_j = true;
                if (ACTIVE_HUB_MUSIC == this) {
                    ACTIVE_HUB_MUSIC = null;
                }
                return;
            }
            this.field_147660_d = 0.0F;
            this.field_147661_e = 0.0F;
            this.field_147658_f = 0.0F;
        }
    }

    private static final HubNoteEntry[] HUB_NOTES = new HubNoteEntry[] {
            new HubNoteEntry("HEX HUB", "/hexhub", "/hexhub opens this menu.", NOTE_ACTION_HUB, "Refresh Hub", "Return here",
                    "The /hexhub command opens the main hub menu.", "Use it when you want quick access to Discord, item info, help pages, and server info.", "This entry exists so players know the hub command without needing extra chat spam."),
            new HubNoteEntry("DISCORD", "Discord", "Discord opens the invite link.", NOTE_ACTION_DISCORD, "Open Invite", "Browser link",
                    "Discord opens the server invite in your browser.", "If your browser cannot open automatically, the link is copied to clipboard as a fallback.", "Use this when you want event pings, announcements, or help outside the game."),
            new HubNoteEntry("ITEM INFO", "Item Info", "Item Info opens held-item info.", NOTE_ACTION_ITEM_INFO, "Open Item Info", "Held item data",
                    "Item Info opens the held-item screen instead of printing details in chat.", "It shows the current item name, type, and socket summary in a cleaner layout.", "Hold the item first, then open this page to preview it correctly."),
            new HubNoteEntry("NEWS", "News", "News opens the full notes page.", NOTE_ACTION_NEWS, "Open News", "Full notes",
                    "News opens the longer wrapped notes page for hub reminders and future patch blurbs.", "The main panel stays short on purpose so it does not feel cramped.", "Use the full news page when you need the expanded version instead of the summary list."),
            new HubNoteEntry("HEX HELP", "Hex Help", "Hex Help opens the command guide.", NOTE_ACTION_HEX_HELP, "Open Hex Help", "Command guide",
                    "Hex Help explains the guide side of the hub and mirrors the /hexhelp idea inside the GUI.", "It is useful when players need a quick reminder without typing another command first.", "Open it for command-side explanations and hub guidance."),
            new HubNoteEntry("SERVER INFO", "Server Info", "Server Info opens getting started.", NOTE_ACTION_SERVER_INFO, "Open Info", "Starter guide",
                    "Server Info opens the getting-started guide for new or returning players.", "It covers tutorial flow, socket basics, custom systems, and a few starter reminders.", "Use it as the first stop when somebody asks where to begin."),
            new HubNoteEntry("NOTICE", "Planned: Useless backport", "Planned backport of older mod features and blocks.", NOTE_ACTION_NONE, "Planned", "Older mod content",
                    "This notice covers a planned backport of selected features and blocks from older mods.",
                    "The focus is on useful blocks, utility content, and older feature ideas rather than bringing biomes over.",
                    "This is meant as a content roadmap note so players can see what older systems may return later.")
    };

    private static final int NEWS_TAB_ALL = 0;
    private static final int NEWS_TAB_NEWS = 1;
    private static final int NEWS_TAB_NOTICES = 2;
    private static final int NEWS_TAB_ACTIVITIES = 3;

    private static class ItemInfoRow {
        private final String label;
        private final String value;
        private final int valueColor;

        private ItemInfoRow(String label, String value, int valueColor) {
            this.label = label;
            this.value = value;
            this.valueColor = valueColor;
        }
    }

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

    private static class HubFeedEntry {
        private final int tab;
        private final String tagText;
        private final int tagColor;
        private final String title;
        private final String date;
        private final int noteIndex;
        private final int actionType;
        private final HubNoteEntry customNote;
        private final boolean pinned;
        private final int priority;

        private HubFeedEntry(int tab, String tagText, int tagColor, String title, String date, int noteIndex, int actionType) {
            this(tab, tagText, tagColor, title, date, noteIndex, actionType, null, false, 0);
        }

        private HubFeedEntry(int tab, String tagText, int tagColor, String title, String date, int noteIndex, int actionType, HubNoteEntry customNote) {
            this(tab, tagText, tagColor, title, date, noteIndex, actionType, customNote, false, 0);
        }

        private HubFeedEntry(int tab, String tagText, int tagColor, String title, String date, int noteIndex, int actionType, HubNoteEntry customNote, boolean pinned, int priority) {
            this.tab = tab;
            this.tagText = tagText;
            this.tagColor = tagColor;
            this.title = title;
            this.date = date;
            this.noteIndex = noteIndex;
            this.actionType = actionType;
            this.customNote = customNote;
            this.pinned = pinned;
            this.priority = priority;
        }
    }

}

/*
 * Draws a client-side hub screen with a fixed 368 by 198 layout: a held-item preview, a status
 * panel and a tabbed feed of short news rows. It also hosts the nested screens it switches to: a
 * full news list, a note detail page, two scrolling text guides and a held-item inspector. The
 * feed is loaded in func_73866_w_ through reloadHubFeedNow, which tries a remote URL named in a
 * JSON config file, then the file's own entries, then the built-in HUB_FEED array. It sorts the
 * result and stores it both in a static cache reused for 60 seconds and in the per-instance
 * runtimeHubFeed list that every drawing and hit-test method reads. The nested screens are inner
 * classes that call back into the enclosing instance for layout, feed data and drawing helpers,
 * and their Back buttons reopen that same instance. Item details come from HexSocketAPI socket
 * counts plus regex searches over the held stack's lore and NBT text.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.api.HexSocketAPI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.MovingSound;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Restricted to the client by the Forge SideOnly annotation. Apart from the static music and
 * feed-cache fields, all state belongs to one screen instance and the inner screens it creates.
 */
@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    /**
     * Texture locations in the hexcolortext resource domain. Each one is bound by drawTex or a
     * custom Tessellator quad right before it is drawn, so the order of draws decides which
     * texture a quad uses.
     */
    private static final ResourceLocation TEX_BG = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_bg.png");
    private static final ResourceLocation TEX_PANEL = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_panel.png");
    private static final ResourceLocation TEX_BUTTON = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_button.png");
    private static final ResourceLocation TEX_BANNER = new ResourceLocation("hexcolortext", "textures/gui/hub/hub_banner.png");
    private static final ResourceLocation TEX_DISCORD_ICON = new ResourceLocation("hexcolortext", "textures/gui/hub/discord_icon.png");
    /**
     * Borrows the vanilla portal block texture, which drawAnimatedPortalIcon treats as a vertical
     * strip of 16-pixel frames.
     */
    private static final ResourceLocation TEX_PORTAL = new ResourceLocation("minecraft", "textures/blocks/portal.png");
    /**
     * The strip holds 16 frames of 42 by 28 side by side, and drawAnimatedNyanCat divides U by 16
     * × 42 = 672 to pick one frame.
     */
    private static final ResourceLocation TEX_NYAN_STRIP = new ResourceLocation("hexcolortext", "textures/gui/hub/nyancat_strip_16f_42x28_transparent.png");
    /**
     * Sound resource that tickHubMusicPlayback hands to HubMenuLoopSound.
     */
    private static final ResourceLocation HUB_MUSIC = new ResourceLocation("hexcolortext", "hub_music");

    /**
     * Music state shared by every hub-family screen. ACTIVE_HUB_MUSIC holds the current sound,
     * PENDING asks tickHubMusicPlayback to start one once DELAY_TICKS has counted down, and
     * DISABLED latches to true after a failed construction; nothing in this class sets it back, so
     * playback is not tried again.
     */
    private static HubMenuLoopSound ACTIVE_HUB_MUSIC = null;
    private static boolean HUB_MUSIC_PENDING = false;
    private static int HUB_MUSIC_DELAY_TICKS = 0;
    private static boolean HUB_MUSIC_DISABLED = false;

    /**
     * Size of the background panel. getGuiLeft, getGuiTop and every background drawTex write 368
     * and 198 as literals, so a size change must be made in all of those places too.
     */
    private static final int GUI_W = 368;
    private static final int GUI_H = 198;

    /**
     * Button ids of the main hub page. The same numbers appear as literals in func_146284_a,
     * drawButtonTooltips, getButtonPalette and HubButton's icon choice, so they must stay in step.
     */
    private static final int BTN_DISCORD = 0;
    private static final int BTN_ITEM_INFO = 1;
    private static final int BTN_LORE_PAGES = 2;
    private static final int BTN_HEX_HELP = 3;
    private static final int BTN_SERVER_INFO = 4;
    private static final int BTN_CLOSE = 5;
    private static final int BTN_NEWS = 6;

    /**
     * Panel type codes for drawPanel. They pick the header gradient colours, and type 1 also means
     * drawPanel draws no title.
     */
    private static final int PANEL_PREVIEW = 0;
    private static final int PANEL_NEWS = 1;
    private static final int PANEL_STATUS = 2;

    private static final String DISCORD_URL = "https://invite.example/hub";
    /**
     * Same keyword that parseHubFeedEntry stores as the date when an entry has no date or asks for
     * autoDate; getFeedEntryDisplayDate turns it into the current date.
     */
    private static final String LIVE_DATE_TOKEN = "TODAY";

    /**
     * Location of the feed config and the network limits. getHubFeedConfigFile,
     * loadHubFeedFromRemote and hasFreshHubFeedCache use these same values written as literals.
     */
    private static final String HUB_FEED_CONFIG_DIR = "config/hexcolorcodes";
    private static final String HUB_FEED_CONFIG_FILE = "hub_feed.json";
    private static final int HUB_FEED_CONNECT_TIMEOUT_MS = 3000;
    private static final int HUB_FEED_READ_TIMEOUT_MS = 4000;
    private static final long HUB_FEED_CACHE_WINDOW_MS = 60000L;

    /**
     * Native sizes of the banner and icon textures. They are drawn at exactly these sizes, so
     * drawTex maps them with U and V running from 0 to 1.
     */
    private static final float BANNER_TEX_W = 156.0F;
    private static final float BANNER_TEX_H = 32.0F;
    private static final float DISCORD_TEX_W = 16.0F;
    private static final float DISCORD_TEX_H = 16.0F;

    /**
     * Five-stop palette for banner titles. samplePalette blends between neighbouring stops, so
     * each stop adds one colour band across a title as the scroll moves.
     */
    private static final int[] PAL_BANNER = {
            0xF7FFCC, 0xD8FF73, 0x88E93D, 0x58D86E, 0xDFFFF2
    };

    /**
     * Three-stop palettes for panel titles, feed headers and HubButton titles. drawFancyText
     * samples one per character, so the order of the stops sets the direction of the colour sweep.
     */
    private static final int[] PAL_PREVIEW = {
            0xF2FFFF, 0x90F4FF, 0x33C9FF
    };
    private static final int[] PAL_NEWS = {
            0xF8FFFF, 0x84F5FF, 0x2CD5FF
    };
    private static final int[] PAL_NEWS_HEADER = {
            0xF6FEFF, 0xBFEFFF, 0x66D8FF
    };
    /**
     * Header palettes for hovered and selected feed rows. getDefaultNewsHeaderPalette prefers the
     * selected one when both states hold.
     */
    private static final int[] PAL_NEWS_HEADER_HOVER = {
            0xFFFFFF, 0xDDF8FF, 0x88E8FF
    };
    private static final int[] PAL_NEWS_HEADER_SELECTED = {
            0xFFFFFF, 0xEEFCFF, 0xBFEFFF
    };
    private static final int[] PAL_STATUS = {
            0xF2FFFF, 0x9EEBFF, 0x56C8FF
    };
    /**
     * HubButton title palettes, picked by button id in getButtonPalette.
     */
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
    /**
     * Palette of the compact source and update line drawn at the top right of the hub.
     */
    private static final int[] PAL_FEED_META = {
            0xFF9AF6, 0xFF5CD8, 0xFF79E8, 0xFF3FBE, 0xFF87F0
    };
    /**
     * Palettes of the item info page buttons, ids 400 to 402. TOGGLE_ALT is used for id 403 when
     * nothing is held and for any rarity key that getItemRarityPalette does not know.
     */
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

    /**
     * Player whose held item and name fill the preview and status panels. It may be null, and
     * every read checks for that first.
     */
    private final EntityPlayer player;
    /**
     * Summaries copied from HUB_NOTES each time func_73866_w_ runs; getNewsEntryAt sizes its row
     * count by this list.
     */
    private final List<String> news = new ArrayList<String>();
    /**
     * Rows this screen instance shows. applyHubFeedState replaces the whole list, and
     * getActiveHubFeed refills it from HUB_FEED whenever it is empty, so readers always get some
     * rows.
     */
    private final List<HubFeedEntry> runtimeHubFeed = new ArrayList<HubFeedEntry>();
    /**
     * Static cache shared by every GuiHubMenu instance. Reopening the hub within the 60-second
     * window reuses the last load instead of reading the file or the network again.
     */
    private static final List<HubFeedEntry> HUB_FEED_CACHE = new ArrayList<HubFeedEntry>();
    private static String HUB_FEED_CACHE_SOURCE_NAME = "Built-in";
    private static String HUB_FEED_CACHE_STATUS_TEXT = "Built-in fallback";
    private static String HUB_FEED_CACHE_UPDATED_LABEL = "Never";
    private static long HUB_FEED_CACHE_FETCH_MS = 0L;
    /**
     * Per-instance copies of the source and status labels. The getters below put defaults back in
     * place of null or empty text.
     */
    private String hubFeedSourceName = "Built-in";
    private String hubFeedStatusText = "Built-in fallback";
    private String hubFeedLastUpdatedLabel = "Never";

    /**
     * Selected mini tab of the hub feed panel: 0 for all, 1 for news, 2 for notices, 3 for
     * activities, the same codes HubFeedEntry.tab uses.
     */
    private int hubNewsTab = 0;

    /**
     * Action codes stored in notes and feed entries. performHubNoteAction, getNoteActionIcon,
     * parseActionType and the default title and subtitle switches all use the same numbers as
     * literals.
     */
    private static final int NOTE_ACTION_NONE = 0;
    private static final int NOTE_ACTION_HUB = 1;
    private static final int NOTE_ACTION_DISCORD = 2;
    private static final int NOTE_ACTION_ITEM_INFO = 3;
    private static final int NOTE_ACTION_NEWS = 4;
    private static final int NOTE_ACTION_HEX_HELP = 5;
    private static final int NOTE_ACTION_SERVER_INFO = 6;

    /**
     * Content of one detail page: banner text, title, summary, the action that the page's middle
     * button runs, that button's two labels, and the paragraph lines.
     */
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
            // A null array becomes an empty one, so buildDetailWrappedLines can always loop over
            // details without a check.
            this.details = details == null ? new String[0] : details;
        }

        /**
         * Convenience constructors for one to four detail lines. Each wraps its strings in a new
         * array and delegates to the main constructor.
         */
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

    /**
     * Treats the hub and every class nested in it as one family by checking for the binary name
     * prefix "GuiHubMenu$". Moving between hub pages therefore counts as staying in the hub, which
     * keeps the music going.
     */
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

    /**
     * Only records a request. The sound object is built later by tickHubMusicPlayback once the
     * delay runs out, and an already positive delay is kept, so repeated calls do not push the
     * start further back.
     */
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

    /**
     * Each call advances the music request by one step. The order matters: leaving the hub family
     * clears the request, a disabled or already playing state ends the call, and only then does
     * the delay count down. With a delay of 12, calls one to twelve bring it to zero and the
     * thirteenth builds the sound.
     */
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
            // Any Throwable while building the sound disables music for the rest of the session
            // instead of failing again on every call.
            ACTIVE_HUB_MUSIC = new HubMenuLoopSound(HUB_MUSIC);
        } catch (Throwable ignored) {
            HUB_MUSIC_DISABLED = true;
            ACTIVE_HUB_MUSIC = null;
        }
        // The request is cleared whether construction worked or not, so one request leads to at
        // most one attempt.
        HUB_MUSIC_PENDING = false;
    }

    /**
     * A repeating sound that stops itself once the current screen is no longer part of the hub
     * family, and releases the shared ACTIVE_HUB_MUSIC slot when it leaves.
     */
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

        /**
         * Exposes the done flag so the static music code can tell whether a new sound has to be
         * requested.
         */
        public boolean isStopped() {
            return this.field_147668_j;
        }

        /**
         * Runs on each sound update. Besides the stop check, it resets the position to the origin
         * every time, so the sound keeps the fixed placement that the constructor set.
         */
        public void func_73660_a() {
            Minecraft mc = Minecraft.func_71410_x();
            // Stop once no hub screen is open any more
            if (mc == null || !isHubFamilyScreen(mc.field_71462_r)) {
                this.field_147668_j = true;
                // Only clears the shared slot when it still holds this instance, so a newer sound
                // that was started meanwhile is not dropped.
                if (ACTIVE_HUB_MUSIC == this) {
                    ACTIVE_HUB_MUSIC = null;
                }
                return;
            }
            // Writes the origin coordinates again so nothing else can move this sound away from
            // its fixed placement.
            this.field_147660_d = 0.0F;
            this.field_147661_e = 0.0F;
            this.field_147658_f = 0.0F;
        }
    }

    /**
     * Built-in detail pages. Feed entries without a customNote point into this array by noteIndex,
     * so reordering it changes which page those entries open, and an index outside the array makes
     * getHubNoteForEntry return null.
     */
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

    /**
     * Tab codes that parseFeedTab produces and that the hub's mini tabs and GuiNewsScreen compare
     * HubFeedEntry.tab against; 0 as a selected tab means every row is shown.
     */
    private static final int NEWS_TAB_ALL = 0;
    private static final int NEWS_TAB_NEWS = 1;
    private static final int NEWS_TAB_NOTICES = 2;
    private static final int NEWS_TAB_ACTIVITIES = 3;

    /**
     * One label and value row of the item info page, together with the colour that the value is
     * drawn in.
     */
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

    /**
     * A gem shown next to the Orbs row: the stack to render, where null draws a placeholder box,
     * its label, and two flags that add coloured underlines.
     */
    private static class OrbPreviewEntry {
        private final ItemStack iconStack;
        private final String label;
        private final boolean animated;
        private final boolean evolved;

        private OrbPreviewEntry(ItemStack iconStack, String label, boolean animated, boolean evolved) {
            this.iconStack = iconStack;
            // A null label becomes "Unknown", so the summary and the draw code never need a null
            // check.
            this.label = label == null ? "Unknown" : label;
            this.animated = animated;
            this.evolved = evolved;
        }
    }

    /**
     * One feed row. tab filters it, tagText and tagColor draw its pill, and date is either a fixed
     * string or a keyword resolved when drawn. The detail page comes from customNote when present,
     * otherwise from HUB_NOTES[noteIndex]; actionType is run directly only when neither exists.
     * pinned and priority lead the sort order.
     */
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

        /**
         * The short forms default to no custom note, not pinned, and priority 0.
         */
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

    /**
     * Built-in rows, used when neither the remote nor the local feed yields anything.
     * reloadHubFeedNow adds them in this order and then sorts them like any loaded feed; rows with
     * a null customNote rely on noteIndex pointing into HUB_NOTES.
     */
    private static final HubFeedEntry[] HUB_FEED = new HubFeedEntry[] {
            new HubFeedEntry(
                    1,
                    "NEWS",
                    0x97D41C,
                    "Hex Renderer / Help update",
                    "2026-04-01",
                    -1,
                    0,
                    new HubNoteEntry(
                            "NEWS",
                            "Hex Renderer / Help update",
                            "Continued renderer and Hex Help tuning for outline behavior, nested style combos, and rabbit / easter styled text.",
                            0,
                            "Read",
                            "Renderer update",
                            new String[] {
                                    "Continued cleanup and testing for the Hex text renderer, especially around outline behavior so outline styling does not get mixed up with nested gradients or outside wrapper colors.",
                                    "Worked on combo support for newer style stacks including wave, rainbow, glitch, and rabbit / easter setups, along with continued testing for bold and nested style behavior.",
                                    "Refreshed Hex Help examples and spring-style entries so newer wrappers and rabbit / easter examples are easier to test directly in chat.",
                                    "More renderer polish and combo tuning is still ongoing as edge cases are found."
                            }
                    ),
                    false,
                    0
            ),

            new HubFeedEntry(
                    3,
                    "ACTIVITY",
                    0x3F9BFF,
                    "Activity: Easter Event",
                    "2026-03-31",
                    -1,
                    0,
                    new HubNoteEntry(
                            "ACTIVITY",
                            "Activity: Easter Event",
                            "Celebrate Easter with seasonal activities, festive fun, and limited-time rewards.",
                            0,
                            "Read",
                            "Seasonal event",
                            new String[] {
                                    "Join in on Easter-themed activities and enjoy special holiday fun during the event.",
                                    "Look out for festive bonuses, seasonal rewards, and limited-time surprises.",
                                    "More details will be available in-game through the event period."
                            }
                    ),
                    false,
                    0
            ),

            new HubFeedEntry(
                    1,
                    "NEWS",
                    0x97D41C,
                    "Renderer update: new styles, combos, help pages, and hub title support \u2726",
                    "2026-03-29",
                    -1,
                    0,
                    new HubNoteEntry(
                            "NEWS",
                            "Renderer update: new styles, combos, help pages, and hub title support \u2726",
                            "<grad #55FFFF #FFFFFF #AA55FF>The text renderer was expanded with new wrapper styles and better combo support, while hub feed titles can now use styled renderer text.</grad>",
                            0,
                            "Read",
                            "Update",
                            new String[] {
                                    "Added new wrapper styles including ChromaSplit, Afterimage, Scanline, Hologram, Posterize",
                                    "Banded, Rune Reveal, and Rune alias support.",
                                    "Improved combo behavior so newer wrappers work more cleanly with gradients, rainbow text, outline, shadow, glow, and other existing effects.",
                                    "Expanded Hex Help with examples for the newer styles and added hub feed title support so entries can display styled titles directly in the GUI.",
                                    "Nether portals can now be huge 64x64 max and 1x2 portal size(this means the portal itself not frame. So you would need at least 6 blocks."
                            }
                    ),
                    false,
                    0
            ),
            new HubFeedEntry(
                    1,
                    "NEWS",
                    0x97D41C,
                    "&CEmber &6Realm ",
                    "2026-03-26",
                    -1,
                    0,
                    new HubNoteEntry(
                            "NEWS",
                            "&CEmber &6Realm ",
                            "Npc/script update",
                            0,
                            "Read",
                            "Live update",
                            new String[] {
                                    "Updated rest of Dragon ball story npcs.",
                                    "Fixed Orb roller bug with perfect core. As well the socketing issue imprinting to overlay."

                            }

                    ),
                    false,
                    0

            ),
            new HubFeedEntry(
                    2,
                    "NOTICE",
                    0xF06A2A,
                    "&cMod Hot Fixes",
                    "2026-03-25",
                    -1,
                    4,
                    new HubNoteEntry(
                            "NOTICE",
                            "&cMod Hot Fixes",
                            "Quick Fix/release ",
                            4,
                            "Read Notice",
                            "Maintenance details",
                            new String[] {
                                    "This patch/upload was to fix the positioning of some text and get rid.",
                                    "of some runoff text."
                            }
                    ),
                    false,
                    0
            ),

            new HubFeedEntry(
                    1,
                    "NEWS",
                    0x97D41C,
                    "Ember Realm",
                    "2026-03-25",
                    -1,
                    0,
                    new HubNoteEntry(
                            "NEWS",
                            "Ember Realm",
                            "Npc/script update",
                            0,
                            "Read",
                            "Live update",
                            new String[] {
                                    "Updated rest of tournament quest/npcs",
                                    "Plans for custom story are underway, will need to rework existing custom story so far.",
                                    "&cFinished Tournament npcs including Spopovitch (Majin Buu saga)."
                            }
                    ),
                    false,
                    0
            ),

            new HubFeedEntry(
                    1,
                    "NEWS",
                    0x97D41C,
                    "HexHub live feed online",
                    "2026-03-24",
                    -1,
                    0,
                    new HubNoteEntry(
                            "NEWS",
                            "HexHub live feed online",
                            "Remote GitHub feed is now working.",
                            0,
                            "Read",
                            "Live update",
                            new String[] {
                                    "This is the first live entry.",
                                    "Future updates can be appended here."
                            }
                    ),
                    false,
                    0
            ),
            new HubFeedEntry(
                    1,
                    "NEWS",
                    0x97D41C,
                    "New Command: Rarity Evolve Test",
                    "2026-03-24",
                    -1,
                    4,
                    new HubNoteEntry(
                            "NEWS",
                            "New Command: Rarity Evolve Test",
                            "You can now test evolved rarity styling directly from the rarity command.",
                            4,
                            "View Command",
                            "Evolved testing",
                            new String[] {
                                    "Use /rarity evotest 1, /rarity evotest 2, or /rarity evotest 3 on the held item.",
                                    "Aliases /rarity evo <tier> and /rarity evolved <tier> work the same way.",
                                    "The test applies your evolved rarity color formatting and writes the evolved tier and boost lines for previewing.",
                                    "<#ff007e>Commands work in a single player environment and not on server unless permissions have been granted.</#>"
                            }
                    ),
                    false,
                    0
            ),
            new HubFeedEntry(
                    2,
                    "NOTICE",
                    0xF06A2A,
                    "Planned: Useless backport",
                    "2026-03-22",
                    -1,
                    4,
                    new HubNoteEntry(
                            "NOTICE",
                            "Planned: Useless backport",
                            "Planned backport of selected older mod features and blocks.",
                            4,
                            "Planned Content",
                            "Older mod ideas",
                            new String[] {
                                    "This is a planned backport of selected content from older mods.",
                                    "The focus is on blocks, items, utility features, and older mechanics rather than bringing biomes over.",
                                    "This notice is meant as a roadmap-style preview of older content that may return in a cleaned-up 1.7.10-friendly form."
                            }
                    ),
                    false,
                    0
            ),new HubFeedEntry(
                    1,
                    "NEWS",
                    0x97D41C,
                    "Git Hub Live Readings",
                    "2026-03-24",
                    -1,
                    4,
                    new HubNoteEntry(
                            "NEWS",
                            "Git Hub Live Readings",
                            "Another GitHub Test",
                            4,
                            "Open News",
                            "Full notes",
                            new String[] {
                                    "This was a live edit made about 9:22 PM, so it should show up and read from the GitHub."
                            }
                    ),
                    false,
                    0
            ),
            new HubFeedEntry(
                    1,
                    "NEWS",
                    0x97D41C,
                    "Server Update",
                    "2026-03-24",
                    -1,
                    4,
                    new HubNoteEntry(
                            "NEWS",
                            "Server Update",
                            "Main Chat.js tweak/hotfix",
                            4,
                            "Open News",
                            "Full notes",
                            new String[] {
                                    "Basically, some items in the auction would print as a pseudo black common but be pearlescent or something.",
                                    "So that should be fixed persay, currently refreshing current story NPCs and planning custom story."
                            }
                    ),
                    false,
                    0
            ),
            new HubFeedEntry(
                    1,
                    "NEWS",
                    0x97D41C,
                    "New Feature: Tabbed News / Notes",
                    "2026-03-22",
                    -1,
                    4,
                    new HubNoteEntry(
                            "NEWS",
                            "New Feature: Tabbed News / Notes",
                            "The hub feed now supports local JSON and optional remote feed loading.",
                            4,
                            "Open News",
                            "Full notes",
                            new String[] {
                                    "Edit config/hexcolortext/hub_feed.json to change these rows without rebuilding the mod.",
                                    "If remoteUrl is set and reachable, the hub will try that feed first and fall back to the local entries."
                            }
                    ),
                    false,
                    0
            ),
            new HubFeedEntry(
                    2,
                    "NOTICE",
                    0xF06A2A,
                    "Maintenance: Hub shortcuts reorganized",
                    "2026-03-18",
                    -1,
                    1,
                    new HubNoteEntry(
                            "NOTICE",
                            "Maintenance: Hub shortcuts reorganized",
                            "Existing publish dates can stay fixed while new entries use TODAY.",
                            1,
                            "Refresh Hub",
                            "Return here",
                            new String[] {
                                    "Use a fixed date when you want a real publish date preserved on the row.",
                                    "Use TODAY, LIVE, CURRENT, or a blank date field when you want the current day shown automatically."
                            }
                    ),
                    false,
                    0
            ),
            new HubFeedEntry(
                    3,
                    "ACTIVITY",
                    0x3F9BFF,
                    "Activity: Join the Discord invite",
                    "2026-03-16",
                    -1,
                    2,
                    new HubNoteEntry(
                            "ACTIVITY",
                            "Activity: Join the Discord invite",
                            "Activities can still point at built-in actions like Discord.",
                            2,
                            "Open Invite",
                            "Browser link",
                            new String[] {
                                    "This is a sample activity row using the built-in Discord action.",
                                    "For a webhook-produced feed, point remoteUrl at a JSON endpoint rather than a Discord webhook URL directly."
                            }
                    ),
                    false,
                    0
            ),
            new HubFeedEntry(
                    1,
                    "NEWS",
                    0x97D41C,
                    "New Feature: Hex Help guide page",
                    "2026-03-17",
                    4,
                    5,
                    null,
                    false,
                    0
            ),
            new HubFeedEntry(
                    2,
                    "NOTICE",
                    0xF06A2A,
                    "Notice: Item Info opens held-item data",
                    "2026-03-17",
                    2,
                    3,
                    null,
                    false,
                    0
            ),
            new HubFeedEntry(
                    2,
                    "NOTICE",
                    0xF06A2A,
                    "Notice: Server Info opens getting started",
                    "2026-03-15",
                    5,
                    6,
                    null,
                    false,
                    0
            )
    };

    /**
     * Time zone id for the displayed date and time. When it trims to nothing the formatter keeps
     * the JVM default zone; otherwise the id is passed to TimeZone.getTimeZone, which falls back
     * to GMT for an id it does not know.
     */
    private static final String HUB_DISPLAY_TIMEZONE = "";

    /**
     * Formats the current moment with the given pattern. Any failure, such as an invalid pattern,
     * yields the marker "--", which each of the two callers swaps for a placeholder of its own
     * shape.
     */
    private String formatHubNow(String pattern) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            if (HUB_DISPLAY_TIMEZONE.trim().length() > 0) {
                sdf.setTimeZone(TimeZone.getTimeZone(HUB_DISPLAY_TIMEZONE.trim()));
            }
            return sdf.format(new Date());
        } catch (Throwable ignored) {
            return "--";
        }
    }
    /**
     * Returns the date as a fixed-width year-month-day string. Because every part is zero padded,
     * plain string comparison puts dates in calendar order, which isDateWithinWindow and the feed
     * sort depend on.
     */
    private String getCurrentHubDate() {
        String out = formatHubNow("yyyy-MM-dd");
        return "--".equals(out) ? "---- -- --" : out;
    }
    /**
     * Resolves the date text shown on a row. Only null, blank text and the three keywords become
     * the current date; any other text is shown as written after trimming, with no check of its
     * format.
     */
    private String getFeedEntryDisplayDate(HubFeedEntry entry) {
        if (entry == null) {
            return "--";
        }

        String raw = entry.date;
        if (raw == null) {
            return getCurrentHubDate(); // fallback if missing date
        }

        raw = raw.trim();

        if (raw.length() == 0) {
            return getCurrentHubDate();
        }

        // Keywords: always return the current system date
        if ("TODAY".equalsIgnoreCase(raw)
         || "LIVE".equalsIgnoreCase(raw)
         || "CURRENT".equalsIgnoreCase(raw)) {
            return getCurrentHubDate();
        }

        // Fixed date string (e.g. 2026-03-21)
        return raw;
    }

    /**
     * Lazily fills runtimeHubFeed from HUB_FEED in array order when it is empty, so drawing code
     * always has rows, even after a load that produced none. It returns the live field rather than
     * a copy, so callers must not change it.
     */
    private List<HubFeedEntry> getActiveHubFeed() {
        if (runtimeHubFeed.isEmpty()) {
            for (int i = 0; i < HUB_FEED.length; i++) {
                runtimeHubFeed.add(HUB_FEED[i]);
            }
        }
        return runtimeHubFeed;
    }

    /**
     * Each of these accessors puts its default back for null or empty text, so labels never draw
     * blank.
     */
    private String getHubFeedSourceName() {
        return hubFeedSourceName == null || hubFeedSourceName.length() == 0 ? "Built-in" : hubFeedSourceName;
    }

    private String getHubFeedStatusText() {
        return hubFeedStatusText == null || hubFeedStatusText.length() == 0 ? "Built-in fallback" : hubFeedStatusText;
    }

    private String getHubFeedLastUpdatedLabel() {
        return hubFeedLastUpdatedLabel == null || hubFeedLastUpdatedLabel.length() == 0 ? "Never" : hubFeedLastUpdatedLabel;
    }

    /**
     * Twelve-hour clock text such as "9:05 PM". cacheHubFeed stamps this value onto the cache as
     * the time of the last update.
     */
    private String getCurrentHubTime() {
        String out = formatHubNow("h:mm a");
        return "--".equals(out) ? "--:--" : out;
    }

    /**
     * Maps the four known source names to short labels, matched ignoring case. Any other name is
     * trimmed by trimToWidthScaled to fit 10 pixels at 0.70 scale, which is floor(10 / 0.70) = 14
     * font units before scaling.
     */
    private String getHubFeedSourceShortName() {
        String src = getHubFeedSourceName();
        if (src == null) return "Feed";
        src = src.trim();
        if (src.length() == 0) return "Feed";
        if ("Built-in".equalsIgnoreCase(src)) return "BuiltIn";
        if ("Remote".equalsIgnoreCase(src)) return "Remote";
        if ("Local".equalsIgnoreCase(src)) return "Local";
        if ("Cached".equalsIgnoreCase(src)) return "Cached";
        return trimToWidthScaled(src, 10, 0.70F);
    }
    /**
     * Empty text when the feed has never been updated, so the compact meta line then shows only
     * the source.
     */
    private String getHubFeedCompactUpdatedLabel() {
        String time = getHubFeedLastUpdatedLabel();
        if (time == null) return "";
        time = time.trim();
        if (time.length() == 0 || "Never".equalsIgnoreCase(time)) return "";
        return time;
    }

    /**
     * Example: source "Remote" with an update time of 9:05 PM gives "Remote | 9:05 PM"; before any
     * update the line is just "Remote".
     */
    private String getHubFeedCompactMetaLine() {
        String src = getHubFeedSourceShortName();
        String upd = getHubFeedCompactUpdatedLabel();
        if (upd.length() == 0) return src;
        return src + " | " + upd;
    }

    /**
     * Replaces this screen's rows and status labels. A null list leaves runtimeHubFeed empty,
     * which getActiveHubFeed later refills from HUB_FEED. Missing status text falls back to the
     * source name, not to the built-in fallback text.
     */
    private void applyHubFeedState(List<HubFeedEntry> loaded, String sourceName, String statusText, String updatedLabel) {
        runtimeHubFeed.clear();
        if (loaded != null) {
            runtimeHubFeed.addAll(loaded);
        }
        hubFeedSourceName = sourceName == null || sourceName.length() == 0 ? "Built-in" : sourceName;
        hubFeedStatusText = statusText == null || statusText.length() == 0 ? hubFeedSourceName : statusText;
        hubFeedLastUpdatedLabel = updatedLabel == null || updatedLabel.length() == 0 ? "Never" : updatedLabel;
    }

    /**
     * Copies the rows into the static cache and stamps both the fetch time, which
     * hasFreshHubFeedCache checks, and the clock label that is shown as the update time.
     */
    private void cacheHubFeed(List<HubFeedEntry> loaded, String sourceName, String statusText) {
        HUB_FEED_CACHE.clear();
        if (loaded != null) {
            HUB_FEED_CACHE.addAll(loaded);
        }
        HUB_FEED_CACHE_SOURCE_NAME = sourceName == null || sourceName.length() == 0 ? "Built-in" : sourceName;
        HUB_FEED_CACHE_STATUS_TEXT = statusText == null || statusText.length() == 0 ? HUB_FEED_CACHE_SOURCE_NAME : statusText;
        HUB_FEED_CACHE_FETCH_MS = System.currentTimeMillis();
        HUB_FEED_CACHE_UPDATED_LABEL = getCurrentHubTime();
    }

    /**
     * The cache counts as fresh only when it holds rows, has been stamped, and is no more than
     * 60000 ms old.
     */
    private boolean hasFreshHubFeedCache() {
        return !HUB_FEED_CACHE.isEmpty() && HUB_FEED_CACHE_FETCH_MS > 0L && (System.currentTimeMillis() - HUB_FEED_CACHE_FETCH_MS) <= 60000L;
    }

    /**
     * Turns a date into a form that can be compared. null gives "" (no bound), blank text and the
     * keywords give the current date, and text starting with a ten-character year-month-day shape
     * (dashes at positions 4 and 7) is cut to those ten characters. Any other text also gives "",
     * so it acts as no limit in isDateWithinWindow and sorts after every dated row.
     */
    private String resolveComparableFeedDate(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        if (s.length() == 0) {
            return getCurrentHubDate();
        }
        if ("TODAY".equalsIgnoreCase(s)
                || "LIVE".equalsIgnoreCase(s)
                || "CURRENT".equalsIgnoreCase(s)) {
            return getCurrentHubDate();
        }
        if (s.length() >= 10 && s.charAt(4) == '-' && s.charAt(7) == '-') {
            return s.substring(0, 10);
        }
        return "";
    }

    /**
     * Both bounds are inclusive: a row shows when the current date is on or after the start and on
     * or before the end, and a bound that resolves to "" is skipped. With start and end both equal
     * to the current date neither comparison is strict, so the row shows for that whole day.
     */
    private boolean isDateWithinWindow(String startDate, String endDate) {
        String today = getCurrentHubDate();
        String start = resolveComparableFeedDate(startDate);
        String end = resolveComparableFeedDate(endDate);

        if (start.length() > 0 && today.compareTo(start) < 0) return false;
        if (end.length() > 0 && today.compareTo(end) > 0) return false;
        return true;
    }

    /**
     * Orders pinned rows first, then higher priority, then newer date, then title ignoring case.
     * Example: two unpinned rows with priorities 3 and 1 put the 3 first whatever their dates.
     * Collections.sort is stable, so rows that compare equal keep their load order.
     */
    private void sortHubFeedEntries(List<HubFeedEntry> entries) {
        if (entries == null || entries.size() <= 1) return;

        Collections.sort(entries, new Comparator<HubFeedEntry>() {
            // Null rows go last. The title step needs non-null titles, which parsed rows (an empty
            // title is rejected) and built-in rows always have.
            @Override
            public int compare(HubFeedEntry a, HubFeedEntry b) {
                if (a == b) return 0;
                if (a == null) return 1;
                if (b == null) return -1;
                if (a.pinned != b.pinned) return a.pinned ? -1 : 1;
                if (a.priority != b.priority) return b.priority - a.priority;

                // The dates are compared newest first; "" is lower than any real date, so rows
                // without a usable date end up below dated ones.
                String da = resolveComparableFeedDate(a.date);
                String db = resolveComparableFeedDate(b.date);
                int dateCmp = db.compareTo(da);
                if (dateCmp != 0) return dateCmp;

                return a.title.compareToIgnoreCase(b.title);
            }
        });
    }

    /**
     * customNote wins; otherwise noteIndex picks a built-in page when it is in range. null tells
     * openNewsEntryScreen to run the entry's action directly instead of opening a page.
     */
    private HubNoteEntry getHubNoteForEntry(HubFeedEntry entry) {
        if (entry == null) return null;
        if (entry.customNote != null) return entry.customNote;
        if (entry.noteIndex >= 0 && entry.noteIndex < HUB_NOTES.length) {
            return HUB_NOTES[entry.noteIndex];
        }
        return null;
    }

    /**
     * Reload that honours the cache, used when the screen initialises.
     */
    private void reloadHubFeedNow() {
        reloadHubFeedNow(false);
    }

    /**
     * Load order: the remote URL named in the config file, then the file's own entries, then
     * HUB_FEED; the first source that yields rows wins. forceRefresh skips the cache check, as the
     * Refresh button and the R key in the news screen do. The load runs on the calling thread, so
     * a remote read holds it for up to the connect and read timeouts.
     */
    private void reloadHubFeedNow(boolean forceRefresh) {
        if (!forceRefresh && hasFreshHubFeedCache()) {
            // The cached path appends " (cached)" to the stored status and keeps the update label
            // of the original fetch.
            applyHubFeedState(
                    new ArrayList<HubFeedEntry>(HUB_FEED_CACHE),
                    HUB_FEED_CACHE_SOURCE_NAME,
                    HUB_FEED_CACHE_STATUS_TEXT + " (cached)",
                    HUB_FEED_CACHE_UPDATED_LABEL
            );
            return;
        }

        List<HubFeedEntry> loaded = new ArrayList<HubFeedEntry>();
        String sourceName = "Built-in";
        String statusText = "Built-in fallback";
        boolean attemptedRemote = false;

        // The whole load sits inside one catch, so any failure in file or JSON handling just
        // leaves the list empty and the built-in rows are used.
        try {
            File configFile = getHubFeedConfigFile();
            // Writes the default file first when it is missing, so the read below always has
            // something to parse on a first run.
            ensureHubFeedConfigExists(configFile);
            JsonElement localRoot = readJsonElementFromFile(configFile);
            String remoteUrl = getRemoteUrlFromRoot(localRoot);

            // The remote feed is only tried when the config names one; otherwise attemptedRemote
            // stays false and the status texts below say "feed" rather than "fallback".
            if (remoteUrl != null && remoteUrl.length() > 0) {
                attemptedRemote = true;
                List<HubFeedEntry> remoteEntries = loadHubFeedFromRemote(remoteUrl);
                if (!remoteEntries.isEmpty()) {
                    loaded.addAll(remoteEntries);
                    sourceName = "Remote";
                    statusText = "Remote feed";
                }
            }

            // The local rows come from the same parsed root that supplied remoteUrl, so a file
            // holding a bare array or a single entry still works as a local feed, only without a
            // remote attempt.
            if (loaded.isEmpty()) {
                List<HubFeedEntry> localEntries = parseHubFeedEntries(localRoot);
                if (!localEntries.isEmpty()) {
                    loaded.addAll(localEntries);
                    sourceName = "Local";
                    statusText = attemptedRemote ? "Local fallback" : "Local feed";
                }
            }
        } catch (Throwable ignored) {
        }

        // Last resort: the built-in rows, with a status that tells whether a remote load was tried
        // first.
        if (loaded.isEmpty()) {
            for (int i = 0; i < HUB_FEED.length; i++) {
                loaded.add(HUB_FEED[i]);
            }
            sourceName = "Built-in";
            statusText = attemptedRemote ? "Built-in fallback" : "Built-in feed";
        }

        // Sorting happens before caching, so cached lists are already ordered. The screen gets its
        // own copy, so clearing runtimeHubFeed later never empties the static cache.
        sortHubFeedEntries(loaded);
        cacheHubFeed(loaded, sourceName, statusText);
        applyHubFeedState(new ArrayList<HubFeedEntry>(loaded), sourceName, statusText, HUB_FEED_CACHE_UPDATED_LABEL);
    }



    /**
     * Resolves hub_feed.json under config/hexcolorcodes inside the game directory taken from
     * field_71412_D of the Minecraft instance, or under the working directory when that is
     * unavailable.
     */
    private File getHubFeedConfigFile() {
        File mcDir = null;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null) {
                mcDir = mc.field_71412_D;
            }
        } catch (Throwable ignored) {
        }

        if (mcDir == null) {
            mcDir = new File(".");
        }

        File dir = new File(mcDir, "config/hexcolorcodes");
        return new File(dir, "hub_feed.json");
    }

    /**
     * Writes the default feed only when the file is missing, so an existing file is never
     * overwritten. Failures are swallowed, and the read that follows then returns null and leads
     * to the built-in rows.
     */
    private void ensureHubFeedConfigExists(File file) {
        if (file == null || file.exists()) return;

        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        BufferedWriter writer = null;
        try {
            // Written as UTF-8 to match readJsonElementFromFile, so characters outside ASCII, such
            // as the star in one default title, survive the round trip.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            writer.write(buildDefaultHubFeedJson());
        } catch (Throwable ignored) {
        } finally {
            if (writer != null) {
                try { writer.close(); } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Builds the starter config by hand: a remoteUrl key and an entries array that shows each
     * supported key. Every string here is placed inside JSON quotes as is, so any quote or
     * backslash added to this text must be escaped or the file will not parse.
     */
    private String buildDefaultHubFeedJson() {
        String nl = "\n";
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(nl);
        // A remoteUrl left empty makes reloadHubFeedNow skip the network and use the entries
        // below.
        sb.append("  \"remoteUrl\": \"\",").append(nl);
        sb.append("  \"entries\": [").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"Hex Renderer / Help update\",").append(nl);
        sb.append("      \"date\": \"2026-04-01\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Continued renderer and Hex Help tuning for outline behavior, nested style combos, and rabbit / easter styled text.\",").append(nl);
        // Action names are the spellings parseActionType accepts; "none" maps to action 0.
        sb.append("      \"action\": \"none\",").append(nl);
        sb.append("      \"actionTitle\": \"Read\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Renderer update\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Continued cleanup and testing for the Hex text renderer, especially around outline behavior so outline styling does not get mixed up with nested gradients or outside wrapper colors.\",").append(nl);
        sb.append("        \"Worked on combo support for newer style stacks including wave, rainbow, glitch, and rabbit / easter setups, along with continued testing for bold and nested style behavior.\",").append(nl);
        sb.append("        \"Refreshed Hex Help examples and spring-style entries so newer wrappers and rabbit / easter examples are easier to test directly in chat.\",").append(nl);
        sb.append("        \"More renderer polish and combo tuning is still ongoing as edge cases are found.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"activity\",").append(nl);
        sb.append("      \"tag\": \"ACTIVITY\",").append(nl);
        sb.append("      \"tagColor\": \"#3F9BFF\",").append(nl);
        sb.append("      \"title\": \"Activity: Easter Event\",").append(nl);
        sb.append("      \"date\": \"2026-03-31\",").append(nl);
        // Keys left out of an entry take defaults in parseHubFeedEntry: pinned false, priority 0,
        // and action 0.
        sb.append("      \"bannerTitle\": \"ACTIVITY\",").append(nl);
        sb.append("      \"summary\": \"Celebrate Easter with seasonal activities, festive fun, and limited-time rewards.\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Join in on Easter-themed activities and enjoy special holiday fun during the event.\",").append(nl);
        sb.append("        \"Look out for festive bonuses, seasonal rewards, and limited-time surprises.\",").append(nl);
        sb.append("        \"More details will be available in-game through the event period.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"Renderer update: new styles, combos, help pages, and hub title support ✦\",").append(nl);
        sb.append("      \"date\": \"2026-03-29\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"summary\": \"<grad #55FFFF #FFFFFF #AA55FF>The text renderer was expanded with new wrapper styles and better combo support, while hub feed titles can now use styled renderer text.</grad>\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Added new wrapper styles including ChromaSplit, Afterimage, Scanline, Hologram, Posterize\",").append(nl);
        sb.append("        \"Banded, Rune Reveal, and Rune alias support.\",").append(nl);
        sb.append("        \"Improved combo behavior so newer wrappers work more cleanly with gradients, rainbow text, outline, shadow, glow, and other existing effects.\",").append(nl);
        sb.append("        \"Expanded Hex Help with examples for the newer styles and added hub feed title support so entries can display styled titles directly in the GUI.\",").append(nl);
        sb.append("        \"Nether portals can now be huge 64x64 max and 1x2 portal size(this means the portal itself not frame. So you would need at least 6 blocks.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"&CRaging &6Craft \",").append(nl);
        sb.append("      \"date\": \"2026-03-26\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Npc/script update\",").append(nl);
        sb.append("      \"action\": \"none\",").append(nl);
        sb.append("      \"actionTitle\": \"Read\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Live update\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Updated rest of Dragon ball story npcs.\",").append(nl);
        sb.append("        \"Fixed Orb roller bug with perfect core. As well the socketing issue imprinting to overlay.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"notice\",").append(nl);
        sb.append("      \"tag\": \"NOTICE\",").append(nl);
        sb.append("      \"tagColor\": \"#F06A2A\",").append(nl);
        sb.append("      \"title\": \"&cMod Hot Fixes\",").append(nl);
        sb.append("      \"date\": \"2026-03-25\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"bannerTitle\": \"NOTICE\",").append(nl);
        sb.append("      \"summary\": \"Quick Fix/release \",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"Read Notice\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Maintenance details\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"This patch/upload was to fix the positioning of some text and get rid.\",").append(nl);
        sb.append("        \"of some runoff text.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"Raging Craft\",").append(nl);
        sb.append("      \"date\": \"2026-03-25\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Npc/script update\",").append(nl);
        sb.append("      \"action\": \"none\",").append(nl);
        sb.append("      \"actionTitle\": \"Read\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Live update\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Updated rest of tournament quest/npcs\",").append(nl);
        sb.append("        \"Plans for custom story are underway, will need to rework existing custom story so far.\",").append(nl);
        sb.append("        \"&cFinished Tournament npcs including Spopovitch (Majin Buu saga).\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"HexHub live feed online\",").append(nl);
        sb.append("      \"date\": \"2026-03-24\",").append(nl);
        sb.append("      \"pinned\": false,").append(nl);
        sb.append("      \"priority\": 0,").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Remote GitHub feed is now working.\",").append(nl);
        sb.append("      \"action\": \"none\",").append(nl);
        sb.append("      \"actionTitle\": \"Read\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Live update\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"This is the first live entry.\",").append(nl);
        sb.append("        \"Future updates can be appended here.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"New Command: Rarity Evolve Test\",").append(nl);
        sb.append("      \"date\": \"2026-03-24\",").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"You can now test evolved rarity styling directly from the rarity command.\",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"View Command\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Evolved testing\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Use /rarity evotest 1, /rarity evotest 2, or /rarity evotest 3 on the held item.\",").append(nl);
        sb.append("        \"Aliases /rarity evo <tier> and /rarity evolved <tier> work the same way.\",").append(nl);
        sb.append("        \"The test applies your evolved rarity color formatting and writes the evolved tier and boost lines for previewing.\",").append(nl);
        sb.append("        \"<#ff007e>Commands work in a single player environment and not on server unless permissions have been granted.</#>\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"notice\",").append(nl);
        sb.append("      \"tag\": \"NOTICE\",").append(nl);
        sb.append("      \"tagColor\": \"#F06A2A\",").append(nl);
        sb.append("      \"title\": \"Planned: Useless backport\",").append(nl);
        sb.append("      \"date\": \"2026-03-22\",").append(nl);
        sb.append("      \"bannerTitle\": \"NOTICE\",").append(nl);
        sb.append("      \"summary\": \"Planned backport of selected older mod features and blocks.\",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"Planned Content\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Older mod ideas\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"This is a planned backport of selected content from older mods.\",").append(nl);
        sb.append("        \"The focus is on blocks, items, utility features, and older mechanics rather than bringing biomes over.\",").append(nl);
        sb.append("        \"This notice is meant as a roadmap-style preview of older content that may return in a cleaned-up 1.7.10-friendly form.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"Git Hub Live Readings\",").append(nl);
        sb.append("      \"date\": \"2026-03-24\",").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Another GitHub Test\",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"Open News\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Full notes\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"This was a live edit made about 9:22 PM, so it should show up and read from the GitHub.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"Server Update\",").append(nl);
        sb.append("      \"date\": \"2026-03-24\",").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"Main Chat.js tweak/hotfix\",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"Open News\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Full notes\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Basically, some items in the auction would print as a pseudo black common but be pearlescent or something.\",").append(nl);
        sb.append("        \"So that should be fixed persay, currently refreshing current story NPCs and planning custom story.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"New Feature: Tabbed News / Notes\",").append(nl);
        sb.append("      \"date\": \"2026-03-22\",").append(nl);
        sb.append("      \"bannerTitle\": \"NEWS\",").append(nl);
        sb.append("      \"summary\": \"The hub feed now supports local JSON and optional remote feed loading.\",").append(nl);
        sb.append("      \"action\": \"news\",").append(nl);
        sb.append("      \"actionTitle\": \"Open News\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Full notes\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Edit config/hexcolortext/hub_feed.json to change these rows without rebuilding the mod.\",").append(nl);
        sb.append("        \"If remoteUrl is set and reachable, the hub will try that feed first and fall back to the local entries.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"notice\",").append(nl);
        sb.append("      \"tag\": \"NOTICE\",").append(nl);
        sb.append("      \"tagColor\": \"#F06A2A\",").append(nl);
        sb.append("      \"title\": \"Maintenance: Hub shortcuts reorganized\",").append(nl);
        sb.append("      \"date\": \"2026-03-18\",").append(nl);
        sb.append("      \"bannerTitle\": \"NOTICE\",").append(nl);
        sb.append("      \"summary\": \"Existing publish dates can stay fixed while new entries use TODAY.\",").append(nl);
        sb.append("      \"action\": \"hub\",").append(nl);
        sb.append("      \"actionTitle\": \"Refresh Hub\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Return here\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"Use a fixed date when you want a real publish date preserved on the row.\",").append(nl);
        sb.append("        \"Use TODAY, LIVE, CURRENT, or a blank date field when you want the current day shown automatically.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"activity\",").append(nl);
        sb.append("      \"tag\": \"ACTIVITY\",").append(nl);
        sb.append("      \"tagColor\": \"#3F9BFF\",").append(nl);
        sb.append("      \"title\": \"Activity: Join the Discord invite\",").append(nl);
        sb.append("      \"date\": \"2026-03-16\",").append(nl);
        sb.append("      \"bannerTitle\": \"ACTIVITY\",").append(nl);
        sb.append("      \"summary\": \"Activities can still point at built-in actions like Discord.\",").append(nl);
        sb.append("      \"action\": \"discord\",").append(nl);
        sb.append("      \"actionTitle\": \"Open Invite\",").append(nl);
        sb.append("      \"actionSubtitle\": \"Browser link\",").append(nl);
        sb.append("      \"details\": [").append(nl);
        sb.append("        \"This is a sample activity row using the built-in Discord action.\",").append(nl);
        sb.append("        \"For a webhook-produced feed, point remoteUrl at a JSON endpoint rather than a Discord webhook URL directly.\"").append(nl);
        sb.append("      ]").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"news\",").append(nl);
        sb.append("      \"tag\": \"NEWS\",").append(nl);
        sb.append("      \"tagColor\": \"#97D41C\",").append(nl);
        sb.append("      \"title\": \"New Feature: Hex Help guide page\",").append(nl);
        sb.append("      \"date\": \"2026-03-17\",").append(nl);
        // Entries with only an action and no note keys get no custom note and keep noteIndex -1,
        // so opening them runs the action directly instead of showing a page.
        sb.append("      \"action\": \"hexhelp\"").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"notice\",").append(nl);
        sb.append("      \"tag\": \"NOTICE\",").append(nl);
        sb.append("      \"tagColor\": \"#F06A2A\",").append(nl);
        sb.append("      \"title\": \"Notice: Item Info opens held-item data\",").append(nl);
        sb.append("      \"date\": \"2026-03-17\",").append(nl);
        sb.append("      \"action\": \"iteminfo\"").append(nl);
        sb.append("    },").append(nl);
        sb.append("    {").append(nl);
        sb.append("      \"tab\": \"notice\",").append(nl);
        sb.append("      \"tag\": \"NOTICE\",").append(nl);
        sb.append("      \"tagColor\": \"#F06A2A\",").append(nl);
        sb.append("      \"title\": \"Notice: Server Info opens getting started\",").append(nl);
        sb.append("      \"date\": \"2026-03-15\",").append(nl);
        sb.append("      \"action\": \"serverinfo\"").append(nl);
        sb.append("    }").append(nl);
        sb.append("  ]").append(nl);
        sb.append("}").append(nl);
        return sb.toString();
    }

    /**
     * Returns null for a missing file or for any read or parse failure, so a malformed config is
     * treated like an absent one: no remote URL and no local entries.
     */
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

    /**
     * Fetches and parses the remote feed with caching turned off. Any failure, including an HTTP
     * error status (getInputStream throws for those), returns the list as it stands, which is
     * empty because rows are only added after a complete parse.
     */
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
            // 3000 ms to connect and 4000 ms for reads, the same values as
            // HUB_FEED_CONNECT_TIMEOUT_MS and HUB_FEED_READ_TIMEOUT_MS.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(4000);
            conn.setUseCaches(false);
            // Asks for JSON first but also accepts plain text, so a feed served as a text file
            // still parses.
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

    /**
     * Only an object root can carry remoteUrl; an array root, a null root or a missing key all
     * give "", which means no remote attempt.
     */
    private String getRemoteUrlFromRoot(JsonElement root) {
        if (root == null || !root.isJsonObject()) {
            return "";
        }
        JsonObject obj = root.getAsJsonObject();
        return safeJsonString(obj.get("remoteUrl"));
    }

    /**
     * Accepts three shapes: a bare array of entry objects, an object with an "entries" array, or a
     * single entry object recognised by its "title" key. Array items that are not objects, and
     * entries that parseHubFeedEntry rejects, are skipped silently.
     */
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
        // Reached for an object with neither "entries" nor "title", or for a primitive root; both
        // give no rows.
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

    /**
     * Returns null, which drops the row, when "enabled" is false, the title is empty, or the
     * current date falls outside the start and end window. "startsAt" and "expiresAt" are read as
     * other names for those bounds and are used only when the first name is missing or empty.
     */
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

        // A missing tab defaults to "all", which parses to 0; such a row appears only under the
        // All tab, because the other tabs match on exact codes.
        int tab = parseFeedTab(getJsonString(obj, "tab", "all"));
        String tagText = getJsonString(obj, "tag", getDefaultTagText(tab));
        if (tagText.length() == 0) {
            tagText = getDefaultTagText(tab);
        }

        // An unreadable or missing tagColor takes the default colour for the row's tab.
        int tagColor = parseJsonColor(obj.get("tagColor"), getDefaultTagColor(tab));
        String date = getJsonString(obj, "date", "");
        // autoDate set to true replaces any written date with the TODAY keyword, so the row always
        // shows the current day.
        if (date.length() == 0 || getJsonBoolean(obj, "autoDate", false)) {
            date = "TODAY";
        }
        int noteIndex = getJsonInt(obj, "noteIndex", -1);
        // A recognised action name wins; an unknown or missing name falls back to the numeric
        // "actionType" key, which itself defaults to 0.
        int actionType = parseActionType(getJsonString(obj, "action", ""), getJsonInt(obj, "actionType", 0));
        boolean pinned = getJsonBoolean(obj, "pinned", false);
        int priority = getJsonInt(obj, "priority", 0);

        // Built last because its defaults depend on the tag text, title and action worked out
        // above.
        HubNoteEntry customNote = buildCustomNoteFromJson(obj, tagText, title, actionType);
        return new HubFeedEntry(tab, tagText, tagColor, title, date, noteIndex, actionType, customNote, pinned, priority);
    }

    /**
     * Builds a page only when at least one note key is present; a key holding JSON null does not
     * count. Missing pieces default: the banner to the tag text, the summary to the title, the
     * button labels to the action's defaults, and the paragraphs to "details", else to "body"
     * split into lines, else to the summary alone.
     */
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

    /**
     * Splits on newlines after removing carriage returns, trims each line and drops blank ones.
     * Example: "A\r\n\r\n  B " gives ["A", "B"].
     */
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

    /**
     * Anything that is not an array gives an empty array. Items that read as empty text are
     * dropped, and non-string items are kept as the text safeJsonString produces for them.
     */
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

    /**
     * Matches ignoring case and accepts singular and plural names; any other value, including
     * "all", gives 0.
     */
    private int parseFeedTab(String value) {
        if (value == null) return 0;
        String s = value.trim().toLowerCase();
        if ("news".equals(s)) return 1;
        if ("notice".equals(s) || "notices".equals(s)) return 2;
        if ("activity".equals(s) || "activities".equals(s)) return 3;
        return 0;
    }

    /**
     * Tab 0 gets "NEWS" as well, so an untabbed row still shows a tag pill.
     */
    private String getDefaultTagText(int tab) {
        switch (tab) {
            case 1: return "NEWS";
            case 2: return "NOTICE";
            case 3: return "ACTIVITY";
            default: return "NEWS";
        }
    }

    /**
     * Default pill colour per tab; tab 0 shares the news colour.
     */
    private int getDefaultTagColor(int tab) {
        switch (tab) {
            case 1: return 9950236;
            case 2: return 15755818;
            case 3: return 4168703;
            default: return 9950236;
        }
    }

    /**
     * Several spellings map to each action, and "help" and "info" are short aliases. An unknown
     * name returns the fallback, while "none" forces 0 even when a numeric fallback was given.
     */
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

    /**
     * Button labels used when a JSON note leaves out actionTitle or actionSubtitle; action 0 and
     * unknown codes get "Back" and "No action".
     */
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

    /**
     * Accepts "#RRGGBB", "0xRRGGBB" and bare hex digits; eight digits lose their first two, and
     * the result is masked to 24 bits. Example: "#FF3C3C" gives 0xFF3C3C, and "0x80FF3C3C" drops
     * "80" to give the same. Text that is not hex, or is too large for an int, returns the
     * fallback. A numeric JSON value is read through its text, so its digits are also parsed as
     * hexadecimal.
     */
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

    /**
     * Empty text counts as missing, so an explicit "" in the JSON yields the fallback just as an
     * absent key does.
     */
    private String getJsonString(JsonObject obj, String key, String fallback) {
        if (obj == null || key == null) return fallback;
        JsonElement element = obj.get(key);
        String value = safeJsonString(element);
        return value.length() == 0 ? fallback : value;
    }

    /**
     * Tries Gson's numeric read first and then parses the text; any value that neither step can
     * turn into an int returns the fallback.
     */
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

    /**
     * For string values Gson's getAsBoolean parses the text itself, so only arrays and objects,
     * which make it throw, reach the catch; their JSON text never equals "true" or "false", so
     * they get the fallback.
     */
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

    /**
     * True only for a key that is present and not JSON null; an empty string still counts as a
     * value.
     */
    private boolean hasJsonValue(JsonObject obj, String key) {
        if (obj == null || key == null) return false;
        JsonElement element = obj.get(key);
        return element != null && !element.isJsonNull();
    }

    /**
     * Never returns null: absent keys and JSON null give "", primitives give their text, and
     * arrays or objects whose getAsString throws give their JSON form from String.valueOf.
     */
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

    /**
     * Centres the panel horizontally: (field_146294_l - 368) / 2, so 480 gives 56.
     */
    private int getGuiLeft() {
        return (this.field_146294_l - 368) / 2;
    }

    /**
     * Sits 6 pixels above centre but never less than 6 from the top. With 240, (240 - 198) / 2 - 6
     * = 15; with 200 the result 1 - 6 = -5 is raised to 6.
     */
    private int getGuiTop() {
        return Math.max(6, (this.field_146295_m - 198) / 2 - 6);
    }

    /**
     * Reloads the feed and rebuilds the buttons on every run, so positions follow the current
     * screen size; the cache keeps repeated runs within 60 seconds from reading the file or the
     * network again.
     */
    public void func_73866_w_() {
        super.func_73866_w_();
        this.field_146292_n.clear();
        news.clear();
        reloadHubFeedNow();

        int x = getGuiLeft();
        int y = getGuiTop();

        // Ids 0 and 4 get a null icon because HubButton draws its own texture icon or animated
        // icon for those ids.
        this.field_146292_n.add(new HubButton(0, x + 10, y + 40, 96, 24, "Discord", "Open invite", null));
        this.field_146292_n.add(new HubButton(1, x + 10, y + 68, 96, 24, "Item Info", "Read held item", new ItemStack(Items.field_151122_aG)));

        this.field_146292_n.add(new HubButton(6, x + 262, y + 14, 96, 22, "News / Notes", "Open feed", new ItemStack(Items.field_151121_aF)));
        this.field_146292_n.add(new HubButton(3, x + 262, y + 40, 96, 22, "Hex Help", "Guide", new ItemStack(Items.field_151111_aL)));
        this.field_146292_n.add(new HubButton(4, x + 262, y + 66, 96, 22, "Server Info", "Start here", null));
        this.field_146292_n.add(new HubButton(5, x + 262, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));

        // Keeps news in the same order as HUB_NOTES, so a row index here is also a note index.
        for (int i = 0; i < HUB_NOTES.length; i++) news.add(HUB_NOTES[i].summary);
    }

    /**
     * Does nothing while there is no player entity. Otherwise each id switches to its page, 5
     * clears the screen with null, and id 0 opens the invite link instead of a page.
     */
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

    /**
     * Tries three ways in order: the AWT desktop browser, LWJGL's Sys.openURL, then copying the
     * link to the clipboard. A failure in one step is caught so the next one runs, and a chat line
     * says which path was taken.
     */
    private void openExternalLink(String url) {
        if (url == null || url.trim().isEmpty()) {
            // An empty link only reports the problem, so no browser or clipboard call is made.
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

    /**
     * Uses the static clipboard helper func_146275_d of GuiScreen; a failure is swallowed because
     * the caller reports the result anyway.
     */
    private void copyToClipboard(String text) {
        try {
            GuiScreen.func_146275_d(text);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds a prefixed line to the local player's own chat through func_145747_a; without a player
     * nothing is shown and nothing is sent.
     */
    private void sendLocalMessage(String text) {
        try {
            if (this.field_146297_k != null && this.field_146297_k.field_71439_g != null) {
                this.field_146297_k.field_71439_g.func_145747_a(new ChatComponentText("\u00a7b[HEX HUB] \u00a7f" + text));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The draw order sets the layering: background, ambient overlay, banner, panels, panel
     * contents, then super draws the buttons on top, and the tooltips come last so they cover
     * everything.
     */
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
        // Centred on x + 310 at 0.9 scale, inside the top-right area above the button column.
        drawCenteredFancyScaledText(hubMeta, x + 310, y + 4, PAL_FEED_META, 0.012F, 0.08F, 0.06F, tick, 0.9F, true);

        // The lower row holds the feed panel (248 wide from x + 10) and the status panel (96 wide
        // from x + 262). func_73864_a and drawNewsTooltip repeat these numbers for their hit
        // tests, so they must change together.
        int lowerY = y + 118;
        int lowerH = 74;
        int newsX = x + 10;
        int newsW = 248;
        int statusX = x + 262;
        int statusW = 96;

        // The preview panel sits between the left and right button columns and shares its
        // rectangle with drawPreview below.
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

    /**
     * Only ids 0, 6 and 4 have tooltips; the method returns after drawing the first one under the
     * mouse, so a hovered button with another id is just passed over.
     */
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

    /**
     * Half-open rectangle test: the right and bottom edges belong to the next pixel, so two
     * touching buttons never both count as hovered.
     */
    private boolean isMouseOverButton(GuiButton button, int mouseX, int mouseY) {
        return mouseX >= button.field_146128_h && mouseY >= button.field_146129_i
                && mouseX < button.field_146128_h + button.field_146120_f
                && mouseY < button.field_146129_i + button.field_146121_g;
    }

    /**
     * Tab 0 returns every row; other tabs keep rows with that exact code, so rows whose own tab is
     * 0 appear only under All.
     */
    private List<HubFeedEntry> getHubFeedForTab(int tab) {
        List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
        for (HubFeedEntry e : getActiveHubFeed()) {
            if (tab == 0 || e.tab == tab) out.add(e);
        }
        return out;
    }

    /**
     * The first three rows get their own title colours and the rest share one; hovering overrides
     * them all with white.
     */
    private int getHubFeedTitleColor(int rowIndex, boolean hovered) {
        if (hovered) return 0xFFFFFF;
        if (rowIndex == 0) return 0x8FFAFF;
        if (rowIndex == 1) return 0x7CEEFF;
        if (rowIndex == 2) return 0xF0FBFF;
        return 0xF4FCFF;
    }

    private int getHubFeedDateColor(int rowIndex, boolean hovered) {
        if (hovered) return 0xF3FBFF;
        if (rowIndex == 0) return 0x63F6FF;
        if (rowIndex == 1) return 0x48E4F2;
        if (rowIndex == 2) return 0x31D9CD;
        return 0x2B7FA7;
    }

    /**
     * Hit areas match the tab widths in drawNews (38, 46, 64 and 76 with 2-pixel gaps) and are 14
     * pixels tall from y + 1. Points in the gaps or outside the strip give -1.
     */
    private int getHubMiniTabAt(int mouseX, int mouseY, int x, int y) {
        int tx = x + 6, ty = y + 1, th = 14;
        if (mouseY < ty || mouseY >= ty + th) return -1;
        if (mouseX >= tx && mouseX < tx + 38) return 0;
        if (mouseX >= tx + 40 && mouseX < tx + 86) return 1;
        if (mouseX >= tx + 88 && mouseX < tx + 152) return 2;
        if (mouseX >= tx + 154 && mouseX < tx + 230) return 3;
        return -1;
    }

    /**
     * Rows are 10 pixels tall from y + 22 and at most five are shown. Example: mouseY at y + 37
     * gives (37 - 22) / 10 = 1, the second row, as long as at least two rows exist.
     */
    private int getHubFeedRowAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        List<HubFeedEntry> feed = getHubFeedForTab(hubNewsTab);
        int listX = x + 6;
        int listY = y + 22;
        int listW = w - 12;
        int rowH = 10;
        int count = Math.min(5, feed.size());
        if (mouseX < listX || mouseX >= listX + listW || mouseY < listY || mouseY >= listY + rowH * count) return -1;
        int row = (mouseY - listY) / rowH;
        if (row < 0 || row >= count) return -1;
        return row;
    }

    /**
     * Filters the feed again for the current tab, so the returned row is the one drawn at that
     * position in this frame.
     */
    private HubFeedEntry getHubFeedEntryAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        int row = getHubFeedRowAt(mouseX, mouseY, x, y, w, h);
        if (row < 0) return null;
        List<HubFeedEntry> feed = getHubFeedForTab(hubNewsTab);
        if (row >= feed.size()) return null;
        return feed.get(row);
    }


    /**
     * Text shrinks to 0.82 when wider than w - 6 and to 0.76 when wider than w - 3; the second
     * test overrides the first. Example: with w = 64, a 62-unit label passes both tests, draws at
     * 0.76, is round(47.12) = 47 wide and starts at x + 8.
     */
    private void drawMiniNewsTab(int x, int y, int w, String text, boolean active) {
        int h = 14;
        int top = active ? 0xF0DFF7FF : 0xF02C89AE;
        int bottom = active ? 0xF0A7E5FF : 0xF0196284;
        int border = active ? 0xF6FFFFFF : 0xCC9CEBFF;
        func_73733_a(x, y, x + w, y + h, top, bottom);
        func_73734_a(x, y, x + w, y + 1, border);
        func_73734_a(x, y, x + 1, y + h, border);
        func_73734_a(x + w - 1, y, x + w, y + h, active ? 0xD8FFFFFF : 0x88000000);
        func_73734_a(x, y + h - 1, x + w, y + h, active ? 0xA0F4FCFF : 0x66418CB1);
        int col = active ? 0xFFFFFF : 0xF0FBFF;
        float s = 1.0f;
        if (field_146289_q.func_78256_a(text) > w - 6) s = 0.82f;
        if (field_146289_q.func_78256_a(text) > w - 3) s = 0.76f;
        int tw = Math.round(field_146289_q.func_78256_a(text) * s);
        int tx = x + Math.max(2, (w - tw) / 2);
        int ty = y + (s < 1.0f ? 4 : 3);
        drawScaledText(text, tx, ty, col, s, false);
    }

    /**
     * The pill is the scaled text width plus 6 (3 pixels each side) and 8 high. The width is
     * returned so the caller can place the title after it; 30-unit text gives round(21.6) = 22, so
     * the pill is 28 wide. Both gradient colours are forced opaque.
     */
    private int drawMiniTagPill(int x, int y, String text, int color) {
        float scale = 0.72f;
        int textW = field_146289_q.func_78256_a(text);
        int w = Math.max(1, Math.round(textW * scale)) + 6;
        int h = 8;
        int top = 0xFF000000 | brighten(color, 1.14f);
        int bottom = 0xFF000000 | darken(color, 0.74f);
        func_73733_a(x, y, x + w, y + h, top, bottom);
        func_73734_a(x, y, x + w, y + 1, 0xB0FFFFFF);
        func_73734_a(x, y, x + 1, y + h, 0x80FFFFFF);
        func_73734_a(x + w - 1, y, x + w, y + h, 0x70000000);
        drawScaledText(text, x + 3, y + 1, 0xFFFFFF, scale, false);
        return w;
    }

    /**
     * Rows are 9 pixels tall from y + 15, and the count is limited both by the number of summaries
     * and by (h - 18) / 9, never below 1. With h = 74 that is 56 / 9 = 6 rows.
     */
    private int getNewsEntryAt(int mouseX, int mouseY, int x, int y, int w, int h) {
        int rowH = 9;
        int rowY = y + 15;
        int maxRows = Math.min(news.size(), Math.max(1, (h - 18) / rowH));
        if (mouseX < x + 4 || mouseX > x + w - 4 || mouseY < rowY || mouseY > y + h - 4) return -1;
        int row = (mouseY - rowY) / rowH;
        if (row < 0 || row >= maxRows) return -1;
        return row;
    }

    /**
     * Uses the same rectangle as the lower feed panel. Rows whose detail comes only from an action
     * have no note and therefore get no tooltip.
     */
    private void drawNewsTooltip(int mouseX, int mouseY) {
        HubFeedEntry e = getHubFeedEntryAt(mouseX, mouseY, getGuiLeft() + 10, getGuiTop() + 118, 248, 74);
        HubNoteEntry note = getHubNoteForEntry(e);
        if (e == null || note == null) return;
        List<String> tip = new ArrayList<String>();
        // Colour codes are stripped from the tag and markup from the title, since the tooltip
        // applies its own colours.
        tip.add("§b" + stripMcColors(e.tagText) + " §f" + cleanPreviewName(note.title));
        tip.add("§7Click to open the detail page");
        tip.add("§8" + getFeedEntryDisplayDate(e));
        drawHoveringText(tip, mouseX + 6, mouseY - 4, field_146289_q);
    }



    /**
     * Wraps a built-in note in a temporary news row so it goes through the same path as feed rows;
     * an index outside HUB_NOTES is ignored.
     */
    private void openNewsEntryScreen(int idx) {
        if (idx < 0 || idx >= HUB_NOTES.length) return;
        openNewsEntryScreen(new HubFeedEntry(1, "NEWS", 0x97D41C, HUB_NOTES[idx].title, "TODAY", idx, HUB_NOTES[idx].actionType));
    }

    /**
     * Opens the detail page when the row has a note; otherwise it runs the row's action directly.
     */
    private void openNewsEntryScreen(HubFeedEntry e) {
        if (e == null) return;
        HubNoteEntry note = getHubNoteForEntry(e);
        if (note != null) {
            if (field_146297_k != null) field_146297_k.func_147108_a(new GuiHubNoteDetailScreen(note));
            return;
        }
        performHubNoteAction(e.actionType);
    }

    /**
     * Action 1 reopens this same hub instance; the other codes open a new page or the invite link,
     * and unknown codes do nothing.
     */
    private void performHubNoteAction(int actionType) {
        if (field_146297_k == null) return;

        switch (actionType) {
            case 1: // reload/home
                field_146297_k.func_147108_a(this);
                break;
            case 2: // social
                openExternalLink("https://discord.gg/example");
                break;
            case 3: // info tabs
                field_146297_k.func_147108_a(new GuiItemInfoScreen());
                break;
            case 4: // news tabs
                field_146297_k.func_147108_a(new GuiNewsScreen());
                break;
            case 5: // hex tabs
                field_146297_k.func_147108_a(new GuiHexHelpScreen());
                break;
            case 6: // server info tabs
                field_146297_k.func_147108_a(new GuiServerInfoScreen());
                break;
            default:
                break;
        }
    }

    /**
     * Action 0 and unknown codes reuse the action 1 icon, so the detail page's action button
     * always shows an icon.
     */
    private ItemStack getNoteActionIcon(int actionType) {
        switch (actionType) {
            case 1: return new ItemStack(Items.field_151032_g);
            case 2: return new ItemStack(Items.field_151121_aF);
            case 3: return new ItemStack(Items.field_151122_aG);
            case 4: return new ItemStack(Items.field_151121_aF);
            case 5: return new ItemStack(Items.field_151111_aL);
            case 6: return new ItemStack(Items.field_151148_bJ);
            default: return new ItemStack(Items.field_151032_g);
        }
    }



    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // super runs first so the buttons get the click. Then only left clicks (button 0) are
        // handled here, and a click on a mini tab returns before the row test runs.
        super.func_73864_a(mouseX, mouseY, mouseButton);

        if (mouseButton != 0) return;

        int newsX = getGuiLeft() + 10;
        int newsY = getGuiTop() + 118;
        int newsW = 248;
        int newsH = 74;

        int mini = getHubMiniTabAt(mouseX, mouseY, newsX, newsY);
        if (mini >= 0) { hubNewsTab = mini; return; }

        HubFeedEntry feedEntry = getHubFeedEntryAt(mouseX, mouseY, newsX, newsY, newsW, newsH);
        if (feedEntry != null) {
            openNewsEntryScreen(feedEntry);
            return;
        }

    }

    /**
     * Shows the stack returned by the player's func_70694_bm with its name, or a fallback item
     * icon and hint text when nothing is held.
     */
    private void drawPreview(int x, int y, int w, int h, float tick) {
        ItemStack stack = (player != null) ? player.func_70694_bm() : null;

        int iconX = x + 12;
        int iconY = y + 26;
        int textX = x + 42;
        int textY = y + 20;
        int textW = w - 46;

        if (stack != null) {
            GL11.glPushMatrix();
            GL11.glTranslatef(iconX, iconY, 0.0F);
            GL11.glScalef(1.0F, 1.0F, 1.0F);
            drawItem(stack, 0, 0);
            GL11.glPopMatrix();

            String name = cleanPreviewName(stack.func_82833_r());
            if (name.isEmpty()) name = "Unknown Item";

            drawShadowedLine("Held Item", textX, textY, 0xEAFBFF);

            // Wrap the name to at most two lines, trimming the second to fit
            List<String> nameLines = field_146289_q.func_78271_c(name, textW);
            // The font's wrap can hand back nothing for some inputs, so the whole name is kept as
            // a single line in that case.
            if (nameLines == null || nameLines.isEmpty()) {
                nameLines = new ArrayList<String>();
                nameLines.add(name);
            }
            if (nameLines.size() > 2) {
                String second = String.valueOf(nameLines.get(1));
                nameLines = new ArrayList<String>(nameLines.subList(0, 2));
                nameLines.set(1, trimToWidth(second, textW));
            }

            int line2Y = textY + 12;
            for (int i = 0; i < nameLines.size(); i++) {
                drawTintedLine(String.valueOf(nameLines.get(i)), textX, line2Y + i * 10, 0xBEE9FF);
            }
            // The last line follows however many name lines were drawn; with two lines it sits at
            // textY + 12 + 20 + 2 = textY + 34.
            int line3Y = line2Y + nameLines.size() * 10 + 2;
            drawTintedLine("Preview: player hand", textX, line3Y, 0x9CC8DA);
        } else {
            drawItem(new ItemStack(Items.field_151159_an), iconX, iconY);

            drawShadowedLine("Preview", textX, textY, 0xEAFBFF);

            drawTintedLine("Hold an item to preview it.", textX, textY + 12, 0xBEE9FF);
            drawTintedLine("No held item detected.", textX, textY + 24, 0x9CC8DA);
        }
    }

    /**
     * Draws the mini tabs and up to five rows of the filtered feed. The row rectangle and the
     * five-row cap must match getHubFeedRowAt, which the click and tooltip code use to find the
     * same rows.
     */
    private void drawNews(int x, int y, int w, int h, int mouseX, int mouseY, float tick) {
        // Mini news tabs
        int tx = x + 6;
        int ty = y + 1;
        drawMiniNewsTab(tx, ty, 38, "All", hubNewsTab == 0);
        drawMiniNewsTab(tx + 40, ty, 46, "News", hubNewsTab == 1);
        drawMiniNewsTab(tx + 88, ty, 64, "Notices", hubNewsTab == 2);
        drawMiniNewsTab(tx + 154, ty, 76, "Activities", hubNewsTab == 3);

        List<HubFeedEntry> feed = getHubFeedForTab(hubNewsTab);
        int hovered = getHubFeedRowAt(mouseX, mouseY, x, y, w, h);

        int listX = x + 6;
        int listY = y + 22;
        int listW = w - 12;
        int rowH = 10;
        int rows = Math.min(5, feed.size());

        float metaScale = 0.78F;
        for (int i = 0; i < rows; i++) {
            HubFeedEntry e = feed.get(i);
            boolean over = (i == hovered);
            int ry = listY + i * rowH;
            // Row backgrounds are see-through gradients, brighter for the hovered row, with a
            // one-pixel divider at the bottom of each row.
            int c1 = over ? 0x3A49DFFF : 0x141C4156;
            int c2 = over ? 0x1A203B53 : 0x0B203B53;
            func_73733_a(listX, ry, listX + listW, ry + rowH - 1, c1, c2);
            func_73734_a(listX, ry + rowH - 1, listX + listW, ry + rowH, over ? 0x52B9F5FF : 0x2A2D607A);

            int pillX = listX + 3;
            int pillY = ry + 1;
            int pillW = drawMiniTagPill(pillX, pillY, e.tagText, e.tagColor);

            // The date is right-aligned 8 pixels inside the panel, and the title gets the space
            // between the pill and the date, but at least 20 pixels. Example: a 60-unit date at
            // 0.78 is 47 wide, so with w = 248 it starts at x + 193.
            String dateText = getFeedEntryDisplayDate(e);
            int dtw = field_146289_q.func_78256_a(dateText);
            int dateW = Math.round(dtw * metaScale);
            int dateX = x + w - 8 - dateW;

            int titleX = pillX + pillW + 7;
            int titleW = Math.max(20, dateX - titleX - 6);

            // Title scrolls within the space left of the date
            int titleColor = getHubFeedTitleColor(i, over);
            drawMarqueeScaledText(e.title, titleX, ry + 2, titleW, titleColor, metaScale, false, tick, false);
            int dateColor = getHubFeedDateColor(i, over);
            drawScaledText(dateText, dateX, ry + 2, dateColor, metaScale, false);
        }

        // An empty tab shows a hint instead of rows, so the panel never looks broken.
        if (rows <= 0) {
            field_146289_q.func_78276_b("No entries in this tab.", x + 8, y + 25, 0xDDF7FF);
        }
    }

    /**
     * Lists the player name and the world provider text from func_80007_l, then either socket
     * counts for the held stack or two placeholder lines. Names and world text are passed through
     * the font's func_78269_a with width w - 34.
     */
    private void drawStatus(int x, int y, int w, int h, float tick) {
        int tx = x + 6;
        int ty = y + 16;

        String playerName = (player != null) ? player.func_70005_c_() : "-";
        drawLabelValue("Player:", field_146289_q.func_78269_a(playerName, w - 34), tx, ty, 0xFFFFFF, 0x8EEBFF);
        ty += 10;

        String dim = "-";
        // Any failure reading the world leaves "-" in place so the rest of the panel still draws.
        try {
            if (player != null && player.field_70170_p != null && player.field_70170_p.field_73011_w != null) {
                dim = player.field_70170_p.field_73011_w.func_80007_l();
            }
        } catch (Throwable ignored) {
        }

        drawLabelValue("World:", field_146289_q.func_78269_a(dim, w - 34), tx, ty, 0xE8F9FF, 0xB5E7FF);
        ty += 10;

        ItemStack stack = (player != null) ? player.func_70694_bm() : null;
        if (stack != null) {
            int open = safeOpen(stack);
            int filled = safeFilled(stack);
            int max = safeMax(stack);

            drawLabelValue("Open:", String.valueOf(open), tx, ty, 0xEFFFF4, 0x8BFFB0);
            ty += 10;
            drawLabelValue("Filled:", String.valueOf(filled), tx, ty, 0xEFFFF4, 0x8BFFB0);
            ty += 10;
            // A negative maximum is drawn as the infinity sign. safeMax returns 0 on failure, so a
            // failing lookup shows 0 rather than infinity.
            drawLabelValue("Max:", (max < 0 ? "∞" : String.valueOf(max)), tx, ty, 0xEFFFF4, 0x8BFFB0);
        } else {
            drawFancyText("Held: none", tx, ty, new int[] {
                    0xFFEDED,
                    0xFFB0B0,
                    0xFF7F7F
            }, 0.05f, 0.015f, 0.02f, tick, true);
            ty += 10;
            drawFancyText("Status: ready", tx, ty, new int[] {
                    0xEDFFED,
                    0xA3FFA3,
                    0x59E07F
            }, 0.05f, 0.025f, 0.03f, tick, true);
        }
    }
    /**
     * These wrappers turn any Throwable from HexSocketAPI into 0, so a failing lookup shows zero
     * sockets instead of breaking the frame.
     */
    private int safeOpen(ItemStack stack) {
        try {
            return HexSocketAPI.getSocketsOpen(stack);
        } catch (Throwable t) {
            return 0;
        }
    }

    private int safeFilled(ItemStack stack) {
        try {
            return HexSocketAPI.getSocketsFilled(stack);
        } catch (Throwable t) {
            return 0;
        }
    }

    private int safeMax(ItemStack stack) {
        try {
            return HexSocketAPI.getSocketsMax(stack);
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Removes the section sign followed by a colour or style code, ignoring case; ampersand codes
     * are left in place.
     */
    private String stripMcColors(String s) {
        return s == null ? "" : s.replaceAll("(?i)§[0-9A-FK-OR]", "");
    }

    /**
     * Removes everything from a '<' to the next '>', so "a < b > c" becomes "a  c".
     */
    private String stripHexTags(String s) {
        return s == null ? "" : s.replaceAll("<[^>]+>", "");
    }

    // Strips color codes and tags and collapses whitespace
    private String cleanPreviewName(String s) {
        s = stripMcColors(s);
        s = stripHexTags(s);
        s = s.replaceAll("\\s+", " ").trim();
        return s;
    }

    /**
     * True for a section sign or ampersand followed by a code character, or for a '<' with a '>'
     * somewhere after it. Only the first '<' and the first '>' are compared, so "> then <tag>"
     * counts as plain.
     */
    private boolean hasExplicitStyledText(String s) {
        if (s == null || s.length() == 0) return false;
        if (s.matches(".*(?i)[§&][0-9A-FK-OR].*")) return true;
        int a = s.indexOf('<');
        int b = s.indexOf('>');
        return a >= 0 && b > a;
    }

    /**
     * Selected beats hovered, so a row that is both uses the selected palette.
     */
    private int[] getDefaultNewsHeaderPalette(boolean selected, boolean hovered) {
        if (selected) return PAL_NEWS_HEADER_SELECTED;
        if (hovered) return PAL_NEWS_HEADER_HOVER;
        return PAL_NEWS_HEADER;
    }

    // Pixel-based marquee, clipped to maxW; scrolls only when the text is wider than maxW
    private void drawDefaultNewsHeaderMarquee(String text, int x, int y, int maxW, boolean selected, boolean hovered, float scale, float tick) {
        // Draws only the cleaned text. Example: 100-unit text at scale 1 gives a gap of 18 and a
        // cycle of 118; copies are drawn every 118 pixels from x - offset, so a new copy enters as
        // the old one leaves.
        if (text == null || text.length() == 0 || maxW <= 2) return;
        String clean = cleanPreviewName(text);
        if (clean.length() == 0) return;
        int tw = field_146289_q.func_78256_a(clean);
        int drawW = Math.max(1, Math.round(tw * scale));
        int clipH = Math.max(10, Math.round((field_146289_q.field_78288_b + 2) * scale));
        // The scissor test is switched on before any copy is drawn and off at the end; leaving it
        // on would clip everything drawn afterwards.
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(x, y - 1, maxW, clipH);
        if (drawW <= maxW) {
            drawFancyScaledText(clean, x, y, getDefaultNewsHeaderPalette(selected, hovered),
                    hovered ? 0.12f : 0.08f, selected ? 0.04f : 0.03f, hovered ? 0.08f : 0.05f, tick, scale, true);
        } else {
            int gap = Math.max(12, Math.round(18f * scale));
            int cycle = drawW + gap;
            int off = (int) ((tick * 0.85f) % cycle);
            for (int dx = x - off; dx < x + maxW; dx += cycle) {
                drawFancyScaledText(clean, dx, y, getDefaultNewsHeaderPalette(selected, hovered),
                        hovered ? 0.12f : 0.08f, selected ? 0.04f : 0.03f, hovered ? 0.08f : 0.05f, tick, scale, true);
            }
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /**
     * Reads the display compound's Lore list, using the standard NBT type ids (10 for a compound,
     * 9 for a list, 8 for strings), and drops empty lines. Any NBT error returns the lines
     * collected so far.
     */
    private List<String> getItemInfoLoreLines(ItemStack stack) {
        List<String> out = new ArrayList<String>();
        if (stack == null) return out;
        try {
            if (stack.func_77942_o() && stack.func_77978_p() != null && stack.func_77978_p().func_150297_b("display", 10)) {
                NBTTagCompound display = stack.func_77978_p().func_74775_l("display");
                if (display != null && display.func_150297_b("Lore", 9)) {
                    NBTTagList lore = display.func_150295_c("Lore", 8);
                    for (int i = 0; i < lore.func_74745_c(); i++) {
                        String line = lore.func_150307_f(i);
                        if (line != null && line.length() > 0) out.add(line);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    /**
     * The whole tag as text, used as the haystack for the regex readers below; empty when the
     * stack has no tag.
     */
    private String getItemInfoNbtDump(ItemStack stack) {
        if (stack == null) return "";
        try {
            if (!stack.func_77942_o() || stack.func_77978_p() == null) return "";
            return String.valueOf(stack.func_77978_p());
        } catch (Throwable ignored) {
            return "";
        }
    }



    /**
     * Collects cleaned lore lines first, then every quoted run of 2 to 96 characters without
     * quotes from the NBT text, skipping duplicates. The quoted pass stops once the list holds 96
     * strings; a tag containing Name:"Blade" adds "Blade".
     */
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

    /**
     * Takes the first match only, ignoring case, and reads group 1 as an int. No match, a bad
     * pattern or a number that does not parse all give -1, which callers treat as absent.
     */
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

    /**
     * Same as the int version but returns group 1 as text, or "" when nothing matches.
     */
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

    /**
     * Strips codes and tags, lowercases, keeps only letters, '_', '+', '-' and spaces, removes
     * spaces and hyphens, then maps known spellings to one key. Unknown text gives "". Examples:
     * "Pseudo Black" becomes "pseudoblack" and then "pseudo_black"; "E-Tech" becomes "etech".
     */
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

    /**
     * Search order: a rarity.key value in the NBT text, then a bare rarity value, then a bracketed
     * tag such as "[Rarity: Epic]" in the search lines, then the first line that mentions any key
     * from the order list. Example: with no NBT hints, a lore line "Legendary Blade" returns
     * "legendary".
     */
    private String getItemRarityKeyForInfo(ItemStack stack) {
        if (stack == null) return "";
        String dump = getItemInfoNbtDump(stack);
        // The pattern allows an optional quote before the value and reads letters, '_', '+', '-'
        // and spaces; normalizeItemRarityKey then rejects anything that is not a known key, and an
        // empty result lets the next search step run.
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
        // Longer and more specific names come first, so "uncommon" is not taken as "common" and
        // "pseudo_black" is not taken as "black".
        String[] order = new String[]{"pseudo_black", "black", "effervescent+", "effervescent", "glitch", "seraph", "pearlescent", "legendary", "epic", "etech", "rare", "uncommon", "common"};
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i)).toLowerCase();
            for (int j = 0; j < order.length; j++) {
                String k = order[j];
                // Each key is tried with its underscore as a space too, so plain lore such as
                // "pseudo black" matches.
                String spaced = k.replace("_", " ");
                if (line.indexOf(spaced) >= 0 || line.indexOf(k) >= 0) return k;
            }
        }
        return "";
    }

    /**
     * Normalises first, so raw text can be passed in; anything unknown or empty is labelled
     * "Unknown".
     */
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

    /**
     * Single value colour per rarity; unknown keys draw white.
     */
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

    /**
     * Three-stop palette per rarity for animated titles and the toggle button; unknown keys get
     * PAL_BTN_TOGGLE_ALT.
     */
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

    /**
     * Takes the larger of combine_count in the NBT text and the N of the first "combine: N / M" in
     * each search line; absent values give 0. Example: NBT combine_count:2 with a lore line
     * "Combine: 3/5" gives 3.
     */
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

    /**
     * The largest M of every "combine: N / M" in the NBT text and the search lines; -1 when none
     * is found, which buildInfoRows treats as no cap.
     */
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

    /**
     * The largest of reroll_count, glitch.rerolls, and the N of "rerolls: N" or "rerolls: N/M"
     * anywhere in the NBT text or the search lines; 0 when none is found.
     */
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

    /**
     * The largest M of "rerolls: N/M"; -1 when no pair is found, which hides the "/M" part of the
     * label.
     */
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

    /**
     * Reads "evolved: tier N" ignoring case, so a lore line "Evolved: Tier 2" gives 2; 0 means not
     * evolved.
     */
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

    /**
     * Lists up to two gem labels with [A] for animated and [E] for evolved, plus "+N" for the
     * rest. Example with entries A, B and C where B is animated: "A, B [A] +1". Without entries it
     * shows the filled socket count, or "None".
     */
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

    /**
     * Reads up to three socketed gems through HexSocketAPI. The gem key comes from the API, else
     * from the gem's HexGemKey or GemKey string tag; the label prefers a custom display name
     * (func_82837_s), then the prettified key, and the effect type is added in parentheses.
     */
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
        // Lines that are clearly stat or label lines are skipped before the keyword test, because
        // general keys such as "gem" or "orb" would otherwise match them.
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
            // The set keeps the first-seen order and drops repeated names; the whole cleaned line
            // is prettified into the label.
            found.add(prettyGemNameForInfo(clean));
            if (found.size() >= 3) break;
        }
        for (String s : found) out.add(new OrbPreviewEntry(null, s, false, false));
        return out;
    }

    /**
     * Turns a key or a texture path into a title. Example: "gems/orb_gem_dark_fire_16x16.png"
     * becomes "orb_gem_dark_fire_16x16.png", then "dark_fire_16x16", then "dark_fire", then "Dark
     * Fire". The size suffix is removed before the _anim_ rules, so "inferno_anim_fast_32x32"
     * becomes "inferno".
     */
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
        // Splits camel-case joins, so "darkFire" becomes "dark Fire" before each word is
        // capitalised.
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

    /**
     * Animated means an "_anim_" marker, ignoring case, in the key passed in or in either gem key
     * tag.
     */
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

    /**
     * Evolved means a true HexEvolved tag, a HexGemSource of "evolved", or any lore line that
     * mentions "evolved".
     */
    private boolean isEvolvedGemForInfo(net.minecraft.item.ItemStack gem) {
        if (gem == null) return false;
        try {
            if (gem.func_77942_o() && gem.func_77978_p() != null) {
                NBTTagCompound tg = gem.func_77978_p();
                if (tg.func_74764_b("HexEvolved") && tg.func_74767_n("HexEvolved")) return true;
                if (tg.func_150297_b("HexGemSource", 8) && "evolved".equalsIgnoreCase(tg.func_74779_i("HexGemSource"))) return true;
            }
        } catch (Throwable ignored) {
        }

        java.util.List<String> lore = getItemInfoLoreLines(gem);
        for (int i = 0; i < lore.size(); i++) {
            String line = cleanPreviewName(String.valueOf(lore.get(i))).toLowerCase();
            if (line.indexOf("evolved") >= 0) return true;
        }
        return false;
    }

    /**
     * Returns the first of the three effect-type string tags found, cleaned of codes; "" when the
     * gem has none.
     */
    private String getGemEffectLabelForInfo(net.minecraft.item.ItemStack gem) {
        if (gem == null || !gem.func_77942_o() || gem.func_77978_p() == null) return "";
        try {
            NBTTagCompound tg = gem.func_77978_p();
            if (tg.func_150297_b("HexLightType", 8)) return cleanPreviewName(tg.func_74779_i("HexLightType"));
            if (tg.func_150297_b("HexVoidType", 8)) return cleanPreviewName(tg.func_74779_i("HexVoidType"));
            if (tg.func_150297_b("HexDarkFireType", 8)) return cleanPreviewName(tg.func_74779_i("HexDarkFireType"));
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Icons sit 16 pixels apart, at most three. A missing stack draws a 12-pixel box with "?", and
     * animated and evolved gems get one-pixel bars at y + 13 and y + 14 under the icon.
     */
    private void drawOrbPreviewIcons(List<OrbPreviewEntry> entries, int startX, int y) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        for (int i = 0; i < entries.size() && i < 3; i++) {
            OrbPreviewEntry entry = entries.get(i);
            int iconX = startX + (i * 16);
            if (entry.iconStack != null) {
                drawItem(entry.iconStack, iconX, y);
            } else {
                func_73733_a(iconX, y, iconX + 12, y + 12, 0xA0344A60, 0xA0203242);
                drawScaledText("?", iconX + 4, y + 3, 0xDDF6FF, 0.7f, true);
            }
            if (entry.animated) {
                func_73733_a(iconX, y + 13, iconX + 12, y + 14, 0xA048F6FF, 0xA01CC6FF);
            }
            if (entry.evolved) {
                func_73733_a(iconX, y + 14, iconX + 12, y + 15, 0xA0FFF1A0, 0xA0F6C53C);
            }
        }
    }

    /**
     * The label uses the font's shadowed draw; the value is trimmed so that at 0.8 scale it fits
     * valueMaxWidth.
     */
    private void drawItemInfoLabelValue(int labelX, int valueX, int y, String label, String value, int valueColor, int valueMaxWidth) {
        field_146289_q.func_78261_a(label, labelX, y, 0xFFFFFF);
        drawScaledText(trimToWidthScaled(value, valueMaxWidth, 0.8f), valueX, y + 1, valueColor, 0.8f, true);
    }

    /**
     * Drops one character at a time until the text plus "..." fits. If even "..." alone is too
     * wide, the loop empties the string and "..." is returned.
     */
    private String trimToWidth(String s, int maxWidth) {
        if (s == null) return "";
        if (field_146289_q.func_78256_a(s) <= maxWidth) return s;
        String ell = "...";
        while (!s.isEmpty() && field_146289_q.func_78256_a(s + ell) > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + ell;
    }

    /**
     * Converts a width on screen into font units by dividing by the scale, since the text is drawn
     * scaled; 92 at 0.8 gives 115 units. A scale of zero or less skips the conversion.
     */
    private String trimToWidthScaled(String s, int maxWidth, float scale) {
        if (scale <= 0.0f) return trimToWidth(s, maxWidth);
        int rawWidth = Math.max(1, (int) Math.floor((float) maxWidth / scale));
        return trimToWidth(s, rawWidth);
    }

    /**
     * Scales the matrix and divides the position by the scale, so the text still lands at (x, y)
     * on screen. Example: x = 40 at 0.8 draws at 50 in scaled space, which is 40 after scaling.
     * The push and pop keep the scale from leaking into later draws.
     */
    private void drawScaledText(String text, int x, int y, int color, float scale, boolean shadow) {
        if (text == null || text.isEmpty()) return;
        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 1f);
        float inv = 1f / scale;
        int drawX = Math.round(x * inv);
        int drawY = Math.round(y * inv);
        if (shadow) {
            field_146289_q.func_78261_a(text, drawX, drawY, color);
        } else {
            field_146289_q.func_78276_b(text, drawX, drawY, color);
        }
        GL11.glPopMatrix();
    }

    /**
     * Single-colour marquee with the same geometry as drawDefaultNewsHeaderMarquee: drawn once
     * when it fits, otherwise repeated copies scroll at 0.85 pixels per tick with a gap of max(12,
     * round(16 × scale)). cleanMarkup strips codes and tags first.
     */
    private void drawMarqueeScaledText(String text, int x, int y, int maxWidth, int color, float scale, boolean shadow, float tick, boolean cleanMarkup) {
        if (text == null || text.length() == 0 || maxWidth <= 2) return;
        String drawText = cleanMarkup ? cleanPreviewName(text) : text;
        if (drawText == null || drawText.length() == 0) return;

        int rawTextW = field_146289_q.func_78256_a(drawText);
        int scaledTextW = Math.max(1, Math.round(rawTextW * scale));
        int clipH = Math.max(10, Math.round((field_146289_q.field_78288_b + 2) * scale));
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(x, y - 1, maxWidth, clipH);
        if (scaledTextW <= maxWidth) {
            drawScaledText(drawText, x, y, color, scale, shadow);
        } else {
            int gap = Math.max(12, Math.round(16f * scale));
            int cycle = scaledTextW + gap;
            int offset = (int) ((tick * 0.85f) % cycle);
            for (int drawX = x - offset; drawX < x + maxWidth; drawX += cycle) {
                drawScaledText(drawText, drawX, y, color, scale, shadow);
            }
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /**
     * A scale of zero or less is treated as 1 so the inverse below never divides by zero.
     */
    private void drawFancyScaledText(String text, int x, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, float scale, boolean shadow) {
        if (text == null || text.length() == 0) return;
        if (scale <= 0f) scale = 1f;
        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 1f);
        float inv = 1f / scale;
        int drawX = Math.round(x * inv);
        int drawY = Math.round(y * inv);
        drawFancyText(text, drawX, drawY, palette, scrollSpeed, pulseAmp, pulseSpeed, tick, shadow);
        GL11.glPopMatrix();
    }

    /**
     * Centres on the scaled width; 80-unit text at 0.9 is 72 wide, so it starts 36 pixels left of
     * centerX.
     */
    private void drawCenteredFancyScaledText(String text, int centerX, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, float scale, boolean shadow) {
        if (text == null || text.length() == 0) return;
        int scaledWidth = Math.round(field_146289_q.func_78256_a(text) * scale);
        int drawX = centerX - (scaledWidth / 2);
        drawFancyScaledText(text, drawX, y, palette, scrollSpeed, pulseAmp, pulseSpeed, tick, scale, shadow);
    }

    private void drawNyanCatArea(int x, int y, int w, int h, float tick) {
        drawAnimatedNyanCat(x, y, w, h, tick);
    }

    /**
     * Driven by the time value from Minecraft.func_71386_F rather than ticks: the frame changes
     * every 70 units through 16 frames, and the sprite moves one pixel every 32 units across a
     * travel of w + 42, entering from the left. Only the part inside the lane is drawn, with U
     * cropped to match. Example: w = 96 gives travel 138; at phase 20, drawX = x - 22, so 20
     * pixels show and U starts 22/42 into the frame.
     */
    private void drawAnimatedNyanCat(int x, int y, int w, int h, float tick) {
        final int frameCount = 16;
        final int frameW = 42;
        final int frameH = 28;

        long now = Minecraft.func_71386_F();
        int frame = (int) ((now / 70L) % frameCount);
        int drawW = frameW;
        int drawH = frameH;
        int laneY = y + Math.max(0, (h - drawH) / 2);

        int travel = w + drawW;
        int phase = (int) ((now / 32L) % travel);
        int drawX = x - drawW + phase;
        // At phase 0 the sprite sits just left of the lane, so nothing is drawn for that moment.
        if (drawX + drawW <= x || drawX >= x + w) return;

        float texW = frameCount * (float) frameW;
        float u0 = (frame * frameW) / texW;
        float u1 = ((frame + 1) * frameW) / texW;

        int clipX0 = Math.max(drawX, x);
        int clipX1 = Math.min(drawX + drawW, x + w);
        int visibleW = clipX1 - clipX0;
        if (visibleW <= 0) return;

        // The U range is cut in the same ratio as the visible width, so the cropped quad shows the
        // matching slice of the frame instead of squeezing the whole frame.
        float du = (u1 - u0) * ((float) visibleW / drawW);
        float clipU0 = u0 + (u1 - u0) * ((float) (clipX0 - drawX) / drawW);
        float clipU1 = clipU0 + du;

        GL11.glColor4f(1f, 1f, 1f, 1f);
        field_146297_k.func_110434_K().func_110577_a(TEX_NYAN_STRIP);

        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(clipX0, laneY + drawH, field_73735_i, clipU0, 1.0);
        t.func_78374_a(clipX0 + visibleW, laneY + drawH, field_73735_i, clipU1, 1.0);
        t.func_78374_a(clipX0 + visibleW, laneY, field_73735_i, clipU1, 0.0);
        t.func_78374_a(clipX0, laneY, field_73735_i, clipU0, 0.0);
        t.func_78381_a();
    }

    /**
     * Turns on GUI item lighting (RenderHelper.func_74520_c) and depth testing around the item
     * renderer call, then turns both off again so later flat drawing is neither lit nor depth
     * tested.
     */
    private void drawItem(net.minecraft.item.ItemStack stack, int x, int y) {
        if (stack == null) return;
        RenderHelper.func_74520_c();
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        field_146296_j.func_82406_b(field_146289_q, field_146297_k.func_110434_K(), stack, x, y);
        RenderHelper.func_74518_a();
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    /**
     * Fixed haze bands, twinkles and halos placed by offsets from the panel corner. The twinkles
     * have staggered phases so they do not pulse together.
     */
    private void drawAmbientOverlay(int x, int y, float tick) {
        drawSoftHaze(x + 96, y + 12, 138, 22, 0x18FFFFFF, 0x00FFFFFF);
        drawSoftHaze(x + 188, y + 18, 118, 20, 0x14EAF8FF, 0x00EAF8FF);
        drawSoftHaze(x + 248, y + 26, 92, 22, 0x12F4FBFF, 0x00F4FBFF);
        drawSoftHaze(x + 252, y + 40, 110, 28, 0x0EDCF4FF, 0x00DCF4FF);
        drawSoftHaze(x + 10, y + 84, 98, 18, 0x0CFFFFFF, 0x00FFFFFF);

        drawTwinkle(x + 286, y + 24, tick, 0.0f, 0xFFFFFF);
        drawTwinkle(x + 302, y + 22, tick, 0.8f, 0xEAFBFF);
        drawTwinkle(x + 332, y + 48, tick, 1.6f, 0xF7FEFF);
        drawTwinkle(x + 346, y + 68, tick, 2.2f, 0xDFF7FF);
        drawTwinkle(x + 176, y + 30, tick, 2.7f, 0xF0FCFF);

        drawHalo(x + 324, y + 52, 20, 0x08FFFFFF);
        drawHalo(x + 210, y + 28, 18, 0x06EAF8FF);
    }

    /**
     * Two gradients fade from the edges to the middle row and back, and bands larger than 8 by 4
     * get an inner layer at 70 percent of the centre alpha.
     */
    private void drawSoftHaze(int x, int y, int w, int h, int centerColor, int edgeColor) {
        if (w <= 0 || h <= 0) return;
        int midY = y + h / 2;
        func_73733_a(x, y, x + w, midY, edgeColor, centerColor);
        func_73733_a(x, midY, x + w, y + h, centerColor, edgeColor);
        if (w > 8 && h > 4) {
            int inner = softenAlpha(centerColor, 0.70f);
            func_73733_a(x + 4, y + 2, x + w - 4, y + h - 2, inner, edgeColor);
        }
    }

    /**
     * The pulse runs from 0.55 to 1.0, so the centre alpha 0x23 + 0x78 × pulse spans about 101 to
     * 155 and the soft arm tips about 47 to 74.
     */
    private void drawTwinkle(int cx, int cy, float tick, float phase, int rgb) {
        float pulse = 0.55f + 0.45f * (0.5f + 0.5f * (float) Math.sin(tick * 0.12f + phase));
        int main = withAlpha(rgb, 0x23 + (int) (0x78 * pulse));
        int soft = withAlpha(rgb, 0x0E + (int) (0x3C * pulse));

        func_73734_a(cx - 1, cy, cx + 2, cy + 1, main);
        func_73734_a(cx, cy - 1, cx + 1, cy + 2, main);
        func_73734_a(cx - 2, cy, cx - 1, cy + 1, soft);
        func_73734_a(cx + 2, cy, cx + 3, cy + 1, soft);
        func_73734_a(cx, cy - 2, cx + 1, cy - 1, soft);
        func_73734_a(cx, cy + 2, cx + 1, cy + 3, soft);
    }

    /**
     * The top half fades from the softened colour at its top edge to clear at the centre line, and
     * the bottom half mirrors it.
     */
    private void drawHalo(int cx, int cy, int radius, int color) {
        if (radius <= 0) return;
        int soft = softenAlpha(color, 0.55f);
        func_73733_a(cx - radius, cy - radius, cx + radius, cy, soft, 0x00000000);
        func_73733_a(cx - radius, cy, cx + radius, cy + radius, 0x00000000, soft);
    }

    /**
     * Clamps alpha to 0 to 255 and replaces the colour's top byte with it.
     */
    private int withAlpha(int rgb, int alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 255) alpha = 255;
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Scales only the alpha byte; 0x18 (24) at 0.70 becomes 16.
     */
    private int softenAlpha(int color, float factor) {
        int alpha = (color >>> 24) & 0xFF;
        int rgb = color & 0x00FFFFFF;
        return withAlpha(rgb, (int) (alpha * factor));
    }

    /**
     * Lays the panel texture, then a header gradient whose colours depend on panelType, and a
     * faint shadow line under it. Type 1 returns before the title is drawn, because the feed
     * panels draw their own headers and tabs.
     */
    private void drawPanel(int x, int y, int w, int h, String title, int panelType, float tick) {
        drawTex(TEX_PANEL, x, y, w, h, 256, 256);

        int topA = 0x8426B9E4;
        int topB = 0x30124762;
        if (panelType == 1) {
            topA = 0x8C24B6E0;
            topB = 0x3410445A;
        } else if (panelType == 2) {
            topA = 0x841FAAD2;
            topB = 0x2C103D50;
        }
        func_73733_a(x + 1, y + 1, x + w - 1, y + 12, topA, topB);
        func_73733_a(x + 2, y + 13, x + w - 2, y + 14, 0x22000000, 0x00000000);

        if (panelType == 1) {
            return;
        }

        int[] palette = PAL_PREVIEW;
        if (panelType == 1) palette = PAL_NEWS;
        else if (panelType == 2) palette = PAL_STATUS;

        drawPanelTitle(title, x + 6, y + 3, w - 12, palette, tick);
    }

    /**
     * Draws one quad with U and V running from 0 to w/texW and h/texH, so only the top-left w by h
     * pixels of the texture are used; the 368 by 198 background from a 1024 by 512 image reaches U
     * 0.359 and V 0.387. The colour is reset to white first so an earlier tint does not carry
     * over.
     */
    private void drawTex(ResourceLocation tex, int x, int y, int w, int h, float texW, float texH) {
        GL11.glColor4f(1f, 1f, 1f, 1f);
        field_146297_k.func_110434_K().func_110577_a(tex);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(x, y + h, field_73735_i, 0.0, (double) h / texH);
        t.func_78374_a(x + w, y + h, field_73735_i, (double) w / texW, (double) h / texH);
        t.func_78374_a(x + w, y, field_73735_i, (double) w / texW, 0.0);
        t.func_78374_a(x, y, field_73735_i, 0.0, 0.0);
        t.func_78381_a();
    }

    /**
     * A title that fits is drawn once. A wider one scrolls at 0.60 pixels per tick with an
     * 18-pixel gap, clipped to the title strip.
     */
    private void drawPanelTitle(String title, int x, int y, int width, int[] palette, float tick) {
        if (title == null || title.length() == 0 || width <= 4) return;
        int textW = field_146289_q.func_78256_a(title);
        if (textW <= width) {
            drawFancyText(title, x, y, palette, 0.08f, 0.02f, 0.03f, tick, true);
            return;
        }
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(x, y, width, field_146289_q.field_78288_b + 2);
        int gap = 18;
        int cycle = textW + gap;
        int offset = (int) ((tick * 0.60f) % cycle);
        for (int drawX = x - offset; drawX < x + width; drawX += cycle) {
            drawFancyText(title, drawX, y, palette, 0.08f, 0.02f, 0.03f, tick, true);
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /**
     * Plain text goes to the palette marquee. Styled text is measured with its codes stripped but
     * drawn raw with the font, so the codes take effect.
     */
    private void drawHeaderSubtitleMarquee(String text, int x, int y, int width, int color, float tick) {
        if (text == null || text.length() == 0 || width <= 4) return;
        if (!hasExplicitStyledText(text)) {
            drawDefaultNewsHeaderMarquee(text, x, y, width, false, false, 1.0f, tick);
            return;
        }
        String clean = cleanPreviewName(text);
        int textW = field_146289_q.func_78256_a(clean);
        // Lock the subtitle to its panel width so long text never bleeds into neighbors.
        int clipX = x;
        int clipY = y;
        int clipW = width;
        int clipH = field_146289_q.field_78288_b + 2;
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        applyGuiScissor(clipX, clipY, clipW, clipH);
        if (textW <= width) {
            field_146289_q.func_78276_b(text, x, y, color);
        } else {
            int gap = 18;
            int cycle = textW + gap;
            int offset = (int) ((tick * 0.60f) % cycle);
            for (int drawX = x - offset; drawX < x + width; drawX += cycle) {
                field_146289_q.func_78276_b(text, drawX, y, color);
            }
        }
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    private void applyGuiScissor(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0 || field_146297_k == null) return;
        // Same scale factor as the GUI scaling, so GUI coordinates map to window pixels.
        int scaleFactor = 1;
        // A setting of 0 is treated as no upper limit; the loop then grows the factor while the
        // window still holds 320 by 240 GUI units at the next step.
        int guiScale = field_146297_k.field_71474_y.field_74335_Z;
        if (guiScale == 0) guiScale = 1000;
        while (scaleFactor < guiScale && (field_146297_k.field_71443_c / (scaleFactor + 1)) >= 320 && (field_146297_k.field_71440_d / (scaleFactor + 1)) >= 240) {
            scaleFactor++;
        }
        int scissorX = x * scaleFactor;
        // glScissor counts y from the bottom of the window, so the box's bottom edge is flipped
        // against field_71440_d. Example: factor 2, window height 480, y = 100 and h = 10 give 480
        // - 220 = 260.
        int scissorY = field_146297_k.field_71440_d - ((y + h) * scaleFactor);
        int scissorW = w * scaleFactor;
        int scissorH = h * scaleFactor;
        GL11.glScissor(scissorX, scissorY, scissorW, scissorH);
    }

    /**
     * The value starts after the label plus one space, so labels of any length stay aligned with
     * their values.
     */
    private void drawLabelValue(String label, String value, int x, int y, int labelColor, int valueColor) {
        field_146289_q.func_78276_b(label, x, y, labelColor);
        field_146289_q.func_78276_b(value, x + field_146289_q.func_78256_a(label + " "), y, valueColor);
    }

    /**
     * The shadow is drawn first, one pixel down and right at 18 percent brightness, so the text
     * covers it.
     */
    private void drawShadowedLine(String text, int x, int y, int color) {
        field_146289_q.func_78276_b(text, x + 1, y + 1, darken(color, 0.18f));
        field_146289_q.func_78276_b(text, x, y, color);
    }

    /**
     * Same drawing as drawShadowedLine; both names are used by different callers.
     */
    private void drawTintedLine(String text, int x, int y, int color) {
        field_146289_q.func_78276_b(text, x + 1, y + 1, darken(color, 0.18f));
        field_146289_q.func_78276_b(text, x, y, color);
    }

    /**
     * Uses the entity's tick counter plus partial ticks, so animations stay smooth between ticks.
     * Without any player it returns 0 and every animation stands still.
     */
    private float getAnimTicks(float partialTicks) {
        if (player != null) return player.field_70173_aa + partialTicks;
        if (field_146297_k != null && field_146297_k.field_71439_g != null) {
            return field_146297_k.field_71439_g.field_70173_aa + partialTicks;
        }
        return 0f;
    }

    private void drawCenteredBannerTitle(String text, int bannerX, int bannerY, int bannerW, int bannerH, float tick) {
        drawCenteredBannerTitle(text, bannerX, bannerY, bannerW, bannerH, tick, PAL_BANNER);
    }

    /**
     * Centres the title at 0.85 scale inside the banner minus 14 pixels on each side, then divides
     * by the scale to get coordinates in scaled space. Example: a 50-unit title is round(42.5) =
     * 43 wide; the padded width is 156 - 28 = 128, so it starts at bannerX + 14 + 42.
     */
    private void drawCenteredBannerTitle(String text, int bannerX, int bannerY, int bannerW, int bannerH, float tick, int[] palette) {
        if (text == null || text.length() == 0) {
            return;
        }

        float scale = 0.85f;

        int innerPad = 14;
        int safeX = bannerX + innerPad;
        int safeW = bannerW - (innerPad * 2);

        int rawTextW = this.field_146289_q.func_78256_a(text);
        int scaledTextW = Math.round(rawTextW * scale);
        int scaledTextH = Math.round(this.field_146289_q.field_78288_b * scale);

        int screenX = safeX + ((safeW - scaledTextW) / 2);
        int screenY = bannerY + ((bannerH - scaledTextH) / 2) - 1;

        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 1.0f);

        int localX = (int) (screenX / scale);
        int localY = (int) (screenY / scale);

        drawBannerTitle(text, localX, localY, tick, palette);

        GL11.glPopMatrix();
    }

    private void drawBannerTitle(String text, int x, int y, float tick) {
        drawBannerTitle(text, x, y, tick, PAL_BANNER);
    }

    /**
     * Each character gets its own palette colour at (i × 0.07 + tick × 0.0035) mod 1, brightened
     * by a pulse of plus or minus 1 percent, with a dark copy one pixel down and right.
     */
    private void drawBannerTitle(String text, int x, int y, float tick, int[] palette) {
        if (text == null || text.length() == 0) {
            return;
        }

        float pulse = 1.0f + (0.01f * (float) Math.sin(tick * 0.02f));
        int drawX = x;

        for (int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            float pos = ((i * 0.07f) + (tick * 0.0035f)) % 1.0f;
            if (pos < 0.0f) {
                pos += 1.0f;
            }

            int color = brighten(samplePalette(palette, pos), pulse);

            this.field_146289_q.func_78276_b(s, drawX + 1, y + 1, darken(color, 0.18f));
            this.field_146289_q.func_78276_b(s, drawX, y, color);

            drawX += this.field_146289_q.func_78256_a(s);
        }
    }

    /**
     * Colours each character from the palette at (i × 0.18 + tick × scrollSpeed) mod 1 and scales
     * it by the pulse. Example: the third character (i = 2) at tick 0 samples position 0.36.
     */
    private void drawFancyText(String text, int x, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, boolean shadow) {
        if (text == null || text.length() == 0) {
            return;
        }

        float pulse = 1.0f + (pulseAmp * (float) Math.sin(tick * pulseSpeed));
        int drawX = x;

        for (int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            float pos = ((i * 0.18f) + (tick * scrollSpeed)) % 1.0f;
            // Java's % keeps the sign, so a negative tick would give a negative position; adding 1
            // brings it back into range.
            if (pos < 0.0f) {
                pos += 1.0f;
            }

            int color = brighten(samplePalette(palette, pos), pulse);

            if (shadow) {
                this.field_146289_q.func_78276_b(s, drawX + 1, y + 1, darken(color, 0.18f));
            }

            this.field_146289_q.func_78276_b(s, drawX, y, color);
            drawX += this.field_146289_q.func_78256_a(s);
        }
    }

    /**
     * Maps pos in 0 to 1 across the stops. With three stops and pos 0.75, scaled is 1.5, idx is 1,
     * and the result is halfway between stops 1 and 2. A pos of 1 or more returns the last stop.
     */
    private int samplePalette(int[] palette, float pos) {
        if (palette == null || palette.length == 0) {
            return 0xFFFFFF;
        }
        if (palette.length == 1) {
            return palette[0];
        }

        float scaled = pos * (palette.length - 1);
        int idx = (int) scaled;
        if (idx >= palette.length - 1) {
            return palette[palette.length - 1];
        }

        float local = scaled - idx;
        return lerpColor(palette[idx], palette[idx + 1], local);
    }

    /**
     * Blends each channel separately and truncates toward the first colour; alpha is dropped, so
     * the result is plain RGB.
     */
    private int lerpColor(int a, int b, float t) {
        int ar = (a >> 16) & 255;
        int ag = (a >> 8) & 255;
        int ab = a & 255;

        int br = (b >> 16) & 255;
        int bg = (b >> 8) & 255;
        int bb = b & 255;

        int rr = ar + (int) ((br - ar) * t);
        int rg = ag + (int) ((bg - ag) * t);
        int rb = ab + (int) ((bb - ab) * t);

        return (rr << 16) | (rg << 8) | rb;
    }

    /**
     * Scales each channel and clamps it to 0 to 255; the alpha byte is dropped.
     */
    private int darken(int color, float factor) {
        int r = (int) (((color >> 16) & 255) * factor);
        int g = (int) (((color >> 8) & 255) * factor);
        int b = (int) ((color & 255) * factor);

        if (r < 0) r = 0;
        if (r > 255) r = 255;
        if (g < 0) g = 0;
        if (g > 255) g = 255;
        if (b < 0) b = 0;
        if (b > 255) b = 255;

        return (r << 16) | (g << 8) | b;
    }

    /**
     * Same math as darken with factors above 1, where the clamp matters: 0xC6 at 1.14 gives 225.7,
     * truncated to 225, and any channel past 255 stops at 255.
     */
    private int brighten(int color, float factor) {
        int r = (int) (((color >> 16) & 255) * factor);
        int g = (int) (((color >> 8) & 255) * factor);
        int b = (int) ((color & 255) * factor);

        if (r < 0) r = 0;
        if (r > 255) r = 255;
        if (g < 0) g = 0;
        if (g > 255) g = 255;
        if (b < 0) b = 0;
        if (b > 255) b = 255;

        return (r << 16) | (g << 8) | b;
    }

    /**
     * One switch serves the buttons of every hub page. Ids that are not listed, such as those of
     * the news, detail and guide pages, fall to the default palette.
     */
    private int[] getButtonPalette(int id) {
        switch (id) {
            case 0:
                return PAL_BTN_DISCORD;
            case 1:
                return PAL_BTN_INFO;
            case 6:
                return PAL_BTN_NEWS;
            case 3:
                return PAL_BTN_HELP;
            case 4:
                return PAL_BTN_SERVER;
            case 5:
                return PAL_BTN_CLOSE;
            case 400:
                return PAL_BTN_BACK_ALT;
            case 401:
                return PAL_BTN_HELP_ALT;
            case 402:
                return PAL_BTN_CLOSE_ALT;
            case 403:
            {
                // Tinted by the held item's rarity when the player holds something
                ItemStack held = (this.player != null) ? this.player.func_70694_bm() : null;
                // Nothing held keeps the plain toggle palette; otherwise the rarity search over
                // the stack runs, on every frame the button is drawn.
                if (held == null) {
                    return PAL_BTN_TOGGLE_ALT;
                }

                String rarityKey = getItemRarityKeyForInfo(held);
                return getItemRarityPalette(rarityKey);
            }
            default:
                return PAL_BTN_DISCORD;
        }
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    /**
     * Wraps each entry to width, moves down lineStep per wrapped line, and adds 2 extra pixels
     * between entries; null entries draw as blank lines.
     */
    private void drawWrappedLines(List<String> lines, int x, int y, int width, int color, int lineStep) {
        if (lines == null || this.field_146289_q == null) {
            return;
        }

        int drawY = y;

        for (int i = 0; i < lines.size(); i++) {
            Object rawLineObj = lines.get(i);
            String line = (rawLineObj == null) ? "" : String.valueOf(rawLineObj);

            List<?> wrapped = this.field_146289_q.func_78271_c(line, width);
            for (int j = 0; j < wrapped.size(); j++) {
                Object wrappedLineObj = wrapped.get(j);
                String wrappedLine = String.valueOf(wrappedLineObj);
                this.field_146289_q.func_78276_b(wrappedLine, x, drawY, color);
                drawY += lineStep;
            }

            drawY += 2;
        }
    }

    /**
     * Builds the long notes text and wraps it to width. Empty entries are kept as blank rows
     * directly instead of being wrapped, so each still takes one line.
     */
    private List<String> buildNewsWrappedLines(int width) {
        List<String> raw = new ArrayList<String>();
        raw.add("§b§lNews / Notes");
        raw.add("§7This page keeps the full version of the hub notes so the main panel can stay short and readable.");
        raw.add("");
        raw.add("§f• §b/hexhub§f opens this menu.");
        raw.add("§f• §dDiscord§f opens the invite in your browser.");
        raw.add("§f• §6Item Info§f opens the held-item screen instead of printing to chat.");
        raw.add("§f• §bHex Help§f explains the §f/hexhelp§f command from inside the GUI.");
        raw.add("§f• §5Server Info§f opens the getting-started / tutorial page.");
        raw.add("§f• §dNyan Cat§f animates in the left lane because yes.");
        raw.add("");
        raw.add("§7Mouse wheel and §ePage Up / Page Down§7 work on pages that scroll.");
        raw.add("§7This hub is meant to stay readable on the main screen, so longer notes belong here instead of being cut off.");
        raw.add("");
        raw.add("§aTip:");
        raw.add("§7Use this page for fuller notes, reminders, patch blurbs, event info, or command hints later.");

        List<String> wrapped = new ArrayList<String>();

        for (int i = 0; i < raw.size(); i++) {
            String line = raw.get(i);
            if (line == null || line.length() == 0) {
                wrapped.add("");
                continue;
            }

            List<?> parts = this.field_146289_q.func_78271_c(line, width);
            for (int j = 0; j < parts.size(); j++) {
                wrapped.add(String.valueOf(parts.get(j)));
            }
        }

        return wrapped;
    }

    /**
     * Text for the Hex Help page, wrapped to width the same way. The example lines show markup
     * source as written; whether it renders depends on the font in use.
     */
    private List<String> buildHexHelpWrappedLines(int width) {
        List<String> raw = new ArrayList<String>();
        raw.add("§f§l/hexhelp§r §fis the chat command version of the Hex guide.");
        raw.add("§fIt points players toward hub tools, socket item info, lore page controls, and other common shortcuts.");
        raw.add("§7This screen is the in-GUI version of that same help.");
        raw.add("");
        raw.add("§ePG UP §7= scroll up   §ePG DN §7= scroll down");
        raw.add("§eMouse wheel §7works here too.");
        raw.add("");
        raw.add("§d§l— Vibrant examples to try —");
        raw.add("§6Sunset Shine §7→ §f<grad #FF6A00 #FFDD55>Sunset Shine</grad>");
        raw.add("§bDeep Ocean §7→ §f<grad #00C6FF #0072FF>Deep Ocean</grad>");
        raw.add("§dNeon Pop §7→ §f<grad #00FF88 #FFFFFF #FF00AA>Neon Pop</grad>");
        raw.add("§cR§6a§ei§an§bb§9o§dw §7→ §f<rbw>R A I N B O W</rbw>");
        raw.add("§6Fire Macro §7→ §f&xfiregRaging Block C&/xfireg");
        raw.add("§aAngel Macro §7→ §f&xangelgHoly Light&/xangelg");
        raw.add("§bWave Rainbow §7→ §f&xwavebwWavy Prism&/xwavebw");
        raw.add("§dPulse Gradient §7→ §f&xpulsegPulse Core&/xpulseg");
        raw.add("");
        raw.add("§fHEX HUB is meant to open on init.");
        raw.add("§fSo this button explains §b/hexhelp§f inside the GUI instead of auto-sending a chat command.");
        raw.add("§fPlayers can still type §b/hexhelp§f whenever they want the command version.");

        List<String> wrapped = new ArrayList<String>();

        for (int i = 0; i < raw.size(); i++) {
            String line = raw.get(i);
            if (line == null || line.length() == 0) {
                wrapped.add("");
                continue;
            }

            List<?> parts = this.field_146289_q.func_78271_c(line, width);
            for (int j = 0; j < parts.size(); j++) {
                wrapped.add(String.valueOf(parts.get(j)));
            }
        }

        return wrapped;
    }

    /**
     * Text for the Server Info page, personalised with the player's name and wrapped to width;
     * empty entries stay blank rows.
     */
    private List<String> buildServerInfoWrappedLines(int width) {
        List<String> raw = new ArrayList<String>();

        // "Player" stands in when the screen was opened without a player.
        String playerName = (this.player != null) ? this.player.func_70005_c_() : "Player";

        raw.add("§6§lHello §e" + playerName + "§6, §aWelcome to §bDragon Block Raging Craft§a!");
        raw.add("§7This is the §etutorial§7 on what to do to get started.");
        raw.add("");
        raw.add("§ePG UP §7= scroll up   §ePG DN §7= scroll down §8(to read all of this)");
        raw.add("§8====================================================");
        raw.add("");
        raw.add("§6§l— Getting Started —");
        raw.add("§e1§7. Do the NPC tutorial §8(optional)");
        raw.add("§e2§7. Type §f!training§7 to go there §c(a bit challenging at level 1)");
        raw.add("§e3§7. Type §f!dungeon§7 to go there §a(recommended to start here)");
        raw.add("");
        raw.add("§bFor other help, use §f!help§b — we have custom commands!");
        raw.add("");
        raw.add("§6§l— Systems —");
        raw.add("§7Some systems you can focus on §8(optional)§7 are §eRarity Items§7 and §dOrbs§7.");
        raw.add("§eRarity Items§7: drop a weapon, gear, or even an accessory to roll random stats and rarity.");
        raw.add("§7If you are unhappy with what you got, try your luck with §f!reroll§7. It can reroll up to 30 times and costs around §a3k TP§7.");
        raw.add("");
        raw.add("§5§lHex Socket Stuff");
        raw.add("§dOrbs§7: you can get these from killing vanilla mobs.");
        raw.add("§7Socket limits: §bArmor = 2 slots§7, §dAccessories = 1 slot§7, §6Weapons = 3 slots§7.");
        raw.add("§7To open a slot do §f/hexsocket gui§7 and hold §fLeft Shift§7 so the opener tab is visible.");
        raw.add("§7In the opener GUI, put in a catalyst §8(iron, gold, diamond, emerald, nether star)§7.");
        raw.add("§7Or just use §f/hexsocket opener§7 directly.");
        raw.add("§7To socket, do §f/hexsocket gui§7 and plug in your item plus orb/gem/pill.");
        raw.add("");
        raw.add("§7We now have an §6automatic auction system§7 so you can put bids in to get unique items from the board.");
        raw.add("§7We also host §dDiscord ping events§7 and sometimes server-side events here too.");
        raw.add("");
        raw.add("§3§lCustom Skills");
        raw.add("§7Right now we have custom ki blasts §8(need balancing haha)§7 that you can get at §fSatan City / old spawn§7 for now.");
        raw.add("§7Other custom skill types, both active and passive, can be learned from masters at §fSatan City§7 and §fTown§7. Both are warps.");
        raw.add("");
        raw.add("§e§lRarity Sub Systems");
        raw.add("§7There is combining of items to make them stronger, but right now it is super strict.");
        raw.add("§7You need the §oSame§r §7item and rarity to combine the two.");
        raw.add("§7There is also a §btransfer system§7 as well, but it has some limits.");
        raw.add("");
        raw.add("§3§lNPC / Quest Information");
        raw.add("§7Some NPCs do transform mid fight and fire ki blasts, just a heads up.");
        raw.add("§7They scale on your level and will usually be a bit stronger than you, but not by anything too extreme.");
        raw.add("");
        raw.add("§c§lThis will repeat until you type \"§f!I Understand§c\" so the tutorial is read and understood.");

        List<String> wrapped = new ArrayList<String>();

        for (int i = 0; i < raw.size(); i++) {
            String line = raw.get(i);
            if (line == null || line.length() == 0) {
                wrapped.add("");
                continue;
            }

            List<?> parts = this.field_146289_q.func_78271_c(line, width);
            for (int j = 0; j < parts.size(); j++) {
                wrapped.add(String.valueOf(parts.get(j)));
            }
        }

        return wrapped;
    }

    /**
     * Draws one 16-pixel frame of the portal strip stretched to size. The frame advances every 3
     * ticks; at tick 100 it is 33 % 32 = 1, so V runs from 16/512 to 32/512.
     */
    private void drawAnimatedPortalIcon(int x, int y, int size, float tick) {
        int frameH = 16;
        int totalFrames = 32;
        // The portal texture is a vertical strip of 16px frames, 512px tall
        int frame = ((int) (tick / 3.0f)) % totalFrames;

        float v0 = (frame * frameH) / 512.0f;
        float v1 = ((frame + 1) * frameH) / 512.0f;

        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        this.field_146297_k.func_110434_K().func_110577_a(TEX_PORTAL);

        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a((double) x,        (double) (y + size), (double) this.field_73735_i, 0.0D, (double) v1);
        t.func_78374_a((double) (x + size), (double) (y + size), (double) this.field_73735_i, 1.0D, (double) v1);
        t.func_78374_a((double) (x + size), (double) y,        (double) this.field_73735_i, 1.0D, (double) v0);
        t.func_78374_a((double) x,        (double) y,        (double) this.field_73735_i, 0.0D, (double) v0);
        t.func_78381_a();
    }

    // =====================================================================
    // Nested News / Notice Screen
    // =====================================================================
    private class GuiNewsScreen extends GuiScreen {
        /**
         * Ids 250 to 253 do not clash with the hub's own ids, and getButtonPalette gives these
         * buttons its default palette.
         */
        private static final int BTN_BACK_NEWS = 250;
        private static final int BTN_OPEN_NEWS = 251;
        private static final int BTN_CLOSE_NEWS = 252;
        private static final int BTN_REFRESH_NEWS = 253;

        /**
         * scroll is the first visible index. hoveredRow and selectedRow are indices into the
         * filtered list of the current tab, not into the full feed, so a tab change must reset
         * them.
         */
        private int scroll;
        private int selectedTab = 0;
        private int hoveredRow = -1;
        private int selectedRow = -1;

        @Override
        public void func_73866_w_() {
            // Rebuilt on every init, so the button positions follow resizing like the main hub
            // does.
            super.func_73866_w_();
            this.field_146292_n.clear();

            int x = getGuiLeft();
            int y = getGuiTop();

            this.field_146292_n.add(new HubButton(BTN_BACK_NEWS, x + 260, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_OPEN_NEWS, x + 260, y + 66, 96, 22, "Open", "Selected entry", new ItemStack(Items.field_151122_aG)));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_NEWS, x + 260, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
            this.field_146292_n.add(new GuiButton(BTN_REFRESH_NEWS, x + 268, y + 166, 80, 14, "Refresh"));

            // The feed may have changed since the last init, so the scroll is clamped again.
            clampScroll();
        }

        protected void func_146284_a(GuiButton button) {
            if (button == null) return;

            switch (button.field_146127_k) {
                case BTN_BACK_NEWS:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    }
                    return;
                case BTN_OPEN_NEWS:
                    openSelectedEntry();
                    return;
                case BTN_CLOSE_NEWS:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(null);
                    }
                    return;
                case BTN_REFRESH_NEWS:
                    // A forced reload, then selection and scroll reset, since the old indices
                    // refer to the previous list.
                    GuiHubMenu.this.reloadHubFeedNow(true);
                    GuiHubMenu.this.sendLocalMessage("Hub feed refreshed: " + GuiHubMenu.this.getHubFeedStatusText() + ".");
                    selectedRow = -1;
                    scroll = 0;
                    clampScroll();
                    return;
                default:
                    return;
            }
        }

        /**
         * Rebuilt from the live feed on every call, with the same filter rule as getHubFeedForTab.
         */
        private List<HubFeedEntry> getVisibleFeed() {
            List<HubFeedEntry> out = new ArrayList<HubFeedEntry>();
            List<HubFeedEntry> source = GuiHubMenu.this.getActiveHubFeed();
            for (int i = 0; i < source.size(); i++) {
                HubFeedEntry entry = source.get(i);
                if (selectedTab == 0 || entry.tab == selectedTab) {
                    out.add(entry);
                }
            }
            return out;
        }

        private String getTabName(int tab) {
            switch (tab) {
                case 1: return "News";
                case 2: return "Notices";
                case 3: return "Activities";
                case 0:
                default:
                    return "All";
            }
        }

        private int getVisibleRowCount() {
            return 6;
        }

        /**
         * Example: 10 filtered rows with 6 visible give a maximum scroll of 4; fewer than 6 rows
         * give 0.
         */
        private int getMaxScroll() {
            int total = getVisibleFeed().size();
            return Math.max(0, total - getVisibleRowCount());
        }

        private void clampScroll() {
            if (scroll < 0) scroll = 0;
            int max = getMaxScroll();
            if (scroll > max) scroll = max;
        }

        private void changeScroll(int delta) {
            scroll += delta;
            clampScroll();
        }

        /**
         * The tabs overlap by one pixel because each next tab starts at the previous width minus
         * one.
         */
        private int[] getNewsTabWidths() {
            return new int[] { 54, 57, 68, 64 };
        }

        /**
         * The tabs are tested left to right, so the shared pixel belongs to the left tab. With
         * widths 54 and 57, tab 0 covers x + 10 to x + 63 and tab 1 runs from x + 64 to x + 119.
         */
        private int getTabAt(int mouseX, int mouseY, int x, int y) {
            int tabY = y + 41;
            int tabH = 18;
            int[] widths = getNewsTabWidths();
            int drawX = x + 10;

            for (int i = 0; i < widths.length; i++) {
                int tabW = widths[i];
                if (mouseX >= drawX && mouseX < drawX + tabW && mouseY >= tabY && mouseY < tabY + tabH) {
                    return i;
                }
                drawX += (tabW - 1);
            }
            return -1;
        }

        /**
         * Returns an index into the filtered list (scroll plus the row on screen). Rows are 15
         * tall from y + 62; with scroll 2, mouseY at y + 80 gives row (80 - 62) / 15 = 1, so index
         * 3.
         */
        private int getFeedRowAt(int mouseX, int mouseY, int x, int y) {
            int listX = x + 10;
            int listY = y + 62;
            int listW = 246;
            int rowH = 15;
            int visible = Math.min(getVisibleFeed().size() - scroll, getVisibleRowCount());

            if (mouseX < listX || mouseX > listX + listW) return -1;
            if (mouseY < listY || mouseY >= listY + (visible * rowH)) return -1;

            int row = (mouseY - listY) / rowH;
            if (row < 0 || row >= visible) return -1;
            return scroll + row;
        }

        /**
         * Values outside 0 to 3 are ignored; a valid tab resets scroll, selection and hover
         * because they belong to the old list.
         */
        private void setSelectedTab(int tab) {
            if (tab < 0 || tab > 3) return;
            selectedTab = tab;
            scroll = 0;
            selectedRow = -1;
            hoveredRow = -1;
            clampScroll();
        }

        private void openFeedEntry(HubFeedEntry entry) {
            if (entry == null) return;
            GuiHubMenu.this.openNewsEntryScreen(entry);
        }

        /**
         * With no valid selection the first visible row is chosen and opened.
         */
        private void openSelectedEntry() {
            List<HubFeedEntry> visible = getVisibleFeed();
            if (visible.isEmpty()) return;
            if (selectedRow < 0 || selectedRow >= visible.size()) {
                selectedRow = 0;
            }
            openFeedEntry(visible.get(selectedRow));
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            // PgUp and PgDn scroll three rows, the arrows move the selection, Enter opens it, and
            // R forces a reload. Other keys go to super inside a catch.
            if (keyCode == Keyboard.KEY_PRIOR) {
                changeScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                changeScroll(3);
                return;
            }
            if (keyCode == Keyboard.KEY_UP) {
                // Up with no selection does nothing, while Down with no selection selects the
                // first row.
                if (selectedRow > 0) selectedRow--;
                clampScrollToSelected();
                return;
            }
            if (keyCode == Keyboard.KEY_DOWN) {
                List<HubFeedEntry> visible = getVisibleFeed();
                if (!visible.isEmpty()) {
                    if (selectedRow < 0) selectedRow = 0;
                    else if (selectedRow < visible.size() - 1) selectedRow++;
                    clampScrollToSelected();
                }
                return;
            }
            if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
                openSelectedEntry();
                return;
            }
            if (keyCode == Keyboard.KEY_R) {
                GuiHubMenu.this.reloadHubFeedNow(true);
                GuiHubMenu.this.sendLocalMessage("Hub feed refreshed: " + GuiHubMenu.this.getHubFeedStatusText() + ".");
                selectedRow = -1;
                scroll = 0;
                clampScroll();
                return;
            }
            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {
            }
        }

        /**
         * Scrolls just enough to bring the selection into view. Example: selectedRow 8 with scroll
         * 0 and 6 visible rows gives scroll 8 - 6 + 1 = 3.
         */
        private void clampScrollToSelected() {
            if (selectedRow < 0) return;
            if (selectedRow < scroll) scroll = selectedRow;
            int maxVisible = getVisibleRowCount();
            if (selectedRow >= scroll + maxVisible) {
                scroll = selectedRow - maxVisible + 1;
            }
            clampScroll();
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            // One row per wheel event in the direction of the wheel, whatever its size.
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) changeScroll(-1);
            else if (wheel < 0) changeScroll(1);
        }

        @Override
        protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
            super.func_73864_a(mouseX, mouseY, mouseButton);
            if (mouseButton != 0) return;

            int x = getGuiLeft();
            int y = getGuiTop();

            // The tab strip is tested first; a click on it never reaches the row test.
            int tab = getTabAt(mouseX, mouseY, x, y);
            if (tab >= 0) {
                setSelectedTab(tab);
                return;
            }

            int row = getFeedRowAt(mouseX, mouseY, x, y);
            if (row >= 0) {
                // A click both selects and opens the row, so the Open button matters mostly for
                // keyboard selection.
                selectedRow = row;
                List<HubFeedEntry> visible = getVisibleFeed();
                if (row < visible.size()) {
                    openFeedEntry(visible.get(row));
                }
            }
        }

        /**
         * The label is centred in the tab and drawn 5 pixels below its top.
         */
        private void drawTab(int x, int y, int w, int h, String text, boolean active) {
            int top = active ? 0xD8CFEFFF : 0xB42792B8;
            int bottom = active ? 0xD87FD5EF : 0xB4146C95;
            int border = active ? 0xCCFFFFFF : 0x886EE9FF;

            func_73733_a(x, y, x + w, y + h, top, bottom);
            func_73734_a(x, y, x + w, y + 1, border);
            func_73734_a(x, y, x + 1, y + h, border);
            func_73734_a(x + w - 1, y, x + w, y + h, border);

            int textColor = active ? 0xFFFFFF : 0xE3F9FF;
            GuiHubMenu.this.field_146289_q.func_78276_b(text, x + (w - GuiHubMenu.this.field_146289_q.func_78256_a(text)) / 2, y + 5, textColor);
        }

        /**
         * Same shape as the hub's mini pill but at 0.78 scale, 9 pixels high, with 7 pixels of
         * padding; the width is returned to place the title.
         */
        private int drawTagPill(int x, int y, String text, int color) {
            float scale = 0.78F;
            int rawTextW = GuiHubMenu.this.field_146289_q.func_78256_a(text);
            int scaledTextW = Math.max(1, Math.round(rawTextW * scale));
            int w = scaledTextW + 7;
            int h = 9;
            int light = GuiHubMenu.this.brighten(color, 1.18F);
            int dark = GuiHubMenu.this.darken(color, 0.68F);

            func_73733_a(x, y, x + w, y + h, 0xFF000000 | light, 0xFF000000 | dark);
            func_73734_a(x, y, x + w, y + 1, 0xB0FFFFFF);
            func_73734_a(x, y, x + 1, y + h, 0x90FFFFFF);
            func_73734_a(x + w - 1, y, x + w, y + h, 0x70000000);
            GuiHubMenu.this.drawScaledText(text, x + 3, y + 1, 0xFFFFFF, scale, false);
            return w;
        }

        private void drawFeedRows(int x, int y, int mouseX, int mouseY) {
            List<HubFeedEntry> visible = getVisibleFeed();
            // hoveredRow is recomputed here every frame from the mouse, so it only holds for the
            // frame being drawn.
            hoveredRow = getFeedRowAt(mouseX, mouseY, getGuiLeft(), getGuiTop());

            int listX = x + 10;
            int rowY = y + 62;
            int rowW = 246;
            int rowH = 15;
            // When scroll reaches past the end of a shorter list the count is zero or less and no
            // rows are drawn.
            int visibleRows = Math.min(visible.size() - scroll, getVisibleRowCount());

            for (int i = 0; i < visibleRows; i++) {
                int feedIndex = scroll + i;
                HubFeedEntry entry = visible.get(feedIndex);
                int top = rowY + (i * rowH);
                boolean hovered = feedIndex == hoveredRow;
                boolean selected = feedIndex == selectedRow;

                if (selected) {
                    func_73733_a(listX, top, listX + rowW, top + rowH - 1, 0x3CE1F8FF, 0x162E4E62);
                } else if (hovered) {
                    func_73733_a(listX, top, listX + rowW, top + rowH - 1, 0x2AB8EEFF, 0x121E4158);
                }

                func_73734_a(listX, top + rowH - 1, listX + rowW, top + rowH, 0x2F7ACAE2);

                int pillW = drawTagPill(listX + 4, top + 3, entry.tagText, entry.tagColor);

                int titleX = listX + 4 + pillW + 7;
                float compactScale = 0.82F;
                String displayDate = GuiHubMenu.this.getFeedEntryDisplayDate(entry);
                int rawDateW = GuiHubMenu.this.field_146289_q.func_78256_a(displayDate);
                int scaledDateW = Math.round(rawDateW * compactScale);
                // The title gets the row width minus the pill area, the date and margins. Styled
                // titles use the single-colour marquee with their own codes; plain ones use the
                // palette marquee, which reacts to hover and selection.
                int maxTitleW = rowW - 46 - scaledDateW - 8;
                int titleColor = selected ? 0xFFFFFF : (hovered ? 0xEAFBFF : 0xD7F5FF);
                int dateColor = selected ? 0x8FF7FF : (hovered ? 0x7CEEFF : 0x47D9E8);
                float titleTick = GuiHubMenu.this.getAnimTicks(0.0F);

                if (GuiHubMenu.this.hasExplicitStyledText(entry.title)) {
                    GuiHubMenu.this.drawMarqueeScaledText(entry.title, titleX, top + 4, maxTitleW, titleColor, compactScale, false, titleTick, false);
                } else {
                    GuiHubMenu.this.drawDefaultNewsHeaderMarquee(entry.title, titleX, top + 4, maxTitleW, selected, hovered, compactScale, titleTick);
                }
                GuiHubMenu.this.drawScaledText(displayDate, listX + rowW - scaledDateW - 4, top + 4, dateColor, compactScale, false);
            }
        }

        /**
         * Draws the short source and update labels in the Feed Info panel, each trimmed to 80
         * pixels at 0.78 scale.
         */
        private void drawSelectionSummary(int x, int y) {
            int infoX = x + 266;
            int infoY = y + 142;
            float infoScale = 0.78F;
            int infoWidth = 80;
            String srcLine = "Src: " + GuiHubMenu.this.getHubFeedSourceShortName();
            String updLine = "Upd: " + GuiHubMenu.this.getHubFeedCompactUpdatedLabel();

            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(srcLine, infoWidth, infoScale), infoX, infoY, 0xE7FCFF, infoScale, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(updLine, infoWidth, infoScale), infoX, infoY + 12, 0xD8F1FF, infoScale, false);
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            // Uses the same frame as the hub: background, overlay and banner first, then the feed
            // panel with its tab strip, rows and counts, and the buttons from super last.
            func_146276_q_();
            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = GuiHubMenu.this.getAnimTicks(partialTicks);

            GuiHubMenu.this.drawTex(TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            GuiHubMenu.this.drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            GuiHubMenu.this.drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            GuiHubMenu.this.drawCenteredBannerTitle("NEWS", bannerX, bannerY, bannerW, bannerH, tick);

            List<HubFeedEntry> visible = getVisibleFeed();
            HubFeedEntry selected = null;
            if (!visible.isEmpty()) {
                int idx = selectedRow;
                if (idx < 0 || idx >= visible.size()) {
                    idx = 0;
                }
                selected = visible.get(idx);
            }

            GuiHubMenu.this.drawScaledText("DATE", x + 262, y + 34, 0x8FF7FF, 0.78F, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.getCurrentHubDate(), x + 294, y + 34, 0xD7F8FF, 0.78F, false);
            GuiHubMenu.this.drawScaledText("SRC", x + 262, y + 44, 0x8FF7FF, 0.72F, false);
            GuiHubMenu.this.drawScaledText(GuiHubMenu.this.trimToWidthScaled(GuiHubMenu.this.getHubFeedSourceName(), 42, 0.72F), x + 285, y + 44, 0xD7F8FF, 0.72F, false);

            GuiHubMenu.this.drawPanel(x + 10, y + 40, 246, 132, "News Feed", 1, tick);
            GuiHubMenu.this.drawPanel(x + 260, y + 118, 96, 74, "Feed Info", 2, tick);

            // Header bars behind the tabs of the feed panel, then dark fills for both list areas.
            int leftPanelX = x + 10;
            int leftPanelY = y + 40;
            int leftPanelW = 246;
            func_73733_a(leftPanelX + 1, leftPanelY + 1, leftPanelX + leftPanelW - 1, leftPanelY + 19, 0xF034A8D4, 0xE0186C96);
            func_73734_a(leftPanelX + 1, leftPanelY + 18, leftPanelX + leftPanelW - 1, leftPanelY + 19, 0xAA52DFFF);
            func_73734_a(leftPanelX + 1, leftPanelY + 19, leftPanelX + leftPanelW - 1, leftPanelY + 21, 0xCC1F7EA9);
            func_73733_a(x + 16, y + 58, x + 250, y + 166, 0x8A294B61, 0x8A1D3443);
            func_73733_a(x + 266, y + 132, x + 350, y + 185, 0x8A294B61, 0x8A1D3443);

            int tabX = x + 10;
            int tabY = y + 41;
            int[] tabWidths = getNewsTabWidths();
            int drawTabX = tabX;
            drawTab(drawTabX, tabY, tabWidths[0], 18, "All", selectedTab == 0);
            drawTabX += (tabWidths[0] - 1);
            drawTab(drawTabX, tabY, tabWidths[1], 18, "News", selectedTab == 1);
            drawTabX += (tabWidths[1] - 1);
            drawTab(drawTabX, tabY, tabWidths[2], 18, "Notices", selectedTab == 2);
            drawTabX += (tabWidths[2] - 1);
            drawTab(drawTabX, tabY, tabWidths[3], 18, "Activities", selectedTab == 3);

            drawFeedRows(x, y, mouseX, mouseY);
            drawSelectionSummary(x, y);

            // Example: 10 rows with scroll 4 show "Showing 5-10 / 10"; an empty tab shows "0-0 /
            // 0".
            visible = getVisibleFeed();
            int total = visible.size();
            int shownFrom = total <= 0 ? 0 : scroll + 1;
            int shownTo = total <= 0 ? 0 : Math.min(total, scroll + getVisibleRowCount());

            GuiHubMenu.this.drawScaledText("Showing " + shownFrom + "-" + shownTo + " / " + total, x + 18, y + 157, 0xFFF1A6, 0.74F, false);
            GuiHubMenu.this.drawScaledText("Click a row to open it. Press R to refresh.", x + 18, y + 166, 0xA9E8FF, 0.68F, false);

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        public boolean func_73868_f() {
            return false;
        }
    }

    /**
     * Detail page for one note: its paragraphs scroll ten lines at a time, and the middle button
     * runs the note's action and is labelled from the note.
     */
    private class GuiHubNoteDetailScreen extends GuiScreen {

        private static final int BTN_BACK_NOTE = 150;
        private static final int BTN_ACTION_NOTE = 151;
        private static final int BTN_CLOSE_NOTE = 152;

        private final HubNoteEntry noteEntry;
        private int detailScroll;

        private GuiHubNoteDetailScreen(int noteIndex) {
            // The index is clamped into the array, so -5 opens the first note and 99 the last.
            this(HUB_NOTES[Math.max(0, Math.min(noteIndex, HUB_NOTES.length - 1))]);
        }

        private GuiHubNoteDetailScreen(HubNoteEntry noteEntry) {
            // A null note falls back to the first built-in note, so later code can read the entry
            // without checks.
            this.noteEntry = noteEntry != null ? noteEntry : HUB_NOTES[0];
        }

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            this.field_146292_n.clear();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();
            HubNoteEntry entry = this.noteEntry;

            this.field_146292_n.add(new HubButton(BTN_BACK_NOTE, x + 262, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            // The action button takes its labels and icon from the note, so each page's middle
            // button matches what it does.
            this.field_146292_n.add(new HubButton(BTN_ACTION_NOTE, x + 262, y + 66, 96, 22, entry.actionTitle, entry.actionSubtitle, GuiHubMenu.this.getNoteActionIcon(entry.actionType)));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_NOTE, x + 262, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) {
                return;
            }

            switch (button.field_146127_k) {
                case BTN_BACK_NOTE:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    }
                    break;
                case BTN_ACTION_NOTE:
                    GuiHubMenu.this.performHubNoteAction(this.noteEntry.actionType);
                    break;
                case BTN_CLOSE_NOTE:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(null);
                    }
                    break;
                default:
                    break;
            }
        }

        // Wrapped body lines, with an empty line between detail paragraphs
        private List<String> buildDetailWrappedLines(int width) {
            // Rebuilt on every call, which includes each frame and each scroll step, so changes to
            // the note text show at once.
            List<String> raw = new ArrayList<String>();
            for (int i = 0; i < this.noteEntry.details.length; i++) {
                raw.add(EnumChatFormatting.WHITE + this.noteEntry.details[i]);
            }

            List<String> wrapped = new ArrayList<String>();
            for (int i = 0; i < raw.size(); i++) {
                String line = String.valueOf(raw.get(i));
                @SuppressWarnings("unchecked")
                List<String> parts = GuiHubMenu.this.field_146289_q.func_78271_c(line, 214);
                if (parts == null || parts.isEmpty()) {
                    wrapped.add("");
                } else {
                    for (int j = 0; j < parts.size(); j++) {
                        wrapped.add(String.valueOf(parts.get(j)));
                    }
                }

                // A blank line separates paragraphs but none follows the last one, so the line
                // count is not padded.
                if (i < raw.size() - 1) {
                    wrapped.add("");
                }
            }
            return wrapped;
        }

        private int getVisibleDetailLineCount() {
            return 10;
        }

        /**
         * Example: 14 wrapped lines with 10 visible give a maximum scroll of 4.
         */
        private int getMaxDetailScroll() {
            int total = this.buildDetailWrappedLines(214).size();
            return Math.max(0, total - this.getVisibleDetailLineCount());
        }

        private void changeDetailScroll(int delta) {
            this.detailScroll += delta;
            if (this.detailScroll < 0) {
                this.detailScroll = 0;
            }
            int max = this.getMaxDetailScroll();
            if (this.detailScroll > max) {
                this.detailScroll = max;
            }
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            // PgUp and PgDn move three lines, the arrow keys one, and other keys go to super
            // inside a catch.
            if (keyCode == Keyboard.KEY_PRIOR) {
                this.changeDetailScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                this.changeDetailScroll(3);
                return;
            }
            if (keyCode == Keyboard.KEY_UP) {
                this.changeDetailScroll(-1);
                return;
            }
            if (keyCode == Keyboard.KEY_DOWN) {
                this.changeDetailScroll(1);
                return;
            }

            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {}
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) {
                this.changeDetailScroll(-1);
            } else if (wheel < 0) {
                this.changeDetailScroll(1);
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            this.func_146276_q_();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();
            float tick = GuiHubMenu.this.getAnimTicks(partialTicks);
            HubNoteEntry entry = this.noteEntry;

            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            GuiHubMenu.this.drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            GuiHubMenu.this.drawCenteredBannerTitle(entry.bannerTitle, bannerX, bannerY, bannerW, bannerH, tick);

            GuiHubMenu.this.drawPanel(x + 10, y + 40, 236, 132, "", 0, tick);
            GuiHubMenu.this.drawPanel(x + 254, y + 118, 92, 54, entry.actionTitle, 2, tick);

            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 240, y + 160, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 260, y + 132, x + 340, y + 156, 0x8A294B61, 0x8A1D3443);

            String cleanTitle = GuiHubMenu.this.cleanPreviewName(entry.title);
            // The title is cleaned before the marquee, so codes in note titles are not shown as
            // raw characters.
            GuiHubMenu.this.drawHeaderSubtitleMarquee(cleanTitle, x + 18, y + 44, 220, 0x00EAFBFF, tick);

            List<String> wrappedBody = this.buildDetailWrappedLines(214);
            int lineY = y + 60;
            // Draws up to ten lines from detailScroll, never past the end of the list.
            int maxLines = Math.min(this.getVisibleDetailLineCount(), Math.max(0, wrappedBody.size() - this.detailScroll));
            for (int i = 0; i < maxLines; i++) {
                String bodyLine = String.valueOf(wrappedBody.get(this.detailScroll + i));
                GuiHubMenu.this.field_146289_q.func_78276_b(bodyLine, x + 20, lineY + i * 10, 0x00F6FCFF);
            }

            // The help box wraps each line to 74 pixels and steps 10 pixels per line.
            GuiHubMenu.this.drawWrappedLines(
                    Arrays.asList(
                            EnumChatFormatting.GRAY + entry.actionSubtitle,
                            EnumChatFormatting.WHITE + "Back returns to the hub.",
                            EnumChatFormatting.DARK_GRAY + "PgUp / PgDn scroll"
                    ),
                    x + 264,
                    y + 128,
                    74,
                    0x00F6FCFF,
                    10
            );

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }

    /**
     * Scrolling page for buildHexHelpWrappedLines at width 220 with ten visible lines; its Back
     * and Close buttons work like those of the other pages.
     */
    private class GuiHexHelpScreen extends GuiScreen {

        private static final int BTN_BACK = 200;
        private static final int BTN_DISCORD_HELP = 201;
        private static final int BTN_CLOSE_HELP = 202;

        private int scroll;

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            this.field_146292_n.clear();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();

            this.field_146292_n.add(new HubButton(BTN_BACK, x + 262, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_DISCORD_HELP, x + 262, y + 66, 96, 22, "Discord", "Open invite", null));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_HELP, x + 262, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) {
                return;
            }

            switch (button.field_146127_k) {
                case BTN_BACK:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    }
                    break;
                case BTN_DISCORD_HELP:
                    GuiHubMenu.this.openExternalLink("https://invite.example/hubserver");
                    break;
                case BTN_CLOSE_HELP:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(null);
                    }
                    break;
                default:
                    break;
            }
        }

        private int getVisibleLineCount() {
            return 10;
        }

        /**
         * Wraps the whole text again on each call with the same width the draw uses, so the scroll
         * limit matches what is drawn.
         */
        private int getMaxScroll() {
            int total = GuiHubMenu.this.buildHexHelpWrappedLines(220).size();
            return Math.max(0, total - this.getVisibleLineCount());
        }

        private void changeScroll(int delta) {
            this.scroll += delta;
            if (this.scroll < 0) {
                this.scroll = 0;
            }
            int max = this.getMaxScroll();
            if (this.scroll > max) {
                this.scroll = max;
            }
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                this.changeScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                this.changeScroll(3);
                return;
            }

            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {}
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) {
                this.changeScroll(-1);
            } else if (wheel < 0) {
                this.changeScroll(1);
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            this.func_146276_q_();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();
            float tick = GuiHubMenu.this.getAnimTicks(partialTicks);

            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            GuiHubMenu.this.drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            GuiHubMenu.this.drawCenteredBannerTitle("HEX HELP", bannerX, bannerY, bannerW, bannerH, tick);

            GuiHubMenu.this.drawPanel(x + 10, y + 40, 240, 132, "What /hexhelp Does", 0, tick);
            GuiHubMenu.this.drawPanel(x + 250, y + 118, 98, 54, "Use Case", 2, tick);

            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 244, y + 166, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 256, y + 134, x + 342, y + 156, 0x8A294B61, 0x8A1D3443);

            List<String> wrapped = GuiHubMenu.this.buildHexHelpWrappedLines(220);
            int visible = this.getVisibleLineCount();
            int drawY = y + 60;
            // Draws from scroll for at most ten lines, stopping at the end of the list.
            for (int i = this.scroll; i < wrapped.size() && i < this.scroll + visible; i++) {
                String line = wrapped.get(i);
                GuiHubMenu.this.field_146289_q.func_78276_b(line, x + 20, drawY, 0x00F6FCFF);
                drawY += 10;
            }

            // "Line N" is the first visible line number, and the total is at least 1 so the label
            // never reads zero.
            GuiHubMenu.this.drawWrappedLines(
                    Arrays.asList(
                            EnumChatFormatting.YELLOW + "Mouse wheel",
                            EnumChatFormatting.YELLOW + "PG UP / DN",
                            EnumChatFormatting.GRAY + "Line " + (scroll + 1) + " / " + Math.max(1, wrapped.size())
                    ),
                    x + 260,
                    y + 128,
                    78,
                    0x00F6FCFF,
                    10
            );

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }

    /**
     * Scrolling page for buildServerInfoWrappedLines at width 214, laid out like the Hex Help page
     * with an animated portal icon in the side panel.
     */
    private class GuiServerInfoScreen extends GuiScreen {

        private static final int BTN_BACK_INFO = 300;
        private static final int BTN_DISCORD_INFO = 301;
        private static final int BTN_CLOSE_INFO = 302;

        private int scroll;

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            this.field_146292_n.clear();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();

            this.field_146292_n.add(new HubButton(BTN_BACK_INFO, x + 262, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            this.field_146292_n.add(new HubButton(BTN_DISCORD_INFO, x + 262, y + 66, 96, 22, "Discord", "Open invite", null));
            this.field_146292_n.add(new HubButton(BTN_CLOSE_INFO, x + 262, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) {
                return;
            }

            switch (button.field_146127_k) {
                case BTN_BACK_INFO:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(GuiHubMenu.this);
                    }
                    break;
                case BTN_DISCORD_INFO:
                    GuiHubMenu.this.openExternalLink("https://invite.example/hubserver");
                    break;
                case BTN_CLOSE_INFO:
                    if (this.field_146297_k != null) {
                        this.field_146297_k.func_147108_a(null);
                    }
                    break;
                default:
                    break;
            }
        }

        private int getVisibleLineCount() {
            return 10;
        }

        private int getMaxScroll() {
            // Uses width 214, the same as the draw call, so the limit matches the drawn lines.
            int total = GuiHubMenu.this.buildServerInfoWrappedLines(214).size();
            return Math.max(0, total - this.getVisibleLineCount());
        }

        private void changeScroll(int delta) {
            this.scroll += delta;
            if (this.scroll < 0) {
                this.scroll = 0;
            }
            int max = this.getMaxScroll();
            if (this.scroll > max) {
                this.scroll = max;
            }
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            if (keyCode == Keyboard.KEY_PRIOR) {
                this.changeScroll(-3);
                return;
            }
            if (keyCode == Keyboard.KEY_NEXT) {
                this.changeScroll(3);
                return;
            }

            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {}
        }

        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel > 0) {
                this.changeScroll(-1);
            } else if (wheel < 0) {
                this.changeScroll(1);
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            this.func_146276_q_();

            int x = GuiHubMenu.this.getGuiLeft();
            int y = GuiHubMenu.this.getGuiTop();
            float tick = GuiHubMenu.this.getAnimTicks(partialTicks);

            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BG, x, y, 368, 198, 1024.0F, 512.0F);
            GuiHubMenu.this.drawAmbientOverlay(x, y, tick);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;
            GuiHubMenu.this.drawTex(GuiHubMenu.TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156.0F, 32.0F);
            GuiHubMenu.this.drawCenteredBannerTitle("SERVER INFO", bannerX, bannerY, bannerW, bannerH, tick);

            GuiHubMenu.this.drawShadowedLine("Dragon Block Raging Craft starter guide", x + 118, y + 10, 0x00F4FBFF);

            GuiHubMenu.this.drawPanel(x + 10, y + 40, 236, 132, "Welcome / Getting Started", 0, tick);
            GuiHubMenu.this.drawPanel(x + 254, y + 118, 92, 54, "Scroll", 2, tick);

            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 240, y + 166, 0x8A294B61, 0x8A1D3443);
            GuiHubMenu.this.func_73733_a(x + 260, y + 132, x + 340, y + 166, 0x8A294B61, 0x8A1D3443);

            List<String> wrapped = GuiHubMenu.this.buildServerInfoWrappedLines(214);
            int visible = this.getVisibleLineCount();
            int drawY = y + 60;
            for (int i = this.scroll; i < wrapped.size() && i < this.scroll + visible; i++) {
                String line = wrapped.get(i);
                GuiHubMenu.this.field_146289_q.func_78276_b(line, x + 20, drawY, 0x00F6FCFF);
                drawY += 10;
            }

            // The icon takes 16 pixels at the left of the side box, and the hint text starts to
            // its right at x + 284.
            GuiHubMenu.this.drawAnimatedPortalIcon(x + 266, y + 136, 16, tick);

            GuiHubMenu.this.drawWrappedLines(
                    Arrays.asList(
                            EnumChatFormatting.YELLOW + "Page Up / Down",
                            EnumChatFormatting.WHITE + "Mouse wheel works too",
                            EnumChatFormatting.GRAY + "Line " + (scroll + 1) + " / " + Math.max(1, wrapped.size())
                    ),
                    x + 284,
                    y + 132,
                    54,
                    0x00F6FCFF,
                    10
            );

            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }

    /**
     * Held-item inspector with a simplified and a detailed mode. Rows come from buildInfoRows on
     * every frame, so they follow whatever the player holds, and two separate scroll positions
     * cover the stats list and the tips text.
     */
    private class GuiItemInfoScreen extends GuiScreen {
        private static final int BTN_BACK_ITEM = 400;
        private static final int BTN_HELP_ITEM = 401;
        private static final int BTN_CLOSE_ITEM = 402;
        private static final int BTN_TOGGLE_ITEM = 403;

        /**
         * The mode decides the row set and the row count; the two scroll values are reset whenever
         * the mode changes.
         */
        private boolean detailedMode = false;
        private int infoScroll = 0;
        private int tipsScroll = 0;

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            field_146292_n.clear();

            int x = getGuiLeft();
            int y = getGuiTop();

            // The toggle button's labels depend on the mode, so a mode change must rerun this
            // method to rebuild the button.
            field_146292_n.add(new HubButton(BTN_TOGGLE_ITEM, x + 262, y + 14, 96, 22, getToggleTitle(), getToggleSubtitle(), new ItemStack(Items.field_151121_aF)));
            field_146292_n.add(new HubButton(BTN_BACK_ITEM, x + 262, y + 40, 96, 22, "Back", "Return hub", new ItemStack(Items.field_151032_g)));
            field_146292_n.add(new HubButton(BTN_HELP_ITEM, x + 262, y + 66, 96, 22, "Hex Help", "Guide", new ItemStack(Items.field_151111_aL)));
            field_146292_n.add(new HubButton(BTN_CLOSE_ITEM, x + 262, y + 92, 96, 22, "Close", "Exit screen", new ItemStack(Items.field_151137_ax)));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button == null) return;

            switch (button.field_146127_k) {
                case BTN_TOGGLE_ITEM:
                    detailedMode = !detailedMode;
                    infoScroll = 0;
                    tipsScroll = 0;
                    // Runs init again so the toggle button shows the labels of the new mode.
                    func_73866_w_();
                    return;
                case BTN_BACK_ITEM:
                    if (field_146297_k != null) field_146297_k.func_147108_a(GuiHubMenu.this);
                    return;
                case BTN_HELP_ITEM:
                    if (field_146297_k != null) field_146297_k.func_147108_a(new GuiHexHelpScreen());
                    return;
                case BTN_CLOSE_ITEM:
                    if (field_146297_k != null) field_146297_k.func_147108_a(null);
                    return;
                default:
                    return;
            }
        }

        private String getToggleTitle() {
            return detailedMode ? "Simplified" : "Detailed";
        }

        private String getToggleSubtitle() {
            return detailedMode ? "Clean summary" : "More stats";
        }

        /**
         * Panel rectangles shared by the drawing code and the wheel hit tests, so both always
         * agree.
         */
        private int getHeldPanelX() {
            return getGuiLeft() + 10;
        }

        private int getHeldPanelY() {
            return getGuiTop() + 40;
        }

        private int getHeldPanelW() {
            return 236;
        }

        private int getHeldPanelH() {
            return 132;
        }

        private int getTipsPanelX() {
            return getGuiLeft() + 254;
        }

        private int getTipsPanelY() {
            return getGuiTop() + 116;
        }

        private int getTipsPanelW() {
            return 104;
        }

        private int getTipsPanelH() {
            return 72;
        }

        /**
         * Simplified mode builds exactly 8 rows, so with 8 visible it never scrolls; detailed mode
         * builds 12 rows with 7 visible.
         */
        private int getVisibleInfoRows() {
            return detailedMode ? 7 : 8;
        }

        /**
         * Example in detailed mode: 12 rows minus 7 visible gives a maximum scroll of 5.
         */
        private int getMaxInfoScroll(ItemStack stack) {
            int total = buildInfoRows(stack).size();
            return Math.max(0, total - getVisibleInfoRows());
        }

        private void changeInfoScroll(ItemStack stack, int delta) {
            infoScroll += delta;
            if (infoScroll < 0) infoScroll = 0;
            int max = getMaxInfoScroll(stack);
            if (infoScroll > max) infoScroll = max;
        }

        /**
         * Tips are wrapped to 84 pixels with a blank line between entries, and the text depends on
         * the mode.
         */
        private List<String> buildTipsWrappedLines() {
            List<String> raw = new ArrayList<String>();
            if (detailedMode) {
                raw.add("§fDetailed mode keeps the same text size and lets the stats panel scroll.");
                raw.add("§fThe top toggle uses the held item's rarity colors.");
                raw.add("§fOrb previews show the actual socketed gem icons when available.");
                raw.add("§fMouse wheel: stats or tips.");
            } else {
                raw.add("§fSimplified keeps the main held-item summary cleaner.");
                raw.add("§fDetailed adds item id, meta, and split socket values.");
                raw.add("§fOrb previews use the real socketed gem texture when possible.");
                raw.add("§fMouse wheel scrolls tips if they run long.");
            }
            raw.add("§fBack returns to hub.");
            raw.add("§fHex Help explains the command side.");

            List<String> wrapped = new ArrayList<String>();
            for (int i = 0; i < raw.size(); i++) {
                @SuppressWarnings("unchecked")
                List<String> split = (List<String>) GuiHubMenu.this.field_146289_q.func_78271_c(String.valueOf(raw.get(i)), 84);
                for (int j = 0; j < split.size(); j++) {
                    wrapped.add(String.valueOf(split.get(j)));
                }
                if (i < raw.size() - 1) wrapped.add("");
            }
            return wrapped;
        }

        private int getVisibleTipsLines() {
            return 5;
        }

        private int getMaxTipsScroll() {
            int total = buildTipsWrappedLines().size();
            return Math.max(0, total - getVisibleTipsLines());
        }

        private void changeTipsScroll(int delta) {
            tipsScroll += delta;
            if (tipsScroll < 0) tipsScroll = 0;
            int max = getMaxTipsScroll();
            if (tipsScroll > max) tipsScroll = max;
        }

        @Override
        protected void func_73869_a(char typedChar, int keyCode) {
            ItemStack stack = GuiHubMenu.this.player != null ? GuiHubMenu.this.player.func_70694_bm() : null;

            // 201 = Page Up, 209 = Page Down
            if (keyCode == 201) {
                // Page keys always move the tips and also move the stats in detailed mode.
                if (detailedMode) changeInfoScroll(stack, -3);
                changeTipsScroll(-2);
                return;
            }
            if (keyCode == 209) {
                if (detailedMode) changeInfoScroll(stack, 3);
                changeTipsScroll(2);
                return;
            }

            try {
                super.func_73869_a(typedChar, keyCode);
            } catch (Throwable ignored) {}
        }

        /**
         * Converts the raw mouse event position to GUI coordinates with y flipped. Over the tips
         * box the wheel scrolls tips; otherwise detailed mode scrolls the stats wherever the
         * pointer is, and simplified mode scrolls the tips.
         */
        @Override
        public void func_146274_d() {
            super.func_146274_d();
            int wheel = Mouse.getEventDWheel();
            if (wheel == 0) return;

            int delta = wheel > 0 ? -1 : 1;
            int mx = Mouse.getEventX() * this.field_146294_l / this.field_146297_k.field_71443_c;
            int my = this.field_146295_m - Mouse.getEventY() * this.field_146295_m / this.field_146297_k.field_71440_d - 1;

            int heldX = getHeldPanelX() + 8;
            int heldY = getHeldPanelY() + 18;
            int heldW = getHeldPanelW() - 16;
            int heldH = getHeldPanelH() - 24;

            int tipsX = getTipsPanelX() + 6;
            int tipsY = getTipsPanelY() + 16;
            int tipsW = getTipsPanelW() - 12;
            int tipsH = getTipsPanelH() - 20;

            ItemStack stack = GuiHubMenu.this.player != null ? GuiHubMenu.this.player.func_70694_bm() : null;
            boolean overHeld = mx >= heldX && my >= heldY && mx < heldX + heldW && my < heldY + heldH;
            boolean overTips = mx >= tipsX && my >= tipsY && mx < tipsX + tipsW && my < tipsY + tipsH;

            if (overTips) {
                changeTipsScroll(delta);
            } else if (detailedMode && overHeld) {
                changeInfoScroll(stack, delta);
            } else if (detailedMode) {
                changeInfoScroll(stack, delta);
            } else {
                changeTipsScroll(delta);
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            func_146276_q_();

            int x = getGuiLeft();
            int y = getGuiTop();
            float tick = getAnimTicks(partialTicks);

            int bannerX = x + 3;
            int bannerY = y + 2;
            int bannerW = 156;
            int bannerH = 32;

            drawTex(TEX_BG, x, y, 368, 198, 1024f, 512f);
            drawAmbientOverlay(x, y, tick);

            drawTex(TEX_BANNER, bannerX, bannerY, bannerW, bannerH, 156f, 32f);

            ItemStack stack = GuiHubMenu.this.player != null ? GuiHubMenu.this.player.func_70694_bm() : null;
            String rarityKey = getItemRarityKeyForInfo(stack);
            // The banner title takes the held item's rarity palette when a rarity is found, else
            // the normal banner palette.
            int[] bannerPalette = rarityKey.length() > 0 ? getItemRarityPalette(rarityKey) : PAL_BANNER;

            drawCenteredBannerTitle("ITEM INFO", bannerX, bannerY, bannerW, bannerH, tick, bannerPalette);

            drawPanel(getHeldPanelX(), getHeldPanelY(), getHeldPanelW(), getHeldPanelH(), "Held Item", 0, tick);
            drawPanel(getTipsPanelX(), getTipsPanelY(), getTipsPanelW(), getTipsPanelH(), "Tips", 2, tick);

            // Dark fills behind the held-item area and the tips area, plus a band across the top
            // of the held-item area behind the name.
            GuiHubMenu.this.func_73733_a(x + 16, y + 56, x + 240, y + 160, -1977005215, -1977797565);
            GuiHubMenu.this.func_73733_a(x + 18, y + 58, x + 238, y + 94, 979019218, 406347910);
            GuiHubMenu.this.func_73733_a(getTipsPanelX() + 6, getTipsPanelY() + 16, getTipsPanelX() + getTipsPanelW() - 6, getTipsPanelY() + getTipsPanelH() - 12, -1977005215, -1977797565);

            if (stack != null) {
                drawHeldItemInfo(stack, x, y);
            } else {
                drawWrappedLines(Arrays.asList(
                        "§fYou are not holding an item.",
                        "§7Pick something up and reopen Item Info.",
                        "§7This page reads held-item lore, sockets, rarity, combine, reroll, and evolve hints."
                ), x + 20, y + 64, 214, 16186623, 10);
            }

            drawTipsText();
            super.func_73863_a(mouseX, mouseY, partialTicks);
        }

        /**
         * Builds the rows in display order. A cap or maximum of -1 or 0 drops the "/N" part:
         * combine 3 with cap 5 shows "3/5", with cap -1 just "3". The socket label reads open /
         * filled / max.
         */
        private List<ItemInfoRow> buildInfoRows(ItemStack stack) {
            List<ItemInfoRow> rows = new ArrayList<ItemInfoRow>();
            if (stack == null) return rows;

            String rarityKey = getItemRarityKeyForInfo(stack);
            getItemRarityColor(rarityKey);
            String rarityLabel = formatItemRarityLabel(rarityKey);
            int combineCur = getItemCombineCountForInfo(stack);
            int combineCap = getItemCombineCapForInfo(stack);
            String combineLabel = combineCap > 0 ? (combineCur + "/" + combineCap) : String.valueOf(combineCur);
            int rerollCur = getItemRerollCountForInfo(stack);
            int rerollMax = getItemRerollMaxForInfo(stack);
            String rerollLabel = rerollMax > 0 ? (rerollCur + "/" + rerollMax) : String.valueOf(rerollCur);
            int evolvedTier = getItemEvolvedTierForInfo(stack);
            String evolvedLabel = evolvedTier > 0 ? ("Tier " + evolvedTier) : "No";
            int open = safeOpen(stack);
            int filled = safeFilled(stack);
            int max = safeMax(stack);
            // A negative maximum shows as the infinity sign.
            String socketLabel = open + " / " + filled + " / " + (max < 0 ? "∞" : String.valueOf(max));
            String orbLabel = getItemOrbSummaryForInfo(stack);

            rows.add(new ItemInfoRow("Type:", getTypeName(stack), 16777045));
            rows.add(new ItemInfoRow("Rarity:", rarityLabel, getItemRarityColor(rarityKey)));
            rows.add(new ItemInfoRow("Stack:", String.valueOf(stack.field_77994_a), 5635925));
            // Detailed mode swaps the combined socket row for the registry name, meta and three
            // separate socket rows.
            if (detailedMode) {
                rows.add(new ItemInfoRow("Item:", getRegistryName(stack), 12511743));
                rows.add(new ItemInfoRow("Meta:", String.valueOf(stack.func_77960_j()), 13104383));
                rows.add(new ItemInfoRow("Open:", String.valueOf(open), 9371575));
                rows.add(new ItemInfoRow("Filled:", String.valueOf(filled), 9366527));
                rows.add(new ItemInfoRow("Max:", max < 0 ? "∞" : String.valueOf(max), 13827071));
            } else {
                rows.add(new ItemInfoRow("Sockets:", socketLabel, 9366527));
            }
            rows.add(new ItemInfoRow("Combine:", combineLabel, 16765562));
            rows.add(new ItemInfoRow("Rerolls:", rerollLabel, 16751848));
            rows.add(new ItemInfoRow("Evolved:", evolvedLabel, evolvedTier > 0 ? 16773494 : 12113893));
            rows.add(new ItemInfoRow("Orbs:", orbLabel, 12511743));
            return rows;
        }

        /**
         * Draws the icon, up to two name lines wrapped to 124 pixels, then the visible rows. The y
         * of the Orbs row is recorded so the gem icons can sit beside it.
         */
        private void drawHeldItemInfo(ItemStack stack, int x, int y) {
            drawItem(stack, x + 24, y + 71);

            String rawName = stack.func_82833_r();
            if (rawName == null || rawName.trim().isEmpty()) rawName = "Unknown Item";
            rawName = cleanPreviewName(rawName);
            @SuppressWarnings("unchecked")
            List<String> wrappedName = GuiHubMenu.this.field_146289_q.func_78271_c(rawName, 124);
            if (wrappedName == null || wrappedName.isEmpty()) {
                wrappedName = new ArrayList<String>();
                wrappedName.add(rawName);
            }
            // Longer names keep two lines, and the second is trimmed with "..." to show that text
            // was cut.
            if (wrappedName.size() > 2) {
                List<String> clipped = new ArrayList<String>();
                clipped.add(String.valueOf(wrappedName.get(0)));
                clipped.add(trimToWidth(String.valueOf(wrappedName.get(1)), 124));
                wrappedName = clipped;
            }

            int labelX = x + 54;
            int valueX = x + 98;
            GuiHubMenu.this.field_146289_q.func_78261_a("Name:", labelX, y + 60, 16777215);
            for (int i = 0; i < wrappedName.size() && i < 2; i++) {
                drawScaledText(String.valueOf(wrappedName.get(i)), valueX, y + 61 + (i * 9), 16777215, 0.82f, true);
            }

            List<ItemInfoRow> rows = buildInfoRows(stack);
            int visibleRows = getVisibleInfoRows();
            // The row count can change between frames when the held item changes, so the scroll is
            // clamped here as well as in changeInfoScroll.
            if (infoScroll > Math.max(0, rows.size() - visibleRows)) {
                infoScroll = Math.max(0, rows.size() - visibleRows);
            }

            int rowStartY = y + 80;
            int rowStep = 10;
            int orbRowY = -1;
            int orbTextMaxWidth = 92;
            for (int i = infoScroll; i < rows.size() && i < infoScroll + visibleRows; i++) {
                ItemInfoRow row = rows.get(i);
                int drawY = rowStartY + ((i - infoScroll) * rowStep);
                // The Orbs value gets a narrower width so its text stops before the icons drawn at
                // x + 194.
                int maxWidth = "Orbs:".equals(row.label) ? orbTextMaxWidth : 132;
                drawItemInfoLabelValue(labelX, valueX, drawY, row.label, row.value, row.valueColor, maxWidth);
                if ("Orbs:".equals(row.label)) {
                    orbRowY = drawY;
                }
            }

            // Gem icons are drawn only when the Orbs row is scrolled into view.
            if (orbRowY >= 0) {
                List<OrbPreviewEntry> entries = getOrbPreviewEntries(stack);
                drawOrbPreviewIcons(entries, x + 194, orbRowY - 2);
            }

            if (rows.size() > visibleRows) {
                String infoMeta = "§7Line " + (infoScroll + 1) + " / " + Math.max(1, (rows.size() - visibleRows + 1));
                drawScaledText(infoMeta, x + 18, y + 161, 11000042, 0.7f, true);
            }
        }

        /**
         * Clamps the tips scroll against the current text, draws up to five lines, and shows a
         * position counter only when the text overflows.
         */
        private void drawTipsText() {
            List<String> wrapped = buildTipsWrappedLines();
            int visible = getVisibleTipsLines();
            if (tipsScroll > Math.max(0, wrapped.size() - visible)) {
                tipsScroll = Math.max(0, wrapped.size() - visible);
            }

            int drawX = getTipsPanelX() + 10;
            int drawY = getTipsPanelY() + 20;
            for (int i = tipsScroll; i < wrapped.size() && i < tipsScroll + visible; i++) {
                GuiHubMenu.this.field_146289_q.func_78276_b(String.valueOf(wrapped.get(i)), drawX, drawY, 16186623);
                drawY += 10;
            }

            if (wrapped.size() > visible) {
                String info = "§7" + (tipsScroll + 1) + "/" + Math.max(1, (wrapped.size() - visible + 1));
                drawScaledText(info, getTipsPanelX() + 72, getTipsPanelY() + getTipsPanelH() - 10, 10476018, 0.7f, true);
            }
        }

        /**
         * Tries the item registry name through Item.field_150901_e, then the cleaned text from the
         * stack's func_77977_a, and gives "Unknown" when both fail or are empty.
         */
        private String getRegistryName(ItemStack stack) {
            if (stack == null || stack.func_77973_b() == null) return "Unknown";

            try {
                Object regName = Item.field_150901_e.func_148750_c(stack.func_77973_b());
                if (regName != null) {
                    String out = String.valueOf(regName);
                    if (out.length() > 0) return out;
                }
            } catch (Throwable ignored) {}

            try {
                String raw = stack.func_77977_a();
                return (raw == null || raw.length() <= 0) ? "Unknown" : cleanPreviewName(raw);
            } catch (Throwable ignored) {}

            return "Unknown";
        }

        /**
         * Compares the stack's item by identity against fixed Items fields in three groups and
         * returns the first group's label that matches; anything else is "Item".
         */
        private String getTypeName(ItemStack stack) {
            if (stack == null || stack.func_77973_b() == null) return "Unknown";
            if (stack.func_77973_b() == Items.field_151031_f || stack.func_77973_b() == Items.field_151032_g) return "Ranged";
            if (stack.func_77973_b() == Items.field_151048_u || stack.func_77973_b() == Items.field_151040_l
                    || stack.func_77973_b() == Items.field_151010_B || stack.func_77973_b() == Items.field_151052_q
                    || stack.func_77973_b() == Items.field_151041_m) return "Weapon";
            if (stack.func_77973_b() == Items.field_151122_aG || stack.func_77973_b() == Items.field_151134_bR
                    || stack.func_77973_b() == Items.field_151148_bJ || stack.func_77973_b() == Items.field_151121_aF) return "Utility";
            return "Item";
        }

        @Override
        public boolean func_73868_f() {
            return false;
        }
    }

    /**
     * Button drawn with the hub texture, an icon and two text lines. The title colour animates
     * through getButtonPalette by id and runs faster and pulses harder when hovered.
     */
    private class HubButton extends GuiButton {
        private final String subtitle;
        private final ItemStack icon;

        private HubButton(int id, int x, int y, int w, int h, String title, String subtitle, ItemStack icon) {
            super(id, x, y, w, h, title);
            this.subtitle = subtitle;
            this.icon = icon;
        }

        @Override
        public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
            if (!this.field_146125_m) return;

            // Hover is recomputed here and stored in field_146123_n before the highlight, the icon
            // and the text read it.
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
                    && mouseX < this.field_146128_h + this.field_146120_f
                    && mouseY < this.field_146129_i + this.field_146121_g;

            drawTex(TEX_BUTTON, this.field_146128_h, this.field_146129_i, this.field_146120_f, this.field_146121_g, 256, 64);

            // Hover highlight inside the button border
            if (this.field_146123_n) {
                GuiHubMenu.this.func_73733_a(this.field_146128_h + 1, this.field_146129_i + 1,
                        this.field_146128_h + this.field_146120_f - 1, this.field_146129_i + this.field_146121_g - 1,
                        0x20FFFFFF, 0x1400D7FF);
            }

            // Ids 0 and 4 draw fixed icons, a texture and the animated portal, whatever icon was
            // passed in; other ids draw their item icon when one was given.
            if (this.field_146127_k == 0) {
                int iconX = this.field_146128_h + 5;
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                drawTex(TEX_DISCORD_ICON, iconX, iconY, 16, 16, 16, 16);
            } else if (this.field_146127_k == 4) {
                int iconX = this.field_146128_h + 5;
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                drawAnimatedPortalIcon(iconX, iconY, 16, getAnimTicks(0f));
            } else if (this.icon != null) {
                int iconY = this.field_146129_i + (this.field_146121_g - 16) / 2;
                drawItem(this.icon, this.field_146128_h + 4, iconY);
            }

            float tick = getAnimTicks(0f);
            int textX = this.field_146128_h + 23;

            // Both lines are trimmed to the button width minus 27 (the 23 pixels before the text
            // plus a 4-pixel margin), so long labels do not spill past the right edge.
            String title = mc.field_71466_p.func_78269_a(this.field_146126_j, this.field_146120_f - 27);
            String sub = mc.field_71466_p.func_78269_a(this.subtitle, this.field_146120_f - 27);

            drawFancyText(title, textX, this.field_146129_i + 4, getButtonPalette(this.field_146127_k), 
                    this.field_146123_n ? 0.12f : 0.06f, this.field_146123_n ? 0.05f : 0.02f, this.field_146123_n ? 0.07f : 0.03f, tick, true);

            final int subColor = this.field_146123_n ? 0x5E8598 : 0x496B7C;
            mc.field_71466_p.func_78276_b(sub, textX, this.field_146129_i + 14, subColor);
        }
    }

}

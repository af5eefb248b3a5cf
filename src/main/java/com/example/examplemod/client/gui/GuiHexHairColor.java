/*
 * A client-only settings screen for hex hair colouring. It keeps a local copy of every setting:
 * enabled, persist, mode, overlay, axis, animation, four colour slots, and the split, steps and
 * speed numbers. The user edits them across four tabbed pages and an HSV picker page.
 * func_73866_w_ rebuilds the widgets for the current page. Every edit is pushed into a live player
 * preview through a reflective call to HexHairHooks.applyClientSync, and Apply sends the whole set
 * to the server as a PacketHexHairColorApply. Text fields exist only while their page is built, so
 * their text is parsed back through captureNumericFields before any page change or close.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexHairColorApply;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class GuiHexHairColor extends GuiScreen {
    /**
     * Array order is the cycle order that nextValue follows for the Mode button, and normalizeMode
     * maps anything outside this set to tweak.
     */
    private static final String[] MODES = new String[]{"tweak", "replace", "off"};
    /**
     * Cycle order for the Overlay button; normalizeOverlay accepts exactly these names, so overlay
     * stays one of them.
     */
    private static final String[] OVERLAYS = new String[]{"off", "split", "gradient", "multi", "chaosmulti", "rainbow", "debugnodes"};
    /**
     * Cycle order for the Axis button; normalizeAxis falls back to back for unknown input.
     */
    private static final String[] AXES = new String[]{"back", "front", "sides", "left", "right"};
    /**
     * Cycle order for the Anim button. strobe has no direct button among 221 to 226, so it is
     * reached only by cycling with button 22 or from the constructor.
     */
    private static final String[] ANIMS = new String[]{"off", "pulse", "breath", "strobe", "wave", "cycle", "rainbowwave"};

    /**
     * Page numbers stored in page. PAGE_PICKER has no tab button; tabButtonIdForPage maps the
     * other four to tab numbers 900 to 903.
     */
    private static final int PAGE_GENERAL = 0;
    private static final int PAGE_COLORS = 1;
    private static final int PAGE_PICKER = 2;
    private static final int PAGE_OVERLAY = 3;
    private static final int PAGE_ANIM = 4;

    /**
     * Non-null only while the overlay page (split, steps) or animation page (speed) is built.
     * func_73866_w_ nulls all three before rebuilding, so their text must be captured first.
     */
    private GuiTextField splitField;
    private GuiTextField stepsField;
    private GuiTextField speedField;

    private int page = PAGE_GENERAL;

    /**
     * After construction, mode, overlay, axis and anim only receive values from the normalizers,
     * nextValue over the arrays, or literal names from those arrays.
     */
    private boolean enabled;
    private boolean persist;
    private String mode;
    private String overlay;
    private String axis;
    private String anim;

    /**
     * Slot colours use -1 for unset and 0xRRGGBB otherwise. setSlotColor and the constructor's
     * color1 line enforce this, while color2 to color4 are stored from the constructor as passed.
     */
    private int color1;
    private int color2;
    private int color3;
    private int color4;

    /**
     * Kept within 5–95, 2–12 and 25–400 by the constructor clamps and captureNumericFields.
     */
    private int splitValue;
    private int stepsValue;
    private int speedValue;
    /**
     * Seed handed to the preview hook; rerollPreviewMulti replaces it.
     */
    private int previewMultiSeed;

    /**
     * Preview rotation in degrees, used only by drawPlayerPreview. normalizePreviewAngles keeps
     * yaw in [0, 360) and pitch in [-180, 180], and Reset restores 35 and 0.
     */
    private int previewYaw = 35;
    private int previewPitch = 0;

    /**
     * statusTicks counts down once per func_73876_c call; the status line is hidden at 0 and fades
     * during its last 20 ticks.
     */
    private String statusText = "";
    private boolean statusError = false;
    private int statusTicks = 0;
    /**
     * Set by rerollPreviewMulti, sent with the next Apply, then cleared so later applies do not
     * reroll again.
     */
    private boolean rerollOnApply = false;

    /**
     * Picker state: pickerSlot is the slot 1–4 being edited, and hue, saturation and brightness
     * are fractions in [0, 1] that pickerColor is rebuilt from.
     */
    private int pickerSlot = 1;
    private int pickerColor = 0xFFFFFF;
    private float pickerHue = 0.0F;
    private float pickerSat = 0.0F;
    private float pickerBri = 1.0F;
    /**
     * Set by a press inside the square or hue bar so later drags keep updating the same region; at
     * most one is true, and both clear on release of button 0.
     */
    private boolean draggingPicker = false;
    private boolean draggingHue = false;
    /**
     * -1 means no page change is pending; queuePageChange sets it, func_73876_c consumes it.
     */
    private int queuedPage = -1;
    private boolean queuedRefreshPreview = false;

    /**
     * Short form: persist on, slots 2–4 unset, overlay off on the back axis, split 50, steps 6,
     * animation off, speed 100.
     */
    public GuiHexHairColor(int initialColor, String initialMode, boolean initialEnabled) {
        this(initialEnabled, true, initialMode, initialColor, -1, -1, -1, "off", "back", 50, 6, "off", 100);
    }

    public GuiHexHairColor(boolean enabled,
                           boolean persist,
                           String mode,
                           int color,
                           int color2,
                           int color3,
                           int color4,
                           String overlayMode,
                           String overlayAxis,
                           int splitPct,
                           int gradientSteps,
                           String animMode,
                           int animSpeedPct) {
        this.enabled = enabled;
        this.persist = persist;
        // Normalizing here means the cycle buttons always find the current value in their array;
        // nextValue would otherwise restart at the first entry.
        this.mode = normalizeMode(mode);
        this.overlay = normalizeOverlay(overlayMode);
        this.axis = normalizeAxis(overlayAxis);
        this.anim = normalizeAnim(animMode);

        // Negative means unset; otherwise the alpha byte is dropped, e.g. 0x12FF8800 becomes
        // 0xFF8800.
        this.color1 = color >= 0 ? (color & 0xFFFFFF) : -1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;

        // Out-of-range inputs are pulled to the nearest bound, e.g. a split of 120 becomes 95 and
        // steps of 0 become 2.
        this.splitValue = clamp(splitPct, 5, 95);
        this.stepsValue = clamp(gradientSteps, 2, 12);
        this.speedValue = clamp(animSpeedPct, 25, 400);
        // Initial multi seed from the clock, truncated to int after the XOR.
        this.previewMultiSeed = (int) (System.currentTimeMillis() ^ 0x5A17BEEFL);
    }

    /**
     * Rebuilds the page from scratch. The button list is cleared and the fields nulled first so
     * widgets from the previous page disappear, then the picker or tabbed layout is built and the
     * preview resynced with current state.
     */
    @Override
    public void func_73866_w_() {
        // Key repeat is switched back off in func_146281_b.
        Keyboard.enableRepeatEvents(true);
        this.field_146292_n.clear();
        this.splitField = null;
        this.stepsField = null;
        this.speedField = null;

        if (this.page == PAGE_PICKER) {
            initPickerPage();
            refreshClientPreview();
            return;
        }

        initTabbedPage();
        refreshClientPreview();
    }

    /**
     * All positions are offsets from the centred panel, so layout follows screen size. Every
     * tabbed page gets the same tab row and Done button, then its own controls, and ends with
     * Apply (number 1) at the bottom right.
     */
    private void initTabbedPage() {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();
        int tabY = top + 30;
        int controlX = left + 286;
        int controlY = top + 78;
        // Same row as bottomButtonY, so Apply lines up with the picker page's bottom buttons.
        int applyY = bottom - 26;

        addButton(900, left + 14, tabY, 76, 18, "General");
        addButton(901, left + 94, tabY, 76, 18, "Colors");
        addButton(902, left + 174, tabY, 76, 18, "Overlay");
        addButton(903, left + 254, tabY, 88, 18, "Animation");
        addButton(13, right - 76, tabY, 62, 18, "Done");

        // Numbers are arranged so func_146284_a recovers the slot by subtraction: 101–104 open the
        // picker, 201–204 clear, 211–214 randomize, 215 randomizes all. Rows are 28 apart to match
        // drawColorTab.
        if (this.page == PAGE_COLORS) {
            int colorButtonX = left + 150;
            int colorButtonY = top + 108;
            int colorButtonW = 118;
            int rowGap = 28;
            int randX = colorButtonX + colorButtonW + 8;
            int clearHeaderY = top + 80;
            addButton(201, colorButtonX, clearHeaderY, 50, 18, "Clear 1");
            addButton(202, colorButtonX + 54, clearHeaderY, 50, 18, "Clear 2");
            addButton(203, colorButtonX + 108, clearHeaderY, 50, 18, "Clear 3");
            addButton(204, colorButtonX + 162, clearHeaderY, 50, 18, "Clear 4");
            addButton(101, colorButtonX, colorButtonY, colorButtonW, 18, "Color 1");
            addButton(102, colorButtonX, colorButtonY + rowGap, colorButtonW, 18, "Color 2");
            addButton(103, colorButtonX, colorButtonY + rowGap * 2, colorButtonW, 18, "Color 3");
            addButton(104, colorButtonX, colorButtonY + rowGap * 3, colorButtonW, 18, "Color 4");
            addButton(211, randX, colorButtonY, 64, 18, "Random");
            addButton(212, randX, colorButtonY + rowGap, 64, 18, "Random");
            addButton(213, randX, colorButtonY + rowGap * 2, 64, 18, "Random");
            addButton(214, randX, colorButtonY + rowGap * 3, 64, 18, "Random");
            addButton(215, colorButtonX, colorButtonY + rowGap * 4 + 10, 196, 18, "Randomize All");
            addButton(1, right - 116, applyY, 102, 18, "Apply");
            return;
        }

        // The text fields are not in the button list, so this screen draws, ticks, clicks and
        // types into them itself through drawField, tickField, clickField and typeField.
        if (this.page == PAGE_OVERLAY) {
            int overlayX = left + 248;
            int overlayY = top + 82;
            // shortOverlay shortens chaosmulti and debugnodes to fit the label.
            addButton(20, overlayX, overlayY + 18, 168, 18, "Overlay: " + shortOverlay(overlay));
            addButton(21, overlayX, overlayY + 44, 168, 18, "Axis: " + axis);
            addButton(31, overlayX, overlayY + 72, 80, 18, "Reroll");
            addButton(32, overlayX + 88, overlayY + 72, 80, 18, "Chaos");
            splitField = new GuiTextField(this.field_146289_q, overlayX + 76, overlayY + 110, 44, 16);
            stepsField = new GuiTextField(this.field_146289_q, overlayX + 76, overlayY + 134, 44, 16);
            // Fields start from the stored numbers, so an untouched field parses back to the same
            // value in captureNumericFields.
            splitField.func_146180_a(String.valueOf(this.splitValue));
            stepsField.func_146180_a(String.valueOf(this.stepsValue));
            splitField.func_146203_f(3);
            stepsField.func_146203_f(2);
            addButton(1, right - 116, applyY, 102, 18, "Apply");
            return;
        }

        // Direct animation buttons: 221 off, 222 pulse, 226 breath on the first row; 223 wave, 224
        // cycle, 225 rainbowwave on the second.
        if (this.page == PAGE_ANIM) {
            int animX = left + 260;
            int animY = top + 78;
            addButton(22, animX, animY + 22, 184, 18, "Anim: " + shortAnim(anim));
            addButton(221, animX, animY + 50, 56, 18, "Off");
            addButton(222, animX + 62, animY + 50, 56, 18, "Pulse");
            addButton(226, animX + 124, animY + 50, 56, 18, "Breath");
            addButton(223, animX, animY + 76, 56, 18, "Wave");
            addButton(224, animX + 62, animY + 76, 56, 18, "Cycle");
            addButton(225, animX + 124, animY + 76, 56, 18, "Rbw");
            speedField = new GuiTextField(this.field_146289_q, animX + 76, animY + 114, 50, 16);
            speedField.func_146180_a(String.valueOf(this.speedValue));
            speedField.func_146203_f(3);
            addButton(1, right - 116, applyY, 102, 18, "Apply");
            return;
        }

        // The General page is the fall-through for any page not matched above; its toggles sit
        // right-aligned, 28 pixels in from the panel edge.
        int generalButtonW = 184;
        int generalButtonX = right - generalButtonW - 28;
        int generalButtonY = top + 56;
        addButton(10, generalButtonX, generalButtonY, generalButtonW, 18, enabledText());
        addButton(11, generalButtonX, generalButtonY + 22, generalButtonW, 18, "Persist: " + (persist ? "ON" : "OFF"));
        addButton(12, generalButtonX, generalButtonY + 44, generalButtonW, 18, "Mode: " + mode);
        addButton(2, generalButtonX, generalButtonY + 66, generalButtonW, 18, "Clear All");

        int padX = left + 112;
        int padY = top + 80;
        // Rotation pad drawn by PreviewPadButton: 403 and 404 change pitch, 401 and 402 change
        // yaw, each by 15 degrees, and 405 resets.
        addPreviewButton(403, padX - 16, padY, 32, 18, "▲");
        addPreviewButton(401, padX - 58, padY + 24, 28, 18, "◀");
        addPreviewButton(405, padX - 26, padY + 24, 52, 18, "Reset");
        addPreviewButton(402, padX + 30, padY + 24, 28, 18, "▶");
        addPreviewButton(404, padX - 16, padY + 48, 32, 18, "▼");
        addButton(1, right - 116, applyY, 102, 18, "Apply");
    }

    /**
     * The picker page has no tabs or Done, only Use Color, Back and Clear Slot on the bottom row;
     * the square and hue bar are handled through mouse events.
     */
    private void initPickerPage() {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        addButton(301, left + 244, bottomButtonY(), 86, 18, "Use Color");
        addButton(302, left + 336, bottomButtonY(), 72, 18, "Back");
        addButton(303, right - 104, bottomButtonY(), 90, 18, "Clear Slot");
        GuiButton clear = findButton(303);
        if (clear != null) {
            // func_146284_a returns early for buttons whose field_146124_l is false, so this flag
            // keeps Clear Slot actionable.
            clear.field_146124_l = true;
        }
    }

    /**
     * The list order set here is the search order of findButton and getHoveredButton.
     */
    private GuiButton addButton(int id, int x, int y, int w, int h, String text) {
        GuiButton b = new GuiButton(id, x, y, w, h, text);
        this.field_146292_n.add(b);
        return b;
    }

    private GuiButton addPreviewButton(int id, int x, int y, int w, int h, String text) {
        GuiButton b = new PreviewPadButton(id, x, y, w, h, text);
        this.field_146292_n.add(b);
        return b;
    }

    /**
     * Linear search returning the first button with the given number, or null when the current
     * page did not build it.
     */
    private GuiButton findButton(int id) {
        for (int i = 0; i < this.field_146292_n.size(); i++) {
            Object o = this.field_146292_n.get(i);
            if (o instanceof GuiButton && ((GuiButton) o).field_146127_k == id) {
                return (GuiButton) o;
            }
        }
        return null;
    }

    // Page switches requested from the picker are applied on the next tick.
    private void queuePageChange(int nextPage, boolean refreshPreview) {
        this.queuedPage = nextPage;
        // OR-ing keeps a pending refresh request if a second queue call before the next tick asks
        // for none.
        this.queuedRefreshPreview = this.queuedRefreshPreview || refreshPreview;
    }

    /**
     * Undoes the key-repeat setting made in func_73866_w_.
     */
    @Override
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
    }

    /**
     * Dispatches on the button number. Each matched branch returns, so only one action runs per
     * click; checks run in the order listed.
     */
    @Override
    protected void func_146284_a(GuiButton button) {
        // Ignores null buttons and buttons whose field_146124_l is false.
        if (button == null || !button.field_146124_l) return;

        // Tab buttons 900–903. Typed numbers are captured before the rebuild because func_73866_w_
        // nulls the fields and their text would otherwise be lost.
        if (button.field_146127_k >= 900 && button.field_146127_k <= 903) {
            captureNumericFields();
            if (button.field_146127_k == 900) this.page = PAGE_GENERAL;
            else if (button.field_146127_k == 901) this.page = PAGE_COLORS;
            else if (button.field_146127_k == 902) this.page = PAGE_OVERLAY;
            else this.page = PAGE_ANIM;
            func_73866_w_();
            return;
        }

        // Done (13) or 0 stores typed values, then passes null to func_147108_a without sending
        // anything; only Apply sends.
        if (button.field_146127_k == 13 || button.field_146127_k == 0) {
            captureNumericFields();
            this.field_146297_k.func_147108_a(null);
            return;
        }

        if (button.field_146127_k >= 101 && button.field_146127_k <= 104) {
            // Slot is the number minus 100, e.g. 103 edits slot 3. An unset slot opens the picker
            // on white.
            this.pickerSlot = button.field_146127_k - 100;
            int current = getSlotColor(this.pickerSlot);
            if (current < 0) current = 0xFFFFFF;
            openPicker(current);
            return;
        }

        if (button.field_146127_k >= 201 && button.field_146127_k <= 204) {
            // Slot is the number minus 200; -1 marks it unset.
            setSlotColor(button.field_146127_k - 200, -1);
            setStatus("Cleared Color " + (button.field_146127_k - 200) + ".", false);
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k >= 211 && button.field_146127_k <= 214) {
            // Slot is the number minus 210, e.g. 212 randomizes slot 2.
            int slot = button.field_146127_k - 210;
            setSlotColor(slot, randomColorValue());
            setStatus("Randomized Color " + slot + ".", false);
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 215) {
            this.color1 = randomColorValue();
            this.color2 = randomColorValue();
            this.color3 = randomColorValue();
            this.color4 = randomColorValue();
            setStatus("Randomized all color slots.", false);
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 301) {
            // The drag handlers already wrote pickerColor into the slot, so this mainly confirms
            // it. The page switch is queued rather than done here.
            setSlotColor(this.pickerSlot, this.pickerColor);
            queuePageChange(PAGE_COLORS, true);
            return;
        }

        if (button.field_146127_k == 302) {
            // Back does not restore the slot; any colour the drag handlers already wrote through
            // setSlotColor stays.
            queuePageChange(PAGE_COLORS, false);
            return;
        }

        if (button.field_146127_k == 303) {
            setSlotColor(this.pickerSlot, -1);
            queuePageChange(PAGE_COLORS, true);
            return;
        }

        if (button.field_146127_k == 10) {
            this.enabled = !this.enabled;
            // Relabels the pressed button in place instead of rebuilding the page.
            button.field_146126_j = enabledText();
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 11) {
            // No preview refresh, since persist is not among the values passed to the preview
            // hook.
            this.persist = !this.persist;
            button.field_146126_j = "Persist: " + (this.persist ? "ON" : "OFF");
            return;
        }

        if (button.field_146127_k == 12) {
            this.mode = nextValue(MODES, this.mode);
            button.field_146126_j = "Mode: " + this.mode;
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 20) {
            this.overlay = nextValue(OVERLAYS, this.overlay);
            // Entering either multi overlay rerolls the seed so a fresh pattern shows and the next
            // Apply carries a reroll.
            if ("multi".equals(this.overlay) || "chaosmulti".equals(this.overlay)) rerollPreviewMulti();
            button.field_146126_j = "Overlay: " + this.overlay;
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 21) {
            this.axis = nextValue(AXES, this.axis);
            button.field_146126_j = "Axis: " + this.axis;
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k == 22) {
            this.anim = nextValue(ANIMS, this.anim);
            button.field_146126_j = "Anim: " + this.anim;
            refreshClientPreview();
            return;
        }

        if (button.field_146127_k >= 221 && button.field_146127_k <= 226) {
            // Maps each direct button to its animation name, then rebuilds so the Anim label
            // matches.
            if (button.field_146127_k == 221) this.anim = "off";
            else if (button.field_146127_k == 222) this.anim = "pulse";
            else if (button.field_146127_k == 223) this.anim = "wave";
            else if (button.field_146127_k == 224) this.anim = "cycle";
            else if (button.field_146127_k == 225) this.anim = "rainbowwave";
            else this.anim = "breath";
            func_73866_w_();
            return;
        }

        if (button.field_146127_k == 31) {
            // Reroll keeps chaosmulti when active and otherwise switches to multi.
            if (!"chaosmulti".equals(this.overlay)) this.overlay = "multi";
            rerollPreviewMulti();
            setStatus("Multi seed rerolled. Apply to save.", false);
            func_73866_w_();
            return;
        }

        if (button.field_146127_k == 32) {
            this.overlay = "chaosmulti";
            rerollPreviewMulti();
            setStatus("Chaos multi seed rerolled. Apply to save.", false);
            func_73866_w_();
            return;
        }

        if (button.field_146127_k == 2) {
            // Sends the packet's clear form to the server. Locally only enabled, mode, overlay and
            // anim are reset; colour slots, axis and the numbers keep their values.
            if (HexFracNet.CHANNEL != null) HexFracNet.CHANNEL.sendToServer(new PacketHexHairColorApply(true, 0, false));
            this.enabled = false;
            this.mode = "off";
            this.overlay = "off";
            this.anim = "off";
            setStatus("Cleared Hex Hair settings.", false);
            refreshClientPreview();
            func_73866_w_();
            return;
        }

        // Rotation changes need no preview refresh because drawPlayerPreview reads the angles
        // every frame.
        if (button.field_146127_k == 401) { this.previewYaw -= 15; normalizePreviewAngles(); return; }
        if (button.field_146127_k == 402) { this.previewYaw += 15; normalizePreviewAngles(); return; }
        if (button.field_146127_k == 403) { this.previewPitch -= 15; normalizePreviewAngles(); return; }
        if (button.field_146127_k == 404) { this.previewPitch += 15; normalizePreviewAngles(); return; }
        if (button.field_146127_k == 405) { this.previewYaw = 35; this.previewPitch = 0; return; }
        if (button.field_146127_k == 1) applySettings();
    }

    private void openPicker(int color) {
        // HSV is derived through whole degrees and percents, so reopening a colour may move it
        // slightly. For example, 0xFF0000 gives {0, 100, 100}, which becomes hue 0, saturation 1,
        // brightness 1.
        this.pickerColor = color & 0xFFFFFF;
        int[] hsv = rgbToHsvInts(this.pickerColor);
        this.pickerHue = hsv[0] / 360.0F;
        this.pickerSat = hsv[1] / 100.0F;
        this.pickerBri = hsv[2] / 100.0F;
        this.page = PAGE_PICKER;
        func_73866_w_();
    }

    /**
     * Captures the fields first so typed numbers are included. Mode is sent as off when hair is
     * disabled, and the status line reports success even when CHANNEL is null and nothing was
     * sent.
     */
    private void applySettings() {
        captureNumericFields();
        if (HexFracNet.CHANNEL != null) {
            HexFracNet.CHANNEL.sendToServer(new PacketHexHairColorApply(
                false,
                this.enabled,
                this.persist,
                this.enabled ? this.mode : "off",
                this.color1,
                this.color2,
                this.color3,
                this.color4,
                this.overlay,
                this.axis,
                this.splitValue,
                this.stepsValue,
                this.anim,
                this.speedValue,
                this.rerollOnApply
            ));
        }
        this.rerollOnApply = false;
        setStatus("Applied. Overlay=" + this.overlay + ", axis=" + this.axis + ", anim=" + this.anim + ".", false);
    }

    private void captureNumericFields() {
        // Unparsable text keeps the previous value and numbers are clamped, e.g. 150 in split
        // becomes 95 and an empty field keeps the old split.
        if (this.splitField != null) this.splitValue = parseClampedInt(this.splitField.func_146179_b(), this.splitValue, 5, 95);
        if (this.stepsField != null) this.stepsValue = parseClampedInt(this.stepsField.func_146179_b(), this.stepsValue, 2, 12);
        if (this.speedField != null) this.speedValue = parseClampedInt(this.speedField.func_146179_b(), this.speedValue, 25, 400);
        refreshClientPreview();
    }

    /**
     * keyCode 1 is LWJGL's escape key. From the picker it returns to Colors at once; from any
     * other tab it captures the fields and goes to General; from General it closes the screen.
     */
    @Override
    protected void func_73869_a(char c, int keyCode) {
        if (keyCode == 1) {
            if (this.page == PAGE_PICKER) {
                this.page = PAGE_COLORS;
                func_73866_w_();
                return;
            }
            if (this.page != PAGE_GENERAL) {
                captureNumericFields();
                this.page = PAGE_GENERAL;
                func_73866_w_();
                return;
            }
            this.field_146297_k.func_147108_a(null);
            return;
        }

        // Typed keys go to the page's text fields first; only keys no field consumes reach the
        // default handling.
        if (this.page == PAGE_OVERLAY) {
            if (typeField(this.splitField, c, keyCode)) return;
            if (typeField(this.stepsField, c, keyCode)) return;
        }
        if (this.page == PAGE_ANIM) {
            if (typeField(this.speedField, c, keyCode)) return;
        }
        super.func_73869_a(c, keyCode);
    }

    private boolean typeField(GuiTextField field, char c, int keyCode) {
        return field != null && field.func_146201_a(c, keyCode);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) {
        // The default handling runs first so buttons get the press before fields or the picker
        // regions.
        super.func_73864_a(mouseX, mouseY, mouseButton);
        if (this.page == PAGE_OVERLAY) {
            clickField(this.splitField, mouseX, mouseY, mouseButton);
            clickField(this.stepsField, mouseX, mouseY, mouseButton);
            return;
        }
        if (this.page == PAGE_ANIM) {
            clickField(this.speedField, mouseX, mouseY, mouseButton);
            return;
        }
        // Only the left button picks, and the square is tested before the hue bar; the two
        // rectangles do not overlap.
        if (this.page == PAGE_PICKER && mouseButton == 0) {
            if (updatePickerFromMouse(mouseX, mouseY)) return;
            if (updateHueFromMouse(mouseX, mouseY)) return;
        }
    }

    @Override
    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
        super.func_146273_a(mouseX, mouseY, clickedMouseButton, timeSinceLastClick);
        // Drags only update the region where the press started. A drag outside that rectangle
        // changes nothing, because each updater tests the bounds again.
        if (this.page == PAGE_PICKER && clickedMouseButton == 0) {
            if (this.draggingPicker) updatePickerFromMouse(mouseX, mouseY);
            if (this.draggingHue) updateHueFromMouse(mouseX, mouseY);
            return;
        }
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        super.func_146286_b(mouseX, mouseY, state);
        // Releasing the left button ends any picker drag.
        if (state == 0) {
            this.draggingPicker = false;
            this.draggingHue = false;
        }
    }

    /**
     * Saturation comes from the horizontal fraction and brightness from the inverted vertical
     * fraction of the 220 by 132 square. A point 110 right and 33 down from the corner gives
     * saturation 0.5 and brightness 0.75. The result goes straight into the slot so the preview
     * updates during the drag.
     */
    private boolean updatePickerFromMouse(int mouseX, int mouseY) {
        int[] r = pickerRect();
        if (mouseX >= r[0] && mouseX <= r[2] && mouseY >= r[1] && mouseY <= r[3]) {
            this.draggingPicker = true;
            this.draggingHue = false;
            this.pickerSat = clampFloat((float) (mouseX - r[0]) / Math.max(1, r[2] - r[0]), 0.0F, 1.0F);
            this.pickerBri = clampFloat(1.0F - ((float) (mouseY - r[1]) / Math.max(1, r[3] - r[1])), 0.0F, 1.0F);
            this.pickerColor = hsvToRgb(this.pickerHue, this.pickerSat, this.pickerBri);
            setSlotColor(this.pickerSlot, this.pickerColor);
            refreshClientPreview();
            return true;
        }
        return false;
    }

    private boolean updateHueFromMouse(int mouseX, int mouseY) {
        int[] r = hueRect();
        if (mouseX >= r[0] && mouseX <= r[2] && mouseY >= r[1] && mouseY <= r[3]) {
            this.draggingHue = true;
            this.draggingPicker = false;
            // Hue runs top to bottom from 0 to 1; 1 wraps back to red inside hsvToRgb. Saturation
            // and brightness are kept, so only the hue changes.
            this.pickerHue = clampFloat((float) (mouseY - r[1]) / Math.max(1, r[3] - r[1]), 0.0F, 1.0F);
            this.pickerColor = hsvToRgb(this.pickerHue, this.pickerSat, this.pickerBri);
            setSlotColor(this.pickerSlot, this.pickerColor);
            refreshClientPreview();
            return true;
        }
        return false;
    }

    private void clickField(GuiTextField field, int mouseX, int mouseY, int mouseButton) {
        if (field != null) field.func_146192_a(mouseX, mouseY, mouseButton);
    }

    private void setStatus(String text, boolean error) {
        // Null clears the message. A non-empty message lasts 90 ticks, and an empty one is hidden
        // at once.
        this.statusText = text == null ? "" : text;
        this.statusError = error;
        this.statusTicks = this.statusText.length() == 0 ? 0 : 90;
    }

    /**
     * Applies a queued page change outside the button handler, counts down the status line, and
     * ticks the visible fields.
     */
    @Override
    public void func_73876_c() {
        super.func_73876_c();
        if (this.queuedPage >= 0) {
            this.page = this.queuedPage;
            this.queuedPage = -1;
            boolean doRefresh = this.queuedRefreshPreview;
            this.queuedRefreshPreview = false;
            func_73866_w_();
            // func_73866_w_ already refreshes the preview; this extra refresh runs only when the
            // queued request asked for one.
            if (doRefresh) refreshClientPreview();
        }
        if (this.statusTicks > 0) this.statusTicks--;
        tickField(this.splitField);
        tickField(this.stepsField);
        tickField(this.speedField);
        // While the animation page is open or an animated mode is chosen, the preview is refreshed
        // every tick so the hook receives the current values continuously.
        if (this.page == PAGE_ANIM || "pulse".equals(this.anim) || "breath".equals(this.anim) || "strobe".equals(this.anim) || "wave".equals(this.anim) || "cycle".equals(this.anim) || "rainbowwave".equals(this.anim)) {
            refreshClientPreview();
        }
    }

    private void tickField(GuiTextField field) {
        if (field != null) field.func_146178_a();
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    /**
     * Draw order: page background and content, then the buttons via the default handling, then the
     * hover hint on top. GL state is reset between each stage so state left by one stage cannot
     * tint the next.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        resetGuiGlState();
        if (this.page == PAGE_PICKER) drawPickerPage(mouseX, mouseY, partialTicks);
        else drawTabbedPage(mouseX, mouseY, partialTicks);
        resetGuiGlState();
        super.func_73863_a(mouseX, mouseY, partialTicks);
        resetGuiGlState();
        drawHoverHint(mouseX, mouseY);
        resetGuiGlState();
    }

    private void drawGuiTitle(int centerX, int y) {
        // The markup string is only drawn by a font renderer whose class name contains hexfont;
        // any other renderer or any failure gets the plain centred title.
        String styled = "<shadow><pulse amp=0.20 speed=0.70><grad #66F7FF #7A5CFF #FF62D7 #FFE27A scroll=0.35>Hex Hair Customizer</grad></pulse></shadow>";
        String plain = "Hex Hair Customizer";
        try {
            String name = this.field_146289_q == null ? "" : this.field_146289_q.getClass().getName().toLowerCase();
            if (name.indexOf("hexfont") >= 0) {
                // Centring uses the plain text's width, since the markup tags would inflate the
                // measured width of the styled string.
                this.field_146289_q.func_78261_a(styled, centerX - (this.field_146289_q.func_78256_a(plain) / 2), y, 0xFFFFFF);
                return;
            }
        } catch (Throwable ignored) {
        }
        func_73732_a(this.field_146289_q, plain, centerX, y, 0xFFFFFF);
    }

    private void drawTabbedPage(int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();

        // Per-page positions: the chained tests pick General, Colors or Overlay values, and
        // anything else gets the animation page's values.
        int previewX = this.page == PAGE_GENERAL ? left + 92 : this.page == PAGE_COLORS ? left + 72 : this.page == PAGE_OVERLAY ? left + 118 : left + 168;
        int previewY = this.page == PAGE_GENERAL ? bottom - 88 : this.page == PAGE_COLORS ? bottom - 96 : this.page == PAGE_OVERLAY ? bottom - 92 : bottom - 70;
        int contentX = this.page == PAGE_GENERAL ? right - 212 : this.page == PAGE_COLORS ? left + 150 : this.page == PAGE_OVERLAY ? left + 248 : left + 286;
        int contentY = this.page == PAGE_GENERAL ? top + 148 : this.page == PAGE_COLORS ? top + 60 : this.page == PAGE_OVERLAY ? top + 66 : top + 72;

        drawPanel(left, top, right, bottom);
        drawGuiTitle((left + right) / 2, top + 8);

        drawSelectedTab();

        drawPlayerPreview(previewX, previewY);
        func_73732_a(this.field_146289_q, "Live Preview", previewX, top + 58, 0xBBD7FF);

        if (this.page == PAGE_GENERAL) {
            func_73732_a(this.field_146289_q, "Preview controls", previewX, top + 72, 0x9FB6D8);
        }

        if (this.page == PAGE_COLORS) drawColorTab(contentX, contentY);
        else if (this.page == PAGE_OVERLAY) drawOverlayTab(contentX, contentY);
        else if (this.page == PAGE_ANIM) drawAnimTab(contentX, contentY);
        else drawGeneralTab(contentX, contentY);

        // General shows the status line left-aligned beside its controls, at least 150 wide; other
        // tabs centre it above the Apply row.
        if (this.page == PAGE_GENERAL) {
            drawStatusLine(left + 176, top + 178, Math.max(150, (right - 250) - (left + 176)));
        } else {
            drawStatusLineCentered((left + right) / 2, bottom - 42, panelWidth() - 260);
        }
    }

    private void drawGeneralTab(int x, int y) {
        // Text is trimmed to the space left of the panel's right edge, but never narrower than
        // 120.
        int max = Math.max(120, panelRight() - x - 30);
        func_73731_b(this.field_146289_q, "General", x, y, 0xFFFFFF);
        func_73731_b(this.field_146289_q, trimToWidth("Hair " + (this.enabled ? "ON" : "OFF") + " | Persist " + (this.persist ? "ON" : "OFF"), max), x, y + 18, 0xBBD7FF);
        func_73731_b(this.field_146289_q, trimToWidth("Mode " + this.mode, max), x, y + 34, 0xD8D8D8);
        func_73731_b(this.field_146289_q, trimToWidth("Yaw " + this.previewYaw + " | Pitch " + this.previewPitch, max), x, y + 50, 0xD8D8D8);
        func_73731_b(this.field_146289_q, trimToWidth("Apply saves current setup.", max), x, y + 70, 0xAAAAAA);
    }

    private void drawStatusLine(int x, int y, int maxWidth) {
        if (this.statusTicks <= 0 || this.statusText == null || this.statusText.length() == 0) return;
        // Full opacity until the last 20 ticks, then a linear fade. At 10 ticks the alpha is
        // 10*255/20 = 127, giving 0x7F8FF58F for a success message.
        int alpha = this.statusTicks < 20 ? clamp((this.statusTicks * 255) / 20, 0, 255) : 255;
        int rgb = this.statusError ? 0xFF6666 : 0x8FF58F;
        int color = (alpha << 24) | rgb;
        func_73731_b(this.field_146289_q, trimToWidth(this.statusText, maxWidth), x, y, color);
    }

    /**
     * Same fade and colouring as drawStatusLine, but centred on x.
     */
    private void drawStatusLineCentered(int x, int y, int maxWidth) {
        if (this.statusTicks <= 0 || this.statusText == null || this.statusText.length() == 0) return;
        int alpha = this.statusTicks < 20 ? clamp((this.statusTicks * 255) / 20, 0, 255) : 255;
        int rgb = this.statusError ? 0xFF6666 : 0x8FF58F;
        int color = (alpha << 24) | rgb;
        func_73732_a(this.field_146289_q, trimToWidth(this.statusText, maxWidth), x, y, color);
    }

    private void drawColorTab(int x, int y) {
        func_73731_b(this.field_146289_q, "Colors", x, y, 0xFFFFFF);
        func_73731_b(this.field_146289_q, "Pick, randomize, or use Clear 1-4.", x, y + 8, 0xAAAAAA);
        // Rows sit 28 apart to line up with the slot buttons built in initTabbedPage.
        drawColorRow(1, this.color1, x + 204, y + 40);
        drawColorRow(2, this.color2, x + 204, y + 68);
        drawColorRow(3, this.color3, x + 204, y + 96);
        drawColorRow(4, this.color4, x + 204, y + 124);
    }

    private void drawOverlayTab(int x, int y) {
        func_73731_b(this.field_146289_q, "Overlay", x, y, 0xFFFFFF);
        func_73731_b(this.field_146289_q, "Distribution + axis.", x, y + 12, 0xAAAAAA);
        func_73731_b(this.field_146289_q, "Hover buttons for notes.", x, y + 24, 0xAAAAAA);
        func_73731_b(this.field_146289_q, "Split %", x, y + 112, 0xD8D8D8);
        func_73731_b(this.field_146289_q, "Steps", x, y + 136, 0xD8D8D8);
        drawField(this.splitField);
        drawField(this.stepsField);
    }

    private void drawAnimTab(int x, int y) {
        func_73731_b(this.field_146289_q, "Animation", x, y, 0xFFFFFF);
        func_73731_b(this.field_146289_q, "Modifies the active overlay colors.", x, y + 18, 0xAAAAAA);
        func_73731_b(this.field_146289_q, "Speed %", x, y + 120, 0xD8D8D8);
        drawField(this.speedField);
    }

    private void drawColorRow(int slot, int color, int x, int y) {
        func_73731_b(this.field_146289_q, "Color " + slot, x, y + 6, 0xD8D8D8);
        drawSwatch(x + 58, y + 2, color);
        // Unset slots show a grey swatch and the words not set instead of a hex code.
        String text = color >= 0 ? ("#" + toHex6(color)) : "not set";
        func_73731_b(this.field_146289_q, text, x + 86, y + 6, color >= 0 ? 0xFFFFFF : 0x888888);
    }

    private void drawPickerPage(int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int top = panelTop();
        int right = panelRight();
        int bottom = panelBottom();
        int[] p = pickerRect();
        int[] h = hueRect();

        drawPanel(left, top, right, bottom);
        func_73732_a(this.field_146289_q, "Pick Color " + this.pickerSlot, (left + right) / 2, top + 10, 0xFFFFFF);
        // Widths and heights come from the same rectangles the mouse handlers test, so drawing and
        // hit-testing stay aligned.
        drawSatBrightnessSquare(p[0], p[1], p[2] - p[0], p[3] - p[1]);
        drawHueBar(h[0], h[1], h[2] - h[0], h[3] - h[1]);
        drawPickerCursors(p, h);

        drawSwatch(left + 314, top + 72, this.pickerColor, 32);
        func_73731_b(this.field_146289_q, "#" + toHex6(this.pickerColor), left + 314, top + 114, 0xFFFFFF);
        func_73731_b(this.field_146289_q, "RGB " + getRgbText(this.pickerColor), left + 314, top + 132, 0xFFFFFF);
        func_73731_b(this.field_146289_q, "Drag the square and hue bar.", left + 314, top + 154, 0xAAAAAA);
        func_73732_a(this.field_146289_q, "Preview updates while dragging.", (left + right) / 2, bottom - 38, 0x8FF58F);
    }

    private void drawPanel(int left, int top, int right, int bottom) {
        // Two stacked translucent fills give a one-pixel darker rim around the panel.
        func_73734_a(left, top, right, bottom, 0x80101010);
        func_73734_a(left + 1, top + 1, right - 1, bottom - 1, 0x99202020);
    }

    private void drawSelectedTab() {
        int id = tabButtonIdForPage(this.page);
        GuiButton b = findButton(id);
        if (b == null) return;
        // Drawn before the buttons, so this rectangle, one pixel larger on every side, shows only
        // as a highlight border around the active tab.
        func_73734_a(b.field_146128_h - 1, b.field_146129_i - 1, b.field_146128_h + b.field_146120_f + 1, b.field_146129_i + b.field_146121_g + 1, 0xFF66CCFF);
    }

    private int tabButtonIdForPage(int pageId) {
        if (pageId == PAGE_COLORS) return 901;
        if (pageId == PAGE_OVERLAY) return 902;
        if (pageId == PAGE_ANIM) return 903;
        return 900;
    }

    /**
     * Renders the local player at the given screen point. The five rotation fields are saved,
     * zeroed so only previewYaw and previewPitch orient the model, and restored in finally even if
     * rendering throws.
     */
    private void drawPlayerPreview(int x, int y) {
        if (this.field_146297_k == null || this.field_146297_k.field_71439_g == null) return;
        float oldRenderYawOffset = this.field_146297_k.field_71439_g.field_70761_aq;
        float oldRotationYaw = this.field_146297_k.field_71439_g.field_70177_z;
        float oldRotationPitch = this.field_146297_k.field_71439_g.field_70125_A;
        float oldPrevRotationYawHead = this.field_146297_k.field_71439_g.field_70758_at;
        float oldRotationYawHead = this.field_146297_k.field_71439_g.field_70759_as;
        boolean matrixPushed = false;
        boolean attribPushed = false;
        resetGuiGlState();
        try {
            GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
            attribPushed = true;
            // The flags record which pushes succeeded, so finally pops only what was actually
            // pushed.
            GL11.glPushMatrix();
            matrixPushed = true;
            resetGuiGlState();
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(true);
            GL11.glTranslatef(x, y, 50.0F);
            // The negative X scale and the 180-degree Z turn orient the model on screen; pitch is
            // applied before yaw.
            GL11.glScalef(-50.0F, 50.0F, 50.0F);
            GL11.glRotatef(180.0F, 0.0F, 0.0F, 1.0F);
            GL11.glRotatef(this.previewPitch, 1.0F, 0.0F, 0.0F);
            GL11.glRotatef(this.previewYaw, 0.0F, 1.0F, 0.0F);

            this.field_146297_k.field_71439_g.field_70761_aq = 0.0F;
            this.field_146297_k.field_71439_g.field_70177_z = 0.0F;
            this.field_146297_k.field_71439_g.field_70125_A = 0.0F;
            this.field_146297_k.field_71439_g.field_70758_at = 0.0F;
            this.field_146297_k.field_71439_g.field_70759_as = 0.0F;

            RenderHelper.func_74519_b();
            RenderManager.field_78727_a.field_78735_i = 180.0F;
            RenderManager.field_78727_a.func_147940_a(this.field_146297_k.field_71439_g, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F);
            RenderHelper.func_74518_a();
        } catch (Throwable t) {
            // On any failure a red notice replaces the model instead of stopping the screen from
            // drawing.
            func_73731_b(this.field_146289_q, "Preview unavailable", x - 50, y - 70, 0xFF6666);
        } finally {
            this.field_146297_k.field_71439_g.field_70761_aq = oldRenderYawOffset;
            this.field_146297_k.field_71439_g.field_70177_z = oldRotationYaw;
            this.field_146297_k.field_71439_g.field_70125_A = oldRotationPitch;
            this.field_146297_k.field_71439_g.field_70758_at = oldPrevRotationYawHead;
            this.field_146297_k.field_71439_g.field_70759_as = oldRotationYawHead;
            try { RenderHelper.func_74518_a(); } catch (Throwable ignored) {}
            if (matrixPushed) {
                try { GL11.glPopMatrix(); } catch (Throwable ignored) {}
            }
            if (attribPushed) {
                try { GL11.glPopAttrib(); } catch (Throwable ignored) {}
            }
            resetGuiGlState();
        }
    }

    private void resetGuiGlColor() {
        resetGuiGlState();
    }

    /**
     * Each step has its own try so one failing call does not skip the rest. The result is white
     * colour, lighting, colour material and depth test off, 2D textures on, alpha blending and an
     * alpha test above 0.1.
     */
    private void resetGuiGlState() {
        try {
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        } catch (Throwable ignored) {}
        try {
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
        } catch (Throwable ignored) {}
        try {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_LIGHTING); } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_COLOR_MATERIAL); } catch (Throwable ignored) {}
        try { GL11.glDisable(GL11.GL_DEPTH_TEST); } catch (Throwable ignored) {}
        try { GL11.glDepthMask(true); } catch (Throwable ignored) {}
        try { GL11.glEnable(GL11.GL_TEXTURE_2D); } catch (Throwable ignored) {}
        try {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        } catch (Throwable ignored) {}
        try {
            GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
        } catch (Throwable ignored) {}
        try { GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F); } catch (Throwable ignored) {}
    }

    /**
     * Shared bottom row for the picker page, 26 pixels above the panel bottom.
     */
    private int bottomButtonY() {
        return panelBottom() - 26;
    }

    /**
     * Wraps by whole turns, e.g. yaw -15 becomes 345 and pitch 195 becomes -165.
     */
    private void normalizePreviewAngles() {
        while (this.previewYaw < 0) this.previewYaw += 360;
        while (this.previewYaw >= 360) this.previewYaw -= 360;
        while (this.previewPitch < -180) this.previewPitch += 360;
        while (this.previewPitch > 180) this.previewPitch -= 360;
    }

    private String shortOverlay(String value) {
        if ("chaosmulti".equals(value)) return "chaos";
        if ("debugnodes".equals(value)) return "debug";
        return value == null ? "off" : value;
    }

    private String shortAnim(String value) {
        if ("rainbowwave".equals(value)) return "rbw wave";
        return value == null ? "off" : value;
    }

    /**
     * Removes characters from the end until the prefix plus three dots fits. If even the dots
     * alone are too wide, only the dots are returned.
     */
    private String trimToWidth(String raw, int maxWidth) {
        if (raw == null) return "";
        if (this.field_146289_q.func_78256_a(raw) <= maxWidth) return raw;
        String ell = "...";
        int i = raw.length();
        while (i > 0 && this.field_146289_q.func_78256_a(raw.substring(0, i) + ell) > maxWidth) i--;
        return raw.substring(0, Math.max(0, i)) + ell;
    }

    /**
     * Shows the hovered button's hint centred on the panel's bottom line, 60 pixels narrower than
     * the panel.
     */
    private void drawHoverHint(int mouseX, int mouseY) {
        GuiButton b = getHoveredButton(mouseX, mouseY);
        if (b == null) return;
        String hint = getButtonHint(b.field_146127_k);
        if (hint == null || hint.length() == 0) return;
        int left = panelLeft();
        int right = panelRight();
        int bottom = panelBottom();
        func_73732_a(this.field_146289_q, trimToWidth(hint, panelWidth() - 60), (left + right) / 2, bottom - 13, 0xFFE7A8);
    }

    /**
     * Returns the first button in list order whose field_146125_m is set and whose box contains
     * the mouse; right and bottom edges are excluded.
     */
    private GuiButton getHoveredButton(int mouseX, int mouseY) {
        for (int i = 0; i < this.field_146292_n.size(); i++) {
            Object o = this.field_146292_n.get(i);
            if (!(o instanceof GuiButton)) continue;
            GuiButton b = (GuiButton) o;
            if (!b.field_146125_m) continue;
            if (mouseX >= b.field_146128_h && mouseY >= b.field_146129_i && mouseX < b.field_146128_h + b.field_146120_f && mouseY < b.field_146129_i + b.field_146121_g) return b;
        }
        return null;
    }

    /**
     * Buttons not listed here, such as the tabs, Done and Apply, return an empty hint, which
     * drawHoverHint skips.
     */
    private String getButtonHint(int id) {
        if (id == 20) return "Cycles split, gradient, multi, chaosmulti, rainbow, and debugnodes.";
        if (id == 21) return "Cycles back/front/sides/left/right.";
        if (id == 31) return "Rerolls softer multi-color clusters.";
        if (id == 32) return "Uses chaotic random node colors.";
        if (id == 22) return "Cycles all animation modes.";
        if (id >= 221 && id <= 226) return "Sets the animation preview mode.";
        if (id >= 101 && id <= 104) return "Open the RGB color picker for this slot.";
        if (id >= 201 && id <= 204) return "Clears this color slot back to unset.";
        if (id >= 211 && id <= 214) return "Randomizes only this color slot.";
        if (id == 215) return "Randomizes all four color slots at once.";
        if (id == 401 || id == 402) return "Rotates preview yaw only.";
        if (id == 403 || id == 404) return "Tilts the full preview model.";
        if (id == 405) return "Resets preview yaw and pitch.";
        return "";
    }

    /**
     * Returns {x1, y1, x2, y2} for the saturation/brightness square, 220 by 132. The mouse tests
     * include both edges.
     */
    private int[] pickerRect() {
        int left = panelLeft();
        int top = panelTop();
        return new int[]{left + 38, top + 56, left + 258, top + 188};
    }

    /**
     * Returns {x1, y1, x2, y2} for the 16-wide hue bar beside the square, with the same top and
     * bottom.
     */
    private int[] hueRect() {
        int left = panelLeft();
        int top = panelTop();
        return new int[]{left + 268, top + 56, left + 284, top + 188};
    }

    /**
     * At most 760 wide and otherwise 10 pixels in from each screen side.
     */
    private int panelWidth() {
        return Math.min(760, this.field_146294_l - 20);
    }

    /**
     * At most 300 high and otherwise 10 pixels in from top and bottom.
     */
    private int panelHeight() {
        return Math.min(300, this.field_146295_m - 20);
    }

    /**
     * The panel is centred; every control position is derived from these edges.
     */
    private int panelLeft() {
        return (this.field_146294_l - panelWidth()) / 2;
    }

    private int panelTop() {
        return (this.field_146295_m - panelHeight()) / 2;
    }

    private int panelRight() {
        return panelLeft() + panelWidth();
    }

    private int panelBottom() {
        return panelTop() + panelHeight();
    }

    /**
     * Fills one 1-by-1 rectangle per pixel, 29040 for the default square, each frame. The last
     * column and top row reach saturation 1 and brightness 1 because the step divides by size
     * minus one.
     */
    private void drawSatBrightnessSquare(int x, int y, int w, int h) {
        for (int ix = 0; ix < w; ix++) {
            float sat = (float) ix / Math.max(1, w - 1);
            for (int iy = 0; iy < h; iy++) {
                float bri = 1.0F - ((float) iy / Math.max(1, h - 1));
                int rgb = hsvToRgb(this.pickerHue, sat, bri);
                func_73734_a(x + ix, y + iy, x + ix + 1, y + iy + 1, 0xFF000000 | rgb);
            }
        }
        drawBorder(x, y, x + w, y + h, 0xFF000000);
    }

    /**
     * One full-width row per pixel at full saturation and brightness; the bottom row's hue 1 wraps
     * back to red.
     */
    private void drawHueBar(int x, int y, int w, int h) {
        for (int iy = 0; iy < h; iy++) {
            float hue = (float) iy / Math.max(1, h - 1);
            int rgb = hsvToRgb(hue, 1.0F, 1.0F);
            func_73734_a(x, y + iy, x + w, y + iy + 1, 0xFF000000 | rgb);
        }
        drawBorder(x, y, x + w, y + h, 0xFF000000);
    }

    private void drawPickerCursors(int[] p, int[] h) {
        // Cursor positions invert the mouse mapping, so the crosshair sits where the current
        // saturation and brightness would be clicked.
        int px = p[0] + Math.round(this.pickerSat * (p[2] - p[0]));
        int py = p[1] + Math.round((1.0F - this.pickerBri) * (p[3] - p[1]));
        func_73734_a(px - 3, py - 1, px + 4, py + 1, 0xFFFFFFFF);
        func_73734_a(px - 1, py - 3, px + 1, py + 4, 0xFFFFFFFF);
        int hy = h[1] + Math.round(this.pickerHue * (h[3] - h[1]));
        // The hue marker extends 3 pixels past each side of the bar.
        func_73734_a(h[0] - 3, hy - 1, h[2] + 3, hy + 2, 0xFFFFFFFF);
    }

    /**
     * Draws a one-pixel frame just outside the given box.
     */
    private void drawBorder(int left, int top, int right, int bottom, int color) {
        func_73734_a(left - 1, top - 1, right + 1, top, color);
        func_73734_a(left - 1, bottom, right + 1, bottom + 1, color);
        func_73734_a(left - 1, top - 1, left, bottom + 1, color);
        func_73734_a(right, top - 1, right + 1, bottom + 1, color);
    }

    private void drawField(GuiTextField field) {
        if (field != null) field.func_146194_f();
    }

    private void drawSwatch(int x, int y, int color) {
        drawSwatch(x, y, color, 16);
    }

    /**
     * A black square with the colour inset by 2 pixels; negative colours, meaning unset, get a
     * dark grey fill.
     */
    private void drawSwatch(int x, int y, int color, int size) {
        func_73734_a(x, y, x + size, y + size, 0xFF000000);
        if (color >= 0) func_73734_a(x + 2, y + 2, x + size - 2, y + size - 2, 0xFF000000 | color);
        else func_73734_a(x + 2, y + 2, x + size - 2, y + size - 2, 0xFF333333);
    }

    private String enabledText() {
        return "Hair: " + (this.enabled ? "ON" : "OFF");
    }

    /**
     * Slots outside 1–4 read as -1, the unset value.
     */
    private int getSlotColor(int slot) {
        if (slot == 1) return this.color1;
        if (slot == 2) return this.color2;
        if (slot == 3) return this.color3;
        if (slot == 4) return this.color4;
        return -1;
    }

    /**
     * Slots outside 1–4 are ignored; negative colours become -1 and others lose any alpha byte.
     */
    private void setSlotColor(int slot, int color) {
        if (slot == 1) this.color1 = color >= 0 ? (color & 0xFFFFFF) : -1;
        else if (slot == 2) this.color2 = color >= 0 ? (color & 0xFFFFFF) : -1;
        else if (slot == 3) this.color3 = color >= 0 ? (color & 0xFFFFFF) : -1;
        else if (slot == 4) this.color4 = color >= 0 ? (color & 0xFFFFFF) : -1;
    }

    private void rerollPreviewMulti() {
        // The multiplication binds before the XOR and wraps in int, then widens to long to mix
        // with nanoTime before truncating back to int.
        this.previewMultiSeed = (int) (System.nanoTime() ^ this.previewMultiSeed * 1103515245);
        this.rerollOnApply = true;
        refreshClientPreview();
    }

    private int randomColorValue() {
        // Uniform over 0 to 0xFFFFFF; the mask leaves it in 24 bits.
        return ((int) (Math.random() * 16777216.0D)) & 0xFFFFFF;
    }

    // Pushes the current settings to the client-side hair hooks for the live preview.
    private void refreshClientPreview() {
        try {
            // Without a player the preview cannot apply, so nothing happens.
            if (this.field_146297_k == null || this.field_146297_k.field_71439_g == null) return;
            EntityPlayer p = this.field_146297_k.field_71439_g;
            // The hook class and method are looked up by name on every call, including every tick
            // while animating. A missing class or changed signature ends up in the catch, so the
            // preview simply stops updating.
            Method m = Class.forName("com.example.examplemod.client.HexHairHooks").getMethod(
                "applyClientSync",
                String.class, boolean.class, String.class,
                int.class, int.class, int.class, int.class, int.class,
                int.class, int.class, String.class, int.class,
                String.class, String.class, int.class, int.class,
                String.class
            );
            m.invoke(null,
                p.func_110124_au().toString(),
                this.enabled,
                this.enabled ? this.mode : "off",
                -1,
                -1,
                this.color1,
                this.color2,
                this.color3,
                this.color4,
                this.previewMultiSeed,
                this.anim,
                this.speedValue,
                this.overlay,
                this.axis,
                this.splitValue,
                this.stepsValue,
                ""
            );
        } catch (Throwable ignored) {}
    }

    private static int parseClampedInt(String raw, int fallback, int min, int max) {
        try {
            // Null and blank input both fail to parse and return the fallback. Surrounding spaces
            // are trimmed, so " 42 " gives 42 before clamping.
            int v = Integer.parseInt(raw == null ? "" : raw.trim());
            return clamp(v, min, max);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    private static float clampFloat(float value, float min, float max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Returns the entry after current, wrapping at the end: rainbowwave goes to off in ANIMS.
     * Unknown or null current values restart at the first entry.
     */
    private static String nextValue(String[] values, String current) {
        if (values == null || values.length == 0) return current;
        for (int i = 0; i < values.length; i++) if (values[i].equals(current)) return values[(i + 1) % values.length];
        return values[0];
    }

    /**
     * Case-sensitive unlike the other normalizers, so Replace or null becomes tweak.
     */
    private static String normalizeMode(String s) {
        if ("replace".equals(s)) return "replace";
        if ("off".equals(s)) return "off";
        return "tweak";
    }

    private static String normalizeOverlay(String s) {
        if (s == null) return "off";
        // Lower-cases before matching, so SPLIT is accepted as split; anything unknown becomes
        // off.
        String v = s.toLowerCase();
        if ("split".equals(v) || "gradient".equals(v) || "multi".equals(v) || "chaosmulti".equals(v) || "rainbow".equals(v) || "debugnodes".equals(v)) return v;
        return "off";
    }

    private static String normalizeAxis(String s) {
        if (s == null) return "back";
        // Unknown or null axes become back, the first entry in AXES.
        String v = s.toLowerCase();
        if ("front".equals(v) || "back".equals(v) || "sides".equals(v) || "left".equals(v) || "right".equals(v)) return v;
        return "back";
    }

    private static String normalizeAnim(String s) {
        if (s == null) return "off";
        // Unknown or null animations become off.
        String v = s.toLowerCase();
        if ("pulse".equals(v) || "breath".equals(v) || "strobe".equals(v) || "wave".equals(v) || "cycle".equals(v) || "rainbowwave".equals(v)) return v;
        return "off";
    }

    private static String toHex6(int color) {
        color = color & 0xFFFFFF;
        // Upper-case hex padded with leading zeros, e.g. 0xFF gives 0000FF.
        String s = Integer.toHexString(color).toUpperCase();
        while (s.length() < 6) s = "0" + s;
        if (s.length() > 6) s = s.substring(s.length() - 6);
        return s;
    }

    /**
     * Rotation pad button drawn flat: a translucent fill with a one-pixel border that brightens on
     * hover, instead of the default textured look.
     */
    private static class PreviewPadButton extends GuiButton {
        public PreviewPadButton(int id, int x, int y, int w, int h, String text) {
            super(id, x, y, w, h, text);
        }

        @Override
        public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
            // Nothing is drawn when field_146125_m is false or no client is given.
            if (!this.field_146125_m || mc == null) return;
            boolean hover = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i && mouseX < this.field_146128_h + this.field_146120_f && mouseY < this.field_146129_i + this.field_146121_g;
            int fill = hover ? 0xAA404040 : 0x88303030;
            int border = hover ? 0xFF66CCFF : 0xFF555555;
            func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, fill);
            func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + 1, border);
            func_73734_a(this.field_146128_h, this.field_146129_i + this.field_146121_g - 1, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, border);
            func_73734_a(this.field_146128_h, this.field_146129_i, this.field_146128_h + 1, this.field_146129_i + this.field_146121_g, border);
            func_73734_a(this.field_146128_h + this.field_146120_f - 1, this.field_146129_i, this.field_146128_h + this.field_146120_f, this.field_146129_i + this.field_146121_g, border);
            // Label text turns grey when field_146124_l is false.
            int color = this.field_146124_l ? 0xFFFFFFFF : 0xFF888888;
            int textX = this.field_146128_h + (this.field_146120_f - mc.field_71466_p.func_78256_a(this.field_146126_j)) / 2;
            // Text is offset down by (height - 8) / 2, which is 5 for the 18-high pad buttons.
            int textY = this.field_146129_i + (this.field_146121_g - 8) / 2;
            mc.field_71466_p.func_78261_a(this.field_146126_j, textX, textY, color);
        }
    }

    /**
     * Splits a colour into decimal channels, e.g. 0x3366FF gives "51, 102, 255".
     */
    private static String getRgbText(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return r + ", " + g + ", " + b;
    }

    private static int hsvToRgb(float h, float s, float v) {
        // Hue wraps into [0, 1), so 1.0 and 0.0 both give red; saturation and value are clamped.
        h = h - (float) Math.floor(h);
        s = clampFloat(s, 0.0F, 1.0F);
        v = clampFloat(v, 0.0F, 1.0F);
        float r;
        float g;
        float b;
        if (s <= 0.0F) {
            r = g = b = v;
        } else {
            // Splits the hue circle into six sectors. For h 0.5, s 1, v 1: hf is 3, sector 3, f 0,
            // so p is 0, q is 1 and the result is 0x00FFFF.
            float hf = h * 6.0F;
            int i = (int) Math.floor(hf);
            float f = hf - i;
            float p = v * (1.0F - s);
            float q = v * (1.0F - s * f);
            float t = v * (1.0F - s * (1.0F - f));
            // Since hue is below 1, the sector is 0 to 5, and default covers sector 5.
            switch (i % 6) {
                case 0: r = v; g = t; b = p; break;
                case 1: r = q; g = v; b = p; break;
                case 2: r = p; g = v; b = t; break;
                case 3: r = p; g = q; b = v; break;
                case 4: r = t; g = p; b = v; break;
                default: r = v; g = p; b = q; break;
            }
        }
        // Channels are rounded to 0–255 and packed as 0xRRGGBB without alpha.
        int ri = clamp(Math.round(r * 255.0F), 0, 255);
        int gi = clamp(Math.round(g * 255.0F), 0, 255);
        int bi = clamp(Math.round(b * 255.0F), 0, 255);
        return (ri << 16) | (gi << 8) | bi;
    }

    /**
     * Returns hue in degrees 0–360 and saturation and brightness in percent. 0x00FFFF has green as
     * its maximum, giving hue (1 - 0) / 1 + 2 = 3, then 3/6 = 0.5, which is 180; the result is
     * {180, 100, 100}.
     */
    private static int[] rgbToHsvInts(int color) {
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float h;
        if (delta <= 0.0001F) h = 0.0F;
        else if (max == r) h = ((g - b) / delta) % 6.0F;
        else if (max == g) h = ((b - r) / delta) + 2.0F;
        else h = ((r - g) / delta) + 4.0F;
        h /= 6.0F;
        // Java's % keeps the sign, so the red sector can go negative when blue exceeds green;
        // adding 1 after the division brings it back into [0, 1).
        if (h < 0.0F) h += 1.0F;
        float s = max <= 0.0001F ? 0.0F : (delta / max);
        // Hue can round up to 360; openPicker turns that into 1.0, which hsvToRgb wraps back to
        // red.
        return new int[]{Math.round(h * 360.0F), Math.round(s * 100.0F), Math.round(max * 100.0F)};
    }
}

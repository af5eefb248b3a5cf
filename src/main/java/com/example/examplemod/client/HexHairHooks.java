/*
 * Keeps each player's last synced hair and tail settings in two maps keyed by UUID string, and
 * turns them into GL colours while player models are drawn. The live-pass hooks record which
 * player's hair or tail is being drawn. The part hooks around each model part set a tint and
 * restore the previous colour afterwards. A nonzero directTailDepth switches the tint source from
 * hair to tail. A part's colour comes from the overlay mode, the part's position along the chosen
 * axis and, for hair only, a time-based animation.
 */
package com.example.examplemod.client;

import com.example.examplemod.api.HexHairAPI;
import com.example.examplemod.api.HexTailAPI;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelRenderer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Client store of each player's hair and tail settings (by UUID), filled by PacketHexHairSync, PacketHexTailSync
 * and the hair screen's preview, and the render hooks the JBRA transformers call.
 *
 * While a live hair pass is drawn each model part is tinted from the player's hair settings; inside a direct tail
 * branch (renderHairs) from the tail settings of the live tail pass. A part's place along the overlay axis is
 * read from its rotation point (model units, a head is 8 wide).
 */
public final class HexHairHooks {
    private HexHairHooks() {}

    /**
     * colors holds four slots; a negative slot means unset and is skipped by firstSet and
     * overlayColor.
     */
    private static final class Hair {
        boolean enabled;
        String mode;
        int[] colors;
        int multiSeed;
        String anim;
        int animSpeedPct;
        String overlay;
        String axis;
        int splitPct;
        int gradientSteps;
        String overrideCode;
    }

    private static final class Tail {
        boolean enabled;
        int[] colors;
        boolean forceArcosian;
        int syncedRace;
        String forcedRoot;
        String overlay;
        String axis;
        int multiSeed;
        int splitPct;
        int gradientSteps;
    }

    /**
     * Each sync replaces the whole entry, so a render never sees half of one update and half of
     * another.
     */
    private static final Map<String, Hair> HAIR = new ConcurrentHashMap<String, Hair>();
    private static final Map<String, Tail> TAIL = new ConcurrentHashMap<String, Tail>();

    // The pass being drawn
    private static AbstractClientPlayer hairPlayer;
    /**
     * Non-null only between the begin and end of a live tail pass; hairPlayer works the same way
     * for hair, and null means no tint.
     */
    private static AbstractClientPlayer tailPlayer;
    /**
     * Counts nested direct tail branches; while it is above 0, partColor takes its colour from the
     * tail settings.
     */
    private static int directTailDepth;
    /**
     * Nesting depth of the part hooks; only the outermost part picks and restores a colour.
     */
    private static int nodeDepth;
    /**
     * Counts outermost parts since the last pass began, so the hashed modes give a part the same
     * colour each frame while draw order stays the same.
     */
    private static int nodeIndex;
    /**
     * Set only when the outermost part changed the colour, so endPart restores only what beginPart
     * changed.
     */
    private static boolean nodeTinted;
    private static boolean passColorSet;
    /**
     * Sized 16 because LWJGL's glGetFloat checks for 16 free floats; only the first four hold the
     * colour.
     */
    private static final FloatBuffer SAVED_COLOR = BufferUtils.createFloatBuffer(16);

    public static void applyClientSync(String uuid, boolean enabled, String mode, int back, int front,
                                       int color, int color2, int color3, int color4, int multiSeed,
                                       String animMode, int animSpeedPct, String overlayMode, String overlayAxis,
                                       int splitPct, int gradientSteps, String overrideCode) {
        // A null UUID is ignored and any stored entry is kept.
        if (uuid == null) return;
        Hair h = new Hair();
        h.enabled = enabled;
        // Hair strings are normalized on store, so render-time checks compare against the API
        // constants.
        h.mode = HexHairAPI.normalizeMode(mode);
        h.colors = new int[]{color, color2, color3, color4};
        h.multiSeed = multiSeed;
        h.anim = HexHairAPI.normalizeAnimMode(animMode);
        h.animSpeedPct = animSpeedPct;
        h.overlay = HexHairAPI.normalizeOverlayMode(overlayMode);
        h.axis = HexHairAPI.normalizeOverlayAxis(overlayAxis);
        h.splitPct = splitPct;
        h.gradientSteps = gradientSteps;
        // Stored as "" rather than null, so resolveHairCode can test its length.
        h.overrideCode = overrideCode == null ? "" : overrideCode;
        HAIR.put(uuid, h);
    }

    public static void applyClientTailSync(String uuid, boolean enabled, int color, int color2, int color3, int color4,
                                           boolean forceArcosian, int syncedRace, String forcedRootName,
                                           String overlayMode, String overlayAxis, int multiSeed, int splitPct,
                                           int gradientSteps) {
        if (uuid == null) return;
        Tail t = new Tail();
        t.enabled = enabled;
        t.colors = new int[]{color, color2, color3, color4};
        t.forceArcosian = forceArcosian;
        t.syncedRace = syncedRace;
        // Trimmed; an empty root means the token is left to the model.
        t.forcedRoot = forcedRootName == null ? "" : forcedRootName.trim();
        // Only null is replaced with a default; other overlay and axis values are kept as given,
        // unlike the hair fields.
        t.overlay = overlayMode == null ? HexTailAPI.OVERLAY_SOLID : overlayMode;
        t.axis = overlayAxis == null ? HexTailAPI.AXIS_BACK : overlayAxis;
        t.multiSeed = multiSeed;
        t.splitPct = splitPct;
        t.gradientSteps = gradientSteps;
        TAIL.put(uuid, t);
    }

    /** The local player's stored tail root, for /hextail roots; null without a client player. */
    public static String[] debugDescribeTailRootsForLocalPlayer() {
        Minecraft mc = Minecraft.func_71410_x();
        // Returns null before a world is loaded, when there is no client player.
        if (mc == null || mc.field_71439_g == null) return null;
        Tail t = TAIL.get(mc.field_71439_g.func_110124_au().toString());
        if (t == null) {
            return new String[]{"\u00a7b[HexTail] \u00a77No tail data stored for \u00a7f" + mc.field_71439_g.func_70005_c_() + "\u00a77."};
        }
        return new String[]{
            "\u00a7b[HexTail] \u00a77Tail root for \u00a7f" + mc.field_71439_g.func_70005_c_() + "\u00a77: \u00a7f"
                + (t.forcedRoot.length() > 0 ? t.forcedRoot : "<auto>"),
            "\u00a77colour=\u00a7f" + (t.enabled ? "on" : "off") + " \u00a77forceArcosian=\u00a7f" + (t.forceArcosian ? "yes" : "no")
                + " \u00a77syncedRace=\u00a7f" + t.syncedRace
        };
    }

    public static String resolveHairCode(AbstractClientPlayer player, String code, int a, int b) {
        Hair h = activeHair(player);
        // The model's own code is kept unless the mode is replace and a non-empty override is
        // stored.
        if (h == null || !HexHairAPI.MODE_REPLACE.equals(h.mode) || h.overrideCode.length() == 0) return code;
        return h.overrideCode;
    }

    public static String remapTailRenderTokenForActiveRender(String token) {
        Tail t = storedTail(tailPlayer);
        // Outside a live tail pass tailPlayer is null, so the token is returned unchanged.
        if (t == null || t.forcedRoot.length() == 0) return token;
        return t.forcedRoot;
    }

    public static void beginDirectTailBranch(Object model, String token) {
        // A counter rather than a flag, so nested branches need matching end calls.
        directTailDepth++;
    }

    public static void endDirectTailBranch() {
        // Never goes below zero, so an unmatched end cannot leave the tail source switched off.
        if (directTailDepth > 0) directTailDepth--;
    }

    public static void beginLiveTailRenderPass(Object model, float scale, int a, int b, AbstractClientPlayer player, int c) {
        tailPlayer = player;
        // Part numbering restarts for each pass; hair and tail passes share this counter.
        nodeIndex = 0;
    }

    public static void endLiveTailRenderPass() {
        tailPlayer = null;
    }

    public static void applyHairRenderColor(AbstractClientPlayer player, int a, int b, int c) {
        Hair h = activeHair(player);
        // Uses the first set colour; with no active hair or no colour set, the current colour is
        // left alone.
        int rgb = h == null ? -1 : firstSet(h.colors);
        if (rgb < 0) return;
        // Animated at position 0, since one colour covers the whole pass.
        setColor(animate(rgb, 0.0F, h));
        // Tells resetHairRenderColor that there is a colour to clear.
        passColorSet = true;
    }

    public static void beginLiveHairRenderPass(Object model, String code, int a, int b, AbstractClientPlayer player, int c) {
        hairPlayer = player;
        nodeIndex = 0;
    }

    public static void endLiveHairRenderPass() {
        hairPlayer = null;
    }

    // The overlay is drawn by the part tints during the live passes; these passes have nothing left to draw.
    public static void renderHairOverlayPass(Object model, float scale, String code, float f, int a, int b, int c, int d,
                                             Object renderer, AbstractClientPlayer player, int e) {
    }

    public static void renderTailOverlayPass(Object model, float scale, int a, int b, AbstractClientPlayer player, int c) {
    }

    public static void resetHairRenderColor() {
        if (!passColorSet) return;
        passColorSet = false;
        // Resets to opaque white, not to the colour in use before the pass.
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * The immediate and display-list paths share the same tint logic.
     */
    public static void beforeModelRendererRender(Object renderer) {
        beginPart(renderer);
    }

    public static void afterModelRendererRender() {
        endPart();
    }

    public static void beforeModelRendererDisplayList(Object renderer) {
        beginPart(renderer);
    }

    public static void afterModelRendererDisplayList() {
        endPart();
    }

    // A nested call (the call site's pair around the method's own) keeps the outer part's tint.
    private static void beginPart(Object renderer) {
        // Nested hooks only raise the depth; the index grows once per outermost part, even when
        // that part gets no tint.
        if (nodeDepth++ > 0) return;
        int rgb = partColor(renderer, nodeIndex++);
        if (rgb < 0) return;
        // Cleared so the read fills the buffer from position 0.
        SAVED_COLOR.clear();
        GL11.glGetFloat(GL11.GL_CURRENT_COLOR, SAVED_COLOR);
        setColor(rgb);
        nodeTinted = true;
    }

    private static void endPart() {
        // With depth 2 an end call leaves depth 1 and returns; the next end call reaches 0 and
        // restores the saved colour if beginPart changed it.
        if (nodeDepth <= 0 || --nodeDepth > 0 || !nodeTinted) return;
        nodeTinted = false;
        GL11.glColor4f(SAVED_COLOR.get(0), SAVED_COLOR.get(1), SAVED_COLOR.get(2), SAVED_COLOR.get(3));
    }

    private static int partColor(Object renderer, int index) {
        // Tail tints need the tail enabled and are never animated.
        if (directTailDepth > 0) {
            Tail t = storedTail(tailPlayer);
            if (t == null || !t.enabled) return -1;
            return overlayColor(t.overlay, t.colors, t.multiSeed, t.splitPct, t.gradientSteps, axisFraction(renderer, t.axis), index);
        }
        // Outside a live hair pass hairPlayer is null, so the part keeps the current colour.
        Hair h = activeHair(hairPlayer);
        if (h == null) return -1;
        float pos = axisFraction(renderer, h.axis);
        int rgb = overlayColor(h.overlay, h.colors, h.multiSeed, h.splitPct, h.gradientSteps, pos, index);
        return rgb < 0 ? -1 : animate(rgb, pos, h);
    }

    private static Hair activeHair(AbstractClientPlayer player) {
        if (player == null || !HexHairAPI.isHairBridgeEnabled()) return null;
        Hair h = HAIR.get(player.func_110124_au().toString());
        // Hair is active only with the bridge on, a stored entry, enabled set and a mode other
        // than off.
        return h != null && h.enabled && !HexHairAPI.MODE_OFF.equals(h.mode) ? h : null;
    }

    private static Tail storedTail(AbstractClientPlayer player) {
        if (player == null || !HexHairAPI.isHairBridgeEnabled()) return null;
        // The enabled flag is not checked here; callers test it where it matters.
        return TAIL.get(player.func_110124_au().toString());
    }

    /** 0..1 along the axis, from the part's rotation point. */
    private static float axisFraction(Object renderer, String axis) {
        // Objects that are not ModelRenderer sit at the middle of the axis.
        if (!(renderer instanceof ModelRenderer)) return 0.5F;
        ModelRenderer r = (ModelRenderer) renderer;
        float p;
        // Rotation point fields are X = field_78800_c, Y = field_78797_d and Z = field_78798_e.
        // Front negates Z, and any unknown axis falls back to plain Z. For sides, X = 0 gives -8,
        // X = 4 gives 0 and X = 8 gives 8; center is the reverse.
        if (HexHairAPI.AXIS_FRONT.equals(axis)) p = -r.field_78798_e;
        else if (HexHairAPI.AXIS_LEFT.equals(axis)) p = r.field_78800_c;
        else if (HexHairAPI.AXIS_RIGHT.equals(axis)) p = -r.field_78800_c;
        else if (HexHairAPI.AXIS_SIDES.equals(axis)) p = Math.abs(r.field_78800_c) * 2.0F - 8.0F;
        else if (HexHairAPI.AXIS_CENTER.equals(axis)) p = 8.0F - Math.abs(r.field_78800_c) * 2.0F;
        else if (HexHairAPI.AXIS_ROOTS.equals(axis)) p = -r.field_78797_d;
        else if (HexHairAPI.AXIS_TIPS.equals(axis)) p = r.field_78797_d;
        else p = r.field_78798_e;
        // Maps -8..8 onto 0..1 and clamps: p = 4 gives 0.75 and p = -12 gives 0.
        return Math.max(0.0F, Math.min(1.0F, (p + 8.0F) / 16.0F));
    }

    private static int overlayColor(String overlay, int[] colors, int seed, int splitPct, int steps, float pos, int index) {
        // Chaos gives each part a hashed colour and ignores the configured colours.
        if (HexHairAPI.OVERLAY_CHAOSMULTI.equals(overlay)) return mix(seed, index) & 0xFFFFFF;
        if (HexHairAPI.OVERLAY_RAINBOW.equals(overlay)) return Color.HSBtoRGB(pos, 1.0F, 1.0F) & 0xFFFFFF;
        // Hue steps of the golden ratio per part index, so neighbouring parts get clearly
        // different hues.
        if (HexHairAPI.OVERLAY_DEBUGNODES.equals(overlay)) return Color.HSBtoRGB(index * 0.618034F, 1.0F, 1.0F) & 0xFFFFFF;
        int n = 0;
        int[] set = new int[colors.length];
        // Set colours are packed to the front; with none set the result is -1 and the part is not
        // tinted.
        for (int c : colors) if (c >= 0) set[n++] = c & 0xFFFFFF;
        if (n == 0) return -1;
        // With splitPct 50, a part at pos 0.3 gets the first colour and one at 0.7 the last.
        if (HexHairAPI.OVERLAY_SPLIT.equals(overlay)) return pos * 100.0F < splitPct ? set[0] : set[n - 1];
        // The sign bit is masked before the modulo, so the index is never negative.
        if (HexHairAPI.OVERLAY_MULTI.equals(overlay)) return set[(mix(seed, index) & 0x7FFFFFFF) % n];
        if (HexHairAPI.OVERLAY_GRADIENT.equals(overlay) && n > 1) {
            // Steps below 2 become 2, so the gradient can always reach both ends.
            int s = Math.max(2, steps);
            // With n = 3, steps = 5 and pos = 0.6: round(2.4) = 2, 2 / 4 = 0.5, times 2 gives q =
            // 1.0, so i = 1 and the colour is set[1]. At pos 1, q = 2, the min keeps i = 1 and t =
            // 1, giving set[2].
            float q = Math.round(pos * (s - 1)) / (float) (s - 1) * (n - 1);
            int i = Math.min(n - 2, (int) q);
            return lerp(set[i], set[i + 1], q - i);
        }
        // Solid, unknown modes and a gradient with one colour all use the first set colour.
        return set[0];
    }

    private static int animate(int rgb, float pos, Hair h) {
        if (h == null || HexHairAPI.ANIM_OFF.equals(h.anim)) return rgb;
        // The modulo keeps the millisecond count small enough for float precision. The animation
        // jumps once every 1000 seconds when it wraps. t is in seconds, scaled by speed: at 200%
        // it runs twice as fast.
        float t = (Minecraft.func_71386_F() % 1000000L) / 1000.0F * h.animSpeedPct / 100.0F;
        float[] hsb = Color.RGBtoHSB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, null);
        // Pulse scales brightness between 0.4 and 1.0 once per second at 100%. Breath scales it
        // between 0.2 and 1.0 every 4 seconds. Strobe flips between full and 0.3 every quarter
        // second.
        if (HexHairAPI.ANIM_PULSE.equals(h.anim)) hsb[2] *= 0.7F + 0.3F * (float) Math.sin(t * Math.PI * 2.0D);
        else if (HexHairAPI.ANIM_BREATH.equals(h.anim)) hsb[2] *= 0.6F + 0.4F * (float) Math.sin(t * Math.PI * 0.5D);
        else if (HexHairAPI.ANIM_STROBE.equals(h.anim)) hsb[2] *= ((int) (t * 4.0F)) % 2 == 0 ? 1.0F : 0.3F;
        else if (HexHairAPI.ANIM_WAVE.equals(h.anim)) hsb[2] *= 0.7F + 0.3F * (float) Math.sin((t + pos) * Math.PI * 2.0D);
        else if (HexHairAPI.ANIM_CYCLE.equals(h.anim)) hsb[0] += t * 0.2F;
        else if (HexHairAPI.ANIM_RAINBOWWAVE.equals(h.anim)) return Color.HSBtoRGB(pos + t * 0.5F, 1.0F, 1.0F) & 0xFFFFFF;
        // Brightness is clamped to 0..1. Hue may exceed 1 after cycle, which shifts it a full turn
        // every 5 seconds; HSBtoRGB uses only the fractional part.
        return Color.HSBtoRGB(hsb[0], hsb[1], Math.max(0.0F, Math.min(1.0F, hsb[2]))) & 0xFFFFFF;
    }

    private static int firstSet(int[] colors) {
        // Returns -1 when all four slots are unset.
        for (int c : colors) if (c >= 0) return c & 0xFFFFFF;
        return -1;
    }

    private static int mix(int seed, int index) {
        // The result depends only on seed and index, so a part keeps its colour across frames; int
        // overflow simply wraps.
        int h = seed ^ (index * 0x9E3779B9);
        h ^= h >>> 16;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        return h;
    }

    private static int lerp(int a, int b, float t) {
        // Linear blend per channel, truncated toward zero: t = 0 gives a and t = 1 gives b.
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (r << 16) | (g << 8) | bl;
    }

    private static void setColor(int rgb) {
        // Alpha is always 1, so tints never make parts translucent.
        GL11.glColor4f(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F, 1.0F);
    }
}

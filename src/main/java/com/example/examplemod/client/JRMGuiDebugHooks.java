/*
 * Hook entry points that, when the debug property is set, print one-line snapshots of GUI and
 * button activity to standard output. Each public hook turns its phase into a label, and some
 * phases first force a GUI blend state. It then calls logSnapshot, which reads layout and button
 * fields from the owner and the current screen by reflection, appends the live GL state and
 * throttles repeats per key. Per-thread state holds the action-menu nesting depth, which gates
 * button logging, and a reentrancy flag. With the property unset, every hook returns at once.
 */
package com.example.examplemod.client;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * DIAGNOSTIC ONLY:
 * A logger for debugging JRM GUIs plus an optional GUI blend-state forcer.
 *
 * Enable logging via JVM system properties:
 *   -Dhex.debug.jrmgui=true
 *
 * The blend-state forcing (only active while logging is enabled) is controlled via:
 *   -Dhex.fix.jrmgui.blend=true   (default true)
 */
public final class JRMGuiDebugHooks {

    /**
     * Both are read once when the class loads, so setting the properties later has no effect.
     */
    private static final boolean DEBUG = getBool("hex.debug.jrmgui", false);
    private static final boolean FIX_BLEND = getBool("hex.fix.jrmgui.blend", true);

    private static final long DRAW_THROTTLE_MS = 250L;
    private static final long BUTTON_THROTTLE_MS = 400L;

    /**
     * Time of the last printed line per phase|owner|current key. Entries are only ever added or
     * overwritten.
     */
    private static final Map<String, Long> LAST_LOG = new HashMap<String, Long>();

    /**
     * Per-thread values, where an unset value reads as depth 0 or not reentrant.
     */
    private static final ThreadLocal<Integer> ACTION_MENU_DEPTH = new ThreadLocal<Integer>();
    private static final ThreadLocal<Boolean> REENTRANT = new ThreadLocal<Boolean>();

    private JRMGuiDebugHooks() {}

    public static void onActionMenu(Object owner, String phase) {
        if (!DEBUG) return;

        if ("enter".equals(phase)) {
            // Depth rises before the log line and falls after the exit line, so both enter and
            // exit lines report the depth inside the menu.
            setActionMenuDepth(getActionMenuDepth() + 1);

            // Ensure GUI-friendly GL state when entering the action menu.
            maybeFixGuiBlend("ActionMenu.enter");
        }

        // Integer.MIN_VALUE means there is no mouse position, so the snapshot omits the mouse
        // field. Action-menu lines are always forced past the throttle.
        logSnapshot("ActionMenu." + phase, owner, Integer.MIN_VALUE, Integer.MIN_VALUE, true);

        if ("exit".equals(phase)) {
            int d = getActionMenuDepth();
            d--;
            // An exit without a matching enter leaves the depth at 0 instead of going negative.
            if (d < 0) d = 0;
            setActionMenuDepth(d);
        }
    }

    public static void onGui(Object owner, String phase) {
        if (!DEBUG) return;

        // Phases ending in .enter or .exit, and those starting with initGui or actionPerformed,
        // bypass the throttle. Any other phase prints at most once per 250 ms for the same owner
        // and screen.
        boolean force = endsWith(phase, ".enter") || endsWith(phase, ".exit")
            || startsWith(phase, "initGui") || startsWith(phase, "actionPerformed");

        logSnapshot("Gui." + phase, owner, Integer.MIN_VALUE, Integer.MIN_VALUE, force);
    }

    public static void onGuiMouse(Object owner, String phase, int mouseX, int mouseY) {
        if (!DEBUG) return;

        if (startsWith(phase, "drawScreen.enter")) {
            maybeFixGuiBlend("Gui.drawScreen.enter");
        }

        boolean force = startsWith(phase, "drawScreen.enter") || startsWith(phase, "drawScreen.exit");
        logSnapshot("Gui." + phase, owner, mouseX, mouseY, force);
    }

    public static void onButtonDraw(Object button, String phase, int mouseX, int mouseY) {
        if (!DEBUG) return;

        Minecraft mc = Minecraft.func_71410_x();
        GuiScreen current = mc != null ? mc.field_71462_r : null;

        // Only log while inside the action menu or a JRM screen.
        if (getActionMenuDepth() <= 0 && !isJrmGui(current)) return;

        if ("enter".equals(phase)) {
            maybeFixGuiBlend("Button.enter");
        }

        logSnapshot("Button." + phase, button, mouseX, mouseY, false);
    }

    private static void logSnapshot(String phase, Object owner, int mouseX, int mouseY, boolean force) {
        if (!DEBUG) return;
        // A hook call reached while a snapshot is already being built on this thread returns
        // immediately, so nested calls cannot recurse into logging.
        if (Boolean.TRUE.equals(REENTRANT.get())) return;
        REENTRANT.set(Boolean.TRUE);
        try {
            Minecraft mc = Minecraft.func_71410_x();
            GuiScreen current = mc != null ? mc.field_71462_r : null;

            String ownerName = owner != null ? owner.getClass().getName() : "<null>";
            String currentName = current != null ? current.getClass().getName() : "<null>";

            // Throttling is per combination of phase, owner class and current screen class, so the
            // same phase on different screens is timed separately.
            String key = phase + "|" + ownerName + "|" + currentName;
            long throttle = phase.startsWith("Button.") ? BUTTON_THROTTLE_MS : DRAW_THROTTLE_MS;
            // Returning here still runs the finally block, so the reentrancy flag is cleared.
            if (!force && !shouldLog(key, throttle)) return;

            StringBuilder sb = new StringBuilder(512);
            sb.append("[HexColorText][JRMGuiDebug] ").append(phase);
            sb.append(" owner=").append(ownerName);
            appendGuiMeta(sb, "owner", owner);

            sb.append(" current=").append(currentName);
            appendGuiMeta(sb, "current", current);

            if (mouseX != Integer.MIN_VALUE) {
                sb.append(" mouse=").append(mouseX).append(',').append(mouseY);
            }
            sb.append(" actionMenuDepth=").append(getActionMenuDepth());

            appendButtonMeta(sb, owner);
            appendGlState(sb);

            System.out.println(sb.toString());
        } catch (Throwable t) {
            // Never let debug code crash the game.
            System.out.println("[HexColorText][JRMGuiDebug] log failure phase=" + phase + " err=" + t);
        } finally {
            // Cleared on every path, including errors, so a failure never blocks later snapshots.
            REENTRANT.set(Boolean.FALSE);
        }
    }

    private static void appendGuiMeta(StringBuilder sb, String label, Object obj) {
        if (obj == null) return;

        Integer guiID = tryGetInt(obj, "guiID");
        Integer guiLeft = tryGetInt(obj, "guiLeft");
        Integer guiTop = tryGetInt(obj, "guiTop");
        Integer xSize = tryGetInt(obj, "xSize");
        Integer ySize = tryGetInt(obj, "ySize");
        // Adds nothing unless at least one field exists. For example, only guiLeft 40 and xSize
        // 176 give " owner{left=40 xSize=176}".
        if (guiID == null && guiLeft == null && guiTop == null && xSize == null && ySize == null) return;

        sb.append(' ').append(label).append("{");
        boolean wrote = false;
        if (guiID != null) {
            sb.append("guiID=").append(guiID.intValue());
            wrote = true;
        }
        if (guiLeft != null) {
            if (wrote) sb.append(' ');
            sb.append("left=").append(guiLeft.intValue());
            wrote = true;
        }
        if (guiTop != null) {
            if (wrote) sb.append(' ');
            sb.append("top=").append(guiTop.intValue());
            wrote = true;
        }
        if (xSize != null) {
            if (wrote) sb.append(' ');
            sb.append("xSize=").append(xSize.intValue());
            wrote = true;
        }
        if (ySize != null) {
            if (wrote) sb.append(' ');
            sb.append("ySize=").append(ySize.intValue());
        }
        sb.append('}');
    }

    private static void appendButtonMeta(StringBuilder sb, Object obj) {
        if (obj == null) return;

        // SRG names first, deobfuscated names as fallback
        Integer id = tryGetInt(obj, "field_146127_k", "id");
        Integer x = tryGetInt(obj, "field_146128_h", "xPosition");
        Integer y = tryGetInt(obj, "field_146129_i", "yPosition");
        Integer w = tryGetInt(obj, "field_146120_f", "width");
        Integer h = tryGetInt(obj, "field_146121_g", "height");

        Boolean visible = tryGetBoolean(obj, "field_146125_m", "visible");
        Boolean enabled = tryGetBoolean(obj, "field_146124_l", "enabled");
        String text = tryGetString(obj, "field_146126_j", "displayString");

        if (id == null && x == null && y == null && w == null && h == null && visible == null && enabled == null && text == null) return;

        sb.append(" button{");
        boolean wrote = false;
        if (id != null) {
            sb.append("id=").append(id.intValue());
            wrote = true;
        }
        if (x != null || y != null) {
            if (wrote) sb.append(' ');
            // A missing coordinate or size prints as -1, so a partial read still keeps the x,y and
            // WxH layout.
            sb.append("xy=").append(x != null ? x.intValue() : -1).append(',').append(y != null ? y.intValue() : -1);
            wrote = true;
        }
        if (w != null || h != null) {
            if (wrote) sb.append(' ');
            sb.append("wh=").append(w != null ? w.intValue() : -1).append('x').append(h != null ? h.intValue() : -1);
            wrote = true;
        }
        if (visible != null) {
            if (wrote) sb.append(' ');
            sb.append("visible=").append(visible.booleanValue());
            wrote = true;
        }
        if (enabled != null) {
            if (wrote) sb.append(' ');
            sb.append("enabled=").append(enabled.booleanValue());
            wrote = true;
        }
        if (text != null) {
            if (wrote) sb.append(' ');
            // keep short
            sb.append("text=").append(sanitize(text));
        }
        sb.append('}');
    }

    private static void maybeFixGuiBlend(String reason) {
        if (!FIX_BLEND) return;
        if (!DEBUG) return;

        try {
            boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
            boolean alpha = GL11.glIsEnabled(GL11.GL_ALPHA_TEST);
            boolean lighting = GL11.glIsEnabled(GL11.GL_LIGHTING);
            int src = GL11.glGetInteger(GL11.GL_BLEND_SRC);
            int dst = GL11.glGetInteger(GL11.GL_BLEND_DST);

            // If the blend, alpha-test and lighting flags and the blend function already match a
            // standard GUI setup, nothing is changed or printed.
            boolean wrong = !blend
                || !alpha
                || lighting
                || src != GL11.GL_SRC_ALPHA
                || dst != GL11.GL_ONE_MINUS_SRC_ALPHA;
            if (!wrong) return;

            // Texturing, alpha function and colour are set even though they were not checked. None
            // of it is restored, so the caller keeps drawing with this state.
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glColor4f(1f, 1f, 1f, 1f);

            System.out.println("[HexColorText][JRMGuiDebug] forced GUI blend state reason=" + reason
                + " prev{blend=" + blend + " alpha=" + alpha + " lighting=" + lighting + " src=" + src + " dst=" + dst + "}");
        } catch (Throwable t) {
            System.out.println("[HexColorText][JRMGuiDebug] blend fix failure reason=" + reason + " err=" + t);
        }
    }

    /**
     * Read-only queries of the current GL state. If one throws, the text already appended stays in
     * sb, followed by an err block.
     */
    private static void appendGlState(StringBuilder sb) {
        try {
            sb.append(" gl{");
            sb.append("blend=").append(GL11.glIsEnabled(GL11.GL_BLEND));
            sb.append(" alpha=").append(GL11.glIsEnabled(GL11.GL_ALPHA_TEST));
            sb.append(" depth=").append(GL11.glIsEnabled(GL11.GL_DEPTH_TEST));
            sb.append(" lighting=").append(GL11.glIsEnabled(GL11.GL_LIGHTING));
            sb.append(" tex2d=").append(GL11.glIsEnabled(GL11.GL_TEXTURE_2D));
            sb.append(" cull=").append(GL11.glIsEnabled(GL11.GL_CULL_FACE));
            sb.append(" depthMask=").append(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
            sb.append(" blendSrc=").append(GL11.glGetInteger(GL11.GL_BLEND_SRC));
            sb.append(" blendDst=").append(GL11.glGetInteger(GL11.GL_BLEND_DST));
            sb.append(" tex=").append(GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));

            // The buffer is larger than needed, and only the first four floats (RGBA) are read.
            FloatBuffer buf = BufferUtils.createFloatBuffer(16);
            GL11.glGetFloat(GL11.GL_CURRENT_COLOR, buf);
            sb.append(" color=").append(fmt(buf.get(0))).append(',').append(fmt(buf.get(1))).append(',')
                .append(fmt(buf.get(2))).append(',').append(fmt(buf.get(3)));
            sb.append('}');
        } catch (Throwable t) {
            sb.append(" gl{err=").append(t).append("}");
        }
    }

    private static boolean isJrmGui(GuiScreen current) {
        if (current == null) return false;
        String n = current.getClass().getName();
        // Matches by class-name prefix, so subclasses in other packages do not count.
        return startsWith(n, "JinRyuu.JRMCore.") || startsWith(n, "JinRyuu.DragonBC.");
    }

    private static boolean shouldLog(String key, long intervalMs) {
        Long prev = LAST_LOG.get(key);
        long now = System.currentTimeMillis();
        // The first call for a key always logs. After that, a call logs only when intervalMs has
        // passed since the last logged one, and only logged calls move the timestamp. With 250 ms,
        // calls at 0, 100 and 260 log, skip and log.
        if (prev != null && (now - prev) < intervalMs) return false;
        LAST_LOG.put(key, now);
        return true;
    }

    private static int getActionMenuDepth() {
        Integer d = ACTION_MENU_DEPTH.get();
        return d != null ? d.intValue() : 0;
    }

    private static void setActionMenuDepth(int d) {
        ACTION_MENU_DEPTH.set(d);
    }

    private static Integer tryGetInt(Object target, String... names) {
        Field f = findField(target, names);
        if (f == null) return null;
        try {
            Object v = f.get(target);
            // Any Number is narrowed with intValue; other types and access failures give null, so
            // the caller leaves the field out.
            return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Boolean tryGetBoolean(Object target, String... names) {
        Field f = findField(target, names);
        if (f == null) return null;
        try {
            Object v = f.get(target);
            return v instanceof Boolean ? (Boolean) v : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String tryGetString(Object target, String... names) {
        Field f = findField(target, names);
        if (f == null) return null;
        try {
            Object v = f.get(target);
            // Any non-null value is turned into text with String.valueOf, not only strings.
            return v != null ? String.valueOf(v) : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Field findField(Object target, String... names) {
        if (target == null || names == null) return null;
        // getDeclaredField sees only fields declared in that exact class, so the loop walks up
        // from the runtime class. The first match wins, so a subclass field hides a superclass one
        // with the same name.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (String n : names) {
                try {
                    Field f = c.getDeclaredField(n);
                    f.setAccessible(true);
                    return f;
                } catch (Throwable ignored) {}
            }
        }
        return null;
    }

    private static boolean getBool(String key, boolean def) {
        try {
            String s = System.getProperty(key);
            if (s == null) return def;
            s = s.trim();
            if (s.length() == 0) return def;
            // Only true, 1, yes or y (case-insensitive for the words) give true. Any other
            // non-empty value gives false rather than the default; for example, "off" turns
            // FIX_BLEND off.
            return "true".equalsIgnoreCase(s)
                || "1".equals(s)
                || "yes".equalsIgnoreCase(s)
                || "y".equalsIgnoreCase(s);
        } catch (Throwable ignored) {
            return def;
        }
    }

    private static String sanitize(String s) {
        if (s == null) return "<null>";
        // Line breaks become spaces so each log entry stays on one line. Text longer than 80
        // characters is cut to 77 plus "...", which keeps exactly 80 inside the quotes.
        s = s.replace('\n', ' ');
        s = s.replace('\r', ' ');
        if (s.length() > 80) {
            return '"' + s.substring(0, 77) + "...\"";
        }
        return '"' + s + '"';
    }

    private static boolean startsWith(String s, String pfx) {
        return s != null && pfx != null && s.startsWith(pfx);
    }

    private static boolean endsWith(String s, String sfx) {
        return s != null && sfx != null && s.endsWith(sfx);
    }

    private static String fmt(float v) {
        // Locale.US keeps a dot as the decimal separator whatever the default locale is, so 0.5
        // prints as 0.500.
        return String.format(Locale.US, "%.3f", Float.valueOf(v));
    }
}

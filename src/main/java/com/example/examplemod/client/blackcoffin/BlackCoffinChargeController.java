/*
 * Turns the cast and modifier keys into a client-side charge state and reports it to the server.
 * Each end-phase client tick polls both keys directly and checks the local unlock and cooldown
 * rules. It then advances or clears the hold counter, sends cast requests and keybind syncs over
 * HexFracNet, and mirrors a precharge to the server while it is held. A scripted charge can be
 * applied from outside and takes over every HUD getter while active. The stage, progress and text
 * methods are pure reads of this shared static state, derived from the 40-tick normal threshold
 * and the windows CommandBlackCoffin supplies.
 */
package com.example.examplemod.client.blackcoffin;

import com.example.examplemod.api.HexBlackCoffinAPI;
import com.example.examplemod.command.CommandBlackCoffin;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinCastRequest;
import com.example.examplemod.network.PacketBlackCoffinKeybindSync;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.nbt.NBTTagCompound;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Client-side source of truth for the Black Coffin charge state.
 *
 * The flow:
 * - hold cast for 40 ticks, then release to send the normal cast
 * - keep holding cast to precharge the chant or the 3rd-form window
 * - hold the separate 3rd-form modifier while precharging to arm the 3rd form
 * - release to fire the currently armed option, either early or after the full window
 *
 * The HUD reads this controller so it can show the current progress.
 */
public final class BlackCoffinChargeController {

    /**
     * Default key B. The key code set here is read each tick by isBindingDown, which polls
     * Keyboard or Mouse directly instead of using the binding's own pressed state.
     */
    public static final KeyBinding KEY_CAST =
        new KeyBinding("Black Coffin Charge", Keyboard.KEY_B, "HexColorText");

    public static final KeyBinding KEY_THIRDFORM =
        new KeyBinding("Black Coffin 3rd Form Modifier", Keyboard.KEY_V, "HexColorText");

    /**
     * Guards register so repeated calls neither register the bindings twice nor subscribe a second
     * instance, which would advance the charge twice per tick.
     */
    private static boolean registered = false;

    /**
     * The player's own charge: holdTicks counts ticks with cast held, capped at 720, and
     * postReleaseFlash keeps the HUD visible for 4 ticks after a release.
     */
    private static boolean holding = false;
    private static int holdTicks = 0;
    private static boolean thirdFormHeld = false;
    private static int postReleaseFlash = 0;

    /**
     * Tracks what the server was last told about the held precharge, so mode 1 requests are
     * throttled and mode 2 is sent only when one is outstanding.
     */
    private static boolean serverIncantationActive = false;
    private static boolean serverIncantationThird = false;
    private static int serverRefreshTicks = 0;

    /**
     * Externally driven charge; while scriptedActive is set, the public getters report these
     * values instead of the player's own.
     */
    private static boolean scriptedActive = false;
    private static int scriptedHoldTicks = 0;
    private static boolean scriptedThirdForm = false;
    private static int scriptedPostReleaseFlash = 0;

    /**
     * Cast key state from the previous tick, used to detect a fresh press; every return path of
     * onClientTick updates it.
     */
    private static boolean lastCastDown = false;

    /**
     * Last keybind state sent to the server. getBindingName never returns null, so the null names
     * guarantee that the first sync counts as changed.
     */
    private static int syncedChargeCode = Integer.MIN_VALUE;
    private static int syncedThirdCode = Integer.MIN_VALUE;
    private static String syncedChargeName = null;
    private static String syncedThirdName = null;
    private static boolean syncedChargeDown = false;
    private static boolean syncedThirdDown = false;

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        ClientRegistry.registerKeyBinding(KEY_CAST);
        ClientRegistry.registerKeyBinding(KEY_THIRDFORM);
        BlackCoffinChargeController inst = new BlackCoffinChargeController();
        // Client ticks are delivered on the common FML event bus.
        FMLCommonHandler.instance().bus().register(inst);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, so each tick advances holdTicks by exactly one.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        // When any of these is missing, everything is dropped, including the client-synced level
        // in the API, and an all-up key state is synced.
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) {
            cancelHeldIncantation();
            resetCharge(false);
            HexBlackCoffinAPI.clearClientSyncedBlackCoffinLevel();
            lastCastDown = false;
            syncKeybindStateIfNeeded(false, false);
            return;
        }

        // While field_71462_r is set, the charge is cancelled, but the synced level is kept.
        if (mc.field_71462_r != null) {
            cancelHeldIncantation();
            resetCharge(false);
            lastCastDown = false;
            syncKeybindStateIfNeeded(false, false);
            return;
        }

        final boolean castDown = isBindingDown(KEY_CAST);
        final boolean thirdDown = isBindingDown(KEY_THIRDFORM);
        final boolean castPressed = castDown && !lastCastDown;
        final boolean localCooldown = isCooldownActiveLocal();
        final boolean normalUnlocked = canUseNormalLocal();

        // Synced before the unlock checks, so the server sees key changes even when the player
        // cannot cast.
        syncKeybindStateIfNeeded(castDown, thirdDown);

        // If the NBT unlock requirement is enabled and the player presses cast
        // without being unlocked, tell the player what is required.
        // Holding without a new press stays a quiet no-op.
        if (castPressed && HexBlackCoffinAPI.isBlackCoffinNbtRequirementEnabled() && !normalUnlocked) {
            cancelHeldIncantation();
            resetCharge(false);
            clearScriptChargeState(false);
            sendLocalUnlockRequirementMessage("normal");
        }

        // Locked players end here every tick, so holding cast silently does nothing; the message
        // above fires only on the press edge.
        if (!normalUnlocked) {
            cancelHeldIncantation();
            resetCharge(false);
            clearScriptChargeState(false);
            lastCastDown = castDown;
            return;
        }

        // A new press during cooldown drops any leftover charge; the hold branch below is then
        // skipped for as long as the cooldown lasts.
        if (castPressed && localCooldown) {
            cancelHeldIncantation();
            resetCharge(false);
        }

        // Example: pressing for 41 ticks gives holdTicks 41, the first tick on which
        // tickHeldIncantationSync sends mode 1 if the chant is unlocked.
        if (castDown && normalUnlocked && !localCooldown) {
            holding = true;
            if (holdTicks < 720) {
                holdTicks++;
            }
            thirdFormHeld = thirdDown && canUseThirdFormLocal();
            tickHeldIncantationSync();
        } else if (holding) {
            // A cooldown that starts mid-hold cancels without casting; otherwise letting go fires
            // releaseCast.
            if (localCooldown || !normalUnlocked) {
                cancelHeldIncantation();
                resetCharge(false);
            } else {
                releaseCast();
            }
        } else {
            // Tracks the modifier while idle, so the flag is current on the first held tick.
            thirdFormHeld = thirdDown && canUseThirdFormLocal() && !localCooldown;
            if (serverRefreshTicks > 0) {
                serverRefreshTicks--;
            }
        }

        if (postReleaseFlash > 0) {
            postReleaseFlash--;
        }
        if (scriptedPostReleaseFlash > 0) {
            scriptedPostReleaseFlash--;
        }
        lastCastDown = castDown;
    }

    public static boolean shouldRenderHud() {
        if (!canUseNormalLocal()) {
            return false;
        }
        return holding || postReleaseFlash > 0 || scriptedActive || scriptedPostReleaseFlash > 0;
    }

    public static int getHoldTicks() {
        return scriptedActive ? scriptedHoldTicks : holdTicks;
    }

    public static boolean isHolding() {
        return scriptedActive || holding;
    }

    public static boolean isThirdFormModifierHeld() {
        return scriptedActive ? scriptedThirdForm : thirdFormHeld;
    }

    public static boolean isScriptChargeActive() {
        return scriptedActive;
    }

    /**
     * Hold ticks are clamped to 0..720, and the 3rd form is accepted only if it is unlocked
     * locally; a locked player has any scripted state cleared instead.
     */
    public static void applyScriptChargeState(int holdTicks, boolean thirdForm) {
        if (!canUseNormalLocal()) {
            clearScriptChargeState(false);
            return;
        }
        scriptedActive = true;
        scriptedHoldTicks = clampScriptTicks(holdTicks);
        scriptedThirdForm = thirdForm && canUseThirdFormLocal();
        scriptedPostReleaseFlash = 0;
    }

    /**
     * Passing true starts a 4-tick HUD flash that shouldRenderHud honours after the scripted
     * charge ends.
     */
    public static void clearScriptChargeState(boolean flash) {
        scriptedActive = false;
        scriptedHoldTicks = 0;
        scriptedThirdForm = false;
        if (flash) {
            scriptedPostReleaseFlash = 4;
        }
    }

    private static boolean canUseNormalLocal() {
        final Minecraft mc = Minecraft.func_71410_x();
        return mc != null && mc.field_71439_g != null && HexBlackCoffinAPI.canUseBlackCoffinNormal(mc.field_71439_g);
    }

    private static boolean canUseChantLocal() {
        final Minecraft mc = Minecraft.func_71410_x();
        return mc != null && mc.field_71439_g != null && HexBlackCoffinAPI.canUseBlackCoffinChant(mc.field_71439_g);
    }

    private static boolean canUseThirdFormLocal() {
        final Minecraft mc = Minecraft.func_71410_x();
        return mc != null && mc.field_71439_g != null && HexBlackCoffinAPI.canUseBlackCoffinThirdForm(mc.field_71439_g);
    }

    /**
     * Derives the remaining cooldown from two values in the player's entity NBT. Example: stored
     * 100 and stamp 1000, with func_82737_E at 1060, gives 100 - 60 = 40, so the cooldown is
     * active. A missing value, a zero value or any thrown error counts as no cooldown.
     */
    private static boolean isCooldownActiveLocal() {
        final Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) {
            return false;
        }

        try {
            final NBTTagCompound tag = mc.field_71439_g.getEntityData();
            if (tag == null) {
                return false;
            }
            int storedRemaining = 0;
            long stamp = 0L;
            try { storedRemaining = tag.func_74762_e("HexBlackCoffinHudLocalRem"); } catch (Throwable ignored) {}
            try { stamp = tag.func_74763_f("HexBlackCoffinHudLocalStamp"); } catch (Throwable ignored) {}
            if (storedRemaining <= 0 || stamp <= 0L) {
                return false;
            }
            long elapsed = mc.field_71441_e.func_82737_E() - stamp;
            // A stamp ahead of the current time counts as no time passed rather than extending the
            // cooldown.
            if (elapsed < 0L) {
                elapsed = 0L;
            }
            final long rem = (long) storedRemaining - elapsed;
            return rem > 0L;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Below 40 ticks the release only resets and flashes the HUD; nothing is sent.
     */
    private static void releaseCast() {
        if (!canUseNormalLocal()) {
            cancelHeldIncantation();
            resetCharge(false);
            return;
        }
        final boolean send = holdTicks >= 40;
        // Copied before resetCharge, which zeroes these fields.
        final int sentTicks = holdTicks;
        final boolean sentThird = thirdFormHeld;
        // Clears the incantation flags without sending mode 2. A precharge mirror only exists
        // above 40 ticks, and there the mode 0 request is sent instead.
        resetCharge(true);

        if (!send) {
            return;
        }

        if (HexFracNet.CHANNEL != null) {
            HexFracNet.CHANNEL.sendToServer(
                new PacketBlackCoffinCastRequest((byte) 0, sentTicks, sentThird)
            );
        }
    }

    private static void resetCharge(boolean flash) {
        holding = false;
        holdTicks = 0;
        thirdFormHeld = false;
        serverIncantationActive = false;
        serverIncantationThird = false;
        serverRefreshTicks = 0;
        postReleaseFlash = flash ? 4 : 0;
    }

    /**
     * Sends mode 1 at once when no precharge is mirrored or the modifier changes, and otherwise
     * counts down. Example: sent at tick 41 with serverRefreshTicks 6; ticks 42 to 47 count it
     * down to 0, and tick 48 resends.
     */
    private static void tickHeldIncantationSync() {
        // Only start mirroring the held incantation once the advanced-chant charge exists.
        if (holdTicks <= 40 || !canUseChantLocal()) {
            serverRefreshTicks = 0;
            return;
        }

        final boolean shouldSend = !serverIncantationActive
            || serverIncantationThird != thirdFormHeld
            || serverRefreshTicks <= 0;

        if (!shouldSend) {
            serverRefreshTicks--;
            return;
        }

        if (HexFracNet.CHANNEL != null) {
            HexFracNet.CHANNEL.sendToServer(
                new PacketBlackCoffinCastRequest((byte) 1, holdTicks, thirdFormHeld)
            );
        }
        serverIncantationActive = true;
        serverIncantationThird = thirdFormHeld;
        serverRefreshTicks = 6; // Refresh the server incantation about three times per second.
    }

    /**
     * Sends mode 2 only when a mode 1 request is outstanding, then clears the mirror so a later
     * hold starts fresh.
     */
    private static void cancelHeldIncantation() {
        if (!serverIncantationActive) {
            return;
        }

        if (HexFracNet.CHANNEL != null) {
            HexFracNet.CHANNEL.sendToServer(
                new PacketBlackCoffinCastRequest((byte) 2, holdTicks, thirdFormHeld)
            );
        }
        serverIncantationActive = false;
        serverIncantationThird = false;
        serverRefreshTicks = 0;
    }

    public static boolean isNormalReady() {
        return getHoldTicks() >= 40;
    }

    /**
     * Counts only ticks beyond the 40-tick normal threshold, and only when the chant is unlocked
     * or a scripted charge is active. Example: holdTicks 100 gives 60.
     */
    public static int getPrechargeTicks() {
        if (!canUseNormalLocal()) {
            return 0;
        }
        if (!isScriptChargeActive() && !canUseChantLocal()) {
            return 0;
        }
        return Math.max(0, getHoldTicks() - 40);
    }

    public static int getActivePrechargeWindow() {
        return isThirdFormModifierHeld()
            ? CommandBlackCoffin.getHeldThirdFormChargeTicks()
            : CommandBlackCoffin.getHeldChantChargeTicks();
    }

    /**
     * The window is at least 1 so a zero window cannot divide by zero. Example: 60 precharge ticks
     * in a 120-tick window gives 0.5; values are clamped to 0..1.
     */
    public static float getActivePrechargeProgress() {
        final int window = Math.max(1, getActivePrechargeWindow());
        float p = (float) getPrechargeTicks() / (float) window;

        if (p < 0.0f) p = 0.0f;
        if (p > 1.0f) p = 1.0f;
        return p;
    }

    /**
     * Treats progress of 0.999 or more as full. The modifier flag decides whether the chant or the
     * 3rd form is the one primed.
     */
    public static boolean isChantReady() {
        return !isThirdFormModifierHeld()
            && getPrechargeTicks() > 0
            && getActivePrechargeProgress() >= 0.999f;
    }

    public static boolean isThirdFormReady() {
        return isThirdFormModifierHeld()
            && getPrechargeTicks() > 0
            && getActivePrechargeProgress() >= 0.999f;
    }

    /**
     * Checked in priority order: 3rd form precharge, chant precharge, normal ready, then still
     * charging.
     */
    public static String stageTitle() {
        if (isThirdFormModifierHeld() && getPrechargeTicks() > 0) {
            return isThirdFormReady() ? "Black Coffin - 3rd Form Primed" : "Black Coffin - 3rd Form Chanting";
        }
        if (!isThirdFormModifierHeld() && getPrechargeTicks() > 0) {
            return isChantReady() ? "Black Coffin - Chant Primed" : "Black Coffin - Chanting";
        }
        if (isNormalReady()) {
            return "Black Coffin Ready";
        }
        return "Charging Black Coffin";
    }

    public static String stageDetail() {
        if (isThirdFormModifierHeld() && getPrechargeTicks() > 0) {
            final int pct = Math.round(getActivePrechargeProgress() * 100.0f);
            if (isThirdFormReady()) {
                return "Release to cast 3rd Form";
            }
            return "Release to fire 3rd Form now (" + pct + "%)";
        }

        if (!isThirdFormModifierHeld() && getPrechargeTicks() > 0) {
            final int pct = Math.round(getActivePrechargeProgress() * 100.0f);
            if (isChantReady()) {
                return "Release to cast Chant \u00b7 Hold modifier for 3rd Form";
            }
            return "Release to fire Chant now (" + pct + "%) \u00b7 Hold modifier for 3rd Form";
        }

        if (isNormalReady()) {
            return isThirdFormModifierHeld()
                ? "Release now for Normal \u00b7 Keep holding to precharge 3rd Form"
                : "Release now for Normal \u00b7 Keep holding to precharge Chant";
        }

        // Example: 15 ticks held leaves 25, shown as "Normal in 1.3s".
        final int normalLeft = Math.max(0, 40 - getHoldTicks());
        return "Normal in " + ticksToSeconds(normalLeft) + "s";
    }

    /**
     * Halving the ticks gives tenths of a second, rounded up. Example: 25 ticks gives ceil(12.5) =
     * 13, formatted "1.3"; 40 ticks gives "2.0".
     */
    private static String ticksToSeconds(int ticks) {
        final int tenths = (int) Math.ceil(ticks / 2.0);
        return (tenths / 10) + "." + (tenths % 10);
    }

    public static int getCastKeyCode() {
        return KEY_CAST != null ? KEY_CAST.func_151463_i() : Keyboard.KEY_B;
    }

    public static int getThirdFormKeyCode() {
        return KEY_THIRDFORM != null ? KEY_THIRDFORM.func_151463_i() : Keyboard.KEY_V;
    }

    public static String getCastKeyName() {
        return getBindingName(KEY_CAST, "B");
    }

    public static String getThirdFormKeyName() {
        return getBindingName(KEY_THIRDFORM, "V");
    }

    public static boolean isCastBindingDown() {
        return isBindingDown(KEY_CAST);
    }

    public static boolean isThirdFormBindingDown() {
        return isBindingDown(KEY_THIRDFORM);
    }

    private static void sendLocalUnlockRequirementMessage(String requestedMode) {
        final Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null) {
            return;
        }
        HexBlackCoffinAPI.sendBlackCoffinUnlockRequirementMessage(mc.field_71439_g, requestedMode);
    }

    /**
     * Sends only when a key code, display name or down state differs from what was last sent.
     * Without a channel nothing is recorded, so the same change is retried on the next tick.
     */
    private static void syncKeybindStateIfNeeded(boolean castDown, boolean thirdDown) {
        final int chargeCode = getCastKeyCode();
        final int thirdCode = getThirdFormKeyCode();
        final String chargeName = getCastKeyName();
        final String thirdName = getThirdFormKeyName();

        final boolean changed = chargeCode != syncedChargeCode
            || thirdCode != syncedThirdCode
            || castDown != syncedChargeDown
            || thirdDown != syncedThirdDown
            || !safeEquals(chargeName, syncedChargeName)
            || !safeEquals(thirdName, syncedThirdName);

        if (!changed) {
            return;
        }

        if (HexFracNet.CHANNEL == null) {
            return;
        }

        HexFracNet.CHANNEL.sendToServer(
            new PacketBlackCoffinKeybindSync(chargeCode, thirdCode, chargeName, thirdName, castDown, thirdDown)
        );

        syncedChargeCode = chargeCode;
        syncedThirdCode = thirdCode;
        syncedChargeName = chargeName;
        syncedThirdName = thirdName;
        syncedChargeDown = castDown;
        syncedThirdDown = thirdDown;
    }

    private static boolean safeEquals(String a, String b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * A null binding, an empty or null name, or any error from the lookup yields the given
     * fallback letter.
     */
    private static String getBindingName(KeyBinding kb, String fallback) {
        if (kb == null) return fallback;
        try {
            final String s = GameSettings.func_74298_c(kb.func_151463_i());
            return s != null && s.length() > 0 ? s : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int clampScriptTicks(int ticks) {
        if (ticks < 0) return 0;
        if (ticks > 720) return 720;
        return ticks;
    }

    /**
     * KEY_NONE counts as not down.
     */
    private static boolean isBindingDown(KeyBinding kb) {
        if (kb == null) {
            return false;
        }

        final int code = kb.func_151463_i();
        if (code == Keyboard.KEY_NONE) {
            return false;
        }

        // Negative codes are mouse buttons offset by -100.
        if (code < 0) {
            // Example: code -100 gives mouse button 0; code -101 gives -1, which is rejected.
            final int btn = code + 100;
            return btn >= 0 && Mouse.isButtonDown(btn);
        }

        return Keyboard.isKeyDown(code);
    }

}

/*
 * Keeps a player's Black Coffin level (0 to 3) and a HUD theme id as bytes inside the player's
 * PlayerPersisted.HexSkills compound. It turns that stored level into the effective level that
 * gates normal, chant and third-form casts. On the client, the effective level follows a cached
 * value pushed by the server, and local NBT can only lower it. Charge, release and cancel calls
 * branch by side: a server player gets HUD packets and direct calls into CommandBlackCoffin, while
 * a client player drives the client charge controller by reflection and sends throttled
 * cast-request packets. Static fields hold the client sync cache, the client throttle state and a
 * per-UUID map of keybind states.
 */
package com.example.examplemod.api;

import com.example.examplemod.ModConfig;
import com.example.examplemod.command.CommandBlackCoffin;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketBlackCoffinCastRequest;
import com.example.examplemod.network.PacketBlackCoffinLevelSync;
import com.example.examplemod.network.PacketBlackCoffinScriptHud;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

public final class HexBlackCoffinAPI {

    // NBT paths 
    public static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    /**
     * Child compound of PlayerPersisted; every HexSkills accessor below reads and writes under
     * this key.
     */
    public static final String TAG_HEX_SKILLS = "HexSkills";
    /**
     * Byte key holding the level; readers clamp it to 0..3, so an out-of-range byte written
     * elsewhere still yields a valid level.
     */
    public static final String TAG_BLACK_COFFIN = "BlackCoffin"; 
    /**
     * Byte key holding the HUD theme id, stored as a signed byte and read back as 0..255.
     */
    public static final String TAG_BLACK_COFFIN_THEME = "BlackCoffinTheme";

    // Levels
    public static final int LEVEL_LOCKED = 0;
    public static final int LEVEL_NORMAL = 1;
    public static final int LEVEL_CHANT = 2;
    public static final int LEVEL_THIRDFORM = 3;

    /**
     * Prefix shared by the returned rejection string and the first chat line sent to the player.
     */
    private static final String CHAT_BC_NAME = "<shadow><grad #7f39fb #d58cff #ffffff #b58cff #7f39fb scroll=0.28 styles=lo>[Black Coffin]</grad></shadow>";
    /**
     * %MODE% is replaced with the normalized mode name, e.g. "chant" gives "chant is locked by
     * HexSkills requirements." inside the gradient tags.
     */
    private static final String CHAT_BC_MODE_LOCKED = "<shadow><grad #ff8a8a #ff4d6d #ff7f50 scroll=0.24>%MODE% is locked by HexSkills requirements.</grad></shadow>";
    private static final String CHAT_BC_PATH = "<shadow><grad #b98cff #ffffff #9fe7ff scroll=0.20>PlayerPersisted.HexSkills.BlackCoffin</grad></shadow>";
    private static final String CHAT_BC_LEVELS = "<shadow><grad #d7c2ff #ffffff #9fe7ff scroll=0.22>1 / 2 / 3</grad></shadow>";
    private static final String CHAT_BC_CONFIG = "<shadow><grad #ffd3a1 #fff2cf scroll=0.18>require Black Coffin Nbt Unlock</grad></shadow>";

    /**
     * Snapshot of one player's bindings; each update stores a new instance in place of the old
     * one, so a reader gets one update's values together.
     */
    private static final class BlackCoffinKeybindState {
        public int chargeCode;
        public int thirdCode;
        public String chargeName;
        public String thirdName;
        public boolean chargeDown;
        public boolean thirdDown;

        public BlackCoffinKeybindState(int chargeCode, int thirdCode, String chargeName, String thirdName, boolean chargeDown, boolean thirdDown) {
            this.chargeCode = chargeCode;
            this.thirdCode = thirdCode;
            // Null names become empty strings; the synced name getters then treat empty as missing
            // and return their defaults.
            this.chargeName = chargeName == null ? "" : chargeName;
            this.thirdName = thirdName == null ? "" : thirdName;
            this.chargeDown = chargeDown;
            this.thirdDown = thirdDown;
        }
    }

    /**
     * Concurrent map keyed by player UUID, so it can be read and updated from different threads;
     * entries stay until clearBlackCoffinKeybindSync removes them.
     */
    private static final Map<UUID, BlackCoffinKeybindState> BLACK_COFFIN_KEYBINDS = new ConcurrentHashMap<UUID, BlackCoffinKeybindState>();

    /**
     * Client throttle state for beginOrUpdateScriptCharge: whether a charge request was sent for
     * the current hold, with which third-form flag, and how many more calls to skip before the
     * next resend.
     */
    private static boolean clientScriptIncantationActive = false;
    private static boolean clientScriptIncantationThird = false;
    private static int clientScriptServerRefreshTicks = 0;

    // Client-side cache of the level last synced from the server.
    private static int clientSyncedBlackCoffinLevel = 0;
    /**
     * False until the first sync and again after clearClientSyncedBlackCoffinLevel; while false,
     * the client ignores clientSyncedBlackCoffinLevel and uses local NBT only.
     */
    private static boolean clientHasSyncedBlackCoffinLevel = false;

    private HexBlackCoffinAPI() {}

    // Hold-to-charge timing

    public static int getHoldNormalThreshold() {
        // Hold ticks needed before the client sends charge requests and before a client release
        // counts.
        return 40;
    }

    public static int getHoldChantThreshold() {
        return 80;
    }

    public static int getHeldChantChargeTicks() {
        // Delegates to CommandBlackCoffin so the API reports the same charge lengths the
        // command-side handler uses.
        return CommandBlackCoffin.getHeldChantChargeTicks();
    }

    public static int getHeldThirdFormChargeTicks() {
        return CommandBlackCoffin.getHeldThirdFormChargeTicks();
    }

    /**
     * Stores the Black Coffin level received from the server.
     *
     * This method does NOT modify player NBT. It only caches the server value
     * so getEffectiveBlackCoffinLevel(player) can use it on the client.
     */
    public static void syncBlackCoffinLevelToClient(int level) {
        // Clamped, so an out-of-range value such as 9 is cached as 3 and -2 as 0.
        clientSyncedBlackCoffinLevel = clampLevel(level);
        clientHasSyncedBlackCoffinLevel = true;
    }

    public static void clearClientSyncedBlackCoffinLevel() {
        clientSyncedBlackCoffinLevel = LEVEL_LOCKED;
        clientHasSyncedBlackCoffinLevel = false;
    }

    /**
     * Server-side: sends this player's saved Black Coffin level to the client.
     *
     * - no-op on the client world
     * - no-op if HexFracNet.CHANNEL is not initialized yet
     */
    public static void syncBlackCoffinLevelToClient(EntityPlayerMP player) {
        // Returns early for a null player, a missing world or a client-side world, so only a
        // server player triggers a send.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (HexFracNet.CHANNEL == null) return;
        // Sends the stored NBT level, not the effective one, so the config switch does not change
        // what the client caches.
        HexFracNet.CHANNEL.sendTo(new PacketBlackCoffinLevelSync(getBlackCoffinLevel(player)), player);
    }

    public static void updateClientSyncedBlackCoffinLevel(EntityPlayer player, int level) {
        // player is currently unused.
        syncBlackCoffinLevelToClient(level);
    }

    // Unlock-requirement messages.

    public static String getBlackCoffinUnlockRequirementMessage(String requestedMode) {
        // A null, empty or blank mode becomes "normal"; otherwise it is trimmed and lowercased,
        // e.g. " Chant " becomes "chant".
        String mode = requestedMode == null ? "normal" : String.valueOf(requestedMode).trim().toLowerCase();
        if (mode.length() == 0) mode = "normal";

        // Only the first line of the chat rejection; setup lines are not included.
        return CHAT_BC_NAME + " " + CHAT_BC_MODE_LOCKED.replace("%MODE%", mode);
    }

    public static void sendBlackCoffinUnlockRequirementMessage(EntityPlayer player, String requestedMode) {
        if (player == null) return;
        // Sends three separate chat lines: the rejection, the NBT path and values to set, and the
        // config option; any exception while sending is swallowed so the caller is not
        // interrupted.
        try {
            String mode = requestedMode == null ? "normal" : String.valueOf(requestedMode).trim().toLowerCase();
            if (mode.length() == 0) mode = "normal";

            // The first line joins the markup prefix with a plain section-sign coloured message
            // rather than the CHAT_BC_MODE_LOCKED template.
            player.func_145747_a(new ChatComponentText(CHAT_BC_NAME + " \u00A7c" + mode + " is locked by HexSkills requirements."));
            player.func_145747_a(new ChatComponentText("\u00A77Set \u00A7bPlayerPersisted\u00A77.\u00A7bHexSkills\u00A77.\u00A7dBlackCoffin \u00A77to \u00A761 / 2 / 3\u00A77."));
            player.func_145747_a(new ChatComponentText("\u00A77Or disable \u00A76requireBlackCoffinNbtUnlock \u00A77in config."));
        } catch (Throwable ignored) {}
    }

    // Client keybind / control access.
    // Fall back to defaults when the client controller class is unavailable.

    public static int getBlackCoffinChargeKeyCode() {
        // Each getter here looks up the client controller by reflection and returns the given
        // fallback when the lookup fails or the result has the wrong type; 48/B and 47/V match the
        // defaults of the synced getters further down.
        return getClientControllerInt("getCastKeyCode", 48);
    }

    public static int getBlackCoffinThirdFormKeyCode() {
        return getClientControllerInt("getThirdFormKeyCode", 47);
    }

    public static String getBlackCoffinChargeKeyName() {
        return getClientControllerString("getCastKeyName", "B");
    }

    public static String getBlackCoffinThirdFormKeyName() {
        return getClientControllerString("getThirdFormKeyName", "V");
    }

    public static boolean isBlackCoffinChargeBindingDown() {
        // Defaults to false, so a side without the controller reports the key as not held.
        return getClientControllerBoolean("isCastBindingDown", false);
    }

    public static boolean isBlackCoffinThirdFormBindingDown() {
        return getClientControllerBoolean("isThirdFormBindingDown", false);
    }

    // Black Coffin unlock / level access
    // Levels: 0 locked, 1 normal, 2 chant, 3 third form.


    public static int getBlackCoffinLevel(EntityPlayer player) {
        NBTTagCompound hexSkills = getHexSkills(player);
        // A missing HexSkills compound or key reads as locked; a stored byte outside 0..3 is
        // clamped, e.g. 7 reads as 3 and -1 as 0.
        if (hexSkills == null || !hexSkills.func_74764_b(TAG_BLACK_COFFIN)) return 0;
        return clampLevel(hexSkills.func_74771_c(TAG_BLACK_COFFIN));
    }

    public static int setBlackCoffinLevel(EntityPlayer player, int level) {
        // Creates PlayerPersisted and HexSkills if needed, so this writes even for a fresh player;
        // it returns 0 without writing only when there is no player or entity data.
        NBTTagCompound hexSkills = ensureHexSkills(player);
        if (hexSkills == null) return 0;

        level = clampLevel(level);
        // Writing 0 keeps the key present, unlike clearBlackCoffinLevel; on the client a present
        // key enters the Math.min against the synced level, so a stored 0 locks, while a removed
        // key defers to the server value.
        hexSkills.func_74774_a(TAG_BLACK_COFFIN, (byte) level);
        return level;
    }

    public static int addBlackCoffinLevels(EntityPlayer player, int delta) {
        // Works from the stored level and clamps the sum, e.g. 2 + 5 saves 3 and 1 - 4 saves 0.
        return setBlackCoffinLevel(player, getBlackCoffinLevel(player) + delta);
    }

    public static void clearBlackCoffinLevel(EntityPlayer player) {
        NBTTagCompound hexSkills = getHexSkills(player);
        // Removes only the key; the HexSkills compound stays, and later stored-level reads return
        // 0.
        if (hexSkills != null) hexSkills.func_82580_o(TAG_BLACK_COFFIN);
    }

    public static boolean isBlackCoffinNbtRequirementEnabled() {
        return ModConfig.blackCoffinRequireNbtUnlock;
    }

    public static int getEffectiveBlackCoffinLevel(EntityPlayer player) {
        // With the requirement disabled, every player, even null, gets third form, so all the
        // canUse checks pass.
        if (!isBlackCoffinNbtRequirementEnabled()) return LEVEL_THIRDFORM;
        if (player == null) return LEVEL_LOCKED;

        // Only a client-side world takes the branch below; a server world or a missing world falls
        // through to the stored NBT level.
        try {
            // On the client, follow the server level when it is known.
            if (player.field_70170_p != null && player.field_70170_p.field_72995_K) {
                // localLevel is 0 both for an absent tag and for a stored 0, which is why
                // hasLocalTag is checked separately.
                final int localLevel = getBlackCoffinLevel(player);
                final boolean hasLocalTag = hasLocalBlackCoffinLevelTag(player);

                // Example: synced 2 with local tag 3 gives 2, with local tag 1 gives 1, and with
                // no local tag gives 2.
                if (clientHasSyncedBlackCoffinLevel) {
                    // Local data may only lower the level, never raise it above the synced server value.
                    return hasLocalTag ? Math.min(localLevel, clientSyncedBlackCoffinLevel) : clientSyncedBlackCoffinLevel;
                }

                // No server sync yet: use the local tag if present.
                return hasLocalTag ? localLevel : LEVEL_LOCKED;
            }
        } catch (Throwable ignored) {}

        // Reached on the server, or on the client when the branch above threw; uses the stored
        // level directly.
        return getBlackCoffinLevel(player);
    }

    public static boolean isBlackCoffinUnlocked(EntityPlayer player) {
        // Same test as canUseBlackCoffinNormal.
        return getEffectiveBlackCoffinLevel(player) >= LEVEL_NORMAL;
    }

    public static boolean canUseBlackCoffinNormal(EntityPlayer player) {
        return getEffectiveBlackCoffinLevel(player) >= LEVEL_NORMAL;
    }

    public static boolean canUseBlackCoffinChant(EntityPlayer player) {
        return getEffectiveBlackCoffinLevel(player) >= LEVEL_CHANT;
    }

    public static boolean canUseBlackCoffinThirdForm(EntityPlayer player) {
        return getEffectiveBlackCoffinLevel(player) >= LEVEL_THIRDFORM;
    }

    public static int unlockBlackCoffinNormal(EntityPlayer player) {
        // Raises the level to at least normal without lowering a higher stored level.
        return ensureMinimumBlackCoffinLevel(player, LEVEL_NORMAL);
    }

    public static int unlockBlackCoffinChant(EntityPlayer player) {
        return ensureMinimumBlackCoffinLevel(player, LEVEL_CHANT);
    }

    public static int unlockBlackCoffinThirdForm(EntityPlayer player) {
        return ensureMinimumBlackCoffinLevel(player, LEVEL_THIRDFORM);
    }

    public static int ensureMinimumBlackCoffinLevel(EntityPlayer player, int minimumLevel) {
        // Compares against the stored level, not the effective one, so the config switch and
        // client sync cache do not matter here.
        int now = getBlackCoffinLevel(player);
        int want = clampLevel(minimumLevel);
        // Never lowers: stored 3 with minimum 1 returns 3 without writing, and with no write the
        // HexSkills compound is not created either.
        if (now >= want) return now;
        return setBlackCoffinLevel(player, want);
    }

 
    // Optional HUD theme helper


    public static int getBlackCoffinTheme(EntityPlayer player) {
        NBTTagCompound hexSkills = getHexSkills(player);
        if (hexSkills == null || !hexSkills.func_74764_b(TAG_BLACK_COFFIN_THEME)) return 0;
        // The mask undoes the sign of the stored byte: setting 200 stores -56, which reads back as
        // 200.
        return hexSkills.func_74771_c(TAG_BLACK_COFFIN_THEME) & 0xFF;
    }

    public static int setBlackCoffinTheme(EntityPlayer player, int themeId) {
        NBTTagCompound hexSkills = ensureHexSkills(player);
        if (hexSkills == null) return 0;

        // Clamped to 0..255 before the byte cast, so 300 is saved as 255 and -5 as 0.
        themeId = clampUnsignedByte(themeId);
        hexSkills.func_74774_a(TAG_BLACK_COFFIN_THEME, (byte) themeId);
        return themeId;
    }

    public static void clearBlackCoffinTheme(EntityPlayer player) {
        NBTTagCompound hexSkills = getHexSkills(player);
        if (hexSkills != null) hexSkills.func_82580_o(TAG_BLACK_COFFIN_THEME);
    }

    // General HexSkills NBT helpers for arbitrary keys

    public static byte getHitSkillByte(EntityPlayer player, String key) {
        // Null or empty keys read as 0, and the setter and clearer below skip them the same way.
        if (key == null || key.length() == 0) return 0;
        NBTTagCompound hexSkills = getHexSkills(player);
        if (hexSkills == null || !hexSkills.func_74764_b(key)) return 0;
        return hexSkills.func_74771_c(key);
    }

    public static byte setHitSkillByte(EntityPlayer player, String key, int value) {
        if (key == null || key.length() == 0) return 0;
        NBTTagCompound hexSkills = ensureHexSkills(player);
        if (hexSkills == null) return 0;

        // Clamped to 0..255 and then cast, so 200 is stored and returned as -56, and
        // getHitSkillByte also returns -56 because it does not mask.
        value = clampUnsignedByte(value);
        hexSkills.func_74774_a(key, (byte) value);
        return (byte) value;
    }

    public static void clearHitSkillKey(EntityPlayer player, String key) {
        if (key == null || key.length() == 0) return;
        NBTTagCompound hexSkills = getHexSkills(player);
        if (hexSkills != null) hexSkills.func_82580_o(key);
    }

    public static boolean hasHexSkillsCompound(EntityPlayer player) {
        // Checks without creating anything, unlike getOrCreateHexSkills.
        return getHexSkills(player) != null;
    }

    public static NBTTagCompound getOrCreatePlayerPersisted(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound root = player.getEntityData();
        if (root == null) return null;

        // Puts an empty compound in place when the key is missing or holds a different tag type;
        // an existing compound is returned as is, so its keys survive.
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
            root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        }
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    public static NBTTagCompound getOrCreateHexSkills(EntityPlayer player) {
        return ensureHexSkills(player);
    }



    // Black Coffin script charge / HUD helpers

    public static void beginOrUpdateScriptHud(EntityPlayer player, int holdTicks, boolean thirdFormModifier) {
        // A player below normal gets the HUD cleared instead of updated.
        if (!canUseBlackCoffinNormal(player)) {
            clearScriptHud(player, false);
            return;
        }

        // Server players get a packet (HUD action 0 updates, action 1 clears); client players
        // update the controller locally; a player with no world gets neither.
        EntityPlayerMP mp = asServerPlayer(player);
        if (mp != null) {
            sendScriptHud(mp, (byte) 0, holdTicks, thirdFormModifier, false);
            return;
        }

        if (isClientPlayer(player)) applyClientScriptHud(holdTicks, thirdFormModifier);
    }

    public static void clearScriptHud(EntityPlayer player, boolean flash) {
        EntityPlayerMP mp = asServerPlayer(player);
        if (mp != null) {
            sendScriptHud(mp, (byte) 1, 0, false, flash);
            return;
        }

        if (isClientPlayer(player)) clearClientScriptHud(flash);
    }

    /**
     * Convenience method for other mods.
     * Drives the HUD and, on the client, throttles charge requests sent to the server
     * while a charge is being held.
     */
    public static void beginOrUpdateScriptCharge(EntityPlayer player, int holdTicks, boolean thirdFormModifier) {
        // The throttle is also reset here, so the next allowed charge sends its request at once.
        if (!canUseBlackCoffinNormal(player)) {
            clearScriptHud(player, false);
            resetClientScriptServerSync();
            return;
        }

        EntityPlayerMP mp = asServerPlayer(player);
        if (mp != null) {
            // Sends the HUD update, then hands the hold to the command handler with action 1; the
            // server side applies no throttling.
            beginOrUpdateScriptHud(mp, holdTicks, thirdFormModifier);
            // Drive the command-side hold handler directly.
            CommandBlackCoffin.handleHoldPacketAction(mp, (byte) 1, holdTicks, thirdFormModifier);
            return;
        }

        if (!isClientPlayer(player)) return;

        beginOrUpdateScriptHud(player, holdTicks, thirdFormModifier);

        // At or below the normal threshold nothing is sent and the counter is zeroed, so crossing
        // the threshold later sends at once.
        if (holdTicks <= HexBlackCoffinAPI.getHoldNormalThreshold()) {
            clientScriptServerRefreshTicks = 0;
            return;
        }

        // Sends on the first call past the threshold, when the third-form flag flips, or when the
        // counter runs out. Trace: a send sets the counter to 6, the next six calls count it down
        // to 0, and the seventh call sends again, so a steady hold resends on every seventh call.
        boolean shouldSend = !clientScriptIncantationActive
                || clientScriptIncantationThird != thirdFormModifier
                || clientScriptServerRefreshTicks <= 0;

        if (!shouldSend) {
            clientScriptServerRefreshTicks--;
            return;
        }

        sendCastRequestToServer((byte) 1, holdTicks, thirdFormModifier);
        clientScriptIncantationActive = true;
        clientScriptIncantationThird = thirdFormModifier;
        clientScriptServerRefreshTicks = 6;
    }

    /**
     * Convenience method for other mods.
     * Clears the HUD and triggers a release using the supplied hold duration and mode;
     * on the client this sends a release request to the server.
     */
    public static boolean releaseScriptCharge(EntityPlayer player, int holdTicks, boolean thirdFormModifier) {
        if (!canUseBlackCoffinNormal(player)) {
            clearScriptHud(player, false);
            resetClientScriptServerSync();
            return false;
        }

        EntityPlayerMP mp = asServerPlayer(player);
        if (mp != null) {
            // Clears with a flash and lets the command side decide whether the hold length casts,
            // returning its result.
            clearScriptHud(mp, true);
            return CommandBlackCoffin.triggerHeldCast(mp, holdTicks, thirdFormModifier);
        }

        if (!isClientPlayer(player)) return false;

        // HUD and throttle are reset before the threshold check, so even a short release ends the
        // client charge state.
        clearScriptHud(player, true);
        resetClientScriptServerSync();
        // A client release needs at least the threshold, while charge requests start only above
        // it, so a release at exactly 40 sends action 0 with no earlier charge request.
        if (holdTicks < HexBlackCoffinAPI.getHoldNormalThreshold()) return false;

        sendCastRequestToServer((byte) 0, holdTicks, thirdFormModifier);
        return true;
    }

    /**
     * Convenience method for other mods.
     * Clears the HUD and stops any held incantation.
     */
    public static void cancelScriptCharge(EntityPlayer player) {
        // Unlike charge and release, this does not check the level, so it also clears a HUD left
        // over after a player loses access.
        EntityPlayerMP mp = asServerPlayer(player);
        if (mp != null) {
            clearScriptHud(mp, false);
            CommandBlackCoffin.cancelHeldIncantation(mp);
            return;
        }

        if (!isClientPlayer(player)) return;

        clearScriptHud(player, false);
        // A cancel packet (action 2, with the last sent third-form flag) goes out only if a charge
        // request was sent for this hold, so short holds send nothing.
        if (clientScriptIncantationActive) {
            sendCastRequestToServer((byte) 2, 0, clientScriptIncantationThird);
        }
        // The reset must come after the send, because the cancel packet reads
        // clientScriptIncantationThird.
        resetClientScriptServerSync();
    }

    /**
     * Updates only the HUD; it sends no cast request and leaves the throttle state untouched.
     */
    public static void syncScriptChargeOnly(EntityPlayer player, int holdTicks, boolean thirdFormModifier) {
        beginOrUpdateScriptHud(player, holdTicks, thirdFormModifier);
    }

    public static void releaseScriptHud(EntityPlayer player) {
        clearScriptHud(player, true);
    }

    private static void sendScriptHud(EntityPlayerMP player, byte action, int holdTicks, boolean thirdFormModifier, boolean flash) {
        // Drops the packet when the network channel is not set up yet.
        if (player == null || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendTo(new PacketBlackCoffinScriptHud(action, holdTicks, thirdFormModifier, flash), player);
    }

    private static void sendCastRequestToServer(byte action, int holdTicks, boolean thirdFormModifier) {
        if (HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendToServer(new PacketBlackCoffinCastRequest(action, holdTicks, thirdFormModifier));
    }

    private static void applyClientScriptHud(int holdTicks, boolean thirdFormModifier) {
        try {
            // Looked up by name on every call; failures are printed with their stack trace and not
            // thrown to the caller.
            Class<?> ctrl = Class.forName("com.example.examplemod.client.blackcoffin.BlackCoffinChargeController");
            // Ticks are clamped to 0..720 before reaching the controller, e.g. 900 is passed as
            // 720.
            ctrl.getMethod("applyScriptChargeState", new Class[]{int.class, boolean.class})
                    .invoke(null, new Object[]{Integer.valueOf(clampClientTicks(holdTicks)), Boolean.valueOf(thirdFormModifier)});
        } catch (Throwable t) {
            System.out.println("[HexColorText] Black Coffin client script HUD apply failed: " + t);
            t.printStackTrace();
        }
    }

    private static void clearClientScriptHud(boolean flash) {
        try {
            Class<?> ctrl = Class.forName("com.example.examplemod.client.blackcoffin.BlackCoffinChargeController");
            ctrl.getMethod("clearScriptChargeState", new Class[]{boolean.class})
                    .invoke(null, new Object[]{Boolean.valueOf(flash)});
        } catch (Throwable t) {
            System.out.println("[HexColorText] Black Coffin client script HUD clear failed: " + t);
            t.printStackTrace();
        }
    }

    private static int clampClientTicks(int holdTicks) {
        if (holdTicks < 0) return 0;
        if (holdTicks > 720) return 720;
        return holdTicks;
    }

    private static void resetClientScriptServerSync() {
        clientScriptIncantationActive = false;
        clientScriptIncantationThird = false;
        clientScriptServerRefreshTicks = 0;
    }

    private static EntityPlayerMP asServerPlayer(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) return null;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        // Requires both the server player type and a server-side world, so a server player object
        // on a client-side world returns null.
        if (mp.field_70170_p == null || mp.field_70170_p.field_72995_K) return null;
        return mp;
    }

    private static boolean isClientPlayer(EntityPlayer player) {
        return player != null && player.field_70170_p != null && player.field_70170_p.field_72995_K;
    }

    private static int getClientControllerInt(String methodName, int fallback) {
        Object out = invokeClientController(methodName, new Class[0], new Object[0]);
        // A non-Number result, including null from a failed lookup, gives the fallback.
        return out instanceof Number ? ((Number) out).intValue() : fallback;
    }

    private static String getClientControllerString(String methodName, String fallback) {
        Object out = invokeClientController(methodName, new Class[0], new Object[0]);
        // Any non-null result is turned into text, so only a failed lookup or a null return uses
        // the fallback.
        return out != null ? String.valueOf(out) : fallback;
    }

    private static boolean getClientControllerBoolean(String methodName, boolean fallback) {
        Object out = invokeClientController(methodName, new Class[0], new Object[0]);
        return out instanceof Boolean ? ((Boolean) out).booleanValue() : fallback;
    }

    private static Object invokeClientController(String methodName, Class[] sig, Object[] args) {
        try {
            // Any failure, from a missing class to an exception inside the method, becomes null,
            // which the typed getters map to their fallbacks; null is passed as the target, so
            // only static methods can be called.
            Class<?> ctrl = Class.forName("com.example.examplemod.client.blackcoffin.BlackCoffinChargeController");
            return ctrl.getMethod(methodName, sig).invoke(null, args);
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Internal path helpers which all of our HexSkills methods use.

    private static NBTTagCompound getHexSkills(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound root = player.getEntityData();
        // Never creates anything: a missing PlayerPersisted or HexSkills compound returns null,
        // which read paths treat as level 0 or key absent.
        if (root == null || !root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) return null;

        NBTTagCompound persisted = root.func_74775_l(TAG_PLAYER_PERSISTED);
        if (!persisted.func_150297_b(TAG_HEX_SKILLS, 10)) return null;
        return persisted.func_74775_l(TAG_HEX_SKILLS);
    }

    /**
     * Separates an absent key from a stored 0, which getBlackCoffinLevel reports the same way.
     */
    private static boolean hasLocalBlackCoffinLevelTag(EntityPlayer player) {
        NBTTagCompound hexSkills = getHexSkills(player);
        return hexSkills != null && hexSkills.func_74764_b(TAG_BLACK_COFFIN);
    }

    private static NBTTagCompound ensureHexSkills(EntityPlayer player) {
        NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
        if (persisted == null) return null;

        if (!persisted.func_150297_b(TAG_HEX_SKILLS, 10)) {
            persisted.func_74782_a(TAG_HEX_SKILLS, new NBTTagCompound());
        }
        return persisted.func_74775_l(TAG_HEX_SKILLS);
    }

    private static int clampLevel(int level) {
        if (level < LEVEL_LOCKED) return LEVEL_LOCKED;
        if (level > LEVEL_THIRDFORM) return LEVEL_THIRDFORM;
        return level;
    }

    private static int clampUnsignedByte(int value) {
        if (value < 0) return 0;
        if (value > 255) return 255;
        return value;
    }

    public static void updateBlackCoffinKeybindSync(EntityPlayer player, int chargeCode, int thirdCode, String chargeName, String thirdName, boolean chargeDown, boolean thirdDown) {
        if (player == null) return;
        UUID id = player.func_110124_au();
        if (id == null) return;
        // A player with no UUID is skipped above; otherwise any previous entry is replaced whole.
        BLACK_COFFIN_KEYBINDS.put(id, new BlackCoffinKeybindState(chargeCode, thirdCode, chargeName, thirdName, chargeDown, thirdDown));
    }

    public static void clearBlackCoffinKeybindSync(EntityPlayer player) {
        if (player == null) return;
        UUID id = player.func_110124_au();
        if (id == null) return;
        BLACK_COFFIN_KEYBINDS.remove(id);
    }

    public static int getSyncedBlackCoffinChargeKeyCode(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        // With no entry for the player, the defaults 48/47 and B/V match the client controller
        // fallbacks above.
        return s != null ? s.chargeCode : 48;
    }

    public static int getSyncedBlackCoffinThirdFormKeyCode(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        return s != null ? s.thirdCode : 47;
    }

    public static String getSyncedBlackCoffinChargeKeyName(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        // An empty synced name also falls back, which covers names that arrived null, since the
        // constructor stores them as empty.
        return s != null && s.chargeName != null && s.chargeName.length() > 0 ? s.chargeName : "B";
    }

    public static String getSyncedBlackCoffinThirdFormKeyName(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        return s != null && s.thirdName != null && s.thirdName.length() > 0 ? s.thirdName : "V";
    }

    public static boolean isSyncedBlackCoffinChargeBindingDown(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        // Unknown players read as not holding either key.
        return s != null && s.chargeDown;
    }

    public static boolean isSyncedBlackCoffinThirdFormBindingDown(EntityPlayer player) {
        BlackCoffinKeybindState s = getBlackCoffinKeybindState(player);
        return s != null && s.thirdDown;
    }

    private static BlackCoffinKeybindState getBlackCoffinKeybindState(EntityPlayer player) {
        if (player == null) return null;
        UUID id = player.func_110124_au();
        if (id == null) return null;
        // Returns null for a null player, a null UUID or a missing entry.
        return BLACK_COFFIN_KEYBINDS.get(id);
    }
}

/*
 * Caches per-stack rarity and render flags derived from an item stack, its display lore and its
 * lore pages. get compares cheap stack metadata against a cached Entry, re-hashes the NBT tag
 * contents at most once per TTL, and calls buildState only when something differs. buildState
 * gathers text lines, picks a rarity, sets token flags, derives an evolve tier and computes a
 * gloss seed. All state lives in a static map shared across calls; entries hold weak references to
 * stacks and are pruned periodically, or trimmed by least-recent use when the map grows too large.
 */
package com.example.examplemod.client;

import com.example.examplemod.api.LorePagesAPI;
import com.example.examplemod.beams.RarityDetect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Cache for per-item rarity/render flags.
 *
 * <p>GUI/world hover rendering does not need to recalculate rarity, shader flags or tooltip
 * fingerprints every frame. Cheap stack metadata is compared on every call, the tag fingerprint
 * is refreshed at most once per second, and rarity is only rebuilt when the item actually changed.
 */
public final class RarityRenderCache {

    /**
     * How long a cached tag fingerprint is trusted before get re-hashes the tag contents.
     */
    private static final long CACHE_TTL_MS = 1000L;
    /**
     * Minimum gap between routine prunes; prune also drops entries idle for twice this, 20000 ms.
     */
    private static final long CACHE_PRUNE_MS = 10000L;
    /**
     * Going above this after an insert forces a least-recently-used trim down to half, 256
     * entries.
     */
    private static final int MAX_ENTRIES = 512;

    /**
     * Strips a section sign plus the following character, and any angle-bracket tag, before lines
     * are matched.
     */
    private static final Pattern LEGACY = Pattern.compile("\\u00A7.");
    private static final Pattern HEXTAGS = Pattern.compile("<[^>]+>");
    private static final Pattern P_GLITCH = Pattern.compile("\\bglitch\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_ETECH = Pattern.compile("\\b(e[- ]?tech|etech)\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_LEGEND = Pattern.compile("\\blegend(ary)?\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_PEARL = Pattern.compile("\\bpearlescent\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Matches "effervescent+" or "effervescent_" with no leading word boundary; it is checked
     * before P_EFF so the plus form wins.
     */
    private static final Pattern P_EFF_PLUS = Pattern.compile("effervescent(?:\\+|_)", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_EFF = Pattern.compile("\\beffervescent\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_EVOLVED_TIER = Pattern.compile("evolved\\s*:\\s*tier\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_EVOLUTION_BOOST = Pattern.compile("evolution\\s+boost\\s*:\\s*\\+?(\\d+)\\s*%", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_EVOLVED_WORD = Pattern.compile("\\bevolved\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_EVOLVE_READY = Pattern.compile("\\bevolve\\s*ready\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Accepts a whole line such as "[black]" or "[rarity: black]"; matches() requires the entire
     * string to fit.
     */
    private static final Pattern P_BLACK_MARKER = Pattern.compile("^\\s*\\[\\s*(?:rarity\\s*:\\s*)?black\\s*\\]\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern P_BLACK_STANDALONE = Pattern.compile("^\\s*black(?:\\s+evolved)?\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * Keyed by identityHashCode, so two live stacks can share a key; get confirms the match
     * through the weak reference, and a colliding stack simply replaces the entry.
     */
    private static final Map<Integer, Entry> CACHE = new ConcurrentHashMap<Integer, Entry>();
    private static final State EMPTY = new State("", false, false, false, false, false, false, 0, 0, 0);
    /**
     * Read and written without synchronization; it only throttles how often pruneIfNeeded runs.
     */
    private static long lastPruneMs = 0L;

    private RarityRenderCache() {}

    /**
     * Null stacks or stacks without an item get the shared EMPTY state. A hit requires the same
     * stack object, item, damage, size and tag object. Within CACHE_TTL_MS the cached state is
     * returned without hashing the tag. For example, built at t=0, a call at t=500 returns
     * directly, while a call at t=1200 re-hashes the tag and rebuilds only if the hash changed.
     * In-place tag edits are therefore noticed at most about one second late.
     */
    public static State get(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return EMPTY;
        long now = System.currentTimeMillis();
        pruneIfNeeded(now);

        int key = System.identityHashCode(stack);
        int itemHash = System.identityHashCode(stack.func_77973_b());
        int damage = safeDamage(stack);
        int size = stack.field_77994_a;
        NBTTagCompound tag = safeTag(stack);
        int tagIdentity = tag == null ? 0 : System.identityHashCode(tag);
        Entry entry = CACHE.get(key);
        if (entry != null) {
            ItemStack cachedStack = entry.stack == null ? null : entry.stack.get();
            if (cachedStack == stack
                    && entry.itemHash == itemHash
                    && entry.damage == damage
                    && entry.size == size
                    && entry.tagIdentity == tagIdentity) {
                if (now - entry.lastFingerprintMs < CACHE_TTL_MS) {
                    entry.lastUsedMs = now;
                    return entry.state == null ? EMPTY : entry.state;
                }

                int tagHash = safeTagHash(tag);
                // Resets the TTL even when the hash matches, so a tag that stays the same is
                // re-hashed at most once per second.
                entry.lastFingerprintMs = now;
                if (entry.tagHash == tagHash) {
                    entry.lastUsedMs = now;
                    return entry.state == null ? EMPTY : entry.state;
                }
                // Tag contents changed, so rebuild below.
            }
        }

        // Reached on a miss, a metadata mismatch or a changed tag hash; the old entry under this
        // key is overwritten.
        int tagHash = safeTagHash(tag);
        State s = buildState(stack, tagHash);
        Entry fresh = new Entry();
        fresh.stack = new WeakReference<ItemStack>(stack);
        fresh.itemHash = itemHash;
        fresh.damage = damage;
        fresh.size = size;
        fresh.tagIdentity = tagIdentity;
        fresh.tagHash = tagHash;
        fresh.state = s;
        fresh.lastFingerprintMs = now;
        fresh.lastUsedMs = now;
        CACHE.put(key, fresh);
        // Checked after the put, so the map briefly holds 513 entries before the forced trim.
        if (CACHE.size() > MAX_ENTRIES) prune(now, true);
        return s;
    }

    public static void clear() {
        CACHE.clear();
    }

    /**
     * A failure inside RarityDetect falls back to an empty rarity with no overlay, so the rarity
     * then comes from lore text. Each flag is true if the rarity names it or any line contains its
     * token. Several flags can therefore be true together, for example "legendary" rarity with a
     * "glitch" lore line.
     */
    private static State buildState(ItemStack stack, int tagHash) {
        String rarity = "";
        boolean pseudoBlack = false;
        try {
            pseudoBlack = RarityDetect.hasPseudoBlackOverlay(stack);
            rarity = normalize(RarityDetect.baseRarityFromStack(stack));
        } catch (Throwable ignored) {
            rarity = "";
            pseudoBlack = false;
        }

        List<String> lines = collectOverlayLines(stack);
        if (rarity.length() == 0) rarity = normalize(detectRarityFromLines(lines));
        boolean g = "glitch".equals(rarity) || hasToken(lines, P_GLITCH);
        boolean e = "etech".equals(rarity) || hasToken(lines, P_ETECH);
        boolean p = "pearlescent".equals(rarity) || hasToken(lines, P_PEARL);
        boolean l = "legendary".equals(rarity)
                || "legend".equals(rarity)
                || hasToken(lines, P_LEGEND);
        boolean v = "effervescent".equals(rarity)
                || "effervescent_".equals(rarity)
                || hasToken(lines, P_EFF)
                || hasToken(lines, P_EFF_PLUS);
        int tier = detectEvolveTier(lines);
        int gloss = buildGlossSeed(stack, tagHash);
        return new State(rarity, pseudoBlack, g, e, p, l, v, tier, gloss, tagHash);
    }

    /**
     * Combines the item identity, damage, display name hash if one is set, and tag hash with a
     * factor of 31. If any step throws, the partial value computed so far is returned.
     */
    private static int buildGlossSeed(ItemStack stack, int tagHash) {
        int gloss = 0;
        try {
            gloss = System.identityHashCode(stack.func_77973_b()) * 31 + stack.func_77960_j();
            if (stack.func_82837_s()) gloss = gloss * 31 + stack.func_82833_r().hashCode();
            gloss = gloss * 31 + tagHash;
        } catch (Throwable ignored) {}
        return gloss;
    }

    /**
     * Lore lines come first, then each page's lines in order. Tag type 8 restricts Lore to string
     * entries. The two sources fail independently, so a page read error still keeps the lore
     * lines.
     */
    private static List<String> collectOverlayLines(ItemStack s) {
        List<String> out = new ArrayList<String>();
        if (s == null) return out;
        NBTTagCompound tag = safeTag(s);
        if (tag != null) {
            try {
                NBTTagCompound display = tag.func_74775_l("display");
                NBTTagList lore = display.func_150295_c("Lore", 8);
                for (int i = 0; i < lore.func_74745_c(); i++) out.add(String.valueOf(lore.func_150307_f(i)));
            } catch (Throwable ignored) {}
        }
        try {
            List<List<String>> pages = LorePagesAPI.readPagesFromNBT(s);
            for (int pi = 0; pi < pages.size(); pi++) {
                List<String> page = pages.get(pi);
                if (page == null) continue;
                for (int li = 0; li < page.size(); li++) out.add(String.valueOf(page.get(li)));
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * The first line that matches anything decides the result. Within a line, the order matters:
     * "uncommon" is tested before "common" because it contains it. The tests for "epic", "rare"
     * and the other plain words are substring tests, so "rarely" yields "rare".
     */
    private static String detectRarityFromLines(List<String> lines) {
        if (lines == null || lines.isEmpty()) return "";
        for (int i = 0; i < lines.size(); i++) {
            String line = stripTags(String.valueOf(lines.get(i))).toLowerCase(Locale.ROOT);

            if (P_EFF_PLUS.matcher(line).find()) return "effervescent_";
            if (P_EFF.matcher(line).find()) return "effervescent";
            if (P_GLITCH.matcher(line).find()) return "glitch";
            if (P_ETECH.matcher(line).find()) return "etech";
            if (P_LEGEND.matcher(line).find()) return "legendary";
            if (P_PEARL.matcher(line).find()) return "pearlescent";
            if (line.indexOf("seraph") >= 0) return "seraph";
            if (isStandaloneBlackRarityLine(line)) return "black";

            if (line.indexOf("epic") >= 0) return "epic";
            if (line.indexOf("rare") >= 0) return "rare";
            if (line.indexOf("uncommon") >= 0) return "uncommon";
            if (line.indexOf("common") >= 0) return "common";
        }
        return "";
    }

    /**
     * Removes the three listed characters, evolved-tier text, boost text and the word "evolved",
     * then collapses whitespace. A line such as "black evolved: tier 2" reduces to "black" and
     * counts as a black rarity line.
     */
    private static boolean isStandaloneBlackRarityLine(String line) {
        if (line == null || line.length() == 0) return false;
        if (P_BLACK_MARKER.matcher(line).matches()) return true;
        String clean = line
                .replace('\u2726', ' ')
                .replace('\u2605', ' ')
                .replace('\u2606', ' ');
        clean = P_EVOLVED_TIER.matcher(clean).replaceAll(" ");
        clean = P_EVOLUTION_BOOST.matcher(clean).replaceAll(" ");
        clean = clean.replace("evolved", " ");
        clean = clean.replaceAll("\\s+", " ").trim();
        return P_BLACK_STANDALONE.matcher(clean).matches();
    }

    /**
     * An explicit tier wins and is capped at 3, so "evolved: tier 5" gives 3. Otherwise the first
     * boost percentage maps by thresholds: +60% gives 2, +40% gives 1, +30% gives 0 unless the
     * word "evolved" appears on a line without "evolve ready", which gives 1. Only the first match
     * of each kind is kept, and the loop stops once all three are found.
     */
    private static int detectEvolveTier(List<String> lines) {
        if (lines == null || lines.isEmpty()) return 0;
        int explicit = 0;
        int boost = 0;
        boolean evolved = false;
        for (int i = 0; i < lines.size(); i++) {
            String s = stripTags(String.valueOf(lines.get(i))).toLowerCase(Locale.ROOT);
            if (s.length() == 0) continue;
            Matcher mt = P_EVOLVED_TIER.matcher(s);
            if (explicit <= 0 && mt.find()) {
                try { explicit = Integer.parseInt(mt.group(1)); } catch (Throwable ignored) {}
            }
            Matcher mb = P_EVOLUTION_BOOST.matcher(s);
            if (boost <= 0 && mb.find()) {
                try { boost = Integer.parseInt(mb.group(1)); } catch (Throwable ignored) {}
            }
            if (!P_EVOLVE_READY.matcher(s).find() && P_EVOLVED_WORD.matcher(s).find()) evolved = true;
            if (explicit > 0 && boost > 0 && evolved) break;
        }
        if (explicit > 3) explicit = 3;
        if (explicit > 0) return explicit;
        if (boost >= 87) return 3;
        if (boost >= 57) return 2;
        if (boost >= 40) return 1;
        return evolved ? 1 : 0;
    }

    /**
     * Lines are stripped and lowercased before matching, so formatting codes cannot split a token.
     */
    private static boolean hasToken(List<String> lines, Pattern p) {
        if (lines == null || lines.isEmpty() || p == null) return false;
        for (int i = 0; i < lines.size(); i++) {
            String line = stripTags(String.valueOf(lines.get(i))).toLowerCase(Locale.ROOT);
            if (p.matcher(line).find()) return true;
        }
        return false;
    }

    private static String stripTags(String s) {
        if (s == null) return "";
        String out = LEGACY.matcher(s).replaceAll("");
        out = HEXTAGS.matcher(out).replaceAll("");
        return out;
    }

    /**
     * Folds aliases into the same keys that detectRarityFromLines returns, so both rarity sources
     * compare equal in buildState.
     */
    private static String normalize(String k) {
        if (k == null) return "";
        String out = k.trim().toLowerCase(Locale.ROOT);
        if ("legend".equals(out)) return "legendary";
        if ("e-tech".equals(out) || "e tech".equals(out)) return "etech";
        if ("effervescent+".equals(out)) return "effervescent_";
        return out;
    }

    private static NBTTagCompound safeTag(ItemStack s) {
        try { return s == null ? null : s.func_77978_p(); } catch (Throwable ignored) { return null; }
    }

    private static int safeDamage(ItemStack s) {
        try { return s.func_77960_j(); } catch (Throwable ignored) { return 0; }
    }

    /**
     * Hashing toString() gives equal contents equal hashes even across different tag objects. If
     * toString throws, the identity hash is used instead.
     */
    private static int safeTagHash(NBTTagCompound tag) {
        if (tag == null) return 0;
        try { return tag.toString().hashCode(); } catch (Throwable ignored) { return System.identityHashCode(tag); }
    }

    private static void pruneIfNeeded(long now) {
        if (now - lastPruneMs < CACHE_PRUNE_MS) return;
        lastPruneMs = now;
        prune(now, false);
    }

    /**
     * The first pass drops entries whose stack has been collected or that have been unused for
     * more than 20000 ms. When forced, the loop repeatedly scans for the smallest lastUsedMs and
     * removes it until at most 256 remain; each removal costs a full scan.
     */
    private static void prune(long now, boolean forceSizeTrim) {
        for (Iterator<Map.Entry<Integer, Entry>> it = CACHE.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Entry> e = it.next();
            Entry entry = e.getValue();
            ItemStack stack = entry == null || entry.stack == null ? null : entry.stack.get();
            if (entry == null || stack == null || now - entry.lastUsedMs > CACHE_PRUNE_MS * 2L) {
                CACHE.remove(e.getKey());
            }
        }
        if (!forceSizeTrim) return;
        while (CACHE.size() > MAX_ENTRIES / 2) {
            Integer oldestKey = null;
            long oldestTime = Long.MAX_VALUE;
            for (Iterator<Map.Entry<Integer, Entry>> it = CACHE.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, Entry> e = it.next();
                Entry entry = e.getValue();
                long used = entry == null ? 0L : entry.lastUsedMs;
                if (used < oldestTime) {
                    oldestTime = used;
                    oldestKey = e.getKey();
                }
            }
            if (oldestKey == null) break;
            CACHE.remove(oldestKey);
        }
    }

    /**
     * Immutable result shared by every caller that hits the same entry; the constructor maps a
     * null rarity to "".
     */
    public static final class State {
        public final String rarity;
        public final boolean pseudoBlack;
        public final boolean glitch;
        public final boolean etech;
        public final boolean pearlescent;
        public final boolean legendary;
        public final boolean effervescent;
        public final int evolveTier;
        public final int glossSeed;
        public final int tagHash;

        private State(String rarity, boolean pseudoBlack, boolean glitch, boolean etech, boolean pearlescent, boolean legendary, boolean effervescent, int evolveTier, int glossSeed, int tagHash) {
            this.rarity = rarity == null ? "" : rarity;
            this.pseudoBlack = pseudoBlack;
            this.glitch = glitch;
            this.etech = etech;
            this.pearlescent = pearlescent;
            this.legendary = legendary;
            this.effervescent = effervescent;
            this.evolveTier = evolveTier;
            this.glossSeed = glossSeed;
            this.tagHash = tagHash;
        }

        /**
         * Token flags and evolve tier are ignored here; only a detected rarity or the overlay
         * count.
         */
        public boolean hasAny() {
            return pseudoBlack || rarity.length() > 0;
        }
    }

    /**
     * The stack is weakly referenced so cached entries do not keep stacks alive; prune removes
     * entries once the stack has been collected.
     */
    private static final class Entry {
        WeakReference<ItemStack> stack;
        int itemHash;
        int damage;
        int size;
        int tagIdentity;
        int tagHash;
        State state;
        long lastFingerprintMs;
        long lastUsedMs;
    }
}

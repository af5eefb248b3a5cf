package com.example.examplemod.beams;

/**
 * Shared NBT keys for rarity-based beams.
 */
public final class RarityTags {
    private RarityTags() {}
    /**
     * Keys stored in item NBT; renaming one orphans values already saved.
     */
    public static final String KEY = "rarityKey";
    public static final String HKEY = "rarityBeamH";
    // Pseudo-sword support
    public static final String PSEUDO_BLACK = "pseudoBlack";
    public static final String PSEUDO_BLACK_BASE = "pseudoBlackBase";
}

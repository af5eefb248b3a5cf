package com.example.examplemod.client;

/**
 * Inventory layout Hex slot overlay (named only).
 */
public final class HexSlotOverlay {
    private HexSlotOverlay() {}

    static void register() {
    }
}

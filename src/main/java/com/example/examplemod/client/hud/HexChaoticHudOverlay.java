package com.example.examplemod.client.hud;

/**
 * Chaotic orb HUD (named only).
 */
public class HexChaoticHudOverlay {
}

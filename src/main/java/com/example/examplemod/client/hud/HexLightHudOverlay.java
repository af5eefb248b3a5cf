package com.example.examplemod.client.hud;

/**
 * Light orb HUD (named only).
 */
public class HexLightHudOverlay {
}

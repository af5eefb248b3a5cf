package com.example.examplemod.client.hud;

/**
 * Void orb HUD (named only).
 */
public class VoidOrbHudOverlay {
}

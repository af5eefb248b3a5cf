package com.example.examplemod.client.hud;

/**
 * Perfect Core HUD (named only).
 */
public class PerfectCoreHudOverlay {
}

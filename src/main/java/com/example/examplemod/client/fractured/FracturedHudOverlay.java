package com.example.examplemod.client.fractured;

/**
 * Fractured orb HUD (named only).
 */
public class FracturedHudOverlay {
}

package com.example.examplemod.client;

/**
 * Tiny pre-send sanitizer for outgoing chat.
 */
public final class ChatHexClientSanitizer {

    private ChatHexClientSanitizer(){}

    /**
     * Pre-process outgoing chat.
     * Normalizes '&' → '§', trims the ends and collapses runs of whitespace.
     */
    public static String preSendChat(String original) {
        // Null passes through unchanged. Whitespace-only input comes back as an empty string.
        if (original == null) return null;
        String s = original;

        // Normalize ampersands to MC formatting
        s = s.replace('&', '§');

        // Collapse multiple spaces, trim ends
        s = s.trim().replaceAll("\\s+", " ");

        return s;
    }
}

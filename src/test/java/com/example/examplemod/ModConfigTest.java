package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

public class ModConfigTest {
    @Test
    public void configFileIsWrittenWithDefaultsAndEditsAreReadBack() throws Exception {
        ModServer.get();
        // The server start writes this file with default values.
        File file = new File(ModServer.GAME_DIR, "config/hexcolortext.cfg");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("B:requireBlackCoffinNbtUnlock=true"));
        assertTrue(text, text.contains("I:dragonFistRushActiveWindowTicks=60"));
        assertTrue(text, text.contains("S:overlay_epic=#A335EE"));
        // The server and ModConfig are shared by all tests, so the original text is written back
        // and reloaded in finally even when an assertion fails.
        try {
            Files.write(file.toPath(), text.replace("B:requireBlackCoffinNbtUnlock=true", "B:requireBlackCoffinNbtUnlock=false")
                    .replace("S:overlay_rare=#0070DD", "S:overlay_rare=#123456").getBytes(StandardCharsets.UTF_8));
            ModConfig.load(file);
            assertFalse(ModConfig.blackCoffinRequireNbtUnlock);
            // col24 turns the "#123456" string into the 24-bit 0x123456.
            assertEquals(0x123456, ModConfig.col24(ModConfig.overlay_rare));
        } finally {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            ModConfig.load(file);
        }
        assertTrue(ModConfig.blackCoffinRequireNbtUnlock);
    }
}

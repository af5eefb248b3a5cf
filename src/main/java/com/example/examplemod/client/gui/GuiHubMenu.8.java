package com.example.examplemod.client.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class GuiHubMenu extends GuiScreen {

    private static final ResourceLocation TEX_PORTAL =
            new ResourceLocation("minecraft", "textures/blocks/portal.png");

    // Colorful palettes
    private static final int[] PAL_BANNER = new int[] {
            0xF7FFCC,
            0xD8FF73,
            0x88E93D,
            0x58D86E,
            0xDFFFF2
    };

    private static final int[] PAL_BTN_DISCORD = new int[] {
            0xF6F3FF,
            0xC9BCFF,
            0x8C7BFF
    };

    private static final int[] PAL_BTN_INFO = new int[] {
            0xFFF7E3,
            0xE9C773,
            0xC6902B
    };

    private static final int[] PAL_BTN_HELP = new int[] {
            0xF2FFFF,
            0x8BF4FF,
            0x35C8FF
    };

    private static final int[] PAL_BTN_SERVER = new int[] {
            0xFFF3FF,
            0xD8B1FF,
            0x9440FF
    };

    private static final int[] PAL_BTN_CLOSE = new int[] {
            0xFFF0F0,
            0xFF9292,
            0xFF3C3C
    };

    private static final int[] PAL_BTN_NEWS = new int[] {
            0xF5FFFF,
            0xBFEFFF,
            0x66D8FF
    };

    // Button palettes for subviews
    private static final int[] PAL_BTN_BACK_ALT = new int[] {
            0xF3FFFC,
            0xA8FFF0,
            0x40D7C8
    };

    private static final int[] PAL_BTN_HELP_ALT = new int[] {
            0xFFF5FF,
            0xFFC6F6,
            0xD56DFF
    };

    private static final int[] PAL_BTN_CLOSE_ALT = new int[] {
            0xFFF4F7,
            0xFFACC0,
            0xFF648A
    };

    private static final int[] PAL_BTN_TOGGLE_ALT = new int[] {
            0xF5FCFF,
            0xB7ECFF,
            0x63D0FF
    };

    private final EntityPlayer player;

    private void drawCenteredBannerTitle(String text, int bannerX, int bannerY, int bannerW, int bannerH, float tick, int[] palette) {
        if (text == null || text.length() == 0) {
            return;
        }

        float scale = 0.85f;

        int innerPad = 14;
        int safeX = bannerX + innerPad;
        int safeW = bannerW - (innerPad * 2);

        int rawTextW = this.field_146289_q.func_78256_a(text);
        int scaledTextW = Math.round(rawTextW * scale);
        int scaledTextH = Math.round(this.field_146289_q.field_78288_b * scale);

        int screenX = safeX + ((safeW - scaledTextW) / 2);
        int screenY = bannerY + ((bannerH - scaledTextH) / 2) - 1;

        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, 1.0f);

        int localX = (int) (screenX / scale);
        int localY = (int) (screenY / scale);

        drawBannerTitle(text, localX, localY, tick, palette);

        GL11.glPopMatrix();
    }

    private void drawBannerTitle(String text, int x, int y, float tick) {
        drawBannerTitle(text, x, y, tick, PAL_BANNER);
    }

    private void drawBannerTitle(String text, int x, int y, float tick, int[] palette) {
        if (text == null || text.length() == 0) {
            return;
        }

        float pulse = 1.0f + (0.01f * (float) Math.sin(tick * 0.02f));
        int drawX = x;

        for (int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            float pos = ((i * 0.07f) + (tick * 0.0035f)) % 1.0f;
            if (pos < 0.0f) {
                pos += 1.0f;
            }

            int color = brighten(samplePalette(palette, pos), pulse);

            this.field_146289_q.func_78276_b(s, drawX + 1, y + 1, darken(color, 0.18f));
            this.field_146289_q.func_78276_b(s, drawX, y, color);

            drawX += this.field_146289_q.func_78256_a(s);
        }
    }

    private void drawFancyText(String text, int x, int y, int[] palette, float scrollSpeed, float pulseAmp, float pulseSpeed, float tick, boolean shadow) {
        if (text == null || text.length() == 0) {
            return;
        }

        float pulse = 1.0f + (pulseAmp * (float) Math.sin(tick * pulseSpeed));
        int drawX = x;

        for (int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            float pos = ((i * 0.18f) + (tick * scrollSpeed)) % 1.0f;
            if (pos < 0.0f) {
                pos += 1.0f;
            }

            int color = brighten(samplePalette(palette, pos), pulse);

            if (shadow) {
                this.field_146289_q.func_78276_b(s, drawX + 1, y + 1, darken(color, 0.18f));
            }

            this.field_146289_q.func_78276_b(s, drawX, y, color);
            drawX += this.field_146289_q.func_78256_a(s);
        }
    }

    private int samplePalette(int[] palette, float pos) {
        if (palette == null || palette.length == 0) {
            return 0xFFFFFF;
        }
        if (palette.length == 1) {
            return palette[0];
        }

        float scaled = pos * (palette.length - 1);
        int idx = (int) scaled;
        if (idx >= palette.length - 1) {
            return palette[palette.length - 1];
        }

        float local = scaled - idx;
        return lerpColor(palette[idx], palette[idx + 1], local);
    }

    private int lerpColor(int a, int b, float t) {
        int ar = (a >> 16) & 255;
        int ag = (a >> 8) & 255;
        int ab = a & 255;

        int br = (b >> 16) & 255;
        int bg = (b >> 8) & 255;
        int bb = b & 255;

        int rr = ar + (int) ((br - ar) * t);
        int rg = ag + (int) ((bg - ag) * t);
        int rb = ab + (int) ((bb - ab) * t);

        return (rr << 16) | (rg << 8) | rb;
    }

    private int darken(int color, float factor) {
        int r = (int) (((color >> 16) & 255) * factor);
        int g = (int) (((color >> 8) & 255) * factor);
        int b = (int) ((color & 255) * factor);

        if (r < 0) r = 0;
        if (r > 255) r = 255;
        if (g < 0) g = 0;
        if (g > 255) g = 255;
        if (b < 0) b = 0;
        if (b > 255) b = 255;

        return (r << 16) | (g << 8) | b;
    }

    private int brighten(int color, float factor) {
        int r = (int) (((color >> 16) & 255) * factor);
        int g = (int) (((color >> 8) & 255) * factor);
        int b = (int) ((color & 255) * factor);

        if (r < 0) r = 0;
        if (r > 255) r = 255;
        if (g < 0) g = 0;
        if (g > 255) g = 255;
        if (b < 0) b = 0;
        if (b > 255) b = 255;

        return (r << 16) | (g << 8) | b;
    }

    private int[] getButtonPalette(int id) {
        switch (id) {
            case 0:
                return PAL_BTN_DISCORD;
            case 1:
                return PAL_BTN_INFO;
            case 6:
                return PAL_BTN_NEWS;
            case 3:
                return PAL_BTN_HELP;
            case 4:
                return PAL_BTN_SERVER;
            case 5:
                return PAL_BTN_CLOSE;
            case 400:
                return PAL_BTN_BACK_ALT;
            case 401:
                return PAL_BTN_HELP_ALT;
            case 402:
                return PAL_BTN_CLOSE_ALT;
            case 403:
            {
                // Tinted by the held item's rarity when the player holds something
                ItemStack held = (this.player != null) ? this.player.func_70694_bm() : null;
                if (held == null) {
                    return PAL_BTN_TOGGLE_ALT;
                }

                String rarityKey = getItemRarityKeyForInfo(held);
                return getItemRarityPalette(rarityKey);
            }
            default:
                return PAL_BTN_DISCORD;
        }
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    private void drawWrappedLines(List<String> lines, int x, int y, int width, int color, int lineStep) {
        if (lines == null || this.field_146289_q == null) {
            return;
        }

        int drawY = y;

        for (int i = 0; i < lines.size(); i++) {
            Object rawLineObj = lines.get(i);
            String line = (rawLineObj == null) ? "" : String.valueOf(rawLineObj);

            List<?> wrapped = this.field_146289_q.func_78271_c(line, width);
            for (int j = 0; j < wrapped.size(); j++) {
                Object wrappedLineObj = wrapped.get(j);
                String wrappedLine = String.valueOf(wrappedLineObj);
                this.field_146289_q.func_78276_b(wrappedLine, x, drawY, color);
                drawY += lineStep;
            }

            drawY += 2;
        }
    }

    private List<String> buildNewsWrappedLines(int width) {
        List<String> raw = new ArrayList<String>();
        raw.add("§b§lNews / Notes");
        raw.add("§7This page keeps the full version of the hub notes so the main panel can stay short and readable.");
        raw.add("");
        raw.add("§f• §b/hexhub§f opens this menu.");
        raw.add("§f• §dDiscord§f opens the invite in your browser.");
        raw.add("§f• §6Item Info§f opens the held-item screen instead of printing to chat.");
        raw.add("§f• §bHex Help§f explains the §f/hexhelp§f command from inside the GUI.");
        raw.add("§f• §5Server Info§f opens the getting-started / tutorial page.");
        raw.add("§f• §dNyan Cat§f animates in the left lane because yes.");
        raw.add("");
        raw.add("§7Mouse wheel and §ePage Up / Page Down§7 work on pages that scroll.");
        raw.add("§7This hub is meant to stay readable on the main screen, so longer notes belong here instead of being cut off.");
        raw.add("");
        raw.add("§aTip:");
        raw.add("§7Use this page for fuller notes, reminders, patch blurbs, event info, or command hints later.");

        List<String> wrapped = new ArrayList<String>();

        for (int i = 0; i < raw.size(); i++) {
            String line = raw.get(i);
            if (line == null || line.length() == 0) {
                wrapped.add("");
                continue;
            }

            List<?> parts = this.field_146289_q.func_78271_c(line, width);
            for (int j = 0; j < parts.size(); j++) {
                wrapped.add(String.valueOf(parts.get(j)));
            }
        }

        return wrapped;
    }

    private List<String> buildHexHelpWrappedLines(int width) {
        List<String> raw = new ArrayList<String>();
        raw.add("§f§l/hexhelp§r §fis the chat command version of the Hex guide.");
        raw.add("§fIt points players toward hub tools, socket item info, lore page controls, and other common shortcuts.");
        raw.add("§7This screen is the in-GUI version of that same help.");
        raw.add("");
        raw.add("§ePG UP §7= scroll up   §ePG DN §7= scroll down");
        raw.add("§eMouse wheel §7works here too.");
        raw.add("");
        raw.add("§d§l— Vibrant examples to try —");
        raw.add("§6Sunset Shine §7→ §f<grad #FF6A00 #FFDD55>Sunset Shine</grad>");
        raw.add("§bDeep Ocean §7→ §f<grad #00C6FF #0072FF>Deep Ocean</grad>");
        raw.add("§dNeon Pop §7→ §f<grad #00FF88 #FFFFFF #FF00AA>Neon Pop</grad>");
        raw.add("§cR§6a§ei§an§bb§9o§dw §7→ §f<rbw>R A I N B O W</rbw>");
        raw.add("§6Fire Macro §7→ §f&xfiregRaging Block C&/xfireg");
        raw.add("§aAngel Macro §7→ §f&xangelgHoly Light&/xangelg");
        raw.add("§bWave Rainbow §7→ §f&xwavebwWavy Prism&/xwavebw");
        raw.add("§dPulse Gradient §7→ §f&xpulsegPulse Core&/xpulseg");
        raw.add("");
        raw.add("§fHEX HUB is meant to open on init.");
        raw.add("§fSo this button explains §b/hexhelp§f inside the GUI instead of auto-sending a chat command.");
        raw.add("§fPlayers can still type §b/hexhelp§f whenever they want the command version.");

        List<String> wrapped = new ArrayList<String>();

        for (int i = 0; i < raw.size(); i++) {
            String line = raw.get(i);
            if (line == null || line.length() == 0) {
                wrapped.add("");
                continue;
            }

            List<?> parts = this.field_146289_q.func_78271_c(line, width);
            for (int j = 0; j < parts.size(); j++) {
                wrapped.add(String.valueOf(parts.get(j)));
            }
        }

        return wrapped;
    }

    private List<String> buildServerInfoWrappedLines(int width) {
        List<String> raw = new ArrayList<String>();

        String playerName = (this.player != null) ? this.player.func_70005_c_() : "Player";

        raw.add("§6§lHello §e" + playerName + "§6, §aWelcome to §bDragon Block Raging Craft§a!");
        raw.add("§7This is the §etutorial§7 on what to do to get started.");
        raw.add("");
        raw.add("§ePG UP §7= scroll up   §ePG DN §7= scroll down §8(to read all of this)");
        raw.add("§8====================================================");
        raw.add("");
        raw.add("§6§l— Getting Started —");
        raw.add("§e1§7. Do the NPC tutorial §8(optional)");
        raw.add("§e2§7. Type §f!training§7 to go there §c(a bit challenging at level 1)");
        raw.add("§e3§7. Type §f!dungeon§7 to go there §a(recommended to start here)");
        raw.add("");
        raw.add("§bFor other help, use §f!help§b — we have custom commands!");
        raw.add("");
        raw.add("§6§l— Systems —");
        raw.add("§7Some systems you can focus on §8(optional)§7 are §eRarity Items§7 and §dOrbs§7.");
        raw.add("§eRarity Items§7: drop a weapon, gear, or even an accessory to roll random stats and rarity.");
        raw.add("§7If you are unhappy with what you got, try your luck with §f!reroll§7. It can reroll up to 30 times and costs around §a3k TP§7.");
        raw.add("");
        raw.add("§5§lHex Socket Stuff");
        raw.add("§dOrbs§7: you can get these from killing vanilla mobs.");
        raw.add("§7Socket limits: §bArmor = 2 slots§7, §dAccessories = 1 slot§7, §6Weapons = 3 slots§7.");
        raw.add("§7To open a slot do §f/hexsocket gui§7 and hold §fLeft Shift§7 so the opener tab is visible.");
        raw.add("§7In the opener GUI, put in a catalyst §8(iron, gold, diamond, emerald, nether star)§7.");
        raw.add("§7Or just use §f/hexsocket opener§7 directly.");
        raw.add("§7To socket, do §f/hexsocket gui§7 and plug in your item plus orb/gem/pill.");
        raw.add("");
        raw.add("§7We now have an §6automatic auction system§7 so you can put bids in to get unique items from the board.");
        raw.add("§7We also host §dDiscord ping events§7 and sometimes server-side events here too.");
        raw.add("");
        raw.add("§3§lCustom Skills");
        raw.add("§7Right now we have custom ki blasts §8(need balancing haha)§7 that you can get at §fSatan City / old spawn§7 for now.");
        raw.add("§7Other custom skill types, both active and passive, can be learned from masters at §fSatan City§7 and §fTown§7. Both are warps.");
        raw.add("");
        raw.add("§e§lRarity Sub Systems");
        raw.add("§7There is combining of items to make them stronger, but right now it is super strict.");
        raw.add("§7You need the §oSame§r §7item and rarity to combine the two.");
        raw.add("§7There is also a §btransfer system§7 as well, but it has some limits.");
        raw.add("");
        raw.add("§3§lNPC / Quest Information");
        raw.add("§7Some NPCs do transform mid fight and fire ki blasts, just a heads up.");
        raw.add("§7They scale on your level and will usually be a bit stronger than you, but not by anything too extreme.");
        raw.add("");
        raw.add("§c§lThis will repeat until you type \"§f!I Understand§c\" so the tutorial is read and understood.");

        List<String> wrapped = new ArrayList<String>();

        for (int i = 0; i < raw.size(); i++) {
            String line = raw.get(i);
            if (line == null || line.length() == 0) {
                wrapped.add("");
                continue;
            }

            List<?> parts = this.field_146289_q.func_78271_c(line, width);
            for (int j = 0; j < parts.size(); j++) {
                wrapped.add(String.valueOf(parts.get(j)));
            }
        }

        return wrapped;
    }

    private void drawAnimatedPortalIcon(int x, int y, int size, float tick) {
        int frameH = 16;
        int totalFrames = 32;
        // The portal texture is a vertical strip of 16px frames, 512px tall
        int frame = ((int) (tick / 3.0f)) % totalFrames;

        float v0 = (frame * frameH) / 512.0f;
        float v1 = ((frame + 1) * frameH) / 512.0f;

        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        this.field_146297_k.func_110434_K().func_110577_a(TEX_PORTAL);

        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a((double) x,        (double) (y + size), (double) this.field_73735_i, 0.0D, (double) v1);
        t.func_78374_a((double) (x + size), (double) (y + size), (double) this.field_73735_i, 1.0D, (double) v1);
        t.func_78374_a((double) (x + size), (double) y,        (double) this.field_73735_i, 1.0D, (double) v0);
        t.func_78374_a((double) x,        (double) y,        (double) this.field_73735_i, 0.0D, (double) v0);
        t.func_78381_a();
    }
}

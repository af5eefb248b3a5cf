// Stand-in for the host (Minecraft): text with a fixed width per character ("\u00A7" codes skipped), drawn from
// a glyph texture made with AWT; keeps the strings drawn in the frame so that a run can print them.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureManager;
import org.lwjgl.opengl.GL11;

public class FontRenderer {
    public static final int CHAR_WIDTH = 6;
    public int field_78288_b = 9;
    /** The strings drawn since the frame began, without their format codes; pieces drawn one after another on a
     *  line are joined. */
    private List<String> drawnThisFrame = new ArrayList<String>();
    /** Per line (y) drawn on in this frame: the index of its last piece and where that piece ends. */
    private final Map<Integer, int[]> lineEnds = new HashMap<Integer, int[]>();
    private int glyphTexture = -1;

    /** The strings drawn in the frame that ends now. */
    public List<String> endFrame() {
        List<String> out = drawnThisFrame;
        drawnThisFrame = new ArrayList<String>();
        lineEnds.clear();
        return out;
    }

    /** Removes "\u00A7x" format codes. */
    public static String stripCodes(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00A7' && i + 1 < text.length()) i++;
            else if (c != '\u00A7') sb.append(c);
        }
        return sb.toString();
    }

    public int func_78256_a(String text) {
        return text == null ? 0 : stripCodes(text).length() * CHAR_WIDTH;
    }

    public int func_78276_b(String text, int x, int y, int color) {
        return draw(text, x, y, color, false);
    }

    public int func_78261_a(String text, int x, int y, int color) {
        return draw(text, x, y, color, true);
    }

    public String func_78269_a(String text, int width) {
        StringBuilder sb = new StringBuilder();
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00A7' && i + 1 < text.length()) {
                sb.append(c).append(text.charAt(++i));
                continue;
            }
            if (w + CHAR_WIDTH > width) break;
            w += CHAR_WIDTH;
            sb.append(c);
        }
        return sb.toString();
    }

    /** Splits at spaces (and at newlines) into lines no wider than the width. */
    public List func_78271_c(String text, int width) {
        List<String> out = new ArrayList<String>();
        for (String para : text.split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ", -1)) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && func_78256_a(next) > width) {
                    out.add(line);
                    line = word;
                } else {
                    line = next;
                }
                while (func_78256_a(line) > width && stripCodes(line).length() > 1) {
                    String head = func_78269_a(line, width);
                    if (head.isEmpty()) break;
                    out.add(head);
                    line = line.substring(head.length());
                }
            }
            out.add(line);
        }
        return out;
    }

    private int draw(String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        String plain = stripCodes(text);
        int[] line = lineEnds.get(y);
        int end = x + plain.length() * CHAR_WIDTH;
        if (line != null && Math.abs(x - line[1]) <= CHAR_WIDTH) {
            drawnThisFrame.set(line[0], drawnThisFrame.get(line[0]) + plain);
            line[1] = end;
        } else if (!plain.trim().isEmpty()) {
            drawnThisFrame.add(plain);
            lineEnds.put(y, new int[] {drawnThisFrame.size() - 1, end});
        }
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) drawGlyphs(plain, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
        drawGlyphs(plain, x, y, color);
        return end;
    }

    private void drawGlyphs(String plain, int x, int y, int color) {
        if (glyphTexture < 0) glyphTexture = TextureManager.upload(glyphImage());
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glyphTexture);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        Gui.color4(color);
        GL11.glBegin(GL11.GL_QUADS);
        for (int i = 0; i < plain.length(); i++) {
            int c = plain.charAt(i) & 255;
            float u = (c % 16) / 16F;
            float v = (c / 16) / 16F;
            float cx = x + i * CHAR_WIDTH;
            GL11.glTexCoord2f(u, v);
            GL11.glVertex2f(cx, y);
            GL11.glTexCoord2f(u, v + 1 / 16F);
            GL11.glVertex2f(cx, y + 8);
            GL11.glTexCoord2f(u + 1 / 16F, v + 1 / 16F);
            GL11.glVertex2f(cx + 8, y + 8);
            GL11.glTexCoord2f(u + 1 / 16F, v);
            GL11.glVertex2f(cx + 8, y);
        }
        GL11.glEnd();
    }

    /** 16x16 cells of 8x8 pixels: white glyphs of the characters 0-255 on a clear ground. */
    private static BufferedImage glyphImage() {
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
        g.setColor(Color.WHITE);
        for (int c = 32; c < 256; c++) {
            // kept inside its cell, so no glyph bleeds into the one below
            g.setClip((c % 16) * 8, (c / 16) * 8, 8, 8);
            g.drawString(String.valueOf((char) c), (c % 16) * 8, (c / 16) * 8 + 7);
        }
        g.dispose();
        return img;
    }
}

// Stand-in for the host (Minecraft): binds textures, loaded from assets/DOMAIN/PATH on the classpath, else the
// missing texture (a magenta and black checkerboard); vanilla's own (minecraft:) textures are flat squares.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class TextureManager {
    private final Map<ResourceLocation, Integer> textures = new HashMap<ResourceLocation, Integer>();
    private final Map<ResourceLocation, TextureMap> atlases = new HashMap<ResourceLocation, TextureMap>();
    private int missing = -1;

    public void addAtlas(ResourceLocation name, TextureMap atlas) {
        atlases.put(name, atlas);
    }

    public void func_110577_a(ResourceLocation name) {
        Integer id = textures.get(name);
        if (id == null) {
            TextureMap atlas = atlases.get(name);
            id = atlas != null ? atlas.upload() : load(name);
            textures.put(name, id);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
    }

    private int load(ResourceLocation name) {
        BufferedImage img = readImage(name);
        if (img != null) return upload(img);
        if ("minecraft".equals(name.func_110624_b())) {
            // The host's own art is not part of the stand-in: a flat square in its place
            img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, 0xFF604080);
            return upload(img);
        }
        System.out.println("[Stand-in] Missing texture " + name);
        if (missing < 0) missing = upload(missingImage());
        return missing;
    }

    /** The image at assets/DOMAIN/PATH on the classpath, or null. */
    public static BufferedImage readImage(ResourceLocation name) {
        String path = "/assets/" + name.func_110624_b() + "/" + name.func_110623_a();
        try (InputStream in = TextureManager.class.getResourceAsStream(path)) {
            return in == null ? null : ImageIO.read(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static BufferedImage missingImage() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) img.setRGB(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
        }
        return img;
    }

    /** Uploads the image as a new GL texture (nearest filtering, repeating) and returns its id. */
    public static int upload(BufferedImage img) {
        int w = img.getWidth();
        int h = img.getHeight();
        ByteBuffer buf = BufferUtils.createByteBuffer(w * h * 4);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = img.getRGB(x, y);
                buf.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
        buf.flip();
        int id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        return id;
    }
}

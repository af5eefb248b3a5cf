// Stand-in for the host (Minecraft): the block atlas. Blocks and stitch-event handlers register sprites by name;
// stitching lays each sprite's image (assets/DOMAIN/textures/blocks/NAME.png, else the missing texture) in a grid.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.block.Block;
import net.minecraft.util.IIcon;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.MinecraftForge;

public class TextureMap implements IIconRegister {
    public static final ResourceLocation field_110575_b = new ResourceLocation("textures/atlas/blocks.png");
    private static final int CELL = 16;
    private final Map<String, Sprite> sprites = new LinkedHashMap<String, Sprite>();
    private BufferedImage atlas;

    /** A sprite: its cell on the atlas, as texture coordinates. */
    public static class Sprite implements IIcon {
        private final String name;
        private float u0, u1, v0, v1;

        Sprite(String name) {
            this.name = name;
        }

        public float func_94209_e() {
            return u0;
        }

        public float func_94212_f() {
            return u1;
        }

        public float func_94206_g() {
            return v0;
        }

        public float func_94210_h() {
            return v1;
        }
    }

    /** The atlas kind: 0 blocks, 1 items; the block atlas is the only one here. */
    public int func_130086_a() {
        return 0;
    }

    public IIcon func_94245_a(String name) {
        Sprite s = sprites.get(name);
        if (s == null) sprites.put(name, s = new Sprite(name));
        return s;
    }

    /** Collects the sprites (the stitch event, then every block) and lays them out. */
    public void stitch() {
        sprites.clear();
        MinecraftForge.EVENT_BUS.post(new TextureStitchEvent.Pre(this));
        for (Object b : Block.field_149771_c) ((Block) b).func_149651_a(this);
        int cols = Math.max(1, (int) Math.ceil(Math.sqrt(sprites.size())));
        int size = 1;
        while (size < cols * CELL) size *= 2;
        atlas = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        int i = 0;
        for (Sprite s : sprites.values()) {
            int x = (i % cols) * CELL;
            int y = (i / cols) * CELL;
            int sep = s.name.indexOf(':');
            ResourceLocation file = new ResourceLocation(sep < 0 ? "minecraft" : s.name.substring(0, sep),
                    "textures/blocks/" + s.name.substring(sep + 1) + ".png");
            BufferedImage img = TextureManager.readImage(file);
            if (img == null) img = TextureManager.missingImage();
            atlas.getGraphics().drawImage(img, x, y, CELL, CELL, null);
            s.u0 = x / (float) size;
            s.u1 = (x + CELL) / (float) size;
            s.v0 = y / (float) size;
            s.v1 = (y + CELL) / (float) size;
            i++;
        }
    }

    int upload() {
        return TextureManager.upload(atlas);
    }
}

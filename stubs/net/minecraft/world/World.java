// Stand-in for the host (Minecraft): blocks with metadata, entities, and the world clock.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.util.AxisAlignedBB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class World implements IBlockAccess {
    public boolean field_72995_K;
    public final List<Entity> field_72996_f = new ArrayList<Entity>();
    public final List<EntityPlayer> field_73010_i = new ArrayList<EntityPlayer>();
    public Random field_73012_v = new Random();
    public final WorldProvider field_73011_w = new WorldProvider();
    private final Map<Long, Block> blocks = new HashMap<Long, Block>();
    private final Map<Long, Integer> metas = new HashMap<Long, Integer>();
    private long totalTime;

    public World(boolean remote) {
        this.field_72995_K = remote;
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public int func_72800_K() {
        return 256;
    }

    public Block func_147439_a(int x, int y, int z) {
        Block b = blocks.get(key(x, y, z));
        return b == null ? Blocks.field_150350_a : b;
    }

    public int func_72805_g(int x, int y, int z) {
        Integer m = metas.get(key(x, y, z));
        return m == null ? 0 : m;
    }

    /**
     * The flags argument is ignored: unlike Minecraft, no neighbour updates or client notification
     * follow, and x and z are not range-checked.
     */
    public boolean func_147465_d(int x, int y, int z, Block block, int meta, int flags) {
        if (y < 0 || y >= func_72800_K()) return false;
        long k = key(x, y, z);
        if (block == null || block == Blocks.field_150350_a) {
            blocks.remove(k);
            metas.remove(k);
        } else {
            blocks.put(k, block);
            metas.put(k, meta);
        }
        return true;
    }

    public boolean func_147449_b(int x, int y, int z, Block block) {
        return func_147465_d(x, y, z, block, 0, 3);
    }

    public boolean func_147468_f(int x, int y, int z) {
        return func_147465_d(x, y, z, Blocks.field_150350_a, 0, 3);
    }

    public boolean func_72921_c(int x, int y, int z, int meta, int flags) {
        if (func_147439_a(x, y, z) == Blocks.field_150350_a) return false;
        metas.put(key(x, y, z), meta);
        return true;
    }

    /** Entities of the class whose boxes meet the box. */
    public List func_72872_a(Class type, AxisAlignedBB box) {
        List out = new ArrayList();
        for (Entity e : field_72996_f) {
            if (type.isInstance(e) && e.field_70121_D.func_72326_a(box)) out.add(e);
        }
        return out;
    }

    public Entity func_73045_a(int id) {
        for (Entity e : field_72996_f) {
            if (e.func_145782_y() == id) return e;
        }
        return null;
    }

    public EntityPlayer func_72924_a(String name) {
        for (EntityPlayer p : field_73010_i) {
            if (p.func_70005_c_().equals(name)) return p;
        }
        return null;
    }

    /** Particles are drawn by clients; the server only accepts them. */
    public void func_72869_a(String name, double x, double y, double z, double vx, double vy, double vz) {
    }

    public long func_82737_E() {
        return totalTime;
    }

    /** Sounds are the client's business; the server only accepts them. */
    /** The client takes the server's clock. */
    public void func_82738_a(long time) {
        totalTime = time;
    }

    public void func_72908_a(double x, double y, double z, String sound, float volume, float pitch) {
    }

    public void func_72956_a(Entity entity, String sound, float volume, float pitch) {
    }

    /** The boxes of the solid blocks that the box meets. */
    public List func_72945_a(Entity entity, AxisAlignedBB box) {
        List out = new ArrayList();
        for (int x = (int) Math.floor(box.field_72340_a); x < box.field_72336_d; x++) {
            for (int y = (int) Math.floor(box.field_72338_b); y < box.field_72337_e; y++) {
                for (int z = (int) Math.floor(box.field_72339_c); z < box.field_72334_f; z++) {
                    if (func_147439_a(x, y, z).isSolid()) out.add(AxisAlignedBB.func_72330_a(x, y, z, x + 1, y + 1, z + 1));
                }
            }
        }
        return out;
    }

    /** Spawns the entity; every player in the world starts tracking it (and a new player, every entity). */
    public boolean func_72838_d(Entity entity) {
        entity.field_70170_p = this;
        field_72996_f.add(entity);
        if (entity instanceof EntityPlayer) {
            field_73010_i.add((EntityPlayer) entity);
            for (Entity e : new ArrayList<Entity>(field_72996_f)) {
                if (e != entity) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking((EntityPlayer) entity, e));
            }
        }
        for (EntityPlayer p : new ArrayList<EntityPlayer>(field_73010_i)) {
            if (p != entity) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, entity));
        }
        return true;
    }

    /** One tick: the clock, every entity's update, item pickup by touching players, removal of the dead. */
    public void tick() {
        totalTime++;
        for (Entity e : new ArrayList<Entity>(field_72996_f)) {
            if (!e.field_70128_L) e.func_70071_h_();
        }
        for (Entity e : new ArrayList<Entity>(field_72996_f)) {
            if (!(e instanceof EntityItem) || e.field_70128_L) continue;
            for (EntityPlayer p : new ArrayList<EntityPlayer>(field_73010_i)) {
                // Pickup here is within 1.5 blocks between entity positions (2.25 squared).
                // Minecraft instead tests the player's box widened by one block sideways and half
                // a block up and down.
                if (p.func_70068_e(e) <= 2.25D) ((EntityItem) e).func_70100_b_(p);
            }
        }
        for (int i = field_72996_f.size() - 1; i >= 0; i--) {
            Entity e = field_72996_f.get(i);
            if (e.field_70128_L) {
                field_72996_f.remove(i);
                field_73010_i.remove(e);
            }
        }
    }
}

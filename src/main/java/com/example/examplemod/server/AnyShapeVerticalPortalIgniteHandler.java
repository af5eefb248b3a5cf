/*
 * When a player right-clicks a block face while holding Items.field_151033_d, this code fills a
 * closed area of any shape in a vertical plane with portal blocks. The clicked face picks the
 * start cell. floodDetect spreads from there through passable blocks, trying the YZ plane before
 * the XY plane. It accepts the area only if every bordering block is the frame block and the area
 * stays within MAX_REGION_CELLS and the world's height range. Cells are stored as packed long
 * keys, which fillPortal unpacks to place Blocks.field_150427_aO with the plane's meta. A handled
 * click is canceled, so nothing else acts on it.
 */
package com.example.examplemod.server;

import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class AnyShapeVerticalPortalIgniteHandler {
    /**
     * Cap on visited cells per plane; a larger or unclosed area is refused.
     */
    private static final int MAX_REGION_CELLS = 4096;

    private static final class Cell {
        final int x, y, z;
        Cell(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * meta is META_XY or META_YZ for the placed blocks; cells holds keys made by pack.
     */
    private static final class DetectResult {
        final int meta;
        final Set<Long> cells;
        DetectResult(int meta, Set<Long> cells) {
            this.meta = meta;
            this.cells = cells;
        }
    }

    private static final int META_XY = 1;
    private static final int META_YZ = 2;

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent e) {
        if (e == null || e.entityPlayer == null || e.world == null) return;
        if (e.world.field_72995_K) return;
        if (e.action != PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK) return;

        ItemStack held = e.entityPlayer.func_71045_bC();
        if (held == null) return;
        if (held.func_77973_b() != Items.field_151033_d) return;

        // The portal starts in the cell next to the clicked face, not in the clicked block.
        int[] target = getIgniteTarget(e.x, e.y, e.z, e.face);
        if (target == null) return;

        World w = e.world;
        int tx = target[0];
        int ty = target[1];
        int tz = target[2];
        if (ty < 0 || ty >= w.func_72800_K()) {
            return;
        }
        // The start cell must itself be passable; otherwise nothing happens.
        if (!isInteriorPassable(w.func_147439_a(tx, ty, tz))) {
            return;
        }

        DetectResult found = tryDetectVertical(w, tx, ty, tz);
        if (found == null || found.cells == null || found.cells.isEmpty()) return;

        // Blocks are placed before the item is damaged and the sound plays. Errors in those two
        // steps are swallowed, so the event is still canceled once the portal exists.
        fillPortal(w, found);
        try {
            held.func_77972_a(1, e.entityPlayer);
        } catch (Throwable ignored) {
        }
        try {
            w.func_72908_a((double) tx + 0.5D, (double) ty + 0.5D, (double) tz + 0.5D, "portal.trigger", 1.0F, 1.0F);
        } catch (Throwable ignored) {
        }
        // Canceling and denying both keeps the clicked block and the held item from acting on this
        // click.
        e.setCanceled(true);
        e.useBlock = Event.Result.DENY;
        e.useItem = Event.Result.DENY;
    }

    /**
     * Side codes 0 to 5 step -y, +y, -z, +z, -x and +x; for example, side 1 on a block at y 64
     * targets y 65. Any other code gives null.
     */
    private static int[] getIgniteTarget(int x, int y, int z, int side) {
        switch (side) {
            case 0:
                return new int[]{x, y - 1, z};
            case 1:
                return new int[]{x, y + 1, z};
            case 2:
                return new int[]{x, y, z - 1};
            case 3:
                return new int[]{x, y, z + 1};
            case 4:
                return new int[]{x - 1, y, z};
            case 5:
                return new int[]{x + 1, y, z};
            default:
                return null;
        }
    }

    /**
     * YZ is tried first, so where both planes would close, the portal is placed in the YZ plane,
     * spanning along z.
     */
    private static DetectResult tryDetectVertical(World world, int sx, int sy, int sz) {
        DetectResult yzResult = floodDetect(world, sx, sy, sz, false);
        if (yzResult != null) return yzResult;
        return floodDetect(world, sx, sy, sz, true);
    }

    /**
     * Breadth-first fill in which each in-plane neighbor is either passable (queued once), frame
     * (recorded) or anything else, which aborts the whole search.
     */
    private static DetectResult floodDetect(World world, int sx, int sy, int sz, boolean xyPlane) {
        ArrayDeque<Cell> q = new ArrayDeque<Cell>();
        Set<Long> visited = new HashSet<Long>();
        q.add(new Cell(sx, sy, sz));
        visited.add(Long.valueOf(pack(sx, sy, sz)));

        int[][] dirs;
        int meta;
        if (xyPlane) {
            dirs = new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
            meta = META_XY;
        } else {
            dirs = new int[][]{{0, 0, 1}, {0, 0, -1}, {0, 1, 0}, {0, -1, 0}};
            meta = META_YZ;
        }

        boolean touchedFrame = false;
        while (!q.isEmpty()) {
            Cell c = q.removeFirst();
            // Checked only when a cell is taken from the queue, so visited can pass the cap by a
            // few entries before the search stops.
            if (visited.size() > MAX_REGION_CELLS) {
                return null;
            }
            for (int i = 0; i < dirs.length; i++) {
                int nx = c.x + dirs[i][0];
                int ny = c.y + dirs[i][1];
                int nz = c.z + dirs[i][2];
                // A neighbor beyond the height range means the area is open, so the search rejects
                // it rather than clipping it.
                if (ny < 0 || ny >= world.func_72800_K()) {
                    return null;
                }
                Block block = world.func_147439_a(nx, ny, nz);
                if (isInteriorPassable(block)) {
                    long key = pack(nx, ny, nz);
                    if (!visited.contains(Long.valueOf(key))) {
                        visited.add(Long.valueOf(key));
                        q.addLast(new Cell(nx, ny, nz));
                    }
                    continue;
                }
                if (!isFrameBlock(block)) {
                    return null;
                }
                touchedFrame = true;
            }
        }

        // An area with no frame neighbor is never accepted.
        if (!touchedFrame) return null;
        if (visited.isEmpty()) return null;
        return new DetectResult(meta, visited);
    }

    private static void fillPortal(World world, DetectResult found) {
        for (Iterator<Long> it = found.cells.iterator(); it.hasNext();) {
            long key = it.next().longValue();
            int x = unpackX(key);
            int y = unpackY(key);
            int z = unpackZ(key);
            // Every cell is set, including portal blocks already there, since isInteriorPassable
            // counts them as interior.
            world.func_147465_d(x, y, z, Blocks.field_150427_aO, found.meta, 2);
        }
    }

    private static boolean isFrameBlock(Block block) {
        return block == Blocks.field_150343_Z;
    }

    /**
     * Because the portal block counts as interior, lighting a partly filled portal again fills the
     * rest.
     */
    private static boolean isInteriorPassable(Block block) {
        return block == Blocks.field_150350_a
                || block == Blocks.field_150480_ab
                || block == Blocks.field_150427_aO;
    }

    // Layout: 26 bits x (high), 26 bits z, 12 bits y (low)
    private static long pack(int x, int y, int z) {
        // Round-trips x and z from -33554432 to 33554431 and y from 0 to 4095.
        return ((long) (x & 0x3FFFFFF) << 38)
                | ((long) (z & 0x3FFFFFF) << 12)
                | ((long) (y & 0xFFF));
    }

    private static int unpackX(long packed) {
        int x = (int) (packed >> 38);
        if (x >= (1 << 25)) x -= (1 << 26);
        return x;
    }

    private static int unpackY(long packed) {
        // No sign correction is needed, since only y values from 0 up to the height bound are ever
        // packed.
        return (int) (packed & 0xFFFL);
    }

    private static int unpackZ(long packed) {
        // The mask yields z as an unsigned 26-bit value, so values of 2^25 and above are shifted
        // down by 2^26; for example, z = -1 packs as 67108863 and unpacks to -1.
        int z = (int) ((packed >> 12) & 0x3FFFFFFL);
        if (z >= (1 << 25)) z -= (1 << 26);
        return z;
    }
}

// Stand-in for the host (Minecraft): the client with its integrated server, a real LWJGL Display and the game loop.
package net.minecraft.client;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.common.registry.EntityRegistry;
import cpw.mods.fml.relauncher.Side;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.particle.EffectRenderer;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent.ElementType;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class Minecraft {
    private static Minecraft theMinecraft;
    /**
     * Only these four elements get Pre and Post events; Forge's in-game HUD posts them for others
     * too, such as ARMOR, FOOD, AIR, TEXT and CHAT.
     */
    private static final ElementType[] HUD = {ElementType.CROSSHAIRS, ElementType.HEALTH, ElementType.HOTBAR, ElementType.EXPERIENCE};

    public EntityClientPlayerMP field_71439_g;
    public PlayerControllerMP field_71442_b = new PlayerControllerMP(this);
    public WorldClient field_71441_e;
    public EntityLivingBase field_71451_h;
    public EffectRenderer field_71452_i = new EffectRenderer();
    public GuiScreen field_71462_r;
    public FontRenderer field_71466_p = new FontRenderer();
    public GameSettings field_71474_y = new GameSettings();
    public int field_71443_c = 854;
    public int field_71440_d = 480;
    public File field_71412_D;
    private final TextureManager textureManager = new TextureManager();
    private final TextureMap blockAtlas = new TextureMap();
    private final SoundHandler soundHandler = new SoundHandler();
    private final RenderItem hudItems = new RenderItem();
    private final ItemRenderer itemRenderer = new ItemRenderer(this);
    private final Queue<Runnable> scheduled = new ConcurrentLinkedQueue<Runnable>();
    /** Lines typed at the console, as into the chat box. */
    public final Queue<String> typed = new ConcurrentLinkedQueue<String>();
    private final Map<Entity, Entity> copies = new HashMap<Entity, Entity>();
    private MinecraftServer server;
    private EntityPlayerMP serverPlayer;
    /** The strings screens and overlays drew in the last frame. */
    public List<String> lastFrameText = new ArrayList<String>();
    private final boolean printText = Boolean.getBoolean("standin.printText");
    private long nextTick;

    public Minecraft(File gameDir) {
        theMinecraft = this;
        this.field_71412_D = gameDir;
    }

    public static Minecraft func_71410_x() {
        return theMinecraft;
    }

    /**
     * Wall-clock milliseconds here; the real client reads LWJGL's Sys timer instead.
     */
    public static long func_71386_F() {
        return System.currentTimeMillis();
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    public SoundHandler func_147118_V() {
        return soundHandler;
    }

    public MinecraftServer integratedServer() {
        return server;
    }

    /** Runs the task on the client thread at the next tick. */
    public void func_152344_a(Runnable task) {
        // Always queues, even on the client thread; the real client runs the task at once when
        // called from its own thread and returns a future.
        scheduled.add(task);
    }

    /**
     * Opens the Display, loads the mod for the client side, stitches the block atlas, starts the integrated server
     * and lets the player join it; the client's player and world are its own copies.
     */
    public void startGame(String name) throws Exception {
        Display.setDisplayMode(new DisplayMode(field_71443_c, field_71440_d));
        Display.setTitle("Minecraft 1.7.10");
        Display.create();
        Loader.instance().loadMods(Side.CLIENT, field_71412_D);
        blockAtlas.stitch();
        textureManager.addAtlas(TextureMap.field_110575_b, blockAtlas);
        // The integrated server is built and joined straight away in this process, with no network
        // connection between client and server.
        server = new MinecraftServer(field_71412_D);
        serverPlayer = server.joinPlayer(name, 4);
        SimpleNetworkWrapper.clientPlayer = serverPlayer;
        field_71441_e = new WorldClient();
        field_71439_g = new EntityClientPlayerMP(field_71441_e, name);
        field_71439_g.func_145769_d(serverPlayer.func_145782_y());
        field_71441_e.field_72996_f.add(field_71439_g);
        field_71441_e.field_73010_i.add(field_71439_g);
        field_71451_h = field_71439_g;
        // What the server sent while the player joined reaches the client now
        for (IMessage m : serverPlayer.field_71135_a.sentMessages) SimpleNetworkWrapper.handleOnClient(m);
        serverPlayer.field_71135_a.sentMessages.clear();
        serverPlayer.field_71135_a.clientInProcess = true;
        syncFromServer();
        nextTick = System.currentTimeMillis();
    }

    /** The ticks due (20 a second), then one frame. */
    public void runGameLoop() {
        long now = System.currentTimeMillis();
        // More than a second behind drops the backlog instead of catching up; the real client's
        // timer caps each frame at ten ticks.
        if (now - nextTick > 1000L) nextTick = now;
        while (now >= nextTick) {
            runTick();
            nextTick += 50L;
        }
        frame(1.0F - (nextTick - now) / 50.0F);
        Display.sync(60);
    }

    /** One client tick: scheduled tasks, typed lines, input, the integrated server's tick, the copy to the client. */
    public void runTick() {
        for (Runnable r; (r = scheduled.poll()) != null;) r.run();
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (String l; (l = typed.poll()) != null;) typeLine(l);
        processInput();
        if (field_71462_r != null) field_71462_r.func_73876_c();
        // The server ticks on the client thread, inside the client tick; the real integrated
        // server runs on its own thread.
        server.tick();
        syncFromServer();
        field_71452_i.func_78868_a();
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A line typed into chat: client commands first, everything else goes to the server. */
    private void typeLine(String line) {
        line = line.trim();
        if (line.isEmpty()) return;
        if (line.startsWith("/") && ClientCommandHandler.instance.executeCommand(field_71439_g, line) != -1) return;
        server.handleLine(serverPlayer, line);
    }

    /** Mouse and keyboard events: to the open screen, else a left click attacks, E opens the inventory and Q drops. */
    private void processInput() {
        while (Mouse.next()) {
            int button = Mouse.getEventButton();
            if (button >= 0) KeyBinding.setKeyBindState(button - 100, Mouse.getEventButtonState());
            if (field_71462_r != null) field_71462_r.func_146274_d();
            else if (button == 0 && Mouse.getEventButtonState()) attackLookedAt();
        }
        while (Keyboard.next()) {
            int key = Keyboard.getEventKey();
            boolean down = Keyboard.getEventKeyState();
            KeyBinding.setKeyBindState(key, down);
            if (field_71462_r != null) field_71462_r.func_146282_l();
            else if (down && key == Keyboard.KEY_E) func_147108_a(new GuiInventory(field_71439_g));
            else if (down && key == Keyboard.KEY_Q) dropOneHeldItem();
            FMLCommonHandler.instance().bus().post(new InputEvent.KeyInputEvent());
        }
    }

    /** The drop key: the server throws one item of the held stack in front of the player. */
    private void dropOneHeldItem() {
        server.func_152344_a(new Runnable() {
            public void run() {
                InventoryPlayer inv = serverPlayer.field_71071_by;
                ItemStack held = inv.func_70448_g();
                if (held == null) return;
                ItemStack one = held.func_77946_l();
                one.field_77994_a = 1;
                if (--held.field_77994_a <= 0) inv.field_70462_a[inv.field_70461_c] = null;
                serverPlayer.func_71019_a(one, false);
            }
        });
    }

    /** The host's melee: the nearest living entity on the player's look within reach takes the player's hit. */
    private void attackLookedAt() {
        double eyeY = serverPlayer.field_70163_u + serverPlayer.func_70047_e();
        Vec3 from = Vec3.func_72443_a(serverPlayer.field_70165_t, eyeY, serverPlayer.field_70161_v);
        Vec3 look = serverPlayer.func_70040_Z();
        Vec3 to = Vec3.func_72443_a(from.field_72450_a + look.field_72450_a * 3.0D, from.field_72448_b + look.field_72448_b * 3.0D,
                from.field_72449_c + look.field_72449_c * 3.0D);
        EntityLivingBase target = null;
        double best = Double.MAX_VALUE;
        for (Entity e : new ArrayList<Entity>(server.func_71218_a(0).field_72996_f)) {
            if (!(e instanceof EntityLivingBase) || e == serverPlayer || e.field_70128_L) continue;
            AxisAlignedBB box = e.field_70121_D;
            AxisAlignedBB grown = AxisAlignedBB.func_72330_a(box.field_72340_a - 0.1D, box.field_72338_b - 0.1D, box.field_72339_c - 0.1D,
                    box.field_72336_d + 0.1D, box.field_72337_e + 0.1D, box.field_72334_f + 0.1D);
            // Blocks on the line are not checked, so an entity behind a wall can be hit; the real
            // client's mouse-over stops at the first block.
            if (grown.func_72327_a(from, to) == null) continue;
            double d = serverPlayer.func_70068_e(e);
            if (d < best) {
                best = d;
                target = (EntityLivingBase) e;
            }
        }
        if (target == null) return;
        final EntityLivingBase hit = target;
        // Only the attack-damage attribute is dealt; the real attack also adds enchantment bonuses
        // and critical hits and applies knockback.
        final float damage = (float) serverPlayer.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        server.func_152344_a(new Runnable() {
            public void run() {
                hit.func_70097_a(DamageSource.func_76365_a(serverPlayer), damage);
            }
        });
    }

    /** What vanilla syncs: the clock, the player's position, look, health, inventory, cursor and open container,
     *  and each entity. */
    private void syncFromServer() {
        World sw = server.func_71218_a(0);
        field_71441_e.func_82738_a(sw.func_82737_E());
        follow(field_71439_g, serverPlayer);
        field_71439_g.func_70606_j(serverPlayer.func_110143_aJ());
        InventoryPlayer from = serverPlayer.field_71071_by;
        InventoryPlayer to = field_71439_g.field_71071_by;
        for (int i = 0; i < from.func_70302_i_(); i++) {
            ItemStack s = from.func_70301_a(i);
            to.func_70299_a(i, s == null ? null : s.func_77946_l());
        }
        to.field_70461_c = from.field_70461_c;
        to.func_70437_b(from.func_70445_o() == null ? null : from.func_70445_o().func_77946_l());
        Container sc = serverPlayer.field_71070_bA;
        Container cc = field_71439_g.field_71070_bA;
        if (sc.field_75152_c != 0 && sc.field_75152_c == cc.field_75152_c) {
            for (int i = 0; i < sc.field_75151_b.size() && i < cc.field_75151_b.size(); i++) {
                ItemStack s = ((Slot) sc.field_75151_b.get(i)).func_75211_c();
                ((Slot) cc.field_75151_b.get(i)).func_75215_d(s == null ? null : s.func_77946_l());
            }
        }
        Set<Entity> present = new HashSet<Entity>();
        for (Entity s : new ArrayList<Entity>(sw.field_72996_f)) {
            // Every player is skipped, so other players never appear on this client; the real
            // client receives and shows them.
            if (s instanceof EntityPlayer || s.field_70128_L) continue;
            Entity c = copies.get(s);
            if (c == null) {
                c = clientCopy(s);
                if (c == null) continue;
                copies.put(s, c);
            }
            present.add(s);
            c.func_70096_w().updateFrom(s.func_70096_w());
            try {
                c.func_70071_h_();
            } catch (Throwable t) {
                System.out.println("[Stand-in] Client tick of " + c.getClass().getSimpleName() + " failed: " + t);
            }
            follow(c, s);
            if (c instanceof EntityLivingBase) ((EntityLivingBase) c).func_70606_j(((EntityLivingBase) s).func_110143_aJ());
        }
        for (Iterator<Map.Entry<Entity, Entity>> it = copies.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Entity, Entity> e = it.next();
            if (present.contains(e.getKey())) continue;
            field_71441_e.field_72996_f.remove(e.getValue());
            it.remove();
        }
    }

    /** The copy made on the client with the entity's (World) constructor, under the server's id; a mod entity
     *  reaches clients only when it is registered with FML's EntityRegistry. */
    private Entity clientCopy(Entity s) {
        // Copies are made whatever the distance; the real server sends spawns only to players
        // within the entity type's tracking range.
        if (!s.getClass().getName().startsWith("net.minecraft.") && !EntityRegistry.REGISTERED.containsKey(s.getClass())) return null;
        Entity c;
        try {
            if (s instanceof EntityItem) {
                ItemStack stack = ((EntityItem) s).func_92059_d();
                c = new EntityItem(field_71441_e, s.field_70165_t, s.field_70163_u, s.field_70161_v, stack == null ? null : stack.func_77946_l());
            } else {
                c = s.getClass().getConstructor(World.class).newInstance(field_71441_e);
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
        c.func_145769_d(s.func_145782_y());
        c.func_70080_a(s.field_70165_t, s.field_70163_u, s.field_70161_v, s.field_70177_z, s.field_70125_A);
        c.field_70142_S = c.field_70169_q = c.field_70165_t;
        c.field_70137_T = c.field_70167_r = c.field_70163_u;
        c.field_70136_U = c.field_70166_s = c.field_70161_v;
        field_71441_e.field_72996_f.add(c);
        return c;
    }

    /** The client copy takes the server entity's position and look; its last position is kept for interpolation. */
    private static void follow(Entity c, Entity s) {
        c.field_70142_S = c.field_70169_q = c.field_70165_t;
        c.field_70137_T = c.field_70167_r = c.field_70163_u;
        c.field_70136_U = c.field_70166_s = c.field_70161_v;
        c.func_70080_a(s.field_70165_t, s.field_70163_u, s.field_70161_v, s.field_70177_z, s.field_70125_A);
    }

    /** Opens the screen (null closes it); the screen it replaces is told it closed. */
    public void func_147108_a(GuiScreen screen) {
        // No GuiOpenEvent is posted, so handlers cannot cancel or replace the screen as they can
        // under Forge.
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        if (screen != null) {
            ScaledResolution res = new ScaledResolution(this, field_71443_c, field_71440_d);
            screen.func_146280_a(this, res.func_78326_a(), res.func_78328_b());
        }
    }

    /** One frame: the world pass, the HUD, the open screen; then the Display shows it. */
    public void frame(float partial) {
        GL11.glViewport(0, 0, field_71443_c, field_71440_d);
        GL11.glClearColor(0.55F, 0.7F, 1.0F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        renderWorld(partial);
        ScaledResolution res = new ScaledResolution(this, field_71443_c, field_71440_d);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0, res.func_78326_a(), res.func_78328_b(), 0, 1000, 3000);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glTranslatef(0F, 0F, -2000F);
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        int mx = Mouse.getX() * res.func_78326_a() / field_71443_c;
        int my = res.func_78328_b() - Mouse.getY() * res.func_78328_b() / field_71440_d - 1;
        renderHud(res, partial);
        if (field_71462_r != null) {
            GuiScreen screen = field_71462_r;
            GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
            screen.func_73863_a(mx, my, partial);
            MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Post(screen, mx, my));
        }
        Display.update();
        List<String> drawn = field_71466_p.endFrame();
        if (printText) {
            Set<String> before = new HashSet<String>(lastFrameText);
            for (String s : drawn) {
                if (before.add(s)) System.out.println("[text] " + s);
            }
        }
        lastFrameText = drawn;
    }

    /**
     * The world from the player's eyes: a ground plane, the entities by their renderers, particles, Forge's event,
     * then the held item in the first-person pass.
     */
    private void renderWorld(float partial) {
        Entity view = field_71451_h;
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        float near = 0.05F;
        float top = near * (float) Math.tan(Math.toRadians(35.0D));
        float right = top * field_71443_c / field_71440_d;
        GL11.glFrustum(-right, right, -top, top, near, 512.0F);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glRotatef(view.field_70125_A, 1F, 0F, 0F);
        GL11.glRotatef(view.field_70177_z + 180F, 0F, 1F, 0F);
        GL11.glTranslatef(0F, -view.func_70047_e(), 0F);
        RenderManager.field_78727_a.field_78735_i = view.field_70177_z;
        RenderManager.field_78727_a.field_78732_j = view.field_70125_A;
        double cx = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * partial;
        double cy = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * partial;
        double cz = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * partial;
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(0.36F, 0.6F, 0.3F, 1F);
        GL11.glBegin(GL11.GL_QUADS);
        // A flat plane at height 64 stands for the terrain; no blocks are drawn.
        double gy = 64.0D - cy;
        GL11.glVertex3d(-200, gy, -200);
        GL11.glVertex3d(-200, gy, 200);
        GL11.glVertex3d(200, gy, 200);
        GL11.glVertex3d(200, gy, -200);
        GL11.glEnd();
        GL11.glColor4f(1F, 1F, 1F, 1F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        for (Entity e : new ArrayList<Entity>(field_71441_e.field_72996_f)) {
            if (e == view || e.field_70128_L) continue;
            double x = e.field_70142_S + (e.field_70165_t - e.field_70142_S) * partial - cx;
            double y = e.field_70137_T + (e.field_70163_u - e.field_70137_T) * partial - cy;
            double z = e.field_70136_U + (e.field_70161_v - e.field_70136_U) * partial - cz;
            try {
                RenderManager.field_78727_a.func_147940_a(e, x, y, z, e.field_70177_z, partial);
            } catch (Throwable t) {
                System.out.println("[Stand-in] Rendering " + e.getClass().getSimpleName() + " failed: " + t);
            }
        }
        field_71452_i.func_78874_a(view, partial);
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(partial));
        itemRenderer.func_78440_a(partial);
    }

    /** Forge's HUD: Pre and Post of ALL around Pre and Post of each element, which the host draws between. */
    private void renderHud(ScaledResolution res, float partial) {
        RenderGameOverlayEvent parent = new RenderGameOverlayEvent(partial, res);
        if (MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(parent, ElementType.ALL))) return;
        for (ElementType type : HUD) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(parent, type))) continue;
            drawHudElement(type, res.func_78326_a(), res.func_78328_b());
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(parent, type));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(parent, ElementType.ALL));
    }

    private void drawHudElement(ElementType type, int w, int h) {
        if (type == ElementType.CROSSHAIRS) {
            Gui.func_73734_a(w / 2 - 4, h / 2, w / 2 + 5, h / 2 + 1, 0xC0FFFFFF);
            Gui.func_73734_a(w / 2, h / 2 - 4, w / 2 + 1, h / 2 + 5, 0xC0FFFFFF);
        } else if (type == ElementType.HOTBAR) {
            int left = w / 2 - 91;
            Gui.func_73734_a(left, h - 22, left + 182, h, 0x80000000);
            InventoryPlayer inv = field_71439_g.field_71071_by;
            Gui.func_73734_a(left + inv.field_70461_c * 20, h - 22, left + inv.field_70461_c * 20 + 22, h, 0x80FFFFFF);
            for (int i = 0; i < 9; i++) {
                ItemStack s = inv.func_70301_a(i);
                if (s == null) continue;
                hudItems.func_82406_b(field_71466_p, textureManager, s, left + 3 + i * 20, h - 19);
                hudItems.func_77021_b(field_71466_p, textureManager, s, left + 3 + i * 20, h - 19);
            }
        } else if (type == ElementType.HEALTH) {
            int hearts = (int) Math.ceil(field_71439_g.func_110143_aJ() / 2.0F);
            for (int i = 0; i < hearts; i++) Gui.func_73734_a(w / 2 - 91 + i * 8, h - 39, w / 2 - 91 + i * 8 + 7, h - 32, 0xFFD01010);
        } else if (type == ElementType.EXPERIENCE) {
            Gui.func_73734_a(w / 2 - 91, h - 29, w / 2 + 91, h - 24, 0x80000000);
        }
    }
}

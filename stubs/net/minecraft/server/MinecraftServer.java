// Stand-in for the host (Minecraft): a dedicated server console with one player, 20 ticks a second.
package net.minecraft.server;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

public class MinecraftServer {
    private static MinecraftServer instance;
    /** How deep the calling thread is in a server tick or line; the integrated server runs on the client's thread. */
    private static int serverCodeDepth;

    /** Print every chat message a player receives as "[chat to NAME] text". */
    public boolean printChat;
    private final WorldServer world = new WorldServer();
    public WorldServer[] field_71305_c = {world};
    private final Queue<Runnable> scheduled = new ConcurrentLinkedQueue<Runnable>();
    private final ServerCommandManager commands = new ServerCommandManager();
    private final ServerConfigurationManager players = new ServerConfigurationManager();

    /** Loads the mods (dedicated server side) and starts the server. */
    public MinecraftServer(File gameDir) {
        instance = this;
        Loader.instance().loadMods(Side.SERVER, gameDir);
        Loader.instance().serverStarting(this);
    }

    public static MinecraftServer func_71276_C() {
        return instance;
    }

    public ServerCommandManager func_71187_D() {
        return commands;
    }

    public ServerConfigurationManager func_71203_ab() {
        return players;
    }

    public WorldServer func_71218_a(int dimension) {
        return world;
    }

    /** A player joins at the spawn point (FML's logged-in event follows); the console's player is an operator. */
    public EntityPlayerMP joinPlayer(String name, int permissionLevel) {
        EntityPlayerMP p = new EntityPlayerMP(world, name);
        p.permissionLevel = permissionLevel;
        p.func_70107_b(0.5D, 64.0D, 0.5D);
        world.func_72838_d(p);
        players.field_72404_b.add(p);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /** Runs the task on the server thread at the next tick. */
    public void func_152344_a(Runnable task) {
        scheduled.add(task);
    }

    public static boolean runningServerCode() {
        return serverCodeDepth > 0;
    }

    /** One tick: scheduled tasks, then the FML server tick around the world's. */
    public void tick() {
        serverCodeDepth++;
        try {
            for (Runnable r; (r = scheduled.poll()) != null;) r.run();
            FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            world.tick();
            FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        } finally {
            serverCodeDepth--;
        }
    }

    /** A line typed by a player: "/..." is a command, anything else is chat to everyone. */
    public void handleLine(EntityPlayerMP player, String line) {
        serverCodeDepth++;
        try {
            if (line.startsWith("/")) {
                commands.func_71556_a(player, line);
                return;
            }
            ChatComponentTranslation text = new ChatComponentTranslation("chat.type.text", player.func_70005_c_(), line);
            ServerChatEvent event = new ServerChatEvent(player, line, text);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            for (EntityPlayerMP p : players.field_72404_b) p.func_145747_a(event.component);
        } finally {
            serverCodeDepth--;
        }
    }

    /** Reads stdin lines into the queue on a daemon thread; the flag turns true at the end of input. */
    public static boolean[] readConsole(final Queue<String> into, String threadName) {
        final boolean[] eof = new boolean[1];
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String l; (l = in.readLine()) != null;) into.add(l);
            } catch (Exception ignored) {
            }
            eof[0] = true;
        }, threadName);
        reader.setDaemon(true);
        reader.start();
        return eof;
    }

    public static void main(String[] args) throws Exception {
        if (Launch.relaunch(MinecraftServer.class.getName(), args)) return;
        String name = args.length > 0 ? args[0] : "Player";
        MinecraftServer server = new MinecraftServer(new File(System.getProperty("standin.gameDir", "run")));
        server.printChat = true;
        EntityPlayerMP player = server.joinPlayer(name, 4);
        System.out.println("[Server] " + name + " joined the game");
        Queue<String> lines = new ConcurrentLinkedQueue<String>();
        boolean[] eof = readConsole(lines, "Server console");
        while (!(eof[0] && lines.isEmpty())) {
            long start = System.currentTimeMillis();
            for (String l; (l = lines.poll()) != null;) {
                if (!l.trim().isEmpty()) server.handleLine(player, l.trim());
            }
            server.tick();
            Thread.sleep(Math.max(0L, 50L - (System.currentTimeMillis() - start)));
        }
        System.out.println("[Server] Stopping server");
    }
}

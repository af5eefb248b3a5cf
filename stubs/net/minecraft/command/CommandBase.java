// Stand-in for the host (Minecraft): the helpers every command inherits.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public abstract class CommandBase implements ICommand {
    public int func_82362_a() {
        return 4;
    }

    public List func_71514_a() {
        return null;
    }

    public boolean func_71519_b(ICommandSender sender) {
        return sender.func_70003_b(func_82362_a(), func_71517_b());
    }

    public List func_71516_a(ICommandSender sender, String[] args) {
        return null;
    }

    /**
     * Messages here are plain English; vanilla throws with translation keys such as
     * commands.generic.num.invalid, which then become the exception's message.
     */
    public static int func_71526_a(ICommandSender sender, String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("'" + s + "' is not a valid number");
        }
    }

    public static int func_71532_a(ICommandSender sender, String s, int min, int max) {
        int v = func_71526_a(sender, s);
        if (v < min) throw new NumberInvalidException("The number you have entered (" + v + ") is too small, it must be at least " + min);
        if (v > max) throw new NumberInvalidException("The number you have entered (" + v + ") is too big, it must be at most " + max);
        return v;
    }

    public static EntityPlayerMP func_71521_c(ICommandSender sender) {
        if (sender instanceof EntityPlayerMP) return (EntityPlayerMP) sender;
        throw new PlayerNotFoundException();
    }

    public static EntityPlayerMP func_82359_c(ICommandSender sender, String name) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        EntityPlayerMP p = server == null ? null : server.func_71203_ab().func_152612_a(name);
        if (p == null) throw new PlayerNotFoundException();
        return p;
    }

    public static List func_71530_a(String[] args, String[] options) {
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        List<String> out = new ArrayList<String>();
        for (String o : options) {
            if (o.toLowerCase().startsWith(last)) out.add(o);
        }
        return out;
    }
}

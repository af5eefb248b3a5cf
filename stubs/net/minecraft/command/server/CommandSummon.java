// Stand-in for the host (Minecraft): /summon <EntityName> [x y z], at the sender's position by default.
package net.minecraft.command.server;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.NumberInvalidException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.util.ChatComponentText;

public class CommandSummon extends CommandBase {
    public String func_71517_b() {
        return "summon";
    }

    public int func_82362_a() {
        return 2;
    }

    public String func_71518_a(ICommandSender sender) {
        return "/summon <EntityName> [x] [y] [z]";
    }

    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length < 1) throw new WrongUsageException(func_71518_a(sender));
        // Here only a player can summon, and its exact position is the default; vanilla accepts
        // any sender, centres x and z in its block, and reads a data tag after the coordinates.
        Entity at = func_71521_c(sender);
        double x = at.field_70165_t;
        double y = at.field_70163_u;
        double z = at.field_70161_v;
        if (args.length >= 4) {
            x = coord(x, args[1]);
            y = coord(y, args[2]);
            z = coord(z, args[3]);
        }
        Entity e = EntityList.func_75620_a(args[0], at.field_70170_p);
        if (e == null) throw new CommandException("Unable to summon object");
        e.func_70080_a(x, y, z, 0.0F, 0.0F);
        at.field_70170_p.func_72838_d(e);
        sender.func_145747_a(new ChatComponentText("Object successfully summoned"));
    }

    /** A coordinate, or "~" / "~offset" from the base. */
    private static double coord(double base, String s) {
        boolean relative = s.startsWith("~");
        String num = relative ? s.substring(1) : s;
        try {
            double v = num.isEmpty() ? 0.0D : Double.parseDouble(num);
            return relative ? base + v : v;
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("'" + s + "' is not a valid number");
        }
    }
}

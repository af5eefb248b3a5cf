// Stand-in for the host (Minecraft): /give <player> <item> [count] [meta], for vanilla and mod items.
package net.minecraft.command;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

public class CommandGive extends CommandBase {
    public String func_71517_b() {
        return "give";
    }

    public int func_82362_a() {
        return 2;
    }

    public String func_71518_a(ICommandSender sender) {
        return "/give <player> <item> [amount] [data]";
    }

    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length < 2) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayerMP player = func_82359_c(sender, args[0]);
        Item item = (Item) Item.field_150901_e.func_82594_a(args[1]);
        if (item == null) throw new NumberInvalidException("There is no such item with name " + args[1]);
        int count = args.length >= 3 ? func_71532_a(sender, args[2], 1, 64) : 1;
        int meta = args.length >= 4 ? func_71526_a(sender, args[3]) : 0;
        ItemStack stack = new ItemStack(item, count, meta);
        String shown = stack.func_82833_r();
        if (!player.field_71071_by.func_70441_a(stack)) player.func_71019_a(stack, false);
        sender.func_145747_a(new ChatComponentText("Given [" + shown + "] * " + count + " to " + player.func_70005_c_()));
    }
}

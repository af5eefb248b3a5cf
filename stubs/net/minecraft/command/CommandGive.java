// Stand-in for the host (Minecraft): /give <player> <item> [count] [meta] [dataTag], for vanilla and mod items.
package net.minecraft.command;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.util.ChatComponentText;

public class CommandGive extends CommandBase {
    public String func_71517_b() {
        return "give";
    }

    public int func_82362_a() {
        return 2;
    }

    public String func_71518_a(ICommandSender sender) {
        return "/give <player> <item> [amount] [data] [dataTag]";
    }

    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length < 2) throw new WrongUsageException(func_71518_a(sender));
        EntityPlayerMP player = func_82359_c(sender, args[0]);
        // Only registry names are found here; vanilla also accepts a numeric item id.
        Item item = (Item) Item.field_150901_e.func_82594_a(args[1]);
        if (item == null) throw new NumberInvalidException("There is no such item with name " + args[1]);
        int count = args.length >= 3 ? func_71532_a(sender, args[2], 1, 64) : 1;
        int meta = args.length >= 4 ? func_71526_a(sender, args[3]) : 0;
        ItemStack stack = new ItemStack(item, count, meta);
        if (args.length >= 5) {
            StringBuilder tag = new StringBuilder();
            for (int i = 4; i < args.length; i++) tag.append(i > 4 ? " " : "").append(args[i]);
            int[] pos = {0};
            stack.func_77982_d(readCompound(tag.toString(), pos));
        }
        String shown = stack.func_82833_r();
        // Vanilla drops the whole stack at the player with no pickup delay; here it goes into the
        // inventory and is dropped only when that fails.
        if (!player.field_71071_by.func_70441_a(stack)) player.func_71019_a(stack, false);
        sender.func_145747_a(new ChatComponentText("Given [" + shown + "] * " + count + " to " + player.func_70005_c_()));
    }

    /** A data tag such as {HexVoidType:"Null Shell",Level:2,display:{Name:"Orb"},Gems:[{GemKey:"a"}]}. */
    private static NBTTagCompound readCompound(String s, int[] pos) {
        NBTTagCompound tag = new NBTTagCompound();
        expect(s, pos, '{');
        while (peek(s, pos) != '}') {
            int colon = s.indexOf(':', pos[0]);
            if (colon < 0) throw new CommandException("Data tag parsing failed: no ':' after " + s.substring(pos[0]));
            String key = s.substring(pos[0], colon).trim();
            pos[0] = colon + 1;
            char c = peek(s, pos);
            if (c == '{') {
                tag.func_74782_a(key, readCompound(s, pos));
            } else if (c == '[') {
                tag.func_74782_a(key, readList(s, pos));
            } else if (c == '"') {
                tag.func_74778_a(key, readString(s, pos));
            } else {
                int end = pos[0];
                while (end < s.length() && s.charAt(end) != ',' && s.charAt(end) != '}') end++;
                String v = s.substring(pos[0], end).trim();
                pos[0] = end;
                // Unquoted values become int tags only when they are plain integers, and strings
                // otherwise; vanilla's JSON-to-NBT reader also makes bytes, shorts, longs, floats
                // and doubles from forms such as 2b or 1.5d.
                if (v.matches("-?\\d+")) tag.func_74768_a(key, Integer.parseInt(v));
                else tag.func_74778_a(key, v);
            }
            if (peek(s, pos) == ',') pos[0]++;
        }
        pos[0]++;
        return tag;
    }

    /** A quoted string; the position moves past its closing quote. */
    private static String readString(String s, int[] pos) {
        int end = s.indexOf('"', pos[0] + 1);
        if (end < 0) throw new CommandException("Data tag parsing failed: unclosed string");
        String v = s.substring(pos[0] + 1, end);
        pos[0] = end + 1;
        return v;
    }

    /** A list of compounds such as [{id:"minecraft:stone"},{id:"minecraft:dirt"}], or of strings ["a","b"]. */
    private static NBTTagList readList(String s, int[] pos) {
        NBTTagList list = new NBTTagList();
        expect(s, pos, '[');
        while (peek(s, pos) != ']') {
            if (peek(s, pos) == '"') list.func_74742_a(new NBTTagString(readString(s, pos)));
            else list.func_74742_a(readCompound(s, pos));
            if (peek(s, pos) == ',') pos[0]++;
        }
        pos[0]++;
        return list;
    }

    private static char peek(String s, int[] pos) {
        while (pos[0] < s.length() && s.charAt(pos[0]) == ' ') pos[0]++;
        if (pos[0] >= s.length()) throw new CommandException("Data tag parsing failed: unexpected end");
        return s.charAt(pos[0]);
    }

    private static void expect(String s, int[] pos, char c) {
        if (peek(s, pos) != c) throw new CommandException("Data tag parsing failed: expected " + c);
        pos[0]++;
    }
}

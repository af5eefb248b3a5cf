// Stand-in for the host (Minecraft): the registered commands; runs a typed command line through its command.
package net.minecraft.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.ChatComponentText;

public class CommandHandler {
    private final Map<String, ICommand> commands = new HashMap<String, ICommand>();

    /** The commands by name and alias. */
    public Map<String, ICommand> func_71555_a() {
        return commands;
    }

    public ICommand func_71560_a(ICommand command) {
        commands.put(command.func_71517_b(), command);
        if (command.func_71514_a() != null) {
            for (Object alias : command.func_71514_a()) {
                if (!commands.containsKey(alias)) commands.put((String) alias, command);
            }
        }
        return command;
    }

    /** Returns 1 when the command ran, 0 otherwise; failures are told to the sender in red. */
    public int func_71556_a(ICommandSender sender, String line) {
        line = line.trim();
        if (line.startsWith("/")) line = line.substring(1);
        String[] parts = line.split(" ");
        ICommand command = commands.get(parts[0]);
        if (command == null) {
            sender.func_145747_a(new ChatComponentText("\u00A7cUnknown command. Try /help for a list of commands"));
            return 0;
        }
        if (!command.func_71519_b(sender)) {
            sender.func_145747_a(new ChatComponentText("\u00A7cYou do not have permission to use this command."));
            return 0;
        }
        // Vanilla first posts Forge's CommandEvent, which can cancel the command, and runs the
        // command once per player for a selector such as @a, returning the success count.
        try {
            command.func_71515_b(sender, Arrays.copyOfRange(parts, 1, parts.length));
            return 1;
        } catch (CommandException e) {
            sender.func_145747_a(new ChatComponentText("\u00A7c" + e.getMessage()));
        } catch (Throwable t) {
            sender.func_145747_a(new ChatComponentText("\u00A7cAn unknown error occurred while attempting to perform this command"));
            t.printStackTrace();
        }
        return 0;
    }
}

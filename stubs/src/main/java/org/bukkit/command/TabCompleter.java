package org.bukkit.command;

// Stand-in for a command's tab completion.

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}

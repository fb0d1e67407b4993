package org.bukkit.command;

// Stand-in for whoever sends a command: a player or the console, an Adventure audience.

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    boolean hasPermission(String permission);
}

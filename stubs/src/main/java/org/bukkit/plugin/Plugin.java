package org.bukkit.plugin;

// Stand-in for a plugin that the server has loaded.

public interface Plugin {

    String getName();
}

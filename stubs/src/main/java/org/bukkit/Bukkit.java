package org.bukkit;

// Stand-in for Bukkit's static entry point: it answers from the stand-in Server that runs.

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    private Bukkit() {}

    public static PluginManager getPluginManager() { return server.pluginManager; }

    public static BukkitScheduler getScheduler() { return server.scheduler; }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.values().stream().filter(Player::isOnline).toList();
    }

    public static Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player p : server.players.values()) if (p.getUniqueId().equals(uuid)) return p;
        return new OfflinePlayer(uuid, null);
    }
}

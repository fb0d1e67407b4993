package org.bukkit;

// Stand-in for a player who may be offline: one who never joined has no name.

import java.util.UUID;

public class OfflinePlayer {

    private final UUID uuid;
    private final String name;

    public OfflinePlayer(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUniqueId() { return uuid; }

    public String getName() { return name; }

    /**
     * This stub judges by whether a name is known, while Bukkit checks the saved player data.
     */
    public boolean hasPlayedBefore() { return name != null; }

    public boolean isOnline() { return false; }
}

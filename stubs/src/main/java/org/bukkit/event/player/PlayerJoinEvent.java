package org.bukkit.event.player;

// Stand-in: fired when a player joins.

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player player) { super(player); }
}

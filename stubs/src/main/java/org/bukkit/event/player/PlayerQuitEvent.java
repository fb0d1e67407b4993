package org.bukkit.event.player;

// Stand-in: fired when a player quits.

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player) { super(player); }
}

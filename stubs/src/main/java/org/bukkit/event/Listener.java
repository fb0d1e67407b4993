package org.bukkit.event;

// Stand-in for an event listener.

public interface Listener {}

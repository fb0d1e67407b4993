package org.bukkit;

// Stand-in for a server world: the stand-in server has one.

public record World(String name) {}

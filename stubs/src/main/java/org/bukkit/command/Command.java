package org.bukkit.command;

// Stand-in for a server command.

public abstract class Command {}

package com.sk89q.worldedit.bukkit;

// Stand-in: turns a server position into a WorldEdit one.

import com.sk89q.worldedit.util.Location;

public final class BukkitAdapter {

    private BukkitAdapter() {}

    public static Location adapt(org.bukkit.Location loc) { return new Location(loc.x(), loc.y(), loc.z()); }
}

package com.sk89q.worldguard;

// Stand-in for WorldGuard: one region container, for the stand-in server's one world.

import com.sk89q.worldguard.protection.regions.RegionContainer;

public final class WorldGuard {

    private static final WorldGuard instance = new WorldGuard();
    private final Platform platform = new Platform();

    public static WorldGuard getInstance() { return instance; }

    public Platform getPlatform() { return platform; }

    public static final class Platform {

        private final RegionContainer container = new RegionContainer();

        public RegionContainer getRegionContainer() { return container; }
    }
}

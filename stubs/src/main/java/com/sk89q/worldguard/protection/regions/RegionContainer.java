package com.sk89q.worldguard.protection.regions;

// Stand-in for WorldGuard's regions by id.

import java.util.LinkedHashMap;
import java.util.Map;

public class RegionContainer {

    /**
     * WorldGuard keeps regions per world behind get(world); here one public map holds them.
     */
    public final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public RegionQuery createQuery() { return new RegionQuery(regions.values()); }
}

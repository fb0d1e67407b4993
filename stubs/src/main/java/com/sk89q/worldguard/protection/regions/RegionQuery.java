package com.sk89q.worldguard.protection.regions;

// Stand-in for a query of the regions at a position.

import java.util.Collection;
import java.util.stream.Collectors;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;

public class RegionQuery {

    private final Collection<ProtectedRegion> regions;

    RegionQuery(Collection<ProtectedRegion> regions) { this.regions = regions; }

    public ApplicableRegionSet getApplicableRegions(Location loc) {
        // Every region is checked, without WorldGuard's per-world lookup.
        return new ApplicableRegionSet(regions.stream().filter(r -> r.contains(loc)).collect(Collectors.toSet()));
    }
}

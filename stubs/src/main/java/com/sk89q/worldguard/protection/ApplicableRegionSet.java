package com.sk89q.worldguard.protection;

// Stand-in for the regions at a position.

import java.util.Set;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public record ApplicableRegionSet(Set<ProtectedRegion> regions) {

    public Set<ProtectedRegion> getRegions() { return regions; }
}

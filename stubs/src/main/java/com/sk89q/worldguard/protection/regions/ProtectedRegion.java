package com.sk89q.worldguard.protection.regions;

// Stand-in for a WorldGuard cuboid region: the blocks between two corners, both included.

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.domains.DefaultDomain;

/**
 * WorldGuard's ProtectedRegion is abstract, with cuboids in ProtectedCuboidRegion; here one
 * concrete class is the cuboid.
 */
public class ProtectedRegion {

    private final String id;
    private final int[] min = new int[3], max = new int[3];
    private final DefaultDomain owners = new DefaultDomain(), members = new DefaultDomain();
    private int priority;

    public ProtectedRegion(String id, int[] corner1, int[] corner2) {
        this.id = id;
        for (int i = 0; i < 3; i++) {
            min[i] = Math.min(corner1[i], corner2[i]);
            max[i] = Math.max(corner1[i], corner2[i]);
        }
    }

    public String getId() { return id; }

    public int getPriority() { return priority; }

    public void setPriority(int priority) { this.priority = priority; }

    public DefaultDomain getOwners() { return owners; }

    public DefaultDomain getMembers() { return members; }

    // Whether the block that holds the position lies in the region
    public boolean contains(Location loc) {
        double[] at = {loc.x(), loc.y(), loc.z()};
        for (int i = 0; i < 3; i++) {
            int block = (int) Math.floor(at[i]);
            if (block < min[i] || block > max[i]) return false;
        }
        return true;
    }
}

package com.sk89q.worldguard.domains;

// Stand-in for a region's owners or members: players by UUID, and plain names.

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class DefaultDomain {

    private final Set<UUID> uniqueIds = new LinkedHashSet<>();
    private final Set<String> players = new LinkedHashSet<>();

    /**
     * Writable here, while WorldGuard returns an unmodifiable set.
     */
    public Set<UUID> getUniqueIds() { return uniqueIds; }

    public Set<String> getPlayers() { return players; }

    public boolean contains(UUID uuid) { return uniqueIds.contains(uuid); }
}

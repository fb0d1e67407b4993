package com.sk89q.worldedit.util;

// Stand-in for a WorldEdit position.

public record Location(double x, double y, double z) {}

package org.bukkit.scheduler;

// Stand-in for the server's scheduler: the stand-in server calls tick() 20 times a second.

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();

    /**
     * This stub ignores the plugin, while Bukkit refuses a disabled one.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, delay, period);
        tasks.add(t);
        return t;
    }

    public void tick() {
        tasks.removeIf(t -> t.cancelled);
        for (BukkitTask t : List.copyOf(tasks)) t.tick();
    }
}

package org.bukkit.scheduler;

// Stand-in for a repeating task: first after its delay, then every period, in server ticks.

public class BukkitTask {

    private final Runnable task;
    private final long period;
    private long wait;
    boolean cancelled;

    BukkitTask(Runnable task, long delay, long period) {
        this.task = task;
        this.wait = delay;
        // A negative period repeats here, while Bukkit runs such a task once.
        this.period = Math.max(1L, period);
    }

    public void cancel() { cancelled = true; }

    void tick() {
        if (cancelled || --wait > 0) return;
        wait = period;
        task.run();
    }
}

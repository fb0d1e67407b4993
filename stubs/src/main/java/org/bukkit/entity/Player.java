package org.bukkit.entity;

// Stand-in for a player: the server prints what the player receives, text as & codes.

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Registry;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;

public class Player extends OfflinePlayer implements CommandSender {

    private final Server server;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private String actionBar = "";
    public Location location;
    public boolean online, op;

    public Player(Server server, UUID uuid, String name, Location location) {
        super(uuid, name);
        this.server = server;
        this.location = location;
    }

    public Location getLocation() { return location; }

    @Override
    public boolean isOnline() { return online; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    // plugin.yml's default: true, false, or op (also for a permission it does not name)
    @Override
    public boolean hasPermission(String permission) {
        // Only plugin.yml defaults and the op flag decide; Bukkit also applies permissions granted
        // through attachments.
        return switch (server.permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            default -> op;
        };
    }

    @Override
    public void sendMessage(Component message) { receive("message", Server.text(message)); }

    // Printed when it changes; an empty one clears the bar
    @Override
    public void sendActionBar(Component message) {
        String text = Server.text(message);
        if (!text.equals(actionBar)) receive("action bar", text.isEmpty() ? "(cleared)" : text);
        actionBar = text;
    }

    @Override
    public void showTitle(Title title) {
        receive("title", Server.text(title.title()) + " / " + Server.text(title.subtitle()));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // The location argument is ignored; only the sound key, volume and pitch are printed.
        receive("sound", Registry.SOUNDS.getKey(sound) + " " + volume + " " + pitch);
    }

    private void receive(String what, String text) {
        server.print("[" + getName() + "] " + what + ": " + text);
    }
}

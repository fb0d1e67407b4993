package org.bukkit;

// Stand-in for a Paper server with WorldGuard, not the real one: it loads plugin jars, keeps one
// world with players and regions, runs 20 ticks a second and prints what each player receives.
// Usage: java -jar server.jar <plugin.jar>... ; then one action a line (see HELP).

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {

    static final String HELP = """
            join <player> | quit <player> | tp <player> <x> <y> <z> | op <player>
            region <id> <x1> <y1> <z1> <x2> <y2> <z2> [priority] [owners=<name,...>] [members=<name,...>]
            cmd <player|console> <command line> | tab <player> <command line> | wait <seconds> | stop""";

    public final List<String> out = new ArrayList<>();
    public final Map<String, String> permissionDefaults = new HashMap<>();
    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, ProtectedRegion> regions =
            WorldGuard.getInstance().getPlatform().getRegionContainer().regions;
    private final World world = new World("world");
    private final File folder;

    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public void sendMessage(Component message) { print("[console] message: " + text(message)); }
    };

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
        regions.clear();
        pluginManager.plugins.put("WorldGuard", () -> "WorldGuard");
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : args) {
            URL url = new File(jar).toURI().toURL();
            server.load(new URLClassLoader(new URL[]{url}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                server.print("! " + e + "\n" + HELP);
            }
        }
        server.stop();
    }

    public static String text(Component c) { return LegacyComponentSerializer.legacyAmpersand().serialize(c); }

    public void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    // Reads plugin.yml from the plugin's class loader, creates its main class and enables it
    public void load(ClassLoader loader) throws ReflectiveOperationException {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(
                new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        String name = yml.getString("name", null);
        Map<String, PluginCommand> own = new HashMap<>();
        ConfigurationSection section = yml.getConfigurationSection("commands");
        // Only command names are registered, while Bukkit would also register the aliases listed
        // in plugin.yml.
        for (String c : section == null ? List.<String>of() : section.getKeys(false)) own.put(c, new PluginCommand());
        commands.putAll(own);
        section = yml.getConfigurationSection("permissions");
        for (String p : section == null ? List.<String>of() : section.getKeys(false)) {
            permissionDefaults.put(p, section.getConfigurationSection(p).getString("default", "op"));
        }
        JavaPlugin plugin = Class.forName(yml.getString("main", null), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), loader, logger(name), own);
        pluginManager.plugins.put(name, plugin);
        // Each plugin is enabled as soon as it is created, in argument order, with no onLoad call
        // and no ordering by dependencies as Bukkit does.
        plugin.onEnable();
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) { print("[" + name + "] " + r.getLevel() + ": " + r.getMessage()); }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }

    public void run(String line) throws InterruptedException {
        String[] a = line.split(" ");
        Player p = a.length > 1 ? players.get(a[1]) : null;
        switch (a[0]) {
            case "join" -> {
                p = players.computeIfAbsent(a[1], n -> new Player(this, UUID.randomUUID(), n, new Location(world, 0, 64, 0)));
                p.online = true;
                pluginManager.callEvent(new PlayerJoinEvent(p));
            }
            case "quit" -> {
                p.online = false;
                pluginManager.callEvent(new PlayerQuitEvent(p));
            }
            case "tp" -> p.location = new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "op" -> p.op = true;
            case "region" -> region(a);
            case "cmd", "tab" -> {
                CommandSender sender = a[1].equals("console") ? console : p;
                String[] words = line.split(" ", -1);
                PluginCommand command = commands.get(words[2]);
                String[] args = Arrays.copyOfRange(words, 3, words.length);
                if (command == null) print("Unknown command: " + words[2]);
                else if (a[0].equals("cmd")) command.execute(sender, words[2], args);
                else print("[" + a[1] + "] tab: " + String.join(", ", command.tabComplete(sender, words[2], args)));
            }
            case "wait" -> {
                // Ticks pass only during wait, at 20 a second on this thread; between input lines
                // the scheduler stands still, unlike a running server.
                for (long t = Math.round(Double.parseDouble(a[1]) * 20); t > 0; t--) {
                    scheduler.tick();
                    Thread.sleep(50);
                }
            }
            default -> print(HELP);
        }
    }

    private void region(String[] a) {
        int[] c = Arrays.stream(a, 2, 8).mapToInt(Integer::parseInt).toArray();
        ProtectedRegion region = new ProtectedRegion(a[1], Arrays.copyOfRange(c, 0, 3), Arrays.copyOfRange(c, 3, 6));
        for (int i = 8; i < a.length; i++) {
            String[] kv = a[i].split("=");
            if (kv.length == 1) region.setPriority(Integer.parseInt(kv[0]));
            else addNames(kv[0].equals("owners") ? region.getOwners() : region.getMembers(), kv[1]);
        }
        regions.put(region.getId(), region);
    }

    // A player who has joined is added by UUID, another name stays a plain name
    private void addNames(DefaultDomain domain, String names) {
        for (String name : names.split(",")) {
            Player p = players.get(name);
            if (p != null) domain.getUniqueIds().add(p.getUniqueId());
            else domain.getPlayers().add(name);
        }
    }

    public void stop() {
        // Plugins are disabled in load order, where Bukkit disables them in reverse.
        for (Plugin plugin : pluginManager.plugins.values()) if (plugin instanceof JavaPlugin p) p.onDisable();
    }
}

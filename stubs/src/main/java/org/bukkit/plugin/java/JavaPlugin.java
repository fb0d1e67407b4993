package org.bukkit.plugin.java;

// Stand-in for a plugin's main class: its name, data folder (plugins/<name>/), resources from its
// own jar, config.yml, logger and commands, all handed in by the stand-in server.

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private String name;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private YamlConfiguration config;

    public final void init(String name, File dataFolder, ClassLoader loader, Logger logger,
                           Map<String, PluginCommand> commands) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public String getName() { return name; }

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    public InputStream getResource(String path) { return loader.getResourceAsStream(path); }

    // Copies a resource of the jar into the data folder, keeping a file already there
    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path);
        // Returns silently, where Bukkit logs a warning that the file already exists.
        if (target.exists() && !replace) return;
        target.getParentFile().mkdirs();
        try (InputStream in = getResource(path)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Only the file is read; Bukkit also sets the jar's config.yml as defaults, so missing keys
     * fall back to it.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
}

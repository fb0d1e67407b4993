/*
 * Shows players which WorldGuard region they stand in and plays sounds when that region changes. A
 * slower timer task finds each online player's highest-priority region and compares it with the
 * last recorded one. On a change it plays exit and enter sounds and queues a notification, limited
 * by a per-player cooldown. A faster timer task re-sends queued action bar text until it expires,
 * while a title is handed to the client once. Messages come from per-language YAML files, with
 * each player's language and on/off choice kept in their persistent data, and config, messages,
 * overrides and both tasks must be loaded before tracking starts.
 */
package com.syrivel.regionInfo;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One object acts as both plugin and event listener; all the maps below are plain HashMaps shared
 * by event handlers, synchronous timer tasks and commands, which Bukkit runs on the main server
 * thread.
 */
public final class RegionInfo extends JavaPlugin implements Listener {

    /**
     * Must match the command name in plugin.yml; onEnable looks it up by this name and only logs a
     * warning if it is absent.
     */
    private static final String CMD = "regioninfo";
    /**
     * Each code names a messages/<code>.yml resource that is copied and loaded at startup; the
     * lang command lists these codes even if one failed to load.
     */
    private static final List<String> SUPPORTED_LANGS = List.of("en", "uk", "ru");

    /**
     * Parses '&'-style colour codes in every template, e.g. "&aHi" becomes green text.
     */
    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.legacyAmpersand();

    /**
     * Keys into each player's persistent data; created in onEnable before any task or command can
     * read them.
     */
    private NamespacedKey enabledKey;
    private NamespacedKey langKey;

    // Config values
    private boolean pluginEnabled;
    /**
     * Timer period for region checks; scheduling clamps it to at least one tick.
     */
    private long updateIntervalTicks;
    /**
     * Zero when notifications are disabled or the configured seconds are not positive, which makes
     * startActionBarNotification return early.
     */
    private long actionBarNotificationDurationMs;
    private long actionBarRenderIntervalTicks;
    private boolean defaultPlayerEnabled;
    private String globalLanguage;
    /**
     * Compared against "title" and "both"; any other value means action bar only.
     */
    private String displayMode;
    /**
     * Minimum milliseconds between two notifications for one player.
     */
    private long regionCooldownMs;
    private boolean regionSoundsEnabled;
    /**
     * Null when config says "none", which silences that sound.
     */
    private Sound enterSound;
    private float enterVolume;
    private float enterPitch;
    private Sound exitSound;
    private float exitVolume;
    private float exitPitch;

    // Per-language messages
    private final Map<String, Map<String, String>> langMessages = new HashMap<>();

    // Per-region message and sound overrides from config
    private final Map<String, RegionOverride> regionOverrides = new HashMap<>();

    /**
     * Per-region settings from region-overrides; a null message keeps the language templates and a
     * null sound keeps the global enter sound.
     */
    private record RegionOverride(
            @Nullable String inRegionMsg,
            @Nullable Sound enterSound,
            float enterVolume,
            float enterPitch
    ) {
        public @Nullable String inRegionMsg() { return inRegionMsg; }
        public @Nullable Sound enterSound() { return enterSound; }
    }

    // WorldGuard
    private RegionContainer wgRegionContainer;

    // Scheduler tasks
    private BukkitTask updaterTask;
    private BukkitTask notificationTask;

    // Caches
    private final Map<UUID, String> nameCache = new HashMap<>();

    // Region tracking (which region each player is currently in)
    private final Map<UUID, String> lastRegionId = new HashMap<>();
    /**
     * Kept apart from lastRegionId because a null value there means "outside any region", so this
     * set marks players already seen at least once.
     */
    private final Set<UUID> regionStateInitialized = new HashSet<>();

    // Sound registry support map
    private final Map<String, Sound> legacySoundIndex = new HashMap<>();

    // Track last region notification time (for cooldown)
    private final Map<UUID, Long> regionNotificationCooldown = new HashMap<>();

    // Action bar notifications (for enter/exit messages)
    private record ActionBarNotification(Component component, long expiresAtMs) {}
    /**
     * One entry per player, resent until expiresAtMs and then removed.
     */
    private final Map<UUID, ActionBarNotification> actionBarNotifications = new HashMap<>();

    @Override
    public void onEnable() {
        // Writes config.yml from the jar if missing, so reloadLocalConfig below reads real values.
        saveDefaultConfig();
        enabledKey = new NamespacedKey(this, "actionbar_enabled");
        langKey = new NamespacedKey(this, "player_lang");

        // Copies message files before loading so loadMessages finds them on disk.
        copyDefaultMessages();
        reloadLocalConfig();
        // Hooked after config so tick can test wgRegionContainer; without WorldGuard the tasks
        // still start but tick does nothing.
        hookWorldGuard();

        Bukkit.getPluginManager().registerEvents(this, this);
        // Seeds names for players already online when the plugin enables mid-session, since no
        // join event fires for them.
        for (Player p : Bukkit.getOnlinePlayers()) nameCache.put(p.getUniqueId(), p.getName());

        PluginCommand cmd = getCommand(CMD);
        if (cmd != null) {
            RegionInfoCommand handler = new RegionInfoCommand();
            cmd.setExecutor(handler);
            cmd.setTabCompleter(handler);
        } else {
            getLogger().warning("Command '" + CMD + "' is missing from plugin.yml");
        }

        // Started last so both timers use the intervals just read.
        startUpdater();
    }

    @Override
    public void onDisable() {
        // Cancels both timers so no tick runs against the maps cleared below.
        if (updaterTask != null) {
            updaterTask.cancel();
            updaterTask = null;
        }
        if (notificationTask != null) {
            notificationTask.cancel();
            notificationTask = null;
        }
        // Blanks any action bar text this plugin may still be showing.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendActionBar(Component.empty());
        }
        nameCache.clear();
        lastRegionId.clear();
        regionStateInitialized.clear();
        actionBarNotifications.clear();
        regionNotificationCooldown.clear();
    }

    // ════════════════════════════════════════════
    //  Messages loading (multi-language)
    // ════════════════════════════════════════════

    private void copyDefaultMessages() {
        // Existing files are left untouched, so edits survive restarts.
        for (String lang : SUPPORTED_LANGS) {
            String resourcePath = "messages/" + lang + ".yml";
            File target = new File(getDataFolder(), resourcePath);
            if (!target.exists()) {
                saveResource(resourcePath, false);
            }
        }
    }

    /**
     * Rebuilds the language table from scratch; a file missing on disk falls back to the jar copy,
     * and a language with neither is skipped.
     */
    private void loadMessages() {
        langMessages.clear();

        for (String lang : SUPPORTED_LANGS) {
            File file = new File(getDataFolder(), "messages/" + lang + ".yml");
            YamlConfiguration mc;

            if (file.exists()) {
                mc = YamlConfiguration.loadConfiguration(file);
            } else {
                InputStream is = getResource("messages/" + lang + ".yml");
                if (is == null) continue;
                mc = YamlConfiguration.loadConfiguration(new InputStreamReader(is, StandardCharsets.UTF_8));
            }

            Map<String, String> msgs = new HashMap<>();
            // Only top-level keys are read, so each message must sit at the root of its file.
            for (String key : mc.getKeys(false)) {
                msgs.put(key, mc.getString(key, ""));
            }
            langMessages.put(lang, msgs);
            getLogger().info("Loaded language: " + lang + " (" + msgs.size() + " messages)");
        }

        if (langMessages.isEmpty()) {
            getLogger().severe("No language files loaded! Check your /messages/ folder.");
        }
    }

    /** Get a message for a player, falling back: player lang → global lang → en */
    private String msg(Player player, String key) {
        // Resolution goes stored player language, then global language, then en, then an empty
        // string.
        String lang = getPlayerLang(player);
        return getMsgFromLang(lang, key);
    }

    /**
     * Each step tests containsKey, not the value, so a key present with an empty string ends the
     * fallback there.
     */
    private String getMsgFromLang(String lang, String key) {
        Map<String, String> msgs = langMessages.get(lang);
        if (msgs != null && msgs.containsKey(key)) {
            return msgs.get(key);
        }
        // fallback to global language
        msgs = langMessages.get(globalLanguage);
        if (msgs != null && msgs.containsKey(key)) {
            return msgs.get(key);
        }
        // fallback to English
        msgs = langMessages.get("en");
        if (msgs != null && msgs.containsKey(key)) {
            return msgs.get(key);
        }
        // An empty result lets callers treat a missing message as "show nothing", as
        // buildActionBar does for a blank no-region template.
        return "";
    }

    // ════════════════════════════════════════════
    //  Events
    // ════════════════════════════════════════════

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        UUID uuid = p.getUniqueId();
        nameCache.put(uuid, p.getName());
        // Drops state from an earlier session so the first tick after joining records the region
        // silently instead of announcing it.
        lastRegionId.remove(uuid);
        regionStateInitialized.remove(uuid);
        // Clear any pending action bar notifications
        actionBarNotifications.remove(uuid);
        regionNotificationCooldown.remove(uuid);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Frees every per-player entry so the maps do not keep players who left.
        UUID uuid = event.getPlayer().getUniqueId();
        lastRegionId.remove(uuid);
        regionStateInitialized.remove(uuid);
        actionBarNotifications.remove(uuid);
        regionNotificationCooldown.remove(uuid);
        nameCache.remove(uuid);
    }

    // ════════════════════════════════════════════
    //  Config loading
    // ════════════════════════════════════════════

    private void reloadLocalConfig() {
        // Re-reads config.yml first because every getConfig call below depends on it; messages and
        // overrides are rebuilt before their values are used.
        reloadConfig();
        loadMessages();
        loadRegionOverrides();

        // Sounds
        regionSoundsEnabled = getConfig().getBoolean("sounds.enabled", true);
        // The fallback constant is used when the key is absent, blank or names no known sound;
        // "none" yields null.
        enterSound = parseSound(
                getConfig().getString("sounds.enter.sound", "ENTITY_EXPERIENCE_ORB_PICKUP"),
                Sound.ENTITY_EXPERIENCE_ORB_PICKUP,
                "sounds.enter.sound");
        enterVolume = (float) getConfig().getDouble("sounds.enter.volume", 0.9D);
        enterPitch = (float) getConfig().getDouble("sounds.enter.pitch", 1.15D);
        exitSound = parseSound(
                getConfig().getString("sounds.exit.sound", "BLOCK_NOTE_BLOCK_BASS"),
                Sound.BLOCK_NOTE_BLOCK_BASS,
                "sounds.exit.sound");
        exitVolume = (float) getConfig().getDouble("sounds.exit.volume", 0.9D);
        exitPitch = (float) getConfig().getDouble("sounds.exit.pitch", 0.9D);

        // Timings
        pluginEnabled = getConfig().getBoolean("enabled", true);
        updateIntervalTicks = getConfig().getLong("update-interval-ticks", 20L);
        boolean notifEnabled = getConfig().getBoolean("actionbar-notification.enabled", true);
        double notifSec = getConfig().getDouble("actionbar-notification.seconds", 4.0D);
        // Example: 4.0 seconds gives 4000 ms, -1 gives 0, and a disabled notification gives 0
        // whatever the seconds say.
        actionBarNotificationDurationMs = notifEnabled ? Math.max(0L, (long) (notifSec * 1000D)) : 0L;
        // Clamped to at least one tick for the render timer period.
        actionBarRenderIntervalTicks = Math.max(1L,
                getConfig().getLong("actionbar-render-interval-ticks", 2L));
        defaultPlayerEnabled = getConfig().getBoolean("player-default", true);
        // Lowercased to match the lowercase language codes; it is not checked against loaded
        // languages, and getMsgFromLang falls back to en if it is unknown.
        globalLanguage = getConfig().getString("language", "uk").toLowerCase(Locale.ROOT);
        displayMode = getConfig().getString("display-mode", "actionbar").toLowerCase(Locale.ROOT);
        double cooldownSec = getConfig().getDouble("notification-cooldown-seconds", 1.5D);
        // Example: 1.5 seconds gives 1500 ms; negatives become 0, which turns the cooldown off.
        regionCooldownMs = Math.max(0L, (long) (cooldownSec * 1000D));

        if (!pluginEnabled) {
            getLogger().warning("RegionInfo is disabled in config.yml (enabled: false).");
        }
    }

    /**
     * Each child section of region-overrides is keyed by region id as written and matched later
     * against region.getId().
     */
    private void loadRegionOverrides() {
        regionOverrides.clear();

        if (!getConfig().isConfigurationSection("region-overrides")) return;

        ConfigurationSection section = getConfig().getConfigurationSection("region-overrides");
        if (section == null) return;

        for (String regionId : section.getKeys(false)) {
            ConfigurationSection rs = section.getConfigurationSection(regionId);
            if (rs == null) continue;

            // Null when absent, leaving every message to the language templates.
            String inMsg = rs.getString("in-region", null);

            Sound overrideEnterSound = null;
            // These defaults matter only when enter-sound is set; otherwise the sound stays null
            // and they go unused.
            float vol = 0.9f, pitch = 1.0f;

            String soundStr = rs.getString("enter-sound", null);
            if (soundStr != null) {
                // A null fallback means an invalid name or "none" leaves no override sound, so
                // playEnterSound uses the global one.
                overrideEnterSound = parseSound(
                        soundStr, null, "region-overrides." + regionId + ".enter-sound");
                vol = (float) rs.getDouble("enter-sound-volume", 0.9D);
                pitch = (float) rs.getDouble("enter-sound-pitch", 1.0D);
            }

            regionOverrides.put(regionId, new RegionOverride(
                    inMsg, overrideEnterSound, vol, pitch));
        }

        if (!regionOverrides.isEmpty()) {
            getLogger().info("Loaded " + regionOverrides.size() + " region override(s).");
        }
    }

    /**
     * Called again on reload so the container reflects whether WorldGuard is present now.
     */
    private void hookWorldGuard() {
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") == null) {
            wgRegionContainer = null;
            getLogger().warning("WorldGuard not found. RegionInfo will not show regions.");
            return;
        }
        // Every tick queries regions through this container.
        wgRegionContainer = WorldGuard.getInstance().getPlatform().getRegionContainer();
    }

    // ════════════════════════════════════════════
    //  Main tick logic - region tracking
    // ════════════════════════════════════════════

    private void tick() {
        // Both checks are re-read on every run, so a reload can turn tracking on or off without
        // rescheduling.
        if (!pluginEnabled) return;
        if (wgRegionContainer == null) return;

        for (Player player : Bukkit.getOnlinePlayers()) {
            ProtectedRegion region = getTopPriorityRegion(player);
            // The clock is read per player, so each gets its own timestamp even in a slow loop.
            handleRegionTransition(player, region, System.currentTimeMillis());
        }
    }

    // ════════════════════════════════════════════
    //  Main tick logic - notifications (runs more frequently)
    // ════════════════════════════════════════════

    private void tickNotifications() {
        // Works only from queued entries; nothing here queries regions.
        if (!pluginEnabled) return;
        long nowMs = System.currentTimeMillis();

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players who turned the feature off lose any queued text at once.
            if (!isPlayerEnabled(player)) {
                clearActionBarNotification(player);
                continue;
            }

            UUID uuid = player.getUniqueId();
            ActionBarNotification notif = actionBarNotifications.get(uuid);
            if (notif == null) continue;

            // An expired entry is cleared once and the bar blanked; a live one is resent on every
            // render tick so the text stays up until expiry.
            if (nowMs >= notif.expiresAtMs()) {
                actionBarNotifications.remove(uuid);
                player.sendActionBar(Component.empty());
            } else {
                player.sendActionBar(notif.component());
            }
        }
    }

    /**
     * Returns null only when outside all regions and the no-region template is blank; inside a
     * region the template is used even if empty.
     */
    private Component buildActionBar(Player player, ProtectedRegion region) {
        if (region == null) {
            String template = msg(player, "no-region");
            if (template == null || template.isBlank()) return null;
            return legacy.deserialize(template);
        }

        RegionOverride override = regionOverrides.get(region.getId());
        UUID uuid = player.getUniqueId();
        boolean own = region.getOwners().contains(uuid);
        // Owners win over members: an owner who is also a member counts only as owner.
        boolean member = !own && region.getMembers().contains(uuid);
        String regionId = region.getId();
        String owners = resolveOwnerNames(region);

        String template;

        // The override message applies only to visitors; owners and members still get own-region
        // or member-region.
        if (override != null && override.inRegionMsg() != null && !own && !member) {
            template = override.inRegionMsg();
        } else if (own) {
            template = msg(player, "own-region");
        } else if (member) {
            template = msg(player, "member-region");
        } else {
            template = msg(player, "in-region");
        }

        // Example: template "&7{region} by {owners}" for region spawn with no resolvable owners
        // becomes grey "spawn by ?".
        return legacy.deserialize(applyPlaceholders(template, regionId, owners));
    }

    /**
     * Turns a region change into sounds and a notification; every path that sees a change stores
     * currentId, so the next tick compares against it.
     */
    private void handleRegionTransition(Player player, ProtectedRegion currentRegion, long nowMs) {
        UUID uuid = player.getUniqueId();
        String currentId = (currentRegion == null) ? null : currentRegion.getId();

        // First time seeing this player — just record, don't spam
        if (!regionStateInitialized.contains(uuid)) {
            // The first observation only sets the baseline, so joining or reloading players hear
            // nothing.
            regionStateInitialized.add(uuid);
            lastRegionId.put(uuid, currentId);
            return;
        }

        // Entering from no region, leaving to none and moving between regions all count as a
        // change; null against null counts as none.
        String prevId = lastRegionId.get(uuid);
        if (Objects.equals(prevId, currentId)) {
            return; // no change
        }

        // Check cooldown per player
        Long lastNotif = regionNotificationCooldown.get(uuid);
        // Example: cooldown 1500 ms, last notification at 10000, change at 11000 gives 1000 <
        // 1500, so the change is recorded silently and is not announced later either.
        if (lastNotif != null && (nowMs - lastNotif) < regionCooldownMs) {
            // Still in cooldown — update tracked region but skip notifications
            lastRegionId.put(uuid, currentId);
            return;
        }

        // The cooldown check comes first, so disabled players still have their region tracked but
        // never start a cooldown.
        boolean enabled = isPlayerEnabled(player);

        // Fire sounds
        if (regionSoundsEnabled && enabled) {
            if (prevId != null) {
                // Moving directly between two regions plays both the exit and the enter sound in
                // the same tick.
                playExitSound(player);
            }
            if (currentId != null) {
                playEnterSound(player, currentRegion);
            }
        }

        // Show action bar notification
        if (enabled) {
            // Called even when currentRegion is null, which shows the no-region message; the
            // cooldown stamp is set even if that message turns out blank.
            startActionBarNotification(player, currentRegion, nowMs);
            regionNotificationCooldown.put(uuid, nowMs);
        }

        lastRegionId.put(uuid, currentId);
    }

    /**
     * A title is shown once and timed by the client; an action bar is queued for tickNotifications
     * to resend.
     */
    private void startActionBarNotification(Player player, ProtectedRegion region, long nowMs) {
        if (actionBarNotificationDurationMs <= 0L) return;

        Component bar = buildActionBar(player, region);
        UUID uuid = player.getUniqueId();
        if (bar == null) {
            clearActionBarNotification(player);
            return;
        }

        // Example: a 4000 ms duration gives 300 ms fade-in, 2800 ms stay and 500 ms fade-out, with
        // the text as subtitle under an empty title.
        if ("title".equals(displayMode) || "both".equals(displayMode)) {
            player.showTitle(Title.title(
                    Component.empty(), bar,
                    Title.Times.times(Duration.ofMillis(300),
                            Duration.ofMillis((long)(actionBarNotificationDurationMs * 0.7)),
                            Duration.ofMillis(500))
            ));
        }
        // Any mode other than "title", including "both", queues the bar; a new entry replaces the
        // previous one for that player.
        if (!"title".equals(displayMode)) {
            actionBarNotifications.put(uuid, new ActionBarNotification(
                    bar, nowMs + actionBarNotificationDurationMs));
        }
    }

    /**
     * Sends a blank bar only when something was queued, so players without an entry get no empty
     * packets.
     */
    private void clearActionBarNotification(Player player) {
        UUID uuid = player.getUniqueId();
        if (actionBarNotifications.remove(uuid) != null) {
            player.sendActionBar(Component.empty());
        }
    }

    /**
     * A region override sound takes precedence and is played with the override's own volume and
     * pitch.
     */
    private void playEnterSound(Player player, @Nullable ProtectedRegion region) {
        if (region != null) {
            RegionOverride override = regionOverrides.get(region.getId());
            if (override != null && override.enterSound() != null) {
                player.playSound(player.getLocation(), override.enterSound(), override.enterVolume(), override.enterPitch());
                return;
            }
        }
        // Null here means sounds.enter.sound was "none".
        if (enterSound == null) return;
        player.playSound(player.getLocation(), enterSound, enterVolume, enterPitch);
    }

    private void playExitSound(Player player) {
        if (exitSound == null) return;
        player.playSound(player.getLocation(), exitSound, exitVolume, exitPitch);
    }

    /**
     * Returns null when no real region applies, when the location has no world, or without
     * WorldGuard.
     */
    private ProtectedRegion getTopPriorityRegion(Player player) {
        if (wgRegionContainer == null) return null;

        Location loc = player.getLocation();
        if (loc.getWorld() == null) return null;

        RegionQuery query = wgRegionContainer.createQuery();
        com.sk89q.worldedit.util.Location wgLocation = BukkitAdapter.adapt(loc);
        ApplicableRegionSet set = query.getApplicableRegions(wgLocation);

        // Ties in priority go to the id that sorts last, e.g. priorities 5 and 5 with ids "a" and
        // "b" pick "b", so the choice is stable between ticks.
        Comparator<ProtectedRegion> comparator = Comparator
                .comparingInt(ProtectedRegion::getPriority)
                .thenComparing(ProtectedRegion::getId);

        // The global region is skipped so standing outside real regions counts as no region.
        return set.getRegions().stream()
                .filter(r -> !r.getId().equals("__global__"))
                .max(comparator)
                .orElse(null);
    }

    /**
     * Owners stored by UUID take precedence; owners stored by name are listed only when there are
     * no UUID owners, and owner groups are not read.
     */
    private String resolveOwnerNames(ProtectedRegion region) {
        List<String> names = new ArrayList<>();
        Set<UUID> uniqueIds = region.getOwners().getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            for (UUID id : uniqueIds) names.add(resolveName(id));
        } else {
            Set<String> players = region.getOwners().getPlayers();
            if (players != null) names.addAll(players);
        }
        // "?" stands for an owner list with nothing to show.
        return names.isEmpty() ? "?" : String.join(", ", names);
    }

    /**
     * Checks the cache, then online players, then offline player data, caching any name found on
     * the way.
     */
    private String resolveName(UUID uuid) {
        String cached = nameCache.get(uuid);
        if (cached != null) return cached;
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            nameCache.put(uuid, online.getName());
            return online.getName();
        }
        OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
        String name = offline.getName();
        // An offline name is used only for players the server has seen, so unknown UUIDs never get
        // a cached name.
        if (name != null && !name.isBlank() && (offline.hasPlayedBefore() || offline.isOnline())) {
            nameCache.put(uuid, name);
            return name;
        }
        // Example: a UUID starting "123e4567-e89b" shows as "123e4567…"; this fallback is not
        // cached, so it is looked up again next time.
        return uuid.toString().substring(0, 8) + "…";
    }

    // ════════════════════════════════════════════
    //  Per-player preferences
    // ════════════════════════════════════════════

    private boolean isPlayerEnabled(Player player) {
        // Stored as a byte, 1 for on and 0 for off; absence means the config default applies, so
        // changing player-default affects only players who never chose.
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        Byte stored = pdc.get(enabledKey, PersistentDataType.BYTE);
        return (stored == null) ? defaultPlayerEnabled : stored != 0;
    }

    private void setPlayerEnabled(Player player, boolean enabled) {
        player.getPersistentDataContainer().set(enabledKey, PersistentDataType.BYTE, (byte) (enabled ? 1 : 0));
    }

    private String getPlayerLang(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        String lang = pdc.get(langKey, PersistentDataType.STRING);
        // A stored language whose file did not load is ignored in favour of the global language.
        if (lang != null && langMessages.containsKey(lang)) return lang;
        return globalLanguage;
    }

    private void setPlayerLang(Player player, String lang) {
        player.getPersistentDataContainer().set(langKey, PersistentDataType.STRING, lang);
    }

    // ════════════════════════════════════════════
    //  Scheduler
    // ════════════════════════════════════════════

    private void startUpdater() {
        // Old timers are cancelled first so a reload does not leave duplicates running.
        if (updaterTask != null) { updaterTask.cancel(); updaterTask = null; }
        if (notificationTask != null) { notificationTask.cancel(); notificationTask = null; }
        // Both timers start after one tick; the region period is clamped here, the render period
        // was clamped when read.
        updaterTask = Bukkit.getScheduler().runTaskTimer(this, this::tick, 1L, Math.max(1L, updateIntervalTicks));
        notificationTask = Bukkit.getScheduler().runTaskTimer(this, this::tickNotifications, 1L, actionBarRenderIntervalTicks);
    }

    // ════════════════════════════════════════════
    //  Helpers
    // ════════════════════════════════════════════

    private static String applyPlaceholders(String template, String region, String owners) {
        // A null template or value becomes an empty string, so a missing message yields an empty
        // line rather than an error.
        String result = template == null ? "" : template;
        return result.replace("{region}", region == null ? "" : region)
                     .replace("{owners}", owners  == null ? "" : owners);
    }

    /**
     * Overload for strings that are already resolved; null becomes an empty component.
     */
    private Component msg(String s) {
        if (s == null) return Component.empty();
        return legacy.deserialize(s);
    }

    /**
     * Returns null for console and other non-player senders after telling them so; callers stop on
     * null.
     */
    private Player requirePlayer(CommandSender sender) {
        if (sender instanceof Player p) return p;
        sender.sendMessage(msg("&cЦю команду можуть використовувати лише гравці."));
        return null;
    }

    /**
     * Returns true after sending the denial in the sender's language, so callers can return at
     * once.
     */
    private boolean lacksPermission(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) return false;
        if (sender instanceof Player p) {
            sender.sendMessage(msg(getMsgFromLang(getPlayerLang(p), "no-permission")));
        } else {
            sender.sendMessage(msg(getMsgFromLang(globalLanguage, "no-permission")));
        }
        return true;
    }

    /**
     * Accepts "none" for silence, namespaced keys like "minecraft:entity.player.levelup", dotted
     * keys taken as minecraft ones, or enum-style names like "ENTITY_PLAYER_LEVELUP"; anything
     * else logs a warning and returns the fallback.
     */
    private Sound parseSound(String raw, Sound fallback, String configPath) {
        if (raw == null) return fallback;
        String s = raw.trim();
        if (s.isEmpty()) return fallback;
        if (s.equalsIgnoreCase("none")) return null;
        // A key that parses but names no registered sound falls through to the enum-style lookup
        // instead of failing.
        if (s.contains(":") || s.contains(".")) {
            NamespacedKey key = s.contains(":") ? NamespacedKey.fromString(s) : NamespacedKey.minecraft(s);
            if (key != null) { Sound byKey = Registry.SOUNDS.get(key); if (byKey != null) return byKey; }
        }
        Sound byLegacyName = resolveLegacySound(s);
        if (byLegacyName != null) return byLegacyName;
        getLogger().warning("Invalid sound '" + raw + "' at " + configPath + ". Using fallback.");
        return fallback;
    }

    private Sound resolveLegacySound(String raw) {
        if (raw == null) return null;
        String key = raw.trim().toUpperCase(Locale.ROOT);
        if (key.isEmpty()) return null;
        // Built on first use and never cleared, so later lookups are plain map reads.
        if (legacySoundIndex.isEmpty()) {
            for (Sound s : Registry.SOUNDS) {
                NamespacedKey k = Registry.SOUNDS.getKey(s);
                if (k == null) continue;
                // Example: key "entity.experience_orb.pickup" becomes
                // "ENTITY_EXPERIENCE_ORB_PICKUP"; if two keys map to the same name, the first one
                // seen is kept.
                String legacyName = k.getKey().toUpperCase(Locale.ROOT).replace('.', '_').replace('-', '_');
                legacySoundIndex.putIfAbsent(legacyName, s);
            }
        }
        return legacySoundIndex.get(key);
    }

    // ════════════════════════════════════════════
    //  Commands
    // ════════════════════════════════════════════

    private final class RegionInfoCommand implements CommandExecutor, TabCompleter {

        /**
         * Always returns true so Bukkit never prints the plugin.yml usage; usage text is sent
         * directly instead.
         */
        @Override
        public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NotNull [] args) {
            if (args.length == 0) {
                sender.sendMessage(msg("&7Використання: &e/regioninfo <toggle|on|off|lang|reload>"));
                return true;
            }

            // Subcommand matching ignores case.
            String sub = args[0].toLowerCase(Locale.ROOT);

            switch (sub) {
                case "toggle" -> {
                    // The player check comes before the permission check, so console always gets
                    // the players-only message.
                    Player player = requirePlayer(sender);
                    if (player == null) return true;
                    if (lacksPermission(sender, "regioninfo.toggle")) return true;
                    boolean now = !isPlayerEnabled(player);
                    setPlayerEnabled(player, now);
                    // Turning off also drops any queued bar; "on" below has nothing to clear.
                    if (!now) clearActionBarNotification(player);
                    String msgKey = now ? "toggled-on" : "toggled-off";
                    sender.sendMessage(msg(getMsgFromLang(getPlayerLang(player), msgKey)));
                }
                case "on" -> {
                    Player player = requirePlayer(sender);
                    if (player == null) return true;
                    if (lacksPermission(sender, "regioninfo.toggle")) return true;
                    setPlayerEnabled(player, true);
                    sender.sendMessage(msg(getMsgFromLang(getPlayerLang(player), "toggled-on")));
                }
                case "off" -> {
                    Player player = requirePlayer(sender);
                    if (player == null) return true;
                    if (lacksPermission(sender, "regioninfo.toggle")) return true;
                    setPlayerEnabled(player, false);
                    clearActionBarNotification(player);
                    sender.sendMessage(msg(getMsgFromLang(getPlayerLang(player), "toggled-off")));
                }
                case "lang" -> {
                    Player player = requirePlayer(sender);
                    if (player == null) return true;
                    if (lacksPermission(sender, "regioninfo.lang")) return true;
                    if (args.length < 2) {
                        sender.sendMessage(msg("&7Мова: &e" + getPlayerLang(player) + "&7. Доступні: &e" + String.join(", ", SUPPORTED_LANGS)));
                        return true;
                    }
                    String requested = args[1].toLowerCase(Locale.ROOT);
                    // Only languages whose files loaded are accepted, compared after lowercasing.
                    if (!langMessages.containsKey(requested)) {
                        sender.sendMessage(msg("&cНевідома мова. Доступні: &e" + String.join(", ", SUPPORTED_LANGS)));
                        return true;
                    }
                    setPlayerLang(player, requested);
                    sender.sendMessage(msg("&aМова змінена на: &e" + requested));
                }
                case "reload" -> {
                    if (lacksPermission(sender, "regioninfo.admin")) return true;
                    // Same order as startup: config and messages, then WorldGuard, then timers
                    // with the new intervals; player region state is kept, so reloading announces
                    // nothing.
                    reloadLocalConfig();
                    hookWorldGuard();
                    startUpdater();
                    sender.sendMessage(msg(getMsgFromLang(globalLanguage, "reloaded")));
                }
                default -> sender.sendMessage(msg("&7Використання: &e/regioninfo <toggle|on|off|lang|reload>"));
            }
            return true;
        }

        /**
         * Completes subcommand prefixes for the first argument and language codes after "lang";
         * other positions get an empty list.
         */
        @Override
        public @NotNull List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String @NotNull [] args) {
            if (args.length == 1) {
                List<String> opts = new ArrayList<>();
                String start = args[0].toLowerCase(Locale.ROOT);
                for (String c : List.of("toggle", "on", "off", "lang", "reload")) {
                    if (c.startsWith(start)) opts.add(c);
                }
                return opts;
            }
            if (args.length == 2 && args[0].equalsIgnoreCase("lang")) {
                String start = args[1].toLowerCase(Locale.ROOT);
                return SUPPORTED_LANGS.stream().filter(l -> l.startsWith(start)).toList();
            }
            return List.of();
        }
    }
}

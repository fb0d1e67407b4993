/*
 * Drives the RegionInfo plugin through a Server built over a temporary folder and checks the exact
 * lines that server collects in out. Tests write config.yml or message files under
 * plugins/RegionInfo before start loads the plugin from the class path, because loading reads
 * them. run feeds console lines such as join, tp, region, cmd, tab and wait, and returns only the
 * lines those steps added, so each assertion sees just its own steps. walk, region and bar build
 * the common lines: a move of alice along x, a box ten blocks wide, and the expected action-bar
 * text.
 */
package com.syrivel.regionInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import com.sk89q.worldguard.WorldGuard;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs RegionInfo in the stand-in server, loaded from the plugin.yml on the class path, and reads
// what the server prints: the log, and what each player and the console receive.
class RegionInfoTest {

    // A region change shows on the next tick
    private static final String FAST = """
            language: en
            update-interval-ticks: 1
            actionbar-render-interval-ticks: 1
            notification-cooldown-seconds: 0
            """;
    /**
     * What alice hears on entering a region with the default enter sound: the sound key, then
     * volume 0.9 and pitch 1.15.
     */
    private static final String PICKUP = "[alice] sound: minecraft:entity.experience_orb.pickup 0.9 1.15";

    /**
     * JUnit makes a new folder for each test, so every test starts without the plugin's files
     * unless it writes them first.
     */
    @TempDir
    File dir;
    private Server server;

    // ════════════════════════════════════════════
    //  Helpers
    // ════════════════════════════════════════════

    private File data(String path) { return new File(dir, "plugins/RegionInfo/" + path); }

    private void write(String path, String text) throws IOException {
        // Creates plugins/RegionInfo and any subfolder such as messages, so files can be written
        // before the server exists.
        data(path).getParentFile().mkdirs();
        Files.writeString(data(path).toPath(), text);
    }

    /**
     * With null, config.yml is left to whatever the plugin itself writes on load.
     */
    private void start(String config) throws Exception {
        if (config != null) write("config.yml", config);
        server = new Server(dir);
        server.load(getClass().getClassLoader());
    }

    // Runs console lines; returns what they printed
    private List<String> run(String... lines) throws InterruptedException {
        // Marks where new output starts; the slice is copied so callers hold a fixed list rather
        // than a view over out, which keeps growing.
        int from = server.out.size();
        for (String line : lines) server.run(line);
        return List.copyOf(server.out.subList(from, server.out.size()));
    }

    /**
     * Puts alice at (x, 64, 0) and waits 0.1 s for the update task; y 64 and z 0 lie inside every
     * box that region builds.
     */
    private List<String> walk(int x) throws InterruptedException { return run("tp alice " + x + " 64 0", "wait 0.1"); }

    private static String bar(String text) { return "[alice] action bar: " + text; }

    /**
     * Corners (x, 0, -5) and (x + 9, 99, 5): region("spawn", 10) covers blocks x 10 to 19, so
     * walk(15) is inside it and walk(0) is outside. Extras such as owners=bob or a priority go at
     * the end.
     */
    private static String region(String id, int x, String... extra) {
        return "region " + id + " " + x + " 0 -5 " + (x + 9) + " 99 5 " + String.join(" ", extra);
    }

    private List<String> reload(String config) throws Exception {
        write("config.yml", config);
        return run("cmd console regioninfo reload");
    }

    // ════════════════════════════════════════════
    //  Jobs
    // ════════════════════════════════════════════

    @Test
    void startWritesItsFilesKeepsEditedOnesAndLogsLanguages() throws Exception {
        // An en.yml that exists before the first start must survive it, and its single key gives
        // the count of 1 below.
        write("messages/en.yml", "in-region: mine\n");
        start(null);
        assertTrue(Files.readString(data("config.yml").toPath()).contains("language: uk"));
        assertEquals("in-region: mine\n", Files.readString(data("messages/en.yml").toPath()));
        assertTrue(data("messages/uk.yml").exists() && data("messages/ru.yml").exists());
        assertTrue(server.out.containsAll(List.of(
                "[RegionInfo] INFO: Loaded language: en (1 messages)",
                "[RegionInfo] INFO: Loaded language: uk (8 messages)",
                "[RegionInfo] INFO: Loaded language: ru (8 messages)")));
    }

    @Test
    void enteringAndLeavingARegionPlaysSoundsAndShowsTheActionBar() throws Exception {
        start(FAST);
        // Joining and waiting first lets the silent first look pass, so the region created
        // afterwards counts as a change.
        run("join alice", "wait 0.1", region("spawn", 10, "owners=bob"));
        assertEquals(List.of(PICKUP, bar("&eRegion: &fspawn &7(owner: bob)")), walk(15));
        assertEquals(List.of("[alice] sound: minecraft:block.note_block.bass 0.9 0.9", bar("&7Wilderness")), walk(0));
    }

    @Test
    void toggleOnAndOffAreKeptOnThePlayerAndSilenceIt() throws Exception {
        start(FAST);
        run("join alice", "wait 0.1", region("r", 10));
        walk(15);
        // Turning off clears the current bar before replying; while off, leaving the region prints
        // nothing.
        assertEquals(List.of(bar("(cleared)"), "[alice] message: &cRegion notifications are off."),
                run("cmd alice regioninfo off"));
        assertEquals(List.of(), walk(0));
        assertEquals(List.of("[alice] message: &aRegion notifications are on."), run("cmd alice regioninfo on"));
        // The off state is set, then alice quits and rejoins; toggle answering on shows the state
        // outlived the rejoin.
        run("cmd alice regioninfo off", "quit alice", "join alice", "wait 0.1");
        assertEquals(List.of("[alice] message: &aRegion notifications are on."), run("cmd alice regioninfo toggle"));
        assertEquals(2, walk(15).size());
    }

    @Test
    void eachPlayerChoosesALanguage() throws Exception {
        start(FAST);
        run("join alice", "wait 0.1", region("r", 10));
        // Without an argument the command lists languages, an unknown one is refused, and UK is
        // taken as uk.
        assertEquals(List.of("[alice] message: &7Мова: &een&7. Доступні: &een, uk, ru",
                        "[alice] message: &cНевідома мова. Доступні: &een, uk, ru",
                        "[alice] message: &aМова змінена на: &euk"),
                run("cmd alice regioninfo lang", "cmd alice regioninfo lang xx", "cmd alice regioninfo lang UK"));
        assertTrue(walk(15).contains(bar("&eРегіон: &fr &7(власник: ?)")));
    }

    @Test
    void reloadRereadsTheFilesAndRestartsTheTasks() throws Exception {
        start(FAST);
        run("join alice", "wait 0.1", region("r", 10));
        // A one-key uk.yml replaces the shipped one, so the reload must report 1 message.
        write("messages/uk.yml", "reloaded: Оновлено\n");
        List<String> out = reload(FAST.replace("language: en", "language: uk")
                .replace("update-interval-ticks: 1", "update-interval-ticks: 100")
                + "region-overrides:\n  r:\n    in-region: R\n");
        assertTrue(out.containsAll(List.of("[RegionInfo] INFO: Loaded language: uk (1 messages)",
                "[RegionInfo] INFO: Loaded 1 region override(s).")));
        // The console's reply comes last, in the new config language, from the rewritten uk.yml.
        assertEquals("[console] message: Оновлено", out.get(out.size() - 1));
        run("wait 0.1");
        // A 100-tick interval leaves no region check within these waits, so the silence shows the
        // 1-tick task was replaced.
        assertEquals(List.of(), run("tp alice 15 64 0", "wait 0.3"));
    }

    @Test
    void usageAndRefusals() throws Exception {
        start(FAST);
        run("join alice", "cmd alice regioninfo lang uk");
        String usage = "[alice] message: &7Використання: &e/regioninfo <toggle|on|off|lang|reload>";
        // No argument and an unknown one both give usage; reload without permission is refused;
        // the console cannot toggle.
        assertEquals(List.of(usage, usage, "[alice] message: &cУ вас немає на це дозволу.",
                        "[console] message: &cЦю команду можуть використовувати лише гравці."),
                run("cmd alice regioninfo", "cmd alice regioninfo nope", "cmd alice regioninfo reload",
                        "cmd console regioninfo toggle"));
        // Once alice is op, reload goes through and its confirmation is the last line.
        List<String> out = run("op alice", "cmd alice regioninfo reload");
        assertEquals("[alice] message: &aRegionInfo reloaded.", out.get(out.size() - 1));
    }

    @Test
    void tabCompletesSubcommandsThenLanguages() throws Exception {
        start(FAST);
        // An empty argument lists every subcommand, O matches on and off regardless of case, lang
        // u gives uk, and a third argument gives nothing.
        assertEquals(List.of("[alice] tab: toggle, on, off, lang, reload", "[alice] tab: on, off",
                        "[alice] tab: uk", "[alice] tab: "),
                run("join alice", "tab alice regioninfo ", "tab alice regioninfo O",
                        "tab alice regioninfo lang u", "tab alice regioninfo lang en x"));
    }

    @Test
    void theFirstLookAfterJoiningIsSilent() throws Exception {
        start(FAST);
        run(region("r", 10), region("s", 20));
        // alice joins already inside r, yet nothing shows.
        assertEquals(List.of(), run("join alice", "tp alice 15 64 0", "wait 0.1"));
        // alice moves into s while offline, and the next join stays silent too.
        run("quit alice", "tp alice 25 64 0");
        assertEquals(List.of(), run("join alice", "wait 0.1"));
        // Three lines: the exit sound, the enter sound and the bar, which shows the silent rejoin
        // still recorded s.
        assertEquals(3, walk(15).size());
    }

    @Test
    void soundsAreReadAsKeysOrLegacyNames() throws Exception {
        // The enter sound is a full key, the exit sound a key with no namespace, and plaza's
        // override a legacy enum name with its own pitch.
        start(FAST + """
                sounds:
                  enter:
                    sound: minecraft:block.note_block.pling
                  exit:
                    sound: ui.button.click
                region-overrides:
                  plaza:
                    enter-sound: ENTITY_PLAYER_LEVELUP
                    enter-sound-pitch: 2
                """);
        run("join alice", "wait 0.1", region("r", 10), region("plaza", 20));
        assertEquals("[alice] sound: minecraft:block.note_block.pling 0.9 1.15", walk(15).get(0));
        // Going from r to plaza plays the exit sound first, then plaza's sound at pitch 2.0;
        // volume stays 0.9.
        assertEquals(List.of("[alice] sound: minecraft:ui.button.click 0.9 0.9",
                "[alice] sound: minecraft:entity.player.levelup 0.9 2.0"), walk(25).subList(0, 2));
    }

    @Test
    void stopCancelsTheTasksAndClearsActionBars() throws Exception {
        start(FAST);
        run("join alice", "wait 0.1", region("r", 10));
        walk(15);
        server.stop();
        // Stopping leaves a cleared bar as the last output; afterwards walking shows nothing
        // because the tasks are cancelled.
        assertEquals(bar("(cleared)"), server.out.get(server.out.size() - 1));
        assertEquals(List.of(), walk(0));
    }

    // ════════════════════════════════════════════
    //  Rules
    // ════════════════════════════════════════════

    @Test
    void withoutWorldGuardOrWhenDisabledNothingIsShown() throws Exception {
        String[] walk = {"join alice", "wait 0.1", region("r", 10), "tp alice 15 64 0", "wait 0.1"};
        // WorldGuard is taken out of the plugin manager between building the server and loading
        // the plugin, so the plugin finds it missing.
        server = new Server(dir);
        Bukkit.getPluginManager().plugins.remove("WorldGuard");
        write("config.yml", FAST);
        server.load(getClass().getClassLoader());
        assertTrue(server.out.contains("[RegionInfo] WARNING: WorldGuard not found. RegionInfo will not show regions."));
        assertEquals(List.of(), run(walk));

        // A second server in the same folder, this time with the plugin turned off in config.
        start(FAST + "enabled: false\n");
        assertTrue(server.out.contains("[RegionInfo] WARNING: RegionInfo is disabled in config.yml (enabled: false)."));
        assertEquals(List.of(), run(walk));
    }

    @Test
    void theTopRegionHasTheHighestPriorityThenIdAndIsNeverGlobal() throws Exception {
        start(FAST);
        // __global__ covers everything at priority 100; low, at priority 1, spans x 10 to 39; a
        // and b share priority 5 over x 20 to 29.
        run("join alice", "wait 0.1", "region __global__ -99 0 -99 99 99 99 100",
                "region low 10 0 -5 39 99 5 1", region("a", 20, "5"), region("b", 20, "5"));
        // At 15 only low applies; at 25 a and b beat low and tie, and b wins; at 0 only __global__
        // is left, shown as no region.
        assertTrue(walk(15).contains(bar("&eRegion: &flow &7(owner: ?)")));
        assertTrue(walk(25).contains(bar("&eRegion: &fb &7(owner: ?)")));
        assertTrue(walk(0).contains(bar("&7Wilderness")));
    }

    @Test
    void theTextDependsOnOwnerMemberAndOverrideAndABlankNoRegionClears() throws Exception {
        String en = new String(getClass().getResourceAsStream("/messages/en.yml").readAllBytes());
        // Blanking the no-region text makes leaving clear the bar instead of showing text.
        write("messages/en.yml", en.replace("&7Wilderness", ""));
        start(FAST + "region-overrides:\n  plaza:\n    in-region: \"&dPlaza {region} of {owners}\"\n");
        run("join alice", "join bob", "wait 0.1", region("home", 10, "owners=alice"),
                region("club", 20, "members=alice", "owners=carol"), region("plaza", 30, "owners=bob"));
        // The owner sees the own-region text, a member sees the member text naming owner carol,
        // and plaza uses its override with {region} and {owners} filled.
        assertTrue(walk(15).contains(bar("&aYour region: &fhome")));
        assertTrue(walk(25).contains(bar("&bRegion: &fclub &7(member; owner: carol)")));
        assertTrue(walk(35).contains(bar("&dPlaza plaza of bob")));
        // bob owns plaza, so he gets the own-region text rather than plaza's override.
        assertTrue(run("tp bob 35 64 0", "wait 0.1").contains("[bob] action bar: &aYour region: &fplaza"));
        assertTrue(walk(0).contains(bar("(cleared)")));
    }

    @Test
    void ownerNamesFallBackToAKnownNameThenTheUuid() throws Exception {
        start(FAST);
        run("join alice", "join bob", "wait 0.1", region("r1", 10, "owners=bob"), region("r2", 20), region("r3", 30));
        UUID stranger = UUID.randomUUID();
        // A UUID that no player has is added straight to r3's owners.
        WorldGuard.getInstance().getPlatform().getRegionContainer().regions.get("r3").getOwners().getUniqueIds().add(stranger);
        assertTrue(walk(15).contains(bar("&eRegion: &fr1 &7(owner: bob)")));
        // bob's name stays known after he quits, while the unknown owner shows as the first 8
        // characters of its UUID and an ellipsis.
        run("quit bob");
        assertTrue(walk(35).contains(bar("&eRegion: &fr3 &7(owner: " + stranger.toString().substring(0, 8) + "…)")));
        assertTrue(walk(15).contains(bar("&eRegion: &fr1 &7(owner: bob)")));
        assertTrue(walk(25).contains(bar("&eRegion: &fr2 &7(owner: ?)")));
    }

    @Test
    void aChangeWithinTheCooldownIsRecordedSilently() throws Exception {
        start(FAST.replace("cooldown-seconds: 0", "cooldown-seconds: 0.5"));
        run("join alice", "wait 0.1", region("r", 10));
        assertEquals(2, walk(15).size());
        // Leaving within 0.5 s of entering shows nothing, and waiting past the cooldown does not
        // replay it.
        assertEquals(List.of(), walk(0));
        assertEquals(List.of(), run("wait 0.6"));
        // Entering again plays the sound, which is a change only if the silent exit was recorded.
        assertTrue(walk(15).contains(PICKUP));
    }

    @Test
    void displayModesAndTheActionBarExpiry() throws Exception {
        String config = FAST + "actionbar-notification:\n  seconds: 0.2\n";
        start(config);
        run("join alice", "wait 0.1", region("r", 10));
        walk(15);
        // With a 0.2 s bar life, the bar is cleared within 0.4 s.
        assertEquals(List.of(bar("(cleared)")), run("wait 0.4"));
        reload(config + "display-mode: title\n");
        // Title mode shows an empty title with the text as subtitle.
        assertEquals(List.of("[alice] sound: minecraft:block.note_block.bass 0.9 0.9", "[alice] title:  / &7Wilderness"), walk(0));
        reload(config + "display-mode: both\n");
        assertEquals(List.of(PICKUP, "[alice] title:  / &eRegion: &fr &7(owner: ?)", bar("&eRegion: &fr &7(owner: ?)")), walk(15));
        reload(FAST + "actionbar-notification:\n  enabled: false\n");
        run("wait 0.4");
        // With the action bar turned off, only the exit sound is left.
        assertEquals(1, walk(0).size());
    }

    @Test
    void aMissingKeyFallsBackToTheConfigLanguageThenEnglish() throws Exception {
        write("messages/uk.yml", "no-region: x\n");
        write("messages/ru.yml", "in-region: \"RU {region}\"\n");
        start(FAST.replace("language: en", "language: ru"));
        // alice's language uk has only no-region, and the config language ru has only in-region.
        run("join alice", "wait 0.1", "cmd alice regioninfo lang uk", region("r", 10), region("mine", 20, "owners=alice"));
        // in-region, missing from uk, comes from ru; the own-region text, missing from both, comes
        // from English.
        assertTrue(walk(15).contains(bar("RU r")));
        assertTrue(walk(25).contains(bar("&aYour region: &fmine")));
    }

    @Test
    void unknownSoundsFallBackAndNoneIsSilent() throws Exception {
        start(FAST + """
                sounds:
                  enter:
                    sound: nope
                  exit:
                    sound: none
                region-overrides:
                  quiet:
                    enter-sound: none
                  odd:
                    enter-sound: bogus
                """);
        // Unknown names are reported at load with their config path.
        assertTrue(server.out.containsAll(List.of(
                "[RegionInfo] WARNING: Invalid sound 'nope' at sounds.enter.sound. Using fallback.",
                "[RegionInfo] WARNING: Invalid sound 'bogus' at region-overrides.odd.enter-sound. Using fallback.")));
        run("join alice", "wait 0.1", region("quiet", 10), region("odd", 20));
        assertEquals(PICKUP, walk(15).get(0));
        List<String> out = walk(25);
        // From quiet to odd only the pickup sound plays: the exit sound is none and odd's bogus
        // sound falls back.
        assertEquals(List.of(PICKUP), out.subList(0, out.size() - 1));
        // Leaving into no region plays nothing, since the exit sound is none.
        assertFalse(walk(0).stream().anyMatch(l -> l.contains("sound")));
    }
}

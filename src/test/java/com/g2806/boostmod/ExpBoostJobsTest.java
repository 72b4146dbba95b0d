/*
 * Runs one check per job of the mod. Each check types console lines through Console.run against
 * the shared server and matches the chat, broadcast, boss bar, action bar, inventory and sound
 * lines that come back. Before each test, boosts left in the shared manager are cleared. Two
 * tests, start and restart, instead launch a server process of their own with Console.server, so
 * startup and saving across a restart are seen in a fresh JVM.
 */
package com.g2806.boostmod;

import static com.g2806.boostmod.Console.join;
import static com.g2806.boostmod.Console.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test a job of the mod (shared/jobs.md), typed into the console server stand-in. */
class ExpBoostJobsTest {
    /**
     * These ids are in the order the creative tab must list them. The exp prefix marks the
     * ExpBoosterItem ones; the rest must be ShinyBoosterItem.
     */
    private static final String[] CRYSTALS = {"exp_booster_crystal_2x", "exp_booster_crystal_3x", "exp_booster_crystal_4x",
        "exp_booster_crystal_5x", "shiny_booster_crystal_5x", "shiny_booster_crystal_10x", "shiny_booster_crystal_15x",
        "shiny_booster_crystal_20x"};

    @BeforeEach
    void clearBoosts() {
        Console.clearBoosts();
    }

    @Test
    void modStartRunsTheEntrypointAndRegistersTheCrystals() throws Exception {
        // A fresh server process runs the entrypoint. The id checks below look each crystal up
        // through class_7923.field_41178 in this test JVM.
        String output = Console.server(Path.of("start"), "stop\n");
        assertTrue(output.contains("Initializing Experience Boost Mod"), output);
        assertTrue(output.contains("Server started"), output);
        for (String id : CRYSTALS) {
            Class<?> type = id.startsWith("exp") ? ExpBoostMod.ExpBoosterItem.class : ExpBoostMod.ShinyBoosterItem.class;
            assertTrue(type.isInstance(class_7923.field_41178.method_10223(class_2960.method_60655("expboostmod", id))), id);
        }
    }

    @Test
    void expboostActivatesABoostShownOnTheBossBar() {
        String player = join(0);
        String output = run("expboost 2 60", "look " + player);
        assertTrue(output.contains("[Broadcast] §6Activated 2.0x exp boost for 60 seconds!"), output);
        // The 60 s boost has just started, so the bar shows the full 1m 0s and 100%.
        assertTrue(output.contains("[" + player + " boss bar] Exp Boost: 2.0x (1m 0s) (100%)"), output);
    }

    @Test
    void infoShowsTheActiveBoostAndTheQueue() {
        String output = run("expboost 2 90", "expboost 3 30", "expboost info");
        // 90 s prints as 1m 30s, and the 3.0x boost waits as entry 1.
        assertTrue(output.contains("Active: 2.0x boost with 1m 30s remaining\nQueued boosts:\n1. 3.0x for 0m 30s"), output);
    }

    @Test
    void resetRemovesTheActiveBoostAndActivatesTheNext() {
        String output = run("expboost 2 60", "expboost 3 30", "expboost reset 2");
        // Removing the active boost while another is queued promotes the 3.0x boost at once.
        assertTrue(output.contains("[Broadcast] §6Removed 2.0x boost. Next boost activated!"), output);
        assertEquals(3.0f, ExpBoostMod.getExpBoosterManager().getCurrentMultiplier());
    }

    @Test
    void helpNamesOnlyRegisteredCommands() {
        String help = run("expboost help");
        // Bare expboost must print exactly the same text as expboost help.
        assertEquals(help, run("expboost"));
        String debugSection = help.substring(help.indexOf("=== Debug Commands"));
        for (String line : debugSection.split("\n")) {
            if (line.startsWith("§c/")) {
                // Each debug line starts with the three characters §c/ and its command ends before
                // " §7". Placeholders become 100, so a line such as §c/testexp <amount> §7... is
                // run as testexp 100 and must not be unknown.
                String command = line.substring(3, line.indexOf(" §7")).replaceAll("<[^>]+>", "100");
                assertFalse(run(command).contains("Unknown or incomplete command"), command);
            }
        }
    }

    @Test
    void debugTogglesForAPlayerAndReportsToTheConsole() {
        String player = join(3);
        // Run as a level 3 player, debug flips that player's own flag, so two calls enable it and
        // then disable it.
        assertTrue(run("as " + player + " expboost debug").contains("[" + player + "] §6EXP Debug messages enabled"));
        assertTrue(run("as " + player + " expboost debug").contains("[" + player + "] §6EXP Debug messages disabled"));
        String output = run("expboost 2 60", "expboost debug");
        // From the console, debug prints the manager state: 60 s shows as 1200 remaining ticks, 20
        // per second.
        assertTrue(output.contains("§6Current multiplier: 2.0x\n§6Manager active: true\n§6Remaining ticks: 1200"), output);
    }

    @Test
    void giveMakesCustomCrystals() {
        String player = join(0);
        // 4.5x falls in the Epic tier. The trailing 2 is the crystal count, seen in both messages
        // and the inventory stack.
        String output = run("expboost give " + player + " 4.5 900 2", "look " + player);
        assertTrue(output.contains("§6Gave " + player + " 2x custom experience crystals (4.5x for 900s)"), output);
        assertTrue(output.contains("[" + player + "] §6You received 2x custom experience crystals (4.5x boost for 900 seconds)!"), output);
        assertTrue(output.contains("Sound field_14709"), output);
        assertTrue(output.contains("[" + player + " inventory] 2 Epic Experience Crystal (4.5x)\n"
            + "    §aExperience Multiplier: §64.5x\n    §aDuration: §6900 seconds §7(Custom)\n"
            + "    §7Right-click to activate boost\n    §8⚠ Custom Admin Crystal\n"), output);
        // An unknown player name is reported as a custom-crystal error, not as an argument syntax
        // error.
        assertTrue(run("expboost give Nobody 2 60").contains("[error] §cError creating custom crystal: No player was found"));
    }

    @Test
    void aCustomCrystalActivatesItsOwnMultiplierAndDuration() {
        String player = join(0);
        // A 4.5x crystal is built on the 5x item (see the tier test), so using that id activates
        // its own 4.5x for 900 s.
        String output = run("expboost give " + player + " 4.5 900", "use " + player + " expboostmod:exp_booster_crystal_5x");
        assertTrue(output.contains("[Broadcast] §6" + player + " activated: Activated 4.5x exp boost for 900 seconds!"), output);
    }

    @Test
    void testexpShowsTheCalculationAndTheBonus() {
        String player = join(3);
        // 100 base XP at 2.0x gives 200, of which 100 is the bonus named in the action bar.
        String output = run("expboost 2 60", "as " + player + " testexp 100");
        assertTrue(output.contains("[" + player + "] §7[EXP TEST] Base XP: 100 | Multiplier: 2.0x | Final XP: 200"), output);
        assertTrue(output.contains("[" + player + " action bar] §6✦ TestPokemon gained +100 bonus XP (§e2.0x§6 boost)"), output);
    }

    @Test
    void testnotificationNeedsAPlayer() {
        String player = join(3);
        String output = run("as " + player + " testexp testnotification");
        assertTrue(output.contains("[" + player + " action bar] §6✦ Test notification above hotbar!"), output);
        assertTrue(output.contains("[" + player + "] §7[COMPARE] This is a regular chat message"), output);
        // From the console there is no player to show the action bar to, so the command is
        // refused.
        assertTrue(run("testexp testnotification").contains("§cMust be executed by a player"));
    }

    @Test
    void anExperienceCrystalActivatesItsBoostOnceACooldown() {
        String player = join(0);
        String crystal = " expboostmod:exp_booster_crystal_3x";
        // The second use, right after the first, hits the 2.0 s wait (40 ticks at 20 per second),
        // so of the 2 given crystals one remains.
        String output = run("give " + player + crystal + " 2", "use " + player + crystal, "use " + player + crystal, "look " + player);
        assertTrue(output.contains("[Broadcast] §6" + player + " activated: Activated 3.0x exp boost for 600 seconds!"), output);
        assertTrue(output.contains("Sound field_14703"), output);
        assertTrue(output.contains("[" + player + " action bar] §cPlease wait 2.0 seconds before using another crystal!"), output);
        assertTrue(output.contains("[" + player + " inventory] 1 Rare Experience Crystal (3.0x)"), output);
    }

    @Test
    void aShinyCrystalRunsShinyboost() {
        String player = join(0);
        String crystal = " expboostmod:shiny_booster_crystal_10x";
        // The one shiny crystal is used up, so no inventory line is printed.
        String output = run("give " + player + crystal, "use " + player + crystal, "look " + player);
        assertTrue(output.contains("[shinyboost] Shiny boost 10.0x for 600 seconds"), output);
        assertTrue(output.contains("[Broadcast] §d" + player + " activated: Shiny boost 10.0x for 600 seconds!"), output);
        assertTrue(output.contains("Sound field_15119"), output);
        assertFalse(output.contains("inventory]"), output);
    }

    @Test
    void tooltipsComeFromTheLangFileOrTheShinyCrystal() {
        String player = join(0);
        String output = run("give " + player + " expboostmod:exp_booster_crystal_2x",
            "give " + player + " expboostmod:shiny_booster_crystal_5x", "look " + player);
        assertTrue(output.contains("inventory] 1 Common Experience Crystal (2.0x)\n    §aExperience Multiplier: §62.0x\n"
            + "    §aDuration: §6600 seconds\n    §7Right-click to activate boost\n"), output);
        assertTrue(output.contains("inventory] 1 Shiny Booster Crystal (5.0x)\n    §dShiny Rate Multiplier: §65.0x\n"
            + "    §dDuration: §6600 seconds\n    §7Right-click to activate shiny boost\n    §8Requires shinyboost mod/plugin\n"),
            output);
        // No raw item.expboostmod key may appear, which shows that every tooltip line was
        // resolved.
        assertFalse(output.contains("item.expboostmod"), output);
    }

    @Test
    void theCreativeTabGetsTheCrystals() {
        StringBuilder expected = new StringBuilder();
        for (String id : CRYSTALS) {
            expected.append("Creative tab: expboostmod:").append(id).append('\n');
        }
        // The whole output must equal the list, so both order and count matter.
        assertEquals(expected.toString(), run("creative"));
    }

    @Test
    void pokemonExperienceIsMultipliedWhileABoostIsActive() {
        String player = join(3);
        String output = run("xp " + player + " Eevee 100");
        assertTrue(output.contains(player + "'s Eevee has 100 experience"), output);
        output = run("expboost 2 60", "as " + player + " expboost debug", "xp " + player + " Pikachu 100");
        assertTrue(output.contains(player + "'s Pikachu has 200 experience"), output);
        assertTrue(output.contains("Applied 2.0x exp multiplier to Pikachu: 100 -> 200 (+100 bonus)"), output);
        assertTrue(output.contains("[" + player + "] §7[EXP DEBUG] Pikachu - Base XP: 100 | Multiplier: 2.0x | Final XP: 200"), output);
        // The bonus message appears only after 60 ticks.
        assertTrue(run("tick 60").contains("[" + player + " action bar] §6✦ Pikachu gained +100 bonus XP (§e2.0x§6 boost)"));
        Console.clearBoosts();
        // Debug is still on for this player after the boost is cleared, so the no-boost form of
        // the message is printed.
        assertTrue(run("xp " + player + " Pikachu 50").contains("[" + player + "] §7[EXP DEBUG] Pikachu - XP Gained: 50 (No boost active)"));
    }

    @Test
    void ticksCountDownAndMoveThroughTheQueue() {
        String player = join(0);
        // 2 s are active and 1 s is queued. 20 ticks use up 1 s, leaving 0m 1s and 50% of the 2.0x
        // boost, with the 3.0x shown next.
        String output = run("expboost 2 2", "expboost 3 1", "tick 20", "look " + player);
        assertTrue(output.contains("[" + player + " boss bar] Exp Boost: 2.0x (0m 1s) | Queue: 3.0x (50%)"), output);
        // 20 more ticks end the 2.0x boost and start the 3.0x one at its full 1 s and 100%; the
        // next 20 ticks end it and hide the bar.
        output = run("tick 20", "look " + player);
        assertTrue(output.contains("[" + player + " boss bar] Exp Boost: 3.0x (0m 1s) (100%)"), output);
        assertTrue(run("tick 20").contains("Boss bar hidden"));
        assertEquals(1.0f, ExpBoostMod.getExpBoosterManager().getCurrentMultiplier());
        // 6000 ticks are 5 minutes, and an auto-save message must appear within them.
        assertTrue(run("expboost 2 600", "tick 6000").contains("Auto-saved exp booster data"));
    }

    @Test
    void joiningPlayersSeeTheBoostAndLeavingOnesLeaveTheBar() {
        // No boost is active yet, so a joining player gets no boost message.
        assertFalse(run("join Early").contains("Current exp boost"));
        String output = run("expboost 2 60", "join Late", "look Late");
        assertTrue(output.contains("[Late] Current exp boost: 2.0x"), output);
        assertTrue(output.contains("[Late boss bar] Exp Boost: 2.0x"), output);
        // Late is looked up while still joined. After both players leave, no bar in
        // class_3213.BARS may still be shown to that object.
        net.minecraft.class_3222 late = Console.MAIN.server.method_3760().method_14566("Late");
        run("leave Late", "leave Early");
        assertTrue(net.minecraft.class_3213.BARS.stream().allMatch(bar -> bar.shownTo(late) == null));
    }

    @Test
    void boostsGoOnAfterARestart() throws Exception {
        Path dir = Path.of("restart");
        // The save from an earlier run is deleted so that the first server starts empty.
        Files.deleteIfExists(dir.resolve("config/expboosters.nbt"));
        Console.server(dir, "expboost 2 60\nexpboost 3 30\ntick 100\nstop\n");
        // The first process ran 100 ticks, 5 s, before stop. The second reads the save, so the 60
        // s boost shows 55 s left and the queued 30 s is untouched.
        String output = Console.server(dir, "expboost info\n");
        assertTrue(output.contains("Active: 2.0x boost with 0m 55s remaining\nQueued boosts:\n1. 3.0x for 0m 30s"), output);
    }
}

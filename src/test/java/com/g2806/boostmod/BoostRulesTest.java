/*
 * Checks the boost rules and error paths by typing lines into the console server that Console
 * starts once for the test JVM, then matching what they print. The tests share that server's boost
 * manager, so each begins from Console.clearBoosts, and Console.join hands out a new player name
 * on each call. The save test writes an NBT save by hand and starts a separate server process in
 * its own directory, so that server reads the file without touching the shared one.
 */
package com.g2806.boostmod;

import static com.g2806.boostmod.Console.join;
import static com.g2806.boostmod.Console.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules and error paths that the jobs rest on. */
class BoostRulesTest {
    /**
     * Boosts stay in the shared server's manager after a test ends, so each test first strips them
     * until the multiplier is back at 1.0.
     */
    @BeforeEach
    void clearBoosts() {
        Console.clearBoosts();
    }

    @Test
    void theSameMultiplierExtendsAnotherQueuesOrExtendsItsQueuedBoost() {
        // Trace: 2 60 starts 2.0x. Then 2 30 matches the active multiplier, so it adds 30 s to
        // make 90 s. Next 3 30 and 4 30 queue at positions 1 and 2, and 3 15 matches the queued
        // 3.0x and lifts it to 45 s. So info shows 1m 30s, 0m 45s and 0m 30s.
        String output = run("expboost 2 60", "expboost 2 30", "expboost 3 30", "expboost 4 30", "expboost 3 15", "expboost info");
        assertTrue(output.contains("§6Extended active 2.0x boost by 30 seconds!"), output);
        assertTrue(output.contains("§6Added 3.0x boost to queue! Position: 1"), output);
        assertTrue(output.contains("§6Added 4.0x boost to queue! Position: 2"), output);
        assertTrue(output.contains("§6Extended queued 3.0x boost by 15 seconds!"), output);
        assertTrue(output.contains("Active: 2.0x boost with 1m 30s remaining\nQueued boosts:\n1. 3.0x for 0m 45s\n2. 4.0x for 0m 30s"),
            output);
    }

    @Test
    void resetRemovesTheLastActiveBoostAQueuedOneOrNothing() {
        // The first reset 3 takes the queued boost and the second finds none. Then reset 2 removes
        // the active boost with an empty queue behind it, which hides the bar and leaves the
        // multiplier at 1.0.
        String output = run("expboost 2 60", "expboost 3 30", "expboost reset 3", "expboost reset 3", "expboost reset 2");
        assertTrue(output.contains("§6Removed queued 3.0x boost!"), output);
        assertTrue(output.contains("§6No boost with multiplier 3.0x was found."), output);
        assertTrue(output.contains("§6Removed 2.0x boost. No more boosts in queue."), output);
        assertTrue(output.contains("Boss bar hidden"), output);
        assertEquals(1.0f, ExpBoostMod.getExpBoosterManager().getCurrentMultiplier());
    }

    @Test
    void crystalsWaitFortyTicksAndCreativePlayersKeepThem() {
        String player = join(0);
        class_3222 user = Console.MAIN.server.method_3760().method_14566(player);
        // Setting field_7477 to true is the case the test name calls a creative player, and the
        // asserts below expect the crystal to be kept.
        user.method_31549().field_7477 = true;
        String shiny = " expboostmod:shiny_booster_crystal_5x";
        // The second use comes 39 ticks after the first, one short of the 40-tick wait, so it is
        // refused; one more tick lets the next use work while the stack stays at 1.
        String output = run("give " + player + shiny, "use " + player + shiny, "tick 39", "use " + player + shiny);
        assertTrue(output.contains("[" + player + " action bar] §cPlease wait 0.1 seconds before using another booster!"), output);
        output = run("tick 1", "use " + player + shiny, "look " + player);
        assertTrue(output.contains("activated: Shiny boost 5.0x"), output);
        assertTrue(output.contains("inventory] 1 Shiny Booster Crystal (5.0x)"), output);

        // With the flag cleared, the crystal is consumed. The 40 ticks clear the cooldown, and the
        // 4x crystal, given after the kept shiny one, is taken from index 1 of stacks.
        user.method_31549().field_7477 = false;
        run("tick 40", "give " + player + " expboostmod:exp_booster_crystal_4x");
        class_1799 crystal = user.method_31548().stacks.get(1);
        user.mainHand = crystal;
        // Calls the item's method_7884 directly with the user's main hand instead of the console
        // use command. SUCCESS, a count of 0 and a 4.0x multiplier show the crystal was used up.
        assertEquals("SUCCESS", crystal.method_7909().method_7884(new class_1838(user, class_1268.MAIN_HAND)).name());
        assertEquals(0, crystal.method_7947());
        assertEquals(4.0f, ExpBoostMod.getExpBoosterManager().getCurrentMultiplier());
    }

    @Test
    void commandsNeedLevelThreeAndTheDebugHelpLevelFour() {
        // Level 2 fails the commands' requirement, so the dispatcher reports them as unknown.
        // Level 3 reaches help but not its debug part, which only the console (run without as)
        // gets here.
        String low = join(2);
        String admin = join(3);
        assertTrue(run("as " + low + " expboost info").contains("Unknown or incomplete command"));
        assertTrue(run("as " + low + " testexp 10").contains("Unknown or incomplete command"));
        String help = run("as " + admin + " expboost help");
        assertTrue(help.contains("=== How It Works ==="), help);
        assertFalse(help.contains("Debug Commands"), help);
        assertTrue(run("expboost help").contains("Debug Commands"));
    }

    @Test
    void multipliersStopAtFiveAndArgumentsKeepTheirRanges() {
        // The value 6 passes the argument's bounds and is refused by the mod's own 5.0x cap, hence
        // its different message. The other four fail argument bounds: a multiplier of at least
        // 1.0, at least 1 second, a reset of at most 5.0 and a give count of at most 64.
        assertTrue(run("expboost 6 60").contains("[error] Multiplier 6.0x is too high! Maximum allowed is 5.0x"));
        assertTrue(run("expboost 0.5 60").contains("[error] Float must not be less than 1.0, found 0.5"));
        assertTrue(run("expboost 2 0").contains("[error] Integer must not be less than 1, found 0"));
        assertTrue(run("expboost reset 5.5").contains("[error] Float must not be more than 5.0, found 5.5"));
        String player = join(0);
        assertTrue(run("expboost give " + player + " 2 60 65").contains("[error] Integer must not be more than 64, found 65"));
        assertEquals(1.0f, ExpBoostMod.getExpBoosterManager().getCurrentMultiplier());
    }

    @Test
    void customCrystalsTakeTheirTierAndBaseItemFromTheMultiplier() {
        // Tier and base item change at different points. For example, 2.4 is Common on the 2x item
        // while 2.5 moves to the 3x item, and 4.0 is already Epic but keeps the 4x item until 4.5.
        assertCrystal(1.0f, "Basic", "exp_booster_crystal_2x");
        assertCrystal(2.4f, "Common", "exp_booster_crystal_2x");
        assertCrystal(2.5f, "Common", "exp_booster_crystal_3x");
        assertCrystal(3.5f, "Rare", "exp_booster_crystal_4x");
        assertCrystal(4.0f, "Epic", "exp_booster_crystal_4x");
        assertCrystal(4.5f, "Epic", "exp_booster_crystal_5x");
        assertCrystal(5.0f, "Legendary", "exp_booster_crystal_5x");
    }

    private static void assertCrystal(float multiplier, String tier, String baseItem) {
        class_1799 crystal = ExpBoostMod.createCustomCrystal(multiplier, 60, 1);
        assertEquals(String.format("%s Experience Crystal (%.1fx)", tier, multiplier), crystal.method_7964().getString());
        assertEquals("expboostmod:" + baseItem, class_7923.field_41178.method_10221(crystal.method_7909()).toString());
    }

    @Test
    void aSaveIsReadBackWithoutItsExpiredQueuedBoosts() throws Exception {
        Path config = Path.of("expired", "config");
        Files.createDirectories(config);
        class_2487 root = new class_2487();
        // The active 2.0x boost has 1200 of 2400 ticks left, so the boss bar must show 1m 0s and
        // 50%.
        root.method_10566("activeBooster", booster(2.0f, 1200));
        root.method_10569("initialDuration", 2400);
        class_2499 queue = new class_2499();
        // A queued boost with 0 ticks left counts as expired and must be gone from info, while the
        // 4.0x one with 600 ticks shows as 0m 30s.
        queue.add(booster(3.0f, 0));
        queue.add(booster(4.0f, 600));
        root.method_10566("queuedBoosters", queue);
        try (FileOutputStream file = new FileOutputStream(config.resolve("expboosters.nbt").toFile())) {
            class_2507.method_10634(root, file);
        }
        String output = Console.server(Path.of("expired"), "join Steve\nlook Steve\nexpboost info\n");
        assertTrue(output.contains("[Steve boss bar] Exp Boost: 2.0x (1m 0s) (50%)"), output);
        assertTrue(output.contains("Active: 2.0x boost with 1m 0s remaining\nQueued boosts:\n1. 4.0x for 0m 30s\n\n"), output);
    }

    private static class_2487 booster(float multiplier, int remainingTicks) {
        class_2487 booster = new class_2487();
        booster.method_10548("multiplier", multiplier);
        booster.method_10569("remainingTicks", remainingTicks);
        return booster;
    }

    @Test
    void bonusNotificationsWaitSixtyTicksAndAreDroppedWhenThePlayerLeaves() {
        String player = join(0);
        run("expboost 2 60");
        // The bonus message is held for 60 ticks: nothing appears after 59, and the action bar
        // shows on the 60th.
        assertFalse(run("xp " + player + " Mew 10", "tick 59").contains("action bar"));
        assertTrue(run("tick 1").contains("[" + player + " action bar] §6✦ Mew gained +10 bonus XP"));
        String leaving = join(0);
        // The second player leaves and rejoins before the 60 ticks run out, and the pending
        // message must not reach the new session.
        String output = run("xp " + leaving + " Mew 10", "leave " + leaving, "join " + leaving, "tick 60");
        assertFalse(output.contains("action bar"), output);
    }

    @Test
    void giveDropsTheCrystalsWhenTheInventoryIsFull() {
        String player = join(0);
        run("give " + player + " expboostmod:exp_booster_crystal_2x 1");
        // There are 36 single gives in all, one before the loop and 35 in it, which the test takes
        // to fill the inventory so that the next crystal must be dropped.
        for (int slot = 1; slot < 36; slot++) {
            run("give " + player + " expboostmod:exp_booster_crystal_2x 1");
        }
        String output = run("expboost give " + player + " 3 60");
        assertTrue(output.contains(player + " dropped 1 Rare Experience Crystal (3.0x)"), output);
        assertTrue(output.contains("§6Gave " + player + " a custom crystal (dropped due to full inventory)"), output);
    }
}

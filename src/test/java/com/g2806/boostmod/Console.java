package com.g2806.boostmod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.Main;

/** The console server stand-in, started once for the test JVM (working directory target/test-run) as README starts it. */
final class Console {
    /**
     * One server for the whole JVM: its state lasts across tests, hence fresh player names and
     * clearBoosts.
     */
    static final Main MAIN = new Main();
    private static int players;

    static {
        // A save left by an earlier run would otherwise be loaded at start.
        new File("config/expboosters.nbt").delete();
        MAIN.start();
    }

    private Console() {
    }

    /** Types the lines into the console; returns what they printed, the mod's log included. */
    static String run(String... lines) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(printed, true, StandardCharsets.UTF_8);
        // Both streams go to one buffer, so errors appear in order among the output; finally
        // restores them even when a line throws.
        System.setOut(capture);
        System.setErr(capture);
        try {
            for (String line : lines) {
                MAIN.handle(line);
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** A player of a new name joins with that permission level. */
    static String join(int permissionLevel) {
        // Pre-increment gives Player1, Player2 and so on, never a name already used in this JVM.
        String name = "Player" + ++players;
        run("join " + name + " " + permissionLevel);
        return name;
    }

    /** Removes the active and queued boosts that an earlier test left. */
    static void clearBoosts() {
        ExpBoostMod.ExpBoosterManager manager = ExpBoostMod.getExpBoosterManager();
        while (manager.getCurrentMultiplier() > 1.0f) {
            manager.removeBooster(manager.getCurrentMultiplier());
        }
    }

    /** Starts the console as a server of its own in dir (with this JVM's agent), types the input, returns its output. */
    static String server(Path dir, String input) throws Exception {
        Files.createDirectories(dir);
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), Main.class.getName()));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Read to the end before waitFor, so a full output pipe cannot stall the child.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }
}

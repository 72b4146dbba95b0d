// Stand-in for Minecraft's dedicated server: a console that starts a server with the mods that the Fabric Loader
// stand-in runs, then takes one line at a time: a command run as the console, or a player's action (see README).
package net.minecraft.server;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public class Main {
    public final MinecraftServer server = new MinecraftServer();
    private final Map<String, Pokemon> pokemon = new HashMap<>();

    public static void main(String[] args) throws IOException {
        Main main = new Main();
        main.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            try {
                main.handle(line);
            } catch (RuntimeException e) {
                System.out.println("Could not run '" + line + "': " + e);
            }
        }
        main.stop();
    }

    public void start() {
        FabricLoader.runEntrypoints();
        CommandDispatcher<class_2168> dispatcher = server.method_3734().dispatcher;
        dispatcher.register(LiteralArgumentBuilder.<class_2168>literal("shinyboost")
            .requires(source -> source.method_9259(2))
            .then(class_2170.method_9244("multiplier", FloatArgumentType.floatArg(1.0f))
                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1))
                    .executes(context -> {
                        float multiplier = FloatArgumentType.getFloat(context, "multiplier");
                        int seconds = IntegerArgumentType.getInteger(context, "seconds");
                        context.getSource().method_9226(() -> class_2561.method_43470(
                            "[shinyboost] Shiny boost " + multiplier + "x for " + seconds + " seconds"), true);
                        return 1;
                    }))));
        // Null is passed for the registry access and the registration environment, where Fabric
        // passes real values for both.
        CommandRegistrationCallback.EVENT.invoke(callback -> callback.register(dispatcher, null, null));
        ServerLifecycleEvents.SERVER_STARTING.invoke(listener -> listener.accept(server));
        System.out.println("Server started");
    }

    public void stop() {
        // Only the stopping event fires here; Fabric also fires SERVER_STOPPED once the real
        // server has shut down.
        ServerLifecycleEvents.SERVER_STOPPING.invoke(listener -> listener.accept(server));
        System.out.println("Server stopped");
    }

    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> join(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
            case "leave" -> leave(player(words[1]));
            case "as" -> {
                class_3222 player = player(words[1]);
                server.method_3734().method_44252(new class_2168(server, player, player.permissionLevel),
                    line.trim().split("\\s+", 3)[2]);
            }
            case "give" -> {
                class_3222 player = player(words[1]);
                class_1799 stack = new class_1799(item(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                boolean inserted = player.method_31548().method_7394(stack);
                System.out.println(inserted ? "Gave " + stack + " to " + words[1] : words[1] + "'s inventory is full");
            }
            case "use" -> {
                class_3222 player = player(words[1]);
                class_1792 item = item(words[2]);
                player.mainHand = player.method_31548().stacks.stream()
                    .filter(stack -> !stack.method_7960() && stack.method_7909() == item).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(words[1] + " has no " + words[2]));
                item.method_7836(player.method_37908(), player, class_1268.MAIN_HAND);
            }
            case "xp" -> {
                class_3222 player = player(words[1]);
                Pokemon gaining = pokemon.computeIfAbsent(player.method_5667() + words[2], key -> new Pokemon(words[2], player));
                gaining.addExperience(Integer.parseInt(words[3]));
                System.out.println(words[1] + "'s " + words[2] + " has " + gaining.getExperience() + " experience");
            }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    server.tick();
                }
            }
            case "look" -> look(player(words[1]));
            case "creative" -> {
                FabricItemGroupEntries entries = new FabricItemGroupEntries();
                ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).invoke(listener -> listener.accept(entries));
                entries.items.forEach(item -> System.out.println("Creative tab: " + class_7923.field_41178.method_10221(item)));
            }
            default -> server.method_3734().method_44252(server.method_3739(), line.trim());
        }
    }

    private void join(String name, int permissionLevel) {
        class_3222 player = new class_3222(server, name, permissionLevel);
        server.method_3760().players.add(player);
        System.out.println(name + " joined the game");
        // A null packet sender is passed to JOIN listeners, where Fabric passes the connection's
        // real sender.
        ServerPlayConnectionEvents.JOIN.invoke(listener -> listener.onPlayReady(new class_3244(player), null, server));
    }

    private void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoke(listener -> listener.accept(new class_3244(player), server));
        server.method_3760().players.remove(player);
        System.out.println(player.method_5477().getString() + " left the game");
    }

    private void look(class_3222 player) {
        String name = player.method_5477().getString();
        for (class_3213 bar : class_3213.BARS) {
            String shown = bar.shownTo(player);
            if (shown != null) {
                System.out.println("[" + name + " boss bar] " + shown);
            }
        }
        for (class_1799 stack : player.method_31548().stacks) {
            if (stack.method_7960()) {
                continue;
            }
            System.out.println("[" + name + " inventory] " + stack);
            List<class_2561> tooltip = new ArrayList<>();
            // The tooltip context and tooltip type are passed as null, where Minecraft passes real
            // values for both.
            stack.method_7909().method_7851(stack, null, tooltip, null);
            class_9290 lore = stack.method_57824(class_9334.field_49632);
            if (lore != null) {
                tooltip.addAll(lore.lines());
            }
            tooltip.forEach(line -> System.out.println("    " + line.getString()));
        }
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private static class_1792 item(String id) {
        String[] parts = id.split(":", 2);
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60655(parts[0], parts[1]));
        if (item == null) {
            throw new IllegalArgumentException("No item " + id);
        }
        return item;
    }
}

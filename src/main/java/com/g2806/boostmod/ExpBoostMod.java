/*
 * Registers eight right-click crystal items and a set of operator commands. Together they drive
 * one server-wide experience multiplier, and a second set of crystals passes a shiny multiplier to
 * an external shinyboost command. ExpBoosterManager holds the active ExpBooster and a first-in
 * first-out queue of waiting ones, ticks them from the server tick hook, mirrors that state into a
 * boss bar shown to joined players and saves it to config/expboosters.nbt. Crystal uses and the
 * expboost command both feed activateBooster, and a shared per-player cooldown map throttles
 * crystal use. Public static helpers expose the manager and per-player debug flags, and they queue
 * bonus-XP messages that the tick hook releases 60 ticks later.
 */
package com.g2806.boostmod;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry class whose onInitialize wires every event hook. All shared state (cooldowns, debug flags,
 * pending notifications, the manager reference) lives in static fields, so the item classes, the
 * commands and the tick hook all read and write the same maps.
 */
public class ExpBoostMod implements ModInitializer {
    
    /**
     * Used as the registry namespace in registerItem and as the translation key prefix in
     * ExpBoosterItem.method_7851, so changing it changes every item id and every tooltip key at
     * once.
     */
    public static final String MOD_ID = "expboostmod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    // Registry keys and items
    public static final class_1792 EXP_BOOSTER_CRYSTAL_2X = registerItem("exp_booster_crystal_2x", 
        new ExpBoosterItem(2.0f, 600));
    /**
     * Items are registered during static initialization, when this class is first loaded, so
     * registration runs before onInitialize. Each pre-made crystal holds 600 seconds, which
     * ExpBoosterItem multiplies by 20 to get 12000 ticks at activation.
     */
    public static final class_1792 EXP_BOOSTER_CRYSTAL_3X = registerItem("exp_booster_crystal_3x", 
        new ExpBoosterItem(3.0f, 600));
    public static final class_1792 EXP_BOOSTER_CRYSTAL_4X = registerItem("exp_booster_crystal_4x", 
        new ExpBoosterItem(4.0f, 600));
    public static final class_1792 EXP_BOOSTER_CRYSTAL_5X = registerItem("exp_booster_crystal_5x", 
        new ExpBoosterItem(5.0f, 600));
    
    // Shiny booster items - executes shinyboost command
    public static final class_1792 SHINY_BOOSTER_CRYSTAL_5X = registerItem("shiny_booster_crystal_5x", 
        new ShinyBoosterItem(5.0f, 600));
    /**
     * Shiny crystals also use 600 seconds, but their multiplier never reaches ExpBoosterManager.
     * It is only formatted into a shinyboost command line when the crystal is used.
     */
    public static final class_1792 SHINY_BOOSTER_CRYSTAL_10X = registerItem("shiny_booster_crystal_10x", 
        new ShinyBoosterItem(10.0f, 600));
    public static final class_1792 SHINY_BOOSTER_CRYSTAL_15X = registerItem("shiny_booster_crystal_15x", 
        new ShinyBoosterItem(15.0f, 600));
    public static final class_1792 SHINY_BOOSTER_CRYSTAL_20X = registerItem("shiny_booster_crystal_20x", 
        new ShinyBoosterItem(20.0f, 600));
    
    /**
     * Assigned once at the start of onInitialize. The tick hook, the join and disconnect hooks,
     * the commands and ExpBoosterItem all call through this reference, and ExpBoosterItem checks
     * it for null before use.
     */
    private static ExpBoosterManager expBoosterManager;
    /**
     * UUIDs of players who toggled /expboost debug for themselves. The set is held only in memory,
     * so it is empty after a restart, and the disconnect hook does not touch it.
     */
    private static final Set<UUID> playersWithDebugEnabled = new HashSet<>();
    /**
     * Maps a player UUID to the tick value at which that player's next crystal use is allowed.
     * ExpBoosterItem and ShinyBoosterItem share the map, so using either kind of crystal blocks
     * both kinds for the window. cleanupExpiredCooldowns deletes entries once their tick is
     * reached.
     */
    private static final Map<UUID, Long> playerCooldowns = new HashMap<>();
    /**
     * Example: a use at tick 1000 stores 1040, and a second use at tick 1030 is refused with 10
     * ticks shown as 0.5 seconds.
     */
    private static final int CRYSTAL_COOLDOWN_TICKS = 40; // 2 seconds at 20 TPS
    
    // Delayed notification system
    private static final Map<UUID, List<PendingExpNotification>> pendingNotifications = new HashMap<>();
    
    /**
     * One bonus-XP message waiting to be shown, kept in a per-player list inside
     * pendingNotifications. Only ticksRemaining changes after construction.
     * processDelayedNotifications lowers it by one each server tick and shows the message once it
     * reaches zero or below.
     */
    public static class PendingExpNotification {
        public final String pokemonName;
        public final int bonusExp;
        public final float multiplier;
        /**
         * Starts at the delay given to the constructor, which is 60 when the object comes from
         * scheduleDelayedExpNotification.
         */
        public int ticksRemaining;
        
        public PendingExpNotification(String pokemonName, int bonusExp, float multiplier, int delayTicks) {
            this.pokemonName = pokemonName;
            this.bonusExp = bonusExp;
            this.multiplier = multiplier;
            this.ticksRemaining = delayTicks;
        }
        
        public static class ShinyBoosterItem extends class_1792 {
            private final float multiplier;
            private final int durationSeconds;
            
            public ShinyBoosterItem(float multiplier, int durationSeconds) {
                super(new class_1792.class_1793().method_7889(16));
                this.multiplier = multiplier;
                this.durationSeconds = durationSeconds;
            }
            
            @Override
            public class_1269 method_7884(class_1838 context) {
                return method_7836(context.method_8045(), context.method_8036(), context.method_20287()).method_5467();
            }
            
            @Override
            public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
                if (!world.field_9236 && user instanceof class_3222 serverPlayer) {
                    class_1799 stack = user.method_5998(hand);
                    UUID playerId = serverPlayer.method_5667();
                    long currentTime = world.method_8510();
                    
                    // Check cooldown
                    if (playerCooldowns.containsKey(playerId)) {
                        long cooldownEnd = playerCooldowns.get(playerId);
                        if (currentTime < cooldownEnd) {
                            long remainingTicks = cooldownEnd - currentTime;
                            double remainingSeconds = remainingTicks / 20.0;
                            serverPlayer.method_7353(class_2561.method_43470(String.format(
                                "§cPlease wait %.1f seconds before using another booster!", remainingSeconds))
                                .method_27692(class_124.field_1061), true);
                            return class_1271.method_22431(stack);
                        }
                    }
                    
                    // Execute the shinyboost command
                    try {
                        String command = String.format("shinyboost %s %d", multiplier, durationSeconds);
                        serverPlayer.method_5682().method_3734().method_44252(
                            serverPlayer.method_5682().method_3739(), command);
                        
                        // Set cooldown (2 seconds = 40 ticks)
                        playerCooldowns.put(playerId, currentTime + CRYSTAL_COOLDOWN_TICKS);
                        
                        serverPlayer.method_5682().method_3760().method_43514(
                            class_2561.method_43470(String.format("§d%s activated: Shiny boost %.1fx for %d seconds!", 
                                serverPlayer.method_5477().getString(), multiplier, durationSeconds)), false);
                        
                        world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), 
                            class_3417.field_15119, class_3419.field_15248, 1.0f, 1.2f);
                        
                        // Consume item (unless creative)
                        if (!user.method_31549().field_7477) {
                            stack.method_7934(1);
                        }
                        
                        return class_1271.method_22427(stack);
                    } catch (Exception e) {
                        LOGGER.error("Failed to execute shinyboost command", e);
                        serverPlayer.method_7353(class_2561.method_43470("§cFailed to activate shiny boost - shinyboost command not available")
                            .method_27692(class_124.field_1061), false);
                        return class_1271.method_22431(stack);
                    }
                }
                
                return class_1271.method_22430(user.method_5998(hand));
            }
            
            @Override
            public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
                // Skip appending if item has custom name
                if (stack.method_57826(class_9334.field_49631)) {
                    return;
                }
                
                String baseKey = "item." + MOD_ID + "." + getShinyItemId();
                tooltip.add(class_2561.method_43471(baseKey + ".tooltip.1"));
                tooltip.add(class_2561.method_43471(baseKey + ".tooltip.2"));
                tooltip.add(class_2561.method_43471(baseKey + ".tooltip.3"));
                tooltip.add(class_2561.method_43471(baseKey + ".tooltip.4"));
            }
            
            private String getShinyItemId() {
                // Get the item ID based on multiplier for translations
                if (multiplier == 5.0f) return "shiny_booster_crystal_5x";
                if (multiplier == 10.0f) return "shiny_booster_crystal_10x";
                if (multiplier == 15.0f) return "shiny_booster_crystal_15x";
                if (multiplier == 20.0f) return "shiny_booster_crystal_20x";
                return "shiny_booster_crystal_5x"; // fallback
            }
        }
    }

    /**
     * Hooks registered here fire only later, but the tick hook dereferences expBoosterManager
     * without a null check. The manager is therefore created first, before any hook can run.
     */
    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Experience Boost Mod");
        
        // Initialize the booster manager
        expBoosterManager = new ExpBoosterManager();
        
        // Register server tick event for timing
        ServerTickEvents.START_SERVER_TICK.register(server -> {
            // Per-tick order: advance the boost timer, which may promote a queued boost and save;
            // then release notifications that are due; then prune expired cooldowns.
            expBoosterManager.tick();
            processDelayedNotifications(server);
            // Cleanup only prunes the map. Each item use still compares the stored end tick
            // itself, so a cleanup that runs late never lengthens a cooldown.
            cleanupExpiredCooldowns(server);
        });
        
        // Load data on server start
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            ExpBoosterManager.getInstance(); // Force instance creation and data loading
        });
        
        // Save data on server stop
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            LOGGER.info("Saving exp booster data before server stop");
            // Final save on shutdown. Between shutdowns the manager also saves after every state
            // change and every 6000 ticks while a boost is active, so a restart resumes close to
            // where the boost stood.
            expBoosterManager.saveData();
        });
        
        // Player join event for boss bar
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // addPlayer skips a UUID it already tracks, so a repeated join does not add the player
            // to the boss bar twice.
            expBoosterManager.addPlayer(handler.method_32311());
            float currentMultiplier = expBoosterManager.getCurrentMultiplier();
            // getCurrentMultiplier returns 1.0 when nothing is active, so joining players get a
            // message only while a real boost runs. A boost that is queued but not yet active is
            // not announced.
            if (currentMultiplier > 1.0f) {
                handler.method_32311().method_7353(class_2561.method_43470(
                    String.format("Current exp boost: %.1fx", currentMultiplier)).method_27692(class_124.field_1065), false);
            }
        });
        
        // Player leave event for boss bar
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Removing the UUID from trackedPlayers lets the next join add the player back to the
            // boss bar.
            expBoosterManager.removePlayer(handler.method_32311());
        });
        
        // Register test commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // /testexp needs permission level 3 and an amount of at least 1. testnotification
            // hangs under the same root literal, so it runs as /testexp testnotification under the
            // same permission check.
            dispatcher.register(LiteralArgumentBuilder.<class_2168>literal("testexp")
                .requires(source -> source.method_9259(3)) // Level 3+ permission
                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                    .executes(context -> {
                        // The parser has already rejected amounts below 1, so baseExp here is
                        // always positive.
                        int baseExp = IntegerArgumentType.getInteger(context, "amount");
                        
                        // Test the exp multiplier
                        float multiplier = expBoosterManager.getCurrentMultiplier();
                        // Example: an amount of 10 with a 2.5x boost rounds 25.0 to 25, so the
                        // bonus passed on is 15. With no boost the multiplier is 1.0, the bonus is
                        // 0 and showExpBoostNotification shows nothing.
                        int finalExp = Math.round(baseExp * multiplier);
                        
                        context.getSource().method_9226(
                            () -> class_2561.method_43470("§7[EXP TEST] Base XP: " + baseExp + " | Multiplier: " + multiplier + "x | Final XP: " + finalExp),
                            false
                        );
                        
                        // Show notification if boost is active
                        if (context.getSource().method_9228() instanceof class_3222 player) {
                            // Only a player source receives the notification. From the console,
                            // only the feedback line above is sent.
                            showExpBoostNotification(player, "TestPokemon", finalExp - baseExp, multiplier);
                        }
                        
                        return 1;
                    })
                )
                .then(LiteralArgumentBuilder.<class_2168>literal("testnotification")
                    .executes(context -> {
                        // Sends the same style of text once with the second argument true and once
                        // with false, so the two display paths can be compared side by side.
                        if (context.getSource().method_9228() instanceof class_3222 player) {
                            class_2561 testMessage = class_2561.method_43470("§6✦ Test notification above hotbar!")
                                .method_27692(class_124.field_1065);
                            
                            // Use overlay parameter (true) to show above hotbar
                            player.method_7353(testMessage, true);
                            
                            // Also send a regular chat message for comparison
                            player.method_7353(class_2561.method_43470("§7[COMPARE] This is a regular chat message"), false);
                            
                            context.getSource().method_9226(() -> class_2561.method_43470("§6Sent test notifications - check above hotbar and chat"), false);
                        } else {
                            context.getSource().method_9226(() -> class_2561.method_43470("§cMust be executed by a player"), false);
                        }
                        return 1;
                    })
                )
            );
        });
        
        // Register commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // /expboost with no arguments prints help. Every subcommand below inherits the level 3
            // requirement from this root node.
            dispatcher.register(LiteralArgumentBuilder.<class_2168>literal("expboost")
                .requires(source -> source.method_9259(3)) // Level 3+ permission
                .executes(context -> {
                    showHelp(context.getSource());
                    return 1;
                })
                .then(LiteralArgumentBuilder.<class_2168>literal("help")
                    .executes(context -> {
                        showHelp(context.getSource());
                        return 1;
                    })
                )
                .then(LiteralArgumentBuilder.<class_2168>literal("info")
                    .executes(context -> {
                        // getBoosterInfo returns text with embedded newlines. It is sent as one
                        // feedback message, so the lines appear together.
                        String info = expBoosterManager.getBoosterInfo();
                        context.getSource().method_9226(() -> class_2561.method_43470("§6" + info), false);
                        return 1;
                    })
                )
                .then(LiteralArgumentBuilder.<class_2168>literal("debug")
                    .executes(context -> {
                        // For regular players - toggle their personal debug notifications
                        if (context.getSource().method_9228() instanceof class_3222 player) {
                            // The toggle only flips membership in the set read by isDebugEnabled
                            // and does not change any boost state.
                            UUID playerId = player.method_5667();
                            boolean wasEnabled = playersWithDebugEnabled.contains(playerId);
                            
                            if (wasEnabled) {
                                playersWithDebugEnabled.remove(playerId);
                                context.getSource().method_9226(() -> class_2561.method_43470("§6EXP Debug messages disabled"), false);
                            } else {
                                playersWithDebugEnabled.add(playerId);
                                context.getSource().method_9226(() -> class_2561.method_43470("§6EXP Debug messages enabled"), false);
                            }
                        } else {
                            // Console version for server admin
                            float multiplier = expBoosterManager.getCurrentMultiplier();
                            // Non-player sources such as the console get a status dump instead of
                            // a toggle. activeBooster is a private field of the nested manager,
                            // readable here because the lambda sits inside the enclosing class.
                            context.getSource().method_9226(() -> class_2561.method_43470("§6Current multiplier: " + multiplier + "x"), false);
                            context.getSource().method_9226(() -> class_2561.method_43470("§6Manager active: " + (expBoosterManager.activeBooster != null)), false);
                            if (expBoosterManager.activeBooster != null) {
                                // The value is raw server ticks, 20 per second, unlike the
                                // minutes-and-seconds form in the info command.
                                context.getSource().method_9226(() -> class_2561.method_43470("§6Remaining ticks: " + expBoosterManager.activeBooster.getRemainingTicks()), false);
                            }
                        }
                        return 1;
                    })
                )
                .then(LiteralArgumentBuilder.<class_2168>literal("reset")
                    .then(class_2170.method_9244("multiplier", FloatArgumentType.floatArg(1.0f, 5.0f))
                        .executes(context -> {
                            // The parser bounds this to 1.0–5.0. removeBooster matches within
                            // 0.01, so typing 3 or 3.0 both remove a 3.0x boost.
                            float multiplier = FloatArgumentType.getFloat(context, "multiplier");
                            String result = expBoosterManager.removeBooster(multiplier);
                            // The result is broadcast to all players rather than only the sender,
                            // matching how activation messages are announced.
                            context.getSource().method_9211().method_3760().method_43514(class_2561.method_43470("§6" + result), false);
                            return 1;
                        })
                    )
                )
                .then(class_2170.method_9244("multiplier", FloatArgumentType.floatArg(1.0f))
                    .then(class_2170.method_9244("duration", IntegerArgumentType.integer(1))
                        .executes(context -> {
                            // The parser enforces only the lower bound of 1.0 on this branch, so
                            // the 5.0 ceiling is checked by hand below. The reset and give
                            // branches put both bounds in the parser instead.
                            float multiplier = FloatArgumentType.getFloat(context, "multiplier");
                            int duration = IntegerArgumentType.getInteger(context, "duration");
                            
                            // Exactly 5.0 passes. 5.01 throws a command error, which Brigadier
                            // reports to the sender before anything is activated.
                            if (multiplier > 5.0f) {
                                throw new SimpleCommandExceptionType(
                                    class_2561.method_43470(String.format(
                                        "Multiplier %.1fx is too high! Maximum allowed is 5.0x",
                                        multiplier
                                    ))
                                ).create();
                            }
                            
                            // Seconds become ticks at 20 per second. For example, 300 seconds
                            // becomes 6000 ticks, and activateBooster reports it back as 300
                            // seconds.
                            String message = expBoosterManager.activateBooster(multiplier, duration * 20);
                            context.getSource().method_9211().method_3760().method_43514(class_2561.method_43470("§6" + message), false);
                            return 1;
                        })
                    )
                )
                .then(LiteralArgumentBuilder.<class_2168>literal("give")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("multiplier", FloatArgumentType.floatArg(1.0f, 5.0f))
                            .then(class_2170.method_9244("duration", IntegerArgumentType.integer(1))
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 64))
                                    .executes(context -> {
                                        try {
                                            // Resolves exactly one online player from the
                                            // selector. A selector that matches nobody throws, and
                                            // the catch logs it and returns 0.
                                            class_3222 targetPlayer = class_2186.method_9315(context, "player");
                                            float multiplier = FloatArgumentType.getFloat(context, "multiplier");
                                            int durationSeconds = IntegerArgumentType.getInteger(context, "duration");
                                            int amount = IntegerArgumentType.getInteger(context, "amount");
                                            
                                            // Example: 4.5x for 900 seconds with an amount of 2
                                            // builds two 5x-base crystals named "Epic Experience
                                            // Crystal (4.5x)", each of which activates 4.5x for
                                            // 18000 ticks.
                                            class_1799 crystalStack = createCustomCrystal(multiplier, durationSeconds, amount);
                                            
                                            // If the insert call returns false, the same stack
                                            // goes to method_7328 instead and the sender is told
                                            // it was dropped. The target gets no message and no
                                            // sound on that path.
                                            if (targetPlayer.method_31548().method_7394(crystalStack)) {
                                                context.getSource().method_9226(() -> 
                                                    class_2561.method_43470(String.format("§6Gave %s %dx custom experience crystals (%.1fx for %ds)", 
                                                        targetPlayer.method_5477().getString(), amount, multiplier, durationSeconds)), true);
                                                
                                                targetPlayer.method_7353(class_2561.method_43470(String.format(
                                                    "§6You received %dx custom experience crystals (%.1fx boost for %d seconds)!", 
                                                    amount, multiplier, durationSeconds)).method_27692(class_124.field_1065), false);
                                                    
                                                targetPlayer.method_37908().method_43128(null, targetPlayer.method_23317(), targetPlayer.method_23318(), targetPlayer.method_23321(), 
                                                    class_3417.field_14709, class_3419.field_15248, 0.5f, 1.2f);
                                            } else {
                                                targetPlayer.method_7328(crystalStack, false);
                                                context.getSource().method_9226(() -> 
                                                    class_2561.method_43470(String.format("§6Gave %s %dx custom crystals (dropped due to full inventory)", 
                                                        targetPlayer.method_5477().getString(), amount)), true);
                                            }
                                            
                                            // A return of 1 reports one success. Both branches
                                            // above return it, so a dropped stack still counts as
                                            // success.
                                            return 1;
                                        } catch (Exception e) {
                                            LOGGER.error("Error executing expboost give command", e);
                                            context.getSource().method_9213(class_2561.method_43470("§cError creating custom crystal: " + e.getMessage()));
                                            return 0;
                                        }
                                    })
                                )
                                .executes(context -> {
                                    // Same flow as the amount branch, with the amount fixed at 1.
                                    // This executes is attached to the duration node, which is
                                    // what makes the amount argument optional.
                                    try {
                                        class_3222 targetPlayer = class_2186.method_9315(context, "player");
                                        float multiplier = FloatArgumentType.getFloat(context, "multiplier");
                                        int durationSeconds = IntegerArgumentType.getInteger(context, "duration");
                                        
                                        class_1799 crystalStack = createCustomCrystal(multiplier, durationSeconds, 1);
                                        
                                        if (targetPlayer.method_31548().method_7394(crystalStack)) {
                                            context.getSource().method_9226(() -> 
                                                class_2561.method_43470(String.format("§6Gave %s a custom experience crystal (%.1fx for %ds)", 
                                                    targetPlayer.method_5477().getString(), multiplier, durationSeconds)), true);
                                            
                                            targetPlayer.method_7353(class_2561.method_43470(String.format(
                                                "§6You received a custom experience crystal (%.1fx boost for %d seconds)!", 
                                                multiplier, durationSeconds)).method_27692(class_124.field_1065), false);
                                                
                                            targetPlayer.method_37908().method_43128(null, targetPlayer.method_23317(), targetPlayer.method_23318(), targetPlayer.method_23321(), 
                                                class_3417.field_14709, class_3419.field_15248, 0.5f, 1.2f);
                                        } else {
                                            targetPlayer.method_7328(crystalStack, false);
                                            context.getSource().method_9226(() -> 
                                                class_2561.method_43470(String.format("§6Gave %s a custom crystal (dropped due to full inventory)", 
                                                    targetPlayer.method_5477().getString())), true);
                                        }
                                        
                                        return 1;
                                    } catch (Exception e) {
                                        LOGGER.error("Error executing expboost give command", e);
                                        context.getSource().method_9213(class_2561.method_43470("§cError creating custom crystal: " + e.getMessage()));
                                        return 0;
                                    }
                                })
                            )
                        )
                    )
                )
            );
        });
        
        // Item group modification
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(content -> {
            // Adds all eight crystals to the class_7706.field_41060 entries in this order: the
            // experience tiers first, then the shiny tiers.
            content.method_45421(EXP_BOOSTER_CRYSTAL_2X);
            content.method_45421(EXP_BOOSTER_CRYSTAL_3X);
            content.method_45421(EXP_BOOSTER_CRYSTAL_4X);
            content.method_45421(EXP_BOOSTER_CRYSTAL_5X);
            content.method_45421(SHINY_BOOSTER_CRYSTAL_5X);
            content.method_45421(SHINY_BOOSTER_CRYSTAL_10X);
            content.method_45421(SHINY_BOOSTER_CRYSTAL_15X);
            content.method_45421(SHINY_BOOSTER_CRYSTAL_20X);
        });
    }
    
    /**
     * Registers the item under the MOD_ID namespace and stores whatever the registry call returns
     * in the calling static field.
     */
    private static class_1792 registerItem(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MOD_ID, name), item);
    }
    
    /**
     * Returns null until onInitialize has run.
     */
    public static ExpBoosterManager getExpBoosterManager() {
        return expBoosterManager;
    }
    
    /**
     * Reads the set toggled by /expboost debug. Players who never toggled it get false.
     */
    public static boolean isDebugEnabled(UUID playerId) {
        return playersWithDebugEnabled.contains(playerId);
    }
    
    /**
     * Does nothing when bonusExp is zero or negative. Otherwise it sends the message with the
     * second argument true, which the existing comment calls the action bar, and plays a quiet,
     * high-pitched sound at the player's position.
     */
    public static void showExpBoostNotification(class_3222 player, String pokemonName, int bonusExp, float multiplier) {
        if (bonusExp > 0) {
            // Send as overlay (action bar) above hotbar instead of chat
            class_2561 message = class_2561.method_43470("§6✦ " + pokemonName + " gained +" + bonusExp 
                + " bonus XP (§e" + multiplier + "x§6 boost)").method_27692(class_124.field_1065);
            player.method_7353(message, true); // true = overlay/action bar
            
            // Play a subtle sound for the bonus
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), 
                class_3417.field_14627, class_3419.field_15248, 0.3f, 1.5f);
        }
    }
    
    /**
     * Queues the message instead of sending it, so it appears 60 ticks later, which is 3 seconds
     * at 20 ticks per second. Each call adds its own entry, so two gains in the same tick produce
     * two messages on the same later tick, the second replacing the first in the overlay.
     */
    public static void scheduleDelayedExpNotification(class_3222 player, String pokemonName, int bonusExp, float multiplier) {
        if (bonusExp > 0) {
            UUID playerId = player.method_5667();
            PendingExpNotification notification = new PendingExpNotification(pokemonName, bonusExp, multiplier, 60); // 3 seconds
            
            // computeIfAbsent creates the player's list on first use. processDelayedNotifications
            // removes the list again once it empties.
            pendingNotifications.computeIfAbsent(playerId, k -> new ArrayList<>()).add(notification);
            
            LOGGER.info("Scheduled delayed XP notification for {}: {} bonus XP in 3 seconds", player.method_5477().getString(), bonusExp);
        }
    }
    
    /**
     * Builds a stack whose item is the pre-made tier nearest the multiplier and overrides its
     * display name and lore. It also stores the real multiplier and duration as custom data, which
     * ExpBoosterItem.method_7836 reads in place of the item's own fields.
     */
    public static class_1799 createCustomCrystal(float multiplier, int durationSeconds, int amount) {
        // Choose base item based on multiplier
        class_1792 baseItem;
        // Thresholds round to the nearest pre-made tier: 4.5 and above use the 5x item, 3.5 up to
        // 4.5 the 4x, 2.5 up to 3.5 the 3x, and anything lower, including 1.0, the 2x. Example:
        // 2.4 uses the 2x item yet still activates 2.4x.
        if (multiplier >= 4.5f) {
            baseItem = EXP_BOOSTER_CRYSTAL_5X;
        } else if (multiplier >= 3.5f) {
            baseItem = EXP_BOOSTER_CRYSTAL_4X;
        } else if (multiplier >= 2.5f) {
            baseItem = EXP_BOOSTER_CRYSTAL_3X;
        } else {
            baseItem = EXP_BOOSTER_CRYSTAL_2X;
        }
        
        class_1799 stack = new class_1799(baseItem, amount);
        // The tier name uses different cutoffs from the base item choice above, so the two can
        // disagree for fractional multipliers.
        String tierName = getTierName(multiplier);
        
        // Set custom name and lore to reflect actual multiplier and duration
        class_2561 customName = class_2561.method_43470(String.format("%s Experience Crystal (%.1fx)", tierName, multiplier))
            .method_27692(class_124.field_1065);
        // Setting this component also makes ExpBoosterItem.method_7851 skip its translated lines,
        // because that method tests for the same component key.
        stack.method_57379(class_9334.field_49631, customName);
        
        // Create custom lore (tooltip)
        List<class_2561> lore = new ArrayList<>();
        // Each line carries its own formatting codes, so the lore shows the actual multiplier and
        // duration, not the base item's 600 seconds.
        lore.add(class_2561.method_43470(String.format("§aExperience Multiplier: §6%.1fx", multiplier)));
        lore.add(class_2561.method_43470(String.format("§aDuration: §6%d seconds §7(Custom)", durationSeconds)));
        lore.add(class_2561.method_43470("§7Right-click to activate boost"));
        lore.add(class_2561.method_43470("§8⚠ Custom Admin Crystal"));
        
        stack.method_57379(class_9334.field_49632, new class_9290(lore));
        
        // Store the actual multiplier and duration for ExpBoosterItem to activate
        class_2487 boostData = new class_2487();
        // These keys must match the ones read in ExpBoosterItem.method_7836: multiplier as a float
        // and durationSeconds as an int in seconds, converted to ticks only when the crystal is
        // used.
        boostData.method_10548("multiplier", multiplier);
        boostData.method_10569("durationSeconds", durationSeconds);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(boostData));
        
        return stack;
    }
    
    /**
     * Cutoffs here are whole numbers, unlike the half-step base item choice. For example, 4.5
     * gives Epic, 5.0 gives Legendary and 1.5 gives Basic.
     */
    private static String getTierName(float multiplier) {
        if (multiplier >= 5.0f) return "Legendary";
        if (multiplier >= 4.0f) return "Epic";
        if (multiplier >= 3.0f) return "Rare";
        if (multiplier >= 2.0f) return "Common";
        return "Basic";
    }
    
    /**
     * Sends each help line as a separate feedback message with the second argument false. The
     * debug section at the end is appended only when the source has permission level 4.
     */
    private static void showHelp(class_2168 source) {
        // Header
        source.method_9226(() -> class_2561.method_43470("§6=== Experience Boost Mod Help ==="), false);
        // Empty literal lines act as spacers between the sections.
        source.method_9226(() -> class_2561.method_43470(""), false);
        
        // Basic commands
        source.method_9226(() -> class_2561.method_43470("§e/expboost help"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Shows this help menu with all available commands"), false);
        source.method_9226(() -> class_2561.method_43470(""), false);
        
        source.method_9226(() -> class_2561.method_43470("§e/expboost info"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Displays current active boost status and queue"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Shows multiplier, remaining time, and queued boosts"), false);
        source.method_9226(() -> class_2561.method_43470(""), false);
        
        source.method_9226(() -> class_2561.method_43470("§e/expboost <multiplier> <duration>"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Activates an experience boost for all players"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Multiplier: 1.0x to 5.0x (how much XP is multiplied)"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Duration: Time in seconds the boost lasts"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Example: §f/expboost 3 300 §7→ 3x XP for 5 minutes"), false);
        source.method_9226(() -> class_2561.method_43470(""), false);
        
        source.method_9226(() -> class_2561.method_43470("§e/expboost reset <multiplier>"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Removes a specific boost from active or queue"), false);
        source.method_9226(() -> class_2561.method_43470("  §7If active boost removed, next queued boost activates"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Example: §f/expboost reset 3.0 §7→ Removes 3x boost"), false);
        source.method_9226(() -> class_2561.method_43470(""), false);
        
        // Give command
        source.method_9226(() -> class_2561.method_43470("§e/expboost give <player> <mult> <duration> [amount]"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Creates and gives custom experience crystals to a player"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Player can right-click crystal to activate the boost"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Amount is optional (default: 1 crystal)"), false);
        source.method_9226(() -> class_2561.method_43470("  §7Example: §f/expboost give Steve 4.5 900 2"), false);
        source.method_9226(() -> class_2561.method_43470("  §7→ Gives Steve 2 crystals with 4.5x boost for 15 minutes each"), false);
        source.method_9226(() -> class_2561.method_43470(""), false);
        
        // Pre-made items section
        source.method_9226(() -> class_2561.method_43470("§a=== Pre-made Crystal Items ==="), false);
        source.method_9226(() -> class_2561.method_43470("§7These give players crystals they can right-click to activate:"), false);
        source.method_9226(() -> class_2561.method_43470("§f/give @s expboostmod:exp_booster_crystal_2x"), false);
        source.method_9226(() -> class_2561.method_43470("  §7→ 2x experience crystal lasting 600 seconds (10 minutes)"), false);
        source.method_9226(() -> class_2561.method_43470("§f/give @s expboostmod:exp_booster_crystal_3x"), false);
        source.method_9226(() -> class_2561.method_43470("  §7→ 3x experience crystal lasting 600 seconds (10 minutes)"), false);
        source.method_9226(() -> class_2561.method_43470("§f/give @s expboostmod:exp_booster_crystal_4x"), false);
        source.method_9226(() -> class_2561.method_43470("  §7→ 4x experience crystal lasting 600 seconds (10 minutes)"), false);
        source.method_9226(() -> class_2561.method_43470("§f/give @s expboostmod:exp_booster_crystal_5x"), false);
        source.method_9226(() -> class_2561.method_43470("  §7→ 5x experience crystal lasting 600 seconds (10 minutes)"), false);
        source.method_9226(() -> class_2561.method_43470(""), false);
        
        // Shiny booster items section
        source.method_9226(() -> class_2561.method_43470("§d=== Shiny Booster Crystals ==="), false);
        source.method_9226(() -> class_2561.method_43470("§7Activate shiny rate boosts (requires shinyboost mod/plugin):"), false);
        source.method_9226(() -> class_2561.method_43470("§f/give @s expboostmod:shiny_booster_crystal_5x"), false);
        source.method_9226(() -> class_2561.method_43470("  §7→ 5x shiny rate crystal lasting 600 seconds (10 minutes)"), false);
        source.method_9226(() -> class_2561.method_43470("§f/give @s expboostmod:shiny_booster_crystal_10x"), false);
        source.method_9226(() -> class_2561.method_43470("  §7→ 10x shiny rate crystal lasting 600 seconds (10 minutes)"), false);
        source.method_9226(() -> class_2561.method_43470("§f/give @s expboostmod:shiny_booster_crystal_15x"), false);
        source.method_9226(() -> class_2561.method_43470("  §7→ 15x shiny rate crystal lasting 600 seconds (10 minutes)"), false);
        source.method_9226(() -> class_2561.method_43470("§f/give @s expboostmod:shiny_booster_crystal_20x"), false);
        source.method_9226(() -> class_2561.method_43470("  §7→ 20x shiny rate crystal lasting 600 seconds (10 minutes)"), false);
        // This line belongs to the shiny section and applies to all four shiny crystals above it.
        source.method_9226(() -> class_2561.method_43470("  §7→ Executes: /shinyboost <multiplier> 600"), false);
        source.method_9226(() -> class_2561.method_43470(""), false);
        
        // How it works section
        source.method_9226(() -> class_2561.method_43470("§b=== How It Works ==="), false);
        source.method_9226(() -> class_2561.method_43470("§7• When Pokemon gain XP, it's multiplied by active boost"), false);
        source.method_9226(() -> class_2561.method_43470("§7• Players see boost notification above hotbar 3 seconds later"), false);
        source.method_9226(() -> class_2561.method_43470("§7• Multiple boosts queue automatically - no overlap"), false);
        source.method_9226(() -> class_2561.method_43470("§7• Boss bar shows active boost time and multiplier"), false);
        source.method_9226(() -> class_2561.method_43470("§7• Boosts persist through server restarts"), false);
        
        // Admin commands (level 4+)
        if (source.method_9259(4)) {
            // Level 3 sources can run the debug and test commands, but they see this section only
            // with level 4.
            source.method_9226(() -> class_2561.method_43470(""), false);
            source.method_9226(() -> class_2561.method_43470("§c=== Debug Commands (Level 4+ Only) ==="), false);
            source.method_9226(() -> class_2561.method_43470("§c/expboost debug §7- Enable/disable debug chat messages (player)"), false);
            source.method_9226(() -> class_2561.method_43470("§c/expboost debug §7- Show internal boost manager status (console)"), false);
            source.method_9226(() -> class_2561.method_43470("§c/testexp <amount> §7- Test XP calculation"), false);
            source.method_9226(() -> class_2561.method_43470("§c/testexp testnotification §7- Test action bar notification"), false);
        }
    }
    
    // Process all delayed notifications
    private static void processDelayedNotifications(MinecraftServer server) {
        // Explicit iterators let entries be removed during the walk without a
        // ConcurrentModificationException. Each call stands for one tick: every pending message
        // loses one tick, and those at zero or below are shown and removed.
        Iterator<Map.Entry<UUID, List<PendingExpNotification>>> playerIterator = pendingNotifications.entrySet().iterator();
        
        while (playerIterator.hasNext()) {
            Map.Entry<UUID, List<PendingExpNotification>> entry = playerIterator.next();
            UUID playerId = entry.getKey();
            List<PendingExpNotification> notifications = entry.getValue();
            
            // Get player from server
            class_3222 player = server.method_3760().method_14602(playerId);
            // If the player is offline, the whole list is discarded, so messages queued before a
            // disconnect are never delivered, even after a rejoin.
            if (player == null) {
                // Player left the server, cleanup
                playerIterator.remove();
                continue;
            }
            
            Iterator<PendingExpNotification> notificationIterator = notifications.iterator();
            while (notificationIterator.hasNext()) {
                PendingExpNotification notification = notificationIterator.next();
                
                // Example: a message scheduled with 60 reaches 0 on the 60th call and is shown
                // during that same call.
                notification.ticksRemaining--;
                
                if (notification.ticksRemaining <= 0) {
                    // Time to show the notification
                    showExpBoostNotification(player, notification.pokemonName, notification.bonusExp, notification.multiplier);
                    // Removes the message through the iterator, so the surrounding loop keeps a
                    // valid position in the list.
                    notificationIterator.remove();
                }
            }
            
            // Remove player entry if no more notifications
            if (notifications.isEmpty()) {
                // Dropping empty lists keeps the map from keeping an entry for every player who
                // ever gained bonus XP.
                playerIterator.remove();
            }
        }
    }
    
    // Cleanup expired cooldowns
    private static void cleanupExpiredCooldowns(MinecraftServer server) {
        // Reads the tick value from method_30002's world and drops every entry whose end tick has
        // been reached. The item methods compare against the using player's own world, so this
        // pass only prunes entries and does not decide who may use a crystal.
        long currentTime = server.method_30002().method_8510();
        playerCooldowns.entrySet().removeIf(entry -> currentTime >= entry.getValue());
    }
    
    /**
     * Pre-made and custom experience crystals. A use calls ExpBoosterManager.activateBooster with
     * either the constructor values or the custom data written by createCustomCrystal, subject to
     * the shared cooldown.
     */
    public static class ExpBoosterItem extends class_1792 {
        private final float multiplier;
        private final int durationSeconds;
        
        public ExpBoosterItem(float multiplier, int durationSeconds) {
            super(new class_1792.class_1793().method_7889(16));
            this.multiplier = multiplier;
            this.durationSeconds = durationSeconds;
        }
        
        @Override
        public class_1269 method_7884(class_1838 context) {
            // Routes the context-based entry through method_7836 with the context's world, player
            // and hand, then converts the result with method_5467. Both entry points therefore
            // share the same cooldown, activation and consumption logic.
            return method_7836(context.method_8045(), context.method_8036(), context.method_20287()).method_5467();
        }
        
        @Override
        public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            // Proceeds only when world.field_9236 is false and the user is a class_3222. Every
            // other call returns method_22430 with the held stack untouched.
            if (!world.field_9236 && user instanceof class_3222 serverPlayer) {
                class_1799 stack = user.method_5998(hand);
                UUID playerId = serverPlayer.method_5667();
                // Uses the same clock as the end ticks stored in playerCooldowns, so the
                // subtraction below yields ticks.
                long currentTime = world.method_8510();
                
                // Check cooldown
                if (playerCooldowns.containsKey(playerId)) {
                    long cooldownEnd = playerCooldowns.get(playerId);
                    // A use exactly at cooldownEnd is allowed. Example: an end of 1040 and a time
                    // of 1030 leave 10 ticks, shown as 0.5 seconds; the stack is returned
                    // unconsumed and the cooldown is not extended.
                    if (currentTime < cooldownEnd) {
                        long remainingTicks = cooldownEnd - currentTime;
                        double remainingSeconds = remainingTicks / 20.0;
                        serverPlayer.method_7353(class_2561.method_43470(String.format(
                            "§cPlease wait %.1f seconds before using another crystal!", remainingSeconds))
                            .method_27692(class_124.field_1061), true);
                        return class_1271.method_22431(stack);
                    }
                }
                
                // With no manager, the use falls through to the pass result below without setting
                // a cooldown or consuming the item.
                if (expBoosterManager != null) {
                    // Custom crystals carry their own multiplier and duration
                    class_9279 customData = stack.method_57824(class_9334.field_49628);
                    // Custom crystals override both values. Pre-made ones use their constructor
                    // values; for example, the 3x item activates 3.0x for 600 seconds, which is
                    // 12000 ticks.
                    float boostMultiplier = customData != null ? customData.method_57461().method_10583("multiplier") : multiplier;
                    int boostSeconds = customData != null ? customData.method_57461().method_10550("durationSeconds") : durationSeconds;
                    // activateBooster extends, queues or starts a boost and saves before it
                    // returns. Its message is then broadcast with the player's name in front.
                    String message = expBoosterManager.activateBooster(boostMultiplier, boostSeconds * 20);
                    
                    // Set cooldown (2 seconds = 40 ticks)
                    playerCooldowns.put(playerId, currentTime + CRYSTAL_COOLDOWN_TICKS);
                    
                    // Announce to server
                    serverPlayer.method_5682().method_3760().method_43514(
                        class_2561.method_43470("§6" + serverPlayer.method_5477().getString() + " activated: " + message), false);
                    
                    // Play sound effect
                    world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), 
                        class_3417.field_14703, class_3419.field_15248, 1.0f, 1.0f);
                    
                    // Consume item (unless creative)
                    if (!user.method_31549().field_7477) {
                        stack.method_7934(1);
                    }
                    
                    // The returned stack is the same object that was just decremented, so the hand
                    // ends up holding one fewer crystal.
                    return class_1271.method_22427(stack);
                }
            }
            
            // Reached on the client, for non-class_3222 users, and when the manager is null.
            return class_1271.method_22430(user.method_5998(hand));
        }
        
        /**
         * Custom crystals already carry lore from createCustomCrystal, so the translated lines are
         * added only for stacks without the custom-name component. The three keys, .tooltip.1 to
         * .tooltip.3, are looked up under item.expboostmod. plus the id from getItemId.
         */
        @Override
        public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
            // Skip appending if item has custom name (custom crystals)
            if (stack.method_57826(class_9334.field_49631)) {
                return;
            }
            
            // Use translatable text keys for the default items
            String baseKey = "item." + MOD_ID + "." + getItemId();
            tooltip.add(class_2561.method_43471(baseKey + ".tooltip.1"));
            tooltip.add(class_2561.method_43471(baseKey + ".tooltip.2"));
            tooltip.add(class_2561.method_43471(baseKey + ".tooltip.3"));
        }
        
        /**
         * Exact float comparison holds because the pre-made multipliers 2.0 to 5.0 are whole
         * numbers passed as float literals. Any other value falls back to the 2x keys.
         */
        private String getItemId() {
            // Get the item ID based on multiplier for translations
            if (multiplier == 2.0f) return "exp_booster_crystal_2x";
            if (multiplier == 3.0f) return "exp_booster_crystal_3x";
            if (multiplier == 4.0f) return "exp_booster_crystal_4x";
            if (multiplier == 5.0f) return "exp_booster_crystal_5x";
            return "exp_booster_crystal_2x"; // fallback
        }
    }
    
    /**
     * Shiny crystals never touch ExpBoosterManager. Each use passes the text "shinyboost
     * <multiplier> <seconds>" to method_44252 together with the source from method_3739, and
     * shares the playerCooldowns map with the experience crystals.
     */
    public static class ShinyBoosterItem extends class_1792 {
        private final float multiplier;
        private final int durationSeconds;
        
        public ShinyBoosterItem(float multiplier, int durationSeconds) {
            super(new class_1792.class_1793().method_7889(16));
            this.multiplier = multiplier;
            this.durationSeconds = durationSeconds;
        }
        
        @Override
        public class_1269 method_7884(class_1838 context) {
            return method_7836(context.method_8045(), context.method_8036(), context.method_20287()).method_5467();
        }
        
        @Override
        public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            if (!world.field_9236 && user instanceof class_3222 serverPlayer) {
                class_1799 stack = user.method_5998(hand);
                UUID playerId = serverPlayer.method_5667();
                long currentTime = world.method_8510();
                
                // Check cooldown
                if (playerCooldowns.containsKey(playerId)) {
                    long cooldownEnd = playerCooldowns.get(playerId);
                    // Same cooldown rule as the experience crystals. Because the map is shared, an
                    // experience crystal used within the last 40 ticks also blocks this one.
                    if (currentTime < cooldownEnd) {
                        long remainingTicks = cooldownEnd - currentTime;
                        double remainingSeconds = remainingTicks / 20.0;
                        serverPlayer.method_7353(class_2561.method_43470(String.format(
                            "§cPlease wait %.1f seconds before using another booster!", remainingSeconds))
                            .method_27692(class_124.field_1061), true);
                        return class_1271.method_22431(stack);
                    }
                }
                
                // Execute the shinyboost command
                try {
                    // %s formats the boxed float with its toString form, so 5.0f gives "shinyboost
                    // 5.0 600" and 10.0f gives "shinyboost 10.0 600".
                    String command = String.format("shinyboost %s %d", multiplier, durationSeconds);
                    // If this call throws, the catch below logs the error, tells the player and
                    // returns the stack unconsumed with no cooldown set.
                    serverPlayer.method_5682().method_3734().method_44252(
                        serverPlayer.method_5682().method_3739(), command);
                    
                    // Set cooldown (2 seconds = 40 ticks)
                    playerCooldowns.put(playerId, currentTime + CRYSTAL_COOLDOWN_TICKS);
                    
                    // Show success message
                    serverPlayer.method_5682().method_3760().method_43514(
                        class_2561.method_43470(String.format("§d%s activated: Shiny boost %.1fx for %d seconds!", 
                            serverPlayer.method_5477().getString(), multiplier, durationSeconds)), false);
                    
                    // Play sound effect
                    world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), 
                        class_3417.field_15119, class_3419.field_15248, 1.0f, 1.2f);
                    
                    // Consume item (unless creative)
                    if (!user.method_31549().field_7477) {
                        stack.method_7934(1);
                    }
                    
                    return class_1271.method_22427(stack);
                } catch (Exception e) {
                    LOGGER.error("Failed to execute shinyboost command", e);
                    serverPlayer.method_7353(class_2561.method_43470("§cFailed to activate shiny boost - shinyboost command not available")
                        .method_27692(class_124.field_1061), false);
                    // method_22431 returns the same stack, so a failed dispatch costs the player
                    // nothing.
                    return class_1271.method_22431(stack);
                }
            }
            
            // Reached on the client and for non-class_3222 users.
            return class_1271.method_22430(user.method_5998(hand));
        }
        
        @Override
        public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
            // Unlike ExpBoosterItem, these lines are literal text built from the item's fields,
            // and they are added even when the stack has a custom name. Example: the 15x item
            // shows "Shiny Rate Multiplier: 15.0x" and "Duration: 600 seconds".
            tooltip.add(class_2561.method_43470("§dShiny Rate Multiplier: §6" + multiplier + "x").method_27692(class_124.field_1076));
            tooltip.add(class_2561.method_43470("§dDuration: §6" + durationSeconds + " seconds").method_27692(class_124.field_1076));
            tooltip.add(class_2561.method_43470("§7Right-click to activate shiny boost").method_27692(class_124.field_1080));
            tooltip.add(class_2561.method_43470("§8Requires shinyboost mod/plugin").method_27692(class_124.field_1063));
        }
    }
    
    /**
     * One boost: a fixed multiplier and a countdown in server ticks. Only the manager's
     * activeBooster is ticked, so queued boosters keep their full time until they are promoted.
     */
    public static class ExpBooster {
        private final float multiplier;
        private int remainingTicks;
        
        public ExpBooster(float multiplier, int durationTicks) {
            this.multiplier = multiplier;
            this.remainingTicks = durationTicks;
        }
        
        public void tick() {
            // Stops at zero, so ticking never drives remainingTicks negative. A booster created or
            // loaded with zero or fewer ticks counts as expired at once.
            if (remainingTicks > 0) {
                remainingTicks--;
            }
        }
        
        /**
         * Used to merge a new boost with the same multiplier into this one. No upper limit is
         * applied.
         */
        public void addTime(int additionalTicks) {
            this.remainingTicks += additionalTicks;
        }
        
        public boolean isExpired() {
            // Zero counts as expired, so a boost lasts exactly its starting number of tick calls.
            return remainingTicks <= 0;
        }
        
        public float getMultiplier() {
            return multiplier;
        }
        
        public int getRemainingTicks() {
            return remainingTicks;
        }
        
        /**
         * These key names are what fromNbt reads back, so the two must change together for
         * existing save files to keep loading.
         */
        public void writeToNbt(class_2487 nbt) {
            nbt.method_10548("multiplier", multiplier);
            nbt.method_10569("remainingTicks", remainingTicks);
        }
        
        /**
         * Rebuilds the booster with the remaining ticks as its new duration. The original length
         * is not stored per booster, which is why the manager saves initialDuration separately for
         * the active one.
         */
        public static ExpBooster fromNbt(class_2487 nbt) {
            float multiplier = nbt.method_10583("multiplier");
            int remainingTicks = nbt.method_10550("remainingTicks");
            return new ExpBooster(multiplier, remainingTicks);
        }
    }
    
    /**
     * Owns all boost state: at most one active booster, a first-in first-out queue of waiting
     * ones, the boss bar and its viewers, and the save file. Every mutating method ends by saving,
     * and tick drives expiry and promotion once per server tick.
     */
    public static class ExpBoosterManager {
        private static ExpBoosterManager instance;
        
        private ExpBooster activeBooster;
        /**
         * Boosters in activation order. activateBooster appends with offer, and promotion takes
         * the head with poll.
         */
        private final LinkedList<ExpBooster> queuedBoosters;
        private final class_3213 bossBar;
        /**
         * UUIDs already added to bossBar, used by addPlayer to avoid adding the same player twice.
         */
        private final Set<UUID> trackedPlayers;
        /**
         * Tick length the active booster had when it became active, plus any extensions. It is the
         * denominator of the bar's progress.
         */
        private int initialDuration;
        /**
         * The path is relative to the working directory, so the file lands under config in
         * whichever directory the server starts from.
         */
        private final File saveFile;
        /**
         * Counts ticks only while a boost is active and is not reset when a boost ends, so the
         * first autosave of a later boost can come sooner than 6000 ticks.
         */
        private int autosaveCounter = 0;
        private static final int AUTOSAVE_INTERVAL = 6000; // Save every 5 minutes (6000 ticks)
        
        private ExpBoosterManager() {
            // The bar starts with empty text and is hidden by the method_14091(false) call below.
            // updateBossBar fills in the text, and activation or loading makes the bar visible.
            this.bossBar = new class_3213(
                class_2561.method_43470("").method_27692(class_124.field_1054),
                class_1259.class_1260.field_5782,
                class_1259.class_1261.field_5795
            );
            this.trackedPlayers = new HashSet<>();
            this.queuedBoosters = new LinkedList<>();
            this.initialDuration = 0;
            this.bossBar.method_14091(false);
            
            // Initialize save file
            this.saveFile = new File("config/expboosters.nbt");
            // Runs last so loadData can rely on the bar, queue and file fields already set above.
            // An exception while loading is logged, and whatever was read before it stays in
            // place.
            loadData();
        }
        
        /**
         * Creates the manager, and so loads the save file, on the first call, then returns the
         * cached one on later calls.
         */
        public static ExpBoosterManager getInstance() {
            if (instance == null) {
                instance = new ExpBoosterManager();
            }
            return instance;
        }
        
        /**
         * Writes activeBooster and initialDuration only while a boost is active, and always writes
         * a queuedBoosters list, even an empty one, then overwrites the whole file. Any failure is
         * logged and swallowed, so a save problem never interrupts ticking or commands.
         */
        void saveData() {
            try {
                class_2487 root = new class_2487();
                
                // Save active booster
                if (activeBooster != null) {
                    class_2487 activeBoosterNbt = new class_2487();
                    activeBooster.writeToNbt(activeBoosterNbt);
                    root.method_10566("activeBooster", activeBoosterNbt);
                    // With no active booster this key is absent, and loadData reads it only inside
                    // the activeBooster branch.
                    root.method_10569("initialDuration", initialDuration);
                }
                
                // Save queued boosters
                class_2499 queueList = new class_2499();
                for (ExpBooster booster : queuedBoosters) {
                    class_2487 boosterNbt = new class_2487();
                    booster.writeToNbt(boosterNbt);
                    queueList.add(boosterNbt);
                }
                // Queue order is kept in the list, so loading restores promotion order.
                root.method_10566("queuedBoosters", queueList);
                
                // Ensure directory exists
                saveFile.getParentFile().mkdirs();
                
                // Write using try-with-resources
                try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                    class_2507.method_10634(root, fos);
                }
                
            } catch (Exception e) {
                LOGGER.error("Failed to save exp booster data", e);
            }
        }
        
        /**
         * A missing file means a fresh start with nothing active. An expired active booster is
         * still assigned, but the bar stays hidden until the next tick promotes or clears it,
         * while expired queued boosters are dropped.
         */
        private void loadData() {
            if (!saveFile.exists()) {
                return;
            }
            
            try {
                class_2487 root;
                try (FileInputStream fis = new FileInputStream(saveFile)) {
                    root = class_2507.method_10629(fis, class_2505.method_53898());
                }
                
                // Guards a null result from the reader and leaves the manager empty in that case.
                if (root == null) {
                    return;
                }
                
                // Load active booster
                if (root.method_10545("activeBooster")) {
                    class_2487 activeBoosterNbt = root.method_10562("activeBooster");
                    activeBooster = ExpBooster.fromNbt(activeBoosterNbt);
                    // Restores the progress denominator, so a resumed boost shows the fraction it
                    // had when saved. Example: saved with 6000 of 12000 ticks left, the bar
                    // resumes at 0.5.
                    initialDuration = root.method_10550("initialDuration");
                    
                    if (!activeBooster.isExpired()) {
                        bossBar.method_14091(true);
                        updateBossBar();
                    }
                }
                
                // Load queued boosters (10 = compound tag type)
                class_2499 queueList = root.method_10554("queuedBoosters", 10);
                // Clears the queue first, so loading replaces any queue already in memory instead
                // of adding to it.
                queuedBoosters.clear();
                for (int i = 0; i < queueList.size(); i++) {
                    class_2487 boosterNbt = queueList.method_10602(i);
                    ExpBooster booster = ExpBooster.fromNbt(boosterNbt);
                    // Queued boosters are never ticked, so one with zero ticks can only come from
                    // the file; such entries are dropped.
                    if (!booster.isExpired()) {
                        queuedBoosters.add(booster);
                    }
                }
                
            } catch (Exception e) {
                LOGGER.error("Failed to load exp booster data", e);
            }
        }
        
        /**
         * Merges by multiplier within 0.01: a match with the active boost extends it, a match with
         * a queued boost extends that one, and otherwise a new booster is appended; with nothing
         * active, the new one starts at once. Messages report ticks divided by 20 with integer
         * division, so 30 ticks reads as 1 second.
         */
        public String activateBooster(float multiplier, int durationTicks) {
            String result;
            
            if (activeBooster != null) {
                // Check if we should extend the active boost
                if (Math.abs(activeBooster.getMultiplier() - multiplier) < 0.01f) {
                    // Adding to initialDuration as well keeps the bar's progress meaningful.
                    // Example: with 6000 of 12000 ticks left, an extension of 12000 gives 18000 of
                    // 24000 and a bar at 0.75, where leaving initialDuration unchanged would put
                    // it at 1.5.
                    activeBooster.addTime(durationTicks);
                    initialDuration += durationTicks;
                    result = String.format("Extended active %.1fx boost by %d seconds!", 
                        multiplier, durationTicks/20);
                }
                // Check if we should extend a queued boost
                else {
                    // Only the first matching queued booster is extended. The early return skips
                    // updateBossBar because the bar's queue text lists multipliers only and would
                    // not change.
                    for (ExpBooster booster : queuedBoosters) {
                        if (Math.abs(booster.getMultiplier() - multiplier) < 0.01f) {
                            booster.addTime(durationTicks);
                            String queuedResult = String.format("Extended queued %.1fx boost by %d seconds!", 
                                multiplier, durationTicks/20);
                            saveData();
                            return queuedResult;
                        }
                    }
                    
                    // The position equals the queue size after appending, so with two boosters
                    // already waiting the new one reports Position: 3.
                    queuedBoosters.offer(new ExpBooster(multiplier, durationTicks));
                    result = String.format("Added %.1fx boost to queue! Position: %d", 
                        multiplier, queuedBoosters.size());
                }
            } else {
                // No active boost, make this one active
                activeBooster = new ExpBooster(multiplier, durationTicks);
                // A new active booster starts with its full duration as the denominator, so the
                // bar begins at 1.0.
                initialDuration = durationTicks;
                bossBar.method_14091(true);
                result = String.format("Activated %.1fx exp boost for %d seconds!", 
                    multiplier, durationTicks/20);
            }
            
            updateBossBar();
            // Saves on every path that reaches here; the queued-extension path saved before its
            // early return.
            saveData(); // Save state after changes
            return result;
        }
        
        /**
         * Called from the server tick hook once per tick. Only the active booster counts down;
         * promotion takes the head of the queue, and every transition saves immediately.
         */
        public void tick() {
            if (activeBooster != null) {
                // Autosaves every 6000 ticks, five minutes at 20 per second, counting only while a
                // boost is active.
                autosaveCounter++;
                if (autosaveCounter >= AUTOSAVE_INTERVAL) {
                    saveData();
                    LOGGER.info("Auto-saved exp booster data");
                    autosaveCounter = 0;
                }
                
                activeBooster.tick();
                
                // Expiry is checked right after the decrement, so a 40-tick boost is active for 40
                // calls and is replaced or cleared on the 40th.
                if (activeBooster.isExpired()) {
                    // Try to activate next booster from queue
                    if (!queuedBoosters.isEmpty()) {
                        activeBooster = queuedBoosters.poll();
                        // The promoted booster still has its full time, so that becomes the new
                        // denominator and the bar restarts at 1.0.
                        initialDuration = activeBooster.getRemainingTicks();
                        updateBossBar();
                        saveData();
                    } else {
                        // Clearing activeBooster returns getCurrentMultiplier to 1.0 from the next
                        // read onward.
                        activeBooster = null;
                        initialDuration = 0;
                        hideBossBar();
                        saveData();
                    }
                } else {
                    // Refreshes the text and progress on every tick, so the shown seconds step
                    // down once every 20 calls.
                    updateBossBar();
                }
            } else if (!queuedBoosters.isEmpty()) {
                // No active boost but we have queued ones
                activeBooster = queuedBoosters.poll();
                // Covers a queue with nothing active, for example after loading a file with no
                // active entry. The bar is made visible here because hideBossBar may have hidden
                // it.
                initialDuration = activeBooster.getRemainingTicks();
                bossBar.method_14091(true);
                updateBossBar();
                saveData();
            }
        }
        
        private void hideBossBar() {
            // Hides the bar without removing any viewers, so the players added earlier see it
            // again when the next boost shows it.
            bossBar.method_14091(false);
        }
        
        /**
         * The text shows the multiplier and the remaining time floored to whole seconds, followed
         * by the queued multipliers in order. Example: 3.0x with 6100 ticks left and 2.0x then
         * 4.0x queued reads "Exp Boost: 3.0x (5m 5s) | Queue: 2.0x → 4.0x".
         */
        private void updateBossBar() {
            if (activeBooster != null) {
                int remainingSeconds = activeBooster.getRemainingTicks() / 20;
                int minutes = remainingSeconds / 60;
                int seconds = remainingSeconds % 60;
                
                StringBuilder boosterText = new StringBuilder(String.format(
                    "Exp Boost: %.1fx (%dm %ds)", 
                    activeBooster.getMultiplier(), 
                    minutes, seconds
                ));
                
                // Add queue information if there are queued boosters
                if (!queuedBoosters.isEmpty()) {
                    StringBuilder queueInfo = new StringBuilder(" | Queue: ");
                    Iterator<ExpBooster> it = queuedBoosters.iterator();
                    while (it.hasNext()) {
                        ExpBooster booster = it.next();
                        queueInfo.append(String.format("%.1fx", booster.getMultiplier()));
                        // The arrow goes only between entries, never after the last one.
                        if (it.hasNext()) {
                            queueInfo.append(" → ");
                        }
                    }
                    boosterText.append(queueInfo);
                }
                
                bossBar.method_5413(class_2561.method_43470(boosterText.toString()).method_27692(class_124.field_1054));
                // Progress is the remaining ticks over initialDuration, falling from 1.0 at
                // activation to 0 at expiry.
                bossBar.method_5408((float) activeBooster.getRemainingTicks() / initialDuration);
            }
        }
        
        public void addPlayer(class_3222 player) {
            // Adds the player to the bar only once per tracked UUID, even if this is called again
            // before removePlayer.
            if (!trackedPlayers.contains(player.method_5667())) {
                trackedPlayers.add(player.method_5667());
                bossBar.method_14088(player);
            }
        }
        
        public void removePlayer(class_3222 player) {
            // Always removes the player from both the set and the bar, so calling it for an
            // untracked player is harmless.
            trackedPlayers.remove(player.method_5667());
            bossBar.method_14089(player);
        }
        
        /**
         * 1.0 means no boost and is the neutral factor for multiplying XP. Callers get it whenever
         * activeBooster is null, even if boosts are queued.
         */
        public float getCurrentMultiplier() {
            return activeBooster != null ? activeBooster.getMultiplier() : 1.0f;
        }
        
        /**
         * Removes the active boost if its multiplier matches within 0.01, discarding its remaining
         * time and promoting the queue head. Otherwise it removes only the first matching queued
         * boost and leaves the active one running.
         */
        public String removeBooster(float multiplier) {
            if (activeBooster != null && Math.abs(activeBooster.getMultiplier() - multiplier) < 0.01f) {
                // If next boost is queued, activate it
                if (!queuedBoosters.isEmpty()) {
                    // The promoted booster's remaining ticks become the new denominator, exactly
                    // as in tick.
                    activeBooster = queuedBoosters.poll();
                    initialDuration = activeBooster.getRemainingTicks();
                    updateBossBar();
                    saveData();
                    return String.format("Removed %.1fx boost. Next boost activated!", multiplier);
                } else {
                    // No more boosts, deactivate the manager entirely
                    activeBooster = null;
                    initialDuration = 0;
                    hideBossBar();
                    saveData();
                    return String.format("Removed %.1fx boost. No more boosts in queue.", multiplier);
                }
            }
            
            // If boost isn't active, try to remove it from queue
            Iterator<ExpBooster> iterator = queuedBoosters.iterator();
            while (iterator.hasNext()) {
                ExpBooster booster = iterator.next();
                if (Math.abs(booster.getMultiplier() - multiplier) < 0.01f) {
                    iterator.remove();
                    // The queue text in the bar lists multipliers, so removing one changes the
                    // text and needs a refresh.
                    updateBossBar(); // Update boss bar to reflect queue changes
                    saveData();
                    return String.format("Removed queued %.1fx boost!", multiplier);
                }
            }
            
            // Nothing is changed or saved when no booster matches.
            return String.format("No boost with multiplier %.1fx was found.", multiplier);
        }
        
        /**
         * Times are floored to whole seconds and shown as minutes and seconds. Queued entries are
         * listed in promotion order, numbered from 1, each with its full stored time, and the
         * queued section is built the same way whether or not a boost is active.
         */
        public String getBoosterInfo() {
            StringBuilder info = new StringBuilder();
            info.append("Current experience multipliers:\n");
            
            // Show active boost
            if (activeBooster != null) {
                // Example: 6100 ticks left gives 305 seconds, shown as 5m 5s.
                int remainingSeconds = activeBooster.getRemainingTicks() / 20;
                int minutes = remainingSeconds / 60;
                int seconds = remainingSeconds % 60;
                
                info.append(String.format("Active: %.1fx boost with %dm %ds remaining", 
                    activeBooster.getMultiplier(), minutes, seconds));
                
                // Show queue if there are boosts waiting
                if (!queuedBoosters.isEmpty()) {
                    info.append("\nQueued boosts:\n");
                    int position = 1;
                    
                    for (ExpBooster booster : queuedBoosters) {
                        int boostSeconds = booster.getRemainingTicks() / 20;
                        int boostMinutes = boostSeconds / 60;
                        int boostRemainingSeconds = boostSeconds % 60;
                        
                        info.append(String.format("%d. %.1fx for %dm %ds\n", 
                            position++, booster.getMultiplier(), boostMinutes, boostRemainingSeconds));
                    }
                }
            } else {
                // Reports the neutral 1x that getCurrentMultiplier returns while nothing is
                // active.
                info.append("No active boosts. Default multiplier: 1x");
                
                // Show queued boosts even without active boost
                if (!queuedBoosters.isEmpty()) {
                    info.append("\nQueued boosts:\n");
                    int position = 1;
                    
                    for (ExpBooster booster : queuedBoosters) {
                        int boostSeconds = booster.getRemainingTicks() / 20;
                        int boostMinutes = boostSeconds / 60;
                        int boostRemainingSeconds = boostSeconds % 60;
                        
                        info.append(String.format("%d. %.1fx for %dm %ds\n", 
                            position++, booster.getMultiplier(), boostMinutes, boostRemainingSeconds));
                    }
                }
            }
            
            return info.toString();
        }
    }
}

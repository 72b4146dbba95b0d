/*
 * Scales the experience value passed into a Cobblemon Pokemon's addExperience by the booster
 * manager's current multiplier, at the start of that method, so the rest of the method works with
 * the boosted amount. When the multiplier is above 1, it rounds the boosted value, reports the
 * bonus to the owning player through a scheduled notification and an optional debug line, and logs
 * the change. Otherwise the original value passes through unchanged.
 */
package com.g2806.boostmod.mixin;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.g2806.boostmod.ExpBoostMod;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Mixin to intercept Pokemon experience gain in Cobblemon
 * Modifies the experience amount before it's applied to Pokemon
 */
@Mixin(value = Pokemon.class, remap = false)
public class CobblemonExpMixin {

    /**
     * Modify the experience amount before it's applied
     * Intercepts addExperience at the head of the method, so the base exp is captured
     */
    @ModifyVariable(
            method = "addExperience",
            at = @At("HEAD"),
            argsOnly = true,
            remap = false
    )
    private int modifyExperienceGain(int experience) {
        // Check if we have an active exp booster
        if (ExpBoostMod.getExpBoosterManager() != null) {
            float currentMultiplier = ExpBoostMod.getExpBoosterManager().getCurrentMultiplier();

            // The double cast is needed because the mixin class is not a Pokemon at compile time;
            // at runtime this is the Pokemon whose addExperience was entered.
            Pokemon pokemon = (Pokemon) (Object) this;
            class_3222 player = pokemon.getOwnerPlayer();

            // Multipliers of exactly 1 or below leave experience untouched, so this hook never
            // lowers a gain.
            if (currentMultiplier > 1.0f) {
                // Rounds to the nearest integer: 25 exp at 1.5x gives 37.5, which Math.round turns
                // into 38, a bonus of 13.
                int modifiedExp = Math.round(experience * currentMultiplier);
                int bonusExp = modifiedExp - experience;

                // Without an owning player the boost still applies, but no player messages or
                // notifications are sent.
                if (player != null) {
                    UUID playerUuid = player.method_5667();

                    // Show debug info if enabled
                    if (ExpBoostMod.isDebugEnabled(playerUuid)) {
                        player.method_7353(
                                class_2561.method_43470("§7[EXP DEBUG] " + pokemon.getDisplayName().getString() +
                                        " - Base XP: " + experience + " | Multiplier: " + currentMultiplier +
                                        "x | Final XP: " + modifiedExp)
                                        .method_27692(class_124.field_1080),
                                false
                        );
                    }

                    // Use delayed notification system
                    ExpBoostMod.scheduleDelayedExpNotification(
                            player,
                            pokemon.getDisplayName().getString(),
                            bonusExp,
                            currentMultiplier
                    );
                }

                // Logged for every boosted gain, whether or not the Pokemon has an owning player.
                ExpBoostMod.LOGGER.info("Applied {}x exp multiplier to {}: {} -> {} (+{} bonus)",
                        currentMultiplier, pokemon.getDisplayName().getString(), experience, modifiedExp, bonusExp);

                return modifiedExp;
            } else {
                // Debug mode: show exp gain without multiplier
                if (player != null) {
                    UUID playerUuid = player.method_5667();
                    if (ExpBoostMod.isDebugEnabled(playerUuid)) {
                        player.method_7353(
                                class_2561.method_43470("§7[EXP DEBUG] " + pokemon.getDisplayName().getString() +
                                        " - XP Gained: " + experience + " (No boost active)")
                                        .method_27692(class_124.field_1080),
                                false
                        );
                    }
                }
            }
        }

        // Reached when there is no manager or no boost is active; the value is returned unchanged.
        return experience;
    }
}

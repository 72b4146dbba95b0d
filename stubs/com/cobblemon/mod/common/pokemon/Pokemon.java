// Stand-in for Cobblemon's Pokemon: a named Pokemon of a player, whose experience grows through addExperience
// (the method that CobblemonExpMixin modifies).
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

public class Pokemon {
    private final String name;
    private final class_3222 owner;
    private int experience;

    public Pokemon(String name, class_3222 owner) {
        this.name = name;
        this.owner = owner;
    }

    public class_3222 getOwnerPlayer() {
        return owner;
    }

    public class_5250 getDisplayName() {
        return class_2561.method_43470(name);
    }

    public void addExperience(int xp) {
        experience += xp;
    }

    public int getExperience() {
        return experience;
    }
}

// Stand-in for Minecraft's MinecraftServer: its players, commands, console source and overworld, and its ticks.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_1937 overworld = new class_1937();

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_2168 method_3739() {
        return new class_2168(this, null, 4);
    }

    public class_1937 method_30002() {
        return overworld;
    }

    /**
     * Only the start-of-tick event fires here; Minecraft also ticks its worlds and fires the
     * end-of-tick event.
     */
    public void tick() {
        ServerTickEvents.START_SERVER_TICK.invoke(listener -> listener.accept(this));
        overworld.time++;
    }
}

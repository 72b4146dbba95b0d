// Stand-in for Minecraft's ServerCommandSource (class_2168): the console or a player, with a permission level.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public record class_2168(MinecraftServer server, class_3222 player, int level) {
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /**
     * broadcastToOps is ignored; Minecraft also relays the feedback to operators when it is true.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get().getString());
    }

    public void method_9213(class_2561 message) {
        send("[error] " + message.getString());
    }

    private void send(String message) {
        if (player != null) {
            player.method_7353(class_2561.method_43470(message), false);
        } else {
            System.out.println(message);
        }
    }

    public class_1297 method_9228() {
        return player;
    }

    public MinecraftServer method_9211() {
        return server;
    }
}

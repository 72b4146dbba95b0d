// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server, with a permission level;
// what the player is sent is printed with the player's name.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public final int permissionLevel;

    public class_3222(MinecraftServer server, String name, int permissionLevel) {
        super(name, server.method_30002());
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[" + method_5477().getString() + (overlay ? " action bar] " : "] ") + message.getString());
    }
}

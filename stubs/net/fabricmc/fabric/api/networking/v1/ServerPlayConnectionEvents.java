// Stand-in for Fabric API's ServerPlayConnectionEvents: players joining and leaving.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public interface Join {
        void onPlayReady(class_3244 handler, Object sender, MinecraftServer server);
    }

    public static final Event<Join> JOIN = new Event<>();
    /**
     * A BiConsumer here; Fabric API uses its own Disconnect interface.
     */
    public static final Event<BiConsumer<class_3244, MinecraftServer>> DISCONNECT = new Event<>();
}

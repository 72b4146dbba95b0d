// Stand-in for Minecraft's PlayerManager (class_3324): the online players, and broadcasts to them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    public final List<class_3222> players = new ArrayList<>();

    /**
     * Only printed, with overlay ignored, where Minecraft sends it to every player.
     */
    public void method_43514(class_2561 message, boolean overlay) {
        System.out.println("[Broadcast] " + message.getString());
    }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(p -> p.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public class_3222 method_14566(String name) {
        return players.stream().filter(p -> p.method_5477().getString().equals(name)).findFirst().orElse(null);
    }
}

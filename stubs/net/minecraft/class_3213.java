// Stand-in for Minecraft's ServerBossBar (class_3213): the players it is shown to, and whether it is visible.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3213 extends class_1259 {
    public static final List<class_3213> BARS = new ArrayList<>();

    private final List<class_3222> players = new ArrayList<>();
    /**
     * Starts hidden, unlike Minecraft's ServerBossBar, which starts visible.
     */
    private boolean visible;

    public class_3213(class_2561 name, class_1260 color, class_1261 style) {
        super(name);
        BARS.add(this);
    }

    public void method_14091(boolean visible) {
        if (this.visible != visible) {
            System.out.println("Boss bar " + (visible ? "shown" : "hidden"));
        }
        this.visible = visible;
    }

    public void method_14088(class_3222 player) {
        players.add(player);
    }

    public void method_14089(class_3222 player) {
        players.remove(player);
    }

    /** What the player's screen shows of this bar, or null when it is not shown to the player. */
    public String shownTo(class_3222 player) {
        return visible && players.contains(player) ? name.getString() + " (" + Math.round(percent * 100) + "%)" : null;
    }
}

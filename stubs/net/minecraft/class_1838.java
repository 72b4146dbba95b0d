// Stand-in for Minecraft's ItemUsageContext (class_1838): who uses an item on a block, and with which hand.
package net.minecraft;

public record class_1838(class_1657 player, class_1268 hand) {
    public class_1937 method_8045() {
        return player.method_37908();
    }

    public class_1657 method_8036() {
        return player;
    }

    public class_1268 method_20287() {
        return hand;
    }
}

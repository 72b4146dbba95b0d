// Stand-in for Minecraft's PlayerEntity (class_1657): identity, position, inventory, hand and abilities.
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_1297 {
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final class_1937 world;
    private final class_1661 inventory = new class_1661();
    private final class_1656 abilities = new class_1656();
    public class_1799 mainHand = class_1799.EMPTY;

    protected class_1657(String name, class_1937 world) {
        this.name = name;
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /**
     * Fixed position here; Minecraft returns the entity's coordinates.
     */
    public double method_23317() {
        return 0.5;
    }

    public double method_23318() {
        return 64.0;
    }

    public double method_23321() {
        return 0.5;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    /**
     * Hand ignored here, unlike Minecraft's off-hand lookup.
     */
    public class_1799 method_5998(class_1268 hand) {
        return mainHand;
    }

    public void method_7328(class_1799 stack, boolean retainOwnership) {
        System.out.println(name + " dropped " + stack);
    }
}

// Stand-in for Minecraft's NbtComponent (class_9279): custom data of an item stack.
package net.minecraft;

public record class_9279(class_2487 nbt) {
    /**
     * Shares the compound, while Minecraft copies it here and again when it is read.
     */
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt);
    }

    public class_2487 method_57461() {
        return nbt;
    }
}

// Stand-in for Minecraft's PlayerInventory (class_1661): 36 slots of stacks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    public final List<class_1799> stacks = new ArrayList<>();

    /**
     * Never merges stacks, unlike Minecraft's insertStack.
     */
    public boolean method_7394(class_1799 stack) {
        stacks.removeIf(class_1799::method_7960);
        if (stacks.size() >= 36) {
            return false;
        }
        stacks.add(stack);
        return true;
    }
}

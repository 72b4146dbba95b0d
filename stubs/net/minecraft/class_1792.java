// Stand-in for Minecraft's Item (class_1792): settings, and the use and tooltip methods an item overrides.
package net.minecraft;

import java.util.List;

public class class_1792 {
    public static class class_1793 {
        /**
         * maxCount is dropped here; Minecraft's Item.Settings keeps it as the stack limit.
         */
        public class_1793 method_7889(int maxCount) {
            return this;
        }
    }

    public interface class_9635 {
    }

    public class_1792(class_1793 settings) {
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.PASS;
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.namespace() + "." + id.path();
    }
}

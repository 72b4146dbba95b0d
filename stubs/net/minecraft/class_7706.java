// Stand-in for Minecraft's ItemGroups (class_7706): the key of the item group the mod adds its crystals to.
package net.minecraft;

public class class_7706 {
    public static final class_2960 field_41060 = class_2960.method_60655("minecraft", "ingredients");
}

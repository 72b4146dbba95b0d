// Stand-in for Minecraft's SoundEvents (class_3417): the sounds the mod plays, named by their fields.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_15119 = new class_3414("field_15119");
    public static final class_3414 field_14703 = new class_3414("field_14703");
    public static final class_3414 field_14709 = new class_3414("field_14709");
    public static final class_3414 field_14627 = new class_3414("field_14627");
}

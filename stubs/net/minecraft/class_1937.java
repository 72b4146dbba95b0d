// Stand-in for Minecraft's World (class_1937): server side, its time, and sounds played in it.
package net.minecraft;

public class class_1937 {
    /**
     * Always server side here; Minecraft's World can also be a client world.
     */
    public final boolean field_9236 = false;
    public long time;

    public long method_8510() {
        return time;
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {
        System.out.println("Sound " + sound.id() + " at " + x + " " + y + " " + z + " volume " + volume + " pitch " + pitch);
    }
}

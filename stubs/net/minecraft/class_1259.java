// Stand-in for Minecraft's BossBar (class_1259): a name and a filled fraction.
package net.minecraft;

public abstract class class_1259 {
    public enum class_1260 { field_5782 }

    public enum class_1261 { field_5795 }

    protected class_2561 name;
    protected float percent = 1.0f;

    protected class_1259(class_2561 name) {
        this.name = name;
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    public void method_5408(float percent) {
        this.percent = percent;
    }
}

// Stand-in for Minecraft's NbtCompound (class_2487): named values, read back as 0 or empty when absent.
package net.minecraft;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class class_2487 implements Serializable {
    private final Map<String, Object> values = new HashMap<>();

    public void method_10548(String key, float value) {
        values.put(key, value);
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public void method_10566(String key, Object element) {
        values.put(key, element);
    }

    public float method_10583(String key) {
        // Only stored floats count; Minecraft converts any number, so int 3 reads 3.0 there, 0.0
        // here.
        return values.get(key) instanceof Float value ? value : 0.0f;
    }

    public int method_10550(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 value ? value : new class_2487();
    }

    public class_2499 method_10554(String key, int type) {
        return values.get(key) instanceof class_2499 value ? value : new class_2499();
    }
}

// Stand-in for Minecraft's MutableText (class_5250): a literal, or a key looked up in the mod's en_us lang file.
package net.minecraft;

import com.google.gson.Gson;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_5250 implements class_2561 {
    private static Map<String, String> language;

    private final String literal;
    private final String key;

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    /**
     * The formatting argument is ignored and the text is returned unchanged, whereas Minecraft's
     * MutableText.formatted adds it to the text's style.
     */
    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    @Override
    public String getString() {
        return literal != null ? literal : language().getOrDefault(key, key);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try (Reader reader = new InputStreamReader(
                    class_5250.class.getResourceAsStream("/assets/expboostmod/lang/en_us.json"), StandardCharsets.UTF_8)) {
                language.putAll(new Gson().fromJson(reader, Map.class));
            } catch (Exception e) {
                System.err.println("No lang file: " + e);
            }
        }
        return language;
    }
}

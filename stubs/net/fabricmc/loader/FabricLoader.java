// Stand-in for Fabric Loader: finds each fabric.mod.json on the class path and runs the mods' `main` entrypoints.
package net.fabricmc.loader;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private FabricLoader() {
    }

    static List<ModMetadata> mods() {
        List<ModMetadata> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    // Only string entrypoints are read; fabric.mod.json also allows {adapter,
                    // value} objects, which Fabric Loader accepts.
                    mods.add(new Gson().fromJson(reader, ModMetadata.class));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    public static void runEntrypoints() {
        for (ModMetadata mod : mods()) {
            for (String className : mod.entrypoints.getOrDefault("main", List.of())) {
                try {
                    ((ModInitializer) Class.forName(className).getDeclaredConstructor().newInstance()).onInitialize();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not run the entrypoint " + className + " of " + mod.id, e);
                }
            }
        }
    }
}

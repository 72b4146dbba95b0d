// Part of the Fabric Loader stand-in: what it reads of a mod's fabric.mod.json.
package net.fabricmc.loader;

import java.util.List;
import java.util.Map;

public class ModMetadata {
    String id;
    /**
     * Entries are read as strings only; fabric.mod.json also allows object entries here.
     */
    Map<String, List<String>> entrypoints;
    List<String> mixins;
}

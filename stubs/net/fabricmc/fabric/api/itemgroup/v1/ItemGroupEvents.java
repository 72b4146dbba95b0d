// Stand-in for Fabric API's ItemGroupEvents: one modify-entries event an item group.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2960;

public final class ItemGroupEvents {
    private static final Map<class_2960, Event<Consumer<FabricItemGroupEntries>>> MODIFY_ENTRIES = new HashMap<>();

    public static Event<Consumer<FabricItemGroupEntries>> modifyEntriesEvent(class_2960 group) {
        // Keyed by Identifier; Fabric API uses the group's RegistryKey.
        return MODIFY_ENTRIES.computeIfAbsent(group, key -> new Event<>());
    }
}

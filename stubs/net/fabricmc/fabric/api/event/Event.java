// Stand-in for Fabric API's Event: the listeners registered on it, called by the host where a server would.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * Fabric's Event has no such method; callers there go through invoker().
     */
    public void invoke(Consumer<T> call) {
        listeners.forEach(call);
    }
}

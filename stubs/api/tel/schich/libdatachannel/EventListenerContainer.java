// Stand-in for the libdatachannel Java binding's event containers: handlers registered for one kind of event.
package tel.schich.libdatachannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class EventListenerContainer<T> {
    static final Logger LOGGER = Logger.getLogger("tel.schich.libdatachannel.LibDataChannel");

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** A handler that throws is logged and the next one still runs, as a native callback cannot throw into the library. */
    void fire(Consumer<T> call) {
        for (T listener : listeners) {
            try {
                call.accept(listener);
            } catch (RuntimeException e) {
                LOGGER.log(Level.WARNING, "Event handler failed", e);
            }
        }
    }
}

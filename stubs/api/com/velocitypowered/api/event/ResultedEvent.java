// Stand-in for Velocity's ResultedEvent (Velocity API): an event whose outcome listeners can read.
package com.velocitypowered.api.event;

import java.util.Objects;
import java.util.Optional;
import net.kyori.adventure.text.Component;

public interface ResultedEvent<R> {
    R getResult();

    /** Allowed, or denied with a reason shown to the player. */
    final class ComponentResult {
        private final Component reason;

        private ComponentResult(Component reason) {
            this.reason = reason;
        }

        public static ComponentResult allowed() {
            return new ComponentResult(null);
        }

        public static ComponentResult denied(Component reason) {
            return new ComponentResult(Objects.requireNonNull(reason, "reason"));
        }

        public boolean isAllowed() {
            return reason == null;
        }

        public Optional<Component> getReasonComponent() {
            return Optional.ofNullable(reason);
        }
    }
}

// Stand-in for the libdatachannel Java binding's data channel callbacks.
package tel.schich.libdatachannel;

import java.nio.ByteBuffer;

public interface DataChannelCallback {
    @FunctionalInterface
    interface Open {
        void handleOpen(DataChannel channel);
    }

    @FunctionalInterface
    interface Closed {
        void handleClosed(DataChannel channel);
    }

    @FunctionalInterface
    interface Error {
        void handleError(DataChannel channel, String error);
    }

    /** The loopback transport carries binary messages only. */
    @FunctionalInterface
    interface Message {
        void handleBinary(DataChannel channel, ByteBuffer message);

        static Message handleBinary(Message handler) {
            return handler;
        }
    }
}

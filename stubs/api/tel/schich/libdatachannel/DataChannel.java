// Stand-in for the libdatachannel Java binding's DataChannel: messages travel as length-prefixed frames over a loopback TCP socket.
package tel.schich.libdatachannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DataChannel implements AutoCloseable {
    public final EventListenerContainer<DataChannelCallback.Open> onOpen = new EventListenerContainer<>();
    public final EventListenerContainer<DataChannelCallback.Closed> onClosed = new EventListenerContainer<>();
    public final EventListenerContainer<DataChannelCallback.Error> onError = new EventListenerContainer<>();
    public final EventListenerContainer<DataChannelCallback.Message> onMessage = new EventListenerContainer<>();

    private final PeerConnection peer;
    private final String label;
    /** The offerer's side: where the answerer connects, named in the offer. */
    final ServerSocket listener;
    private volatile Socket socket;
    private DataOutputStream out;
    private volatile boolean open;
    private final AtomicBoolean closed = new AtomicBoolean();

    DataChannel(PeerConnection peer, String label, ServerSocket listener) {
        this.peer = peer;
        this.label = label;
        this.listener = listener;
    }

    public String label() {
        return label;
    }

    public boolean isOpen() {
        return open;
    }

    /** Sends the buffer's remaining bytes as one message; the buffer's position is left where it was. */
    public void sendMessage(ByteBuffer message) {
        ByteBuffer copy = message.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        synchronized (this) {
            if (!open) {
                throw new IllegalStateException("Data channel " + label + " is not open");
            }
            try {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                dropped(e);
                throw new IllegalStateException("Data channel " + label + " failed to send: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void close() {
        dropped(null);
    }

    boolean isClosed() {
        return closed.get();
    }

    boolean isConnected() {
        return socket != null;
    }

    void attach(Socket socket) throws IOException {
        socket.setTcpNoDelay(true);
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        this.socket = socket;
        if (closed.get()) {
            socket.close();
        }
    }

    /** On the peer's event thread: open fires before the first message is read, so no message comes before it. */
    void opened() {
        if (closed.get() || open) {
            return;
        }
        open = true;
        onOpen.fire(handler -> handler.handleOpen(this));
        Thread reader = new Thread(this::readMessages, "libdatachannel-channel-" + label);
        reader.setDaemon(true);
        reader.start();
    }

    private void readMessages() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                int length = in.readInt();
                if (length < 0) {
                    throw new IOException("Bad frame length " + length);
                }
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                peer.post(() -> onMessage.fire(handler -> handler.handleBinary(this, ByteBuffer.wrap(bytes))));
            }
        } catch (EOFException e) {
            dropped(null);
        } catch (IOException e) {
            dropped(e);
        }
    }

    /** Either end closing, or the socket dropping, closes the channel once; an error only when this end did not close it. */
    private void dropped(IOException error) {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        open = false;
        closeQuietly();
        peer.post(() -> {
            if (error != null) {
                onError.fire(handler -> handler.handleError(this, error.getMessage()));
            }
            onClosed.fire(handler -> handler.handleClosed(this));
            peer.channelClosed();
        });
    }

    private void closeQuietly() {
        try {
            if (listener != null) {
                listener.close();
            }
            Socket current = socket;
            if (current != null) {
                current.close();
            }
        } catch (IOException ignored) {
            // Closing is all that is left to do with it.
        }
    }
}

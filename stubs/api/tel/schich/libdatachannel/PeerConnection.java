// Stand-in for the libdatachannel Java binding's PeerConnection: each data channel is a loopback TCP connection that the offer names.
package tel.schich.libdatachannel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The offerer binds a port on 127.0.0.1 for each channel it creates and names it in its offer
 * ({@code a=x-loopback-channel:127.0.0.1:<port> <label>}); the answerer connects to each one when it gets the offer.
 * There is no media and no ICE: candidates are sent for the caller's signaling and otherwise ignored, and the peer
 * is connected while any of its channels is, so it closes with its last channel.
 */
public final class PeerConnection implements AutoCloseable {
    private static final String CHANNEL_ATTRIBUTE = "a=x-loopback-channel:";
    private static final AtomicLong IDS = new AtomicLong();

    public final EventListenerContainer<PeerConnectionCallback.LocalDescription> onLocalDescription = new EventListenerContainer<>();
    public final EventListenerContainer<PeerConnectionCallback.LocalCandidate> onLocalCandidate = new EventListenerContainer<>();
    public final EventListenerContainer<PeerConnectionCallback.StateChange> onStateChange = new EventListenerContainer<>();
    public final EventListenerContainer<PeerConnectionCallback.IncomingDataChannel> onDataChannel = new EventListenerContainer<>();

    private final long id = IDS.incrementAndGet();
    /** One daemon thread at a time runs every callback of this peer, in order, as the library's own thread does. */
    private final ThreadPoolExecutor events = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), task -> {
        Thread thread = new Thread(task, "libdatachannel-peer-" + id);
        thread.setDaemon(true);
        return thread;
    });
    private final List<DataChannel> channels = new CopyOnWriteArrayList<>();
    private final AtomicBoolean closed = new AtomicBoolean();
    // The fields below are touched on the event thread only.
    private PeerState state = PeerState.RTC_NEW;
    private boolean answered;
    private final Set<String> connectedAddresses = new HashSet<>();

    private PeerConnection() {
    }

    public static PeerConnection createPeer(PeerConnectionConfiguration configuration) {
        return new PeerConnection();
    }

    /** The offerer's side: binds the channel's port and sends a new offer naming every channel so far. */
    public DataChannel createDataChannel(String label) {
        ensureOpen();
        ServerSocket listener;
        try {
            listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot bind data channel " + label, e);
        }
        DataChannel channel = new DataChannel(this, label, listener);
        channels.add(channel);
        Thread acceptor = new Thread(() -> accept(channel), "libdatachannel-accept-" + label);
        acceptor.setDaemon(true);
        acceptor.start();
        post(() -> {
            StringBuilder lines = new StringBuilder();
            for (DataChannel offered : channels) {
                if (offered.listener != null && !offered.isClosed()) {
                    lines.append(CHANNEL_ATTRIBUTE).append("127.0.0.1:").append(offered.listener.getLocalPort())
                        .append(' ').append(offered.label()).append("\r\n");
                }
            }
            describe(SessionDescriptionType.OFFER, lines.toString(), listener.getLocalPort());
        });
        return channel;
    }

    public void setRemoteDescription(String sdp, SessionDescriptionType type) {
        ensureOpen();
        if (type == SessionDescriptionType.ANSWER) {
            post(() -> {
                answered = true;
                advance(PeerState.RTC_CONNECTING);
                channels.stream().filter(DataChannel::isConnected).forEach(this::open);
            });
        } else {
            post(() -> answer(sdp));
        }
    }

    /** The loopback address already came in the description, so a remote candidate adds nothing. */
    public void addRemoteCandidate(String candidate, String mediaId) {
        ensureOpen();
    }

    @Override
    public void close() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        channels.forEach(DataChannel::close);
        post(() -> advance(PeerState.RTC_CLOSED));
        events.shutdown();
    }

    private void accept(DataChannel channel) {
        try {
            Socket socket = channel.listener.accept();
            channel.listener.close();
            channel.attach(socket);
            post(() -> {
                if (answered) {
                    open(channel);
                }
            });
        } catch (IOException e) {
            // The listener was closed with the channel or the peer before anyone connected.
        }
    }

    /** The answerer's side: answers, then connects to every channel the offer names that is not connected yet. */
    private void answer(String offer) {
        describe(SessionDescriptionType.ANSWER, "", 9);
        advance(PeerState.RTC_CONNECTING);
        for (String line : offer.split("\r?\n")) {
            if (!line.startsWith(CHANNEL_ATTRIBUTE)) {
                continue;
            }
            String value = line.substring(CHANNEL_ATTRIBUTE.length());
            int space = value.indexOf(' ');
            String address = space < 0 ? value : value.substring(0, space);
            if (!connectedAddresses.add(address)) {
                continue;
            }
            int colon = address.lastIndexOf(':');
            DataChannel channel = new DataChannel(this, space < 0 ? "" : value.substring(space + 1), null);
            try {
                channel.attach(new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
            } catch (IOException | RuntimeException e) {
                EventListenerContainer.LOGGER.warning("Cannot connect data channel at " + address + ": " + e);
                advance(PeerState.RTC_FAILED);
                return;
            }
            channels.add(channel);
            advance(PeerState.RTC_CONNECTED);
            onDataChannel.fire(handler -> handler.handleChannel(this, channel));
            open(channel);
        }
    }

    private void describe(SessionDescriptionType type, String channelLines, int candidatePort) {
        String sdp = "v=0\r\no=- " + id + " 0 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=application 9 TCP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 127.0.0.1\r\na=mid:0\r\n" + channelLines;
        onLocalDescription.fire(handler -> handler.handleDescription(this, sdp, type));
        String candidate = "candidate:1 1 tcp 2130706431 127.0.0.1 " + candidatePort + " typ host";
        onLocalCandidate.fire(handler -> handler.handleCandidate(this, candidate, "0"));
    }

    private void open(DataChannel channel) {
        if (!channel.isClosed()) {
            advance(PeerState.RTC_CONNECTED);
            channel.opened();
        }
    }

    /** On the event thread, after a channel's onClosed: the peer is connected through its channels only. */
    void channelClosed() {
        if (state == PeerState.RTC_CONNECTED && channels.stream().allMatch(DataChannel::isClosed)) {
            advance(PeerState.RTC_CLOSED);
        }
    }

    private void advance(PeerState next) {
        // States only move forward, as the library reports them: a second answer does not make a connected peer connecting again.
        if (next.ordinal() <= state.ordinal()) {
            return;
        }
        if (next == PeerState.RTC_CONNECTED && state == PeerState.RTC_NEW) {
            advance(PeerState.RTC_CONNECTING);
        }
        state = next;
        onStateChange.fire(handler -> handler.handleChange(this, next));
    }

    void post(Runnable task) {
        try {
            events.execute(task);
        } catch (RejectedExecutionException e) {
            // The peer is closed and its last events have run.
        }
    }

    private void ensureOpen() {
        if (closed.get()) {
            throw new IllegalStateException("Peer connection is closed");
        }
    }
}

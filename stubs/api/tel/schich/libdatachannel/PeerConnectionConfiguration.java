// Stand-in for the libdatachannel Java binding's PeerConnectionConfiguration.
package tel.schich.libdatachannel;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class PeerConnectionConfiguration {
    public static final PeerConnectionConfiguration DEFAULT = new PeerConnectionConfiguration(List.of());

    private final List<URI> iceServers;

    private PeerConnectionConfiguration(List<URI> iceServers) {
        this.iceServers = iceServers;
    }

    /** Kept for the caller's sake: the loopback transport needs no STUN or TURN server. */
    public PeerConnectionConfiguration withIceServers(Collection<URI> iceServers) {
        return new PeerConnectionConfiguration(List.copyOf(iceServers));
    }

    public static List<URI> uris(String... uris) {
        return Arrays.stream(uris).map(URI::create).toList();
    }
}

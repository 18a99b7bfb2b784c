// Stand-in for the libdatachannel Java binding's peer connection callbacks.
package tel.schich.libdatachannel;

public interface PeerConnectionCallback {
    @FunctionalInterface
    interface LocalDescription {
        void handleDescription(PeerConnection peer, String sdp, SessionDescriptionType type);
    }

    @FunctionalInterface
    interface LocalCandidate {
        void handleCandidate(PeerConnection peer, String candidate, String mediaId);
    }

    @FunctionalInterface
    interface StateChange {
        void handleChange(PeerConnection peer, PeerState state);
    }

    @FunctionalInterface
    interface IncomingDataChannel {
        void handleChannel(PeerConnection peer, DataChannel channel);
    }
}

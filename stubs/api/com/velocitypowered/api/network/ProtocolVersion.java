// Stand-in for Velocity's ProtocolVersion (Velocity API): a client's Minecraft protocol number.
package com.velocitypowered.api.network;

public final class ProtocolVersion {
    private final int protocol;

    public ProtocolVersion(int protocol) {
        this.protocol = protocol;
    }

    /** The protocol number, or 0 or less when unknown. */
    public int getProtocol() {
        return protocol;
    }
}

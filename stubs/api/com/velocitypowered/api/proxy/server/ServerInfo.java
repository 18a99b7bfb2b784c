// Stand-in for Velocity's ServerInfo (Velocity API): a backend server's name.
package com.velocitypowered.api.proxy.server;

public final class ServerInfo {
    private final String name;

    public ServerInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

// Stand-in for Velocity's ProxyShutdownEvent (Velocity API): fired once when the proxy is stopping.
package com.velocitypowered.api.event.proxy;

public final class ProxyShutdownEvent {
}

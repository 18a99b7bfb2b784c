// Stand-in for the libdatachannel Java binding's PeerState.
package tel.schich.libdatachannel;

public enum PeerState {
    RTC_NEW,
    RTC_CONNECTING,
    RTC_CONNECTED,
    RTC_DISCONNECTED,
    RTC_FAILED,
    RTC_CLOSED
}

// Stand-in for libdatachannel-java's arch-detect entry point (tel.schich.libdatachannel, WebRTC data channels).
// The real one loads the native library bundled for this machine; the stand-in carries data channels
// in plain Java, so there is nothing to load.
package tel.schich.libdatachannel;

public final class LibDataChannelArchDetect {
    private LibDataChannelArchDetect() {
    }

    public static void initialize() {
    }
}

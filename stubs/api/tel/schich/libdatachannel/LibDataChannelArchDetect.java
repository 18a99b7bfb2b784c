// Stand-in for the libdatachannel Java binding's LibDataChannelArchDetect: there is no native library to load here.
package tel.schich.libdatachannel;

public final class LibDataChannelArchDetect {
    private static volatile boolean initialized;

    private LibDataChannelArchDetect() {
    }

    /** The real one picks and loads the native library for this machine; the loopback transport needs none. */
    public static void initialize() {
        initialized = true;
    }
}

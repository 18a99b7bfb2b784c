// Stand-in for the libdatachannel Java binding's SessionDescriptionType.
package tel.schich.libdatachannel;

public enum SessionDescriptionType {
    OFFER,
    ANSWER
}

// Stand-in for Velocity's PostOrder (Velocity API): listeners are called in the order of these constants.
package com.velocitypowered.api.event;

public enum PostOrder {
    NORMAL,
    LAST
}

// Stand-in for Brigadier's StringRange (Mojang's command library): the part of a command line a suggestion replaces.
package com.mojang.brigadier.context;

public final class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}

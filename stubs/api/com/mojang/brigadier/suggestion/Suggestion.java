// Stand-in for Brigadier's Suggestion (Mojang's command library): one completion, with an optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public final class Suggestion {
    private final String text;
    private final Message tooltip;

    public Suggestion(String text, Message tooltip) {
        this.text = text;
        this.tooltip = tooltip;
    }

    public String getText() {
        return text;
    }

    /** Null when the suggestion has no tooltip. */
    public Message getTooltip() {
        return tooltip;
    }
}

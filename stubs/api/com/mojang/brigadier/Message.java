// Stand-in for Brigadier's Message (Mojang's command library, which Velocity's API exposes): a tooltip text.
package com.mojang.brigadier;

public interface Message {
    String getString();
}

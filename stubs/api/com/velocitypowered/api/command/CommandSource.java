// Stand-in for Velocity's CommandSource (Velocity API): who runs a command; messages reach it as an adventure Audience.
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSource extends Audience {
    boolean hasPermission(String permission);
}

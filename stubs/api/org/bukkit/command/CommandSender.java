// Stand-in for the Bukkit/Paper API's org.bukkit.command.CommandSender: who runs a command.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    /** Paper: a message in Adventure's text form. */
    void sendMessage(Component message);

    boolean hasPermission(String permission);

    boolean isOp();
}

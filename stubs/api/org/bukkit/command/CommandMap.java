// Stand-in for the Bukkit API's org.bukkit.command.CommandMap: registers, runs and completes commands.
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
    /** Registers under the command's name and aliases, and under "fallbackPrefix:name". */
    boolean register(String fallbackPrefix, Command command);

    /** Runs a command line without its leading slash; false when no such command exists. */
    boolean dispatch(CommandSender sender, String commandLine);

    /** Completions for the last word of the line, or null when no command matches. */
    List<String> tabComplete(CommandSender sender, String commandLine);

    Command getCommand(String name);
}

// Stand-in for the Bukkit API's org.bukkit.command.Command: one root command in the command map.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private final List<String> aliases;

    protected Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = new ArrayList<>(aliases);
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    /** args are the words after the label. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** args are the words after the label; the last one is being typed and may be empty. */
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}

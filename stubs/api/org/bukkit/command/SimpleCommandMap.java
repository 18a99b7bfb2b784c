// Stand-in for the Bukkit API's org.bukkit.command.SimpleCommandMap: the command map a host uses.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        List<String> labels = new ArrayList<>();
        labels.add(command.getName());
        labels.addAll(command.getAliases());
        boolean registeredName = false;
        for (String label : labels) {
            String key = label.toLowerCase(Locale.ROOT).trim();
            knownCommands.put(prefix + ":" + key, command);
            // An existing command keeps its plain label; the new one stays reachable by prefix.
            boolean added = knownCommands.putIfAbsent(key, command) == null;
            if (label.equals(command.getName())) {
                registeredName = added;
            }
        }
        return registeredName;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = getCommand(words[0]);
        if (command == null) {
            return false;
        }
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        // Exceptions from execute pass through unchanged, unlike Bukkit, which wraps them in a
        // CommandException.
        return command.execute(sender, words[0], args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        if (space < 0) {
            String typed = commandLine.toLowerCase(Locale.ROOT);
            // Lists every known label, prefixed ones included, with no permission check, unlike
            // Bukkit, which skips commands the sender may not use.
            return knownCommands.keySet().stream().filter(label -> label.startsWith(typed)).sorted().toList();
        }
        String label = commandLine.substring(0, space);
        Command command = getCommand(label);
        if (command == null) {
            return null;
        }
        String[] args = commandLine.substring(space + 1).split(" ", -1);
        return command.tabComplete(sender, label, args);
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }
}

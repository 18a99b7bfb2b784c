// Stand-in for cloud-paper's org.incendo.cloud.paper.LegacyPaperCommandManager: cloud-core commands in the Bukkit command map.
package org.incendo.cloud.paper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.incendo.cloud.Command;
import org.incendo.cloud.CommandManager;
import org.incendo.cloud.SenderMapper;
import org.incendo.cloud.bukkit.CloudBukkitCapabilities;
import org.incendo.cloud.component.CommandComponent;
import org.incendo.cloud.execution.ExecutionCoordinator;
import org.incendo.cloud.internal.CommandRegistrationHandler;
import org.incendo.cloud.suggestion.Suggestion;

/**
 * Each root command goes into the server's command map, so Bukkit.dispatchCommand and the command map's
 * tab completion reach cloud's parser. This host has neither Brigadier nor asynchronous completion, so
 * neither capability is registered.
 */
public class LegacyPaperCommandManager<C> extends CommandManager<C> {
    private final Plugin plugin;
    private final SenderMapper<CommandSender, C> senderMapper;

    public LegacyPaperCommandManager(
        Plugin owningPlugin, ExecutionCoordinator<C> coordinator, SenderMapper<CommandSender, C> senderMapper) {
        super(coordinator, CommandRegistrationHandler.nullCommandRegistrationHandler());
        this.plugin = owningPlugin;
        this.senderMapper = senderMapper;
        commandRegistrationHandler(new CommandMapRegistration());
        registerDefaultExceptionHandlers(
            failure -> senderMapper.reverse(failure.first().sender())
                .sendMessage(failure.first().formatCaption(failure.second(), failure.third())),
            error -> plugin.getLogger().log(Level.SEVERE, error.first(), error.second()));
    }

    public static LegacyPaperCommandManager<CommandSender> createNative(
        Plugin owningPlugin, ExecutionCoordinator<CommandSender> coordinator) {
        return new LegacyPaperCommandManager<>(owningPlugin, coordinator, SenderMapper.identity());
    }

    @Override
    public boolean hasPermission(C sender, String permission) {
        return permission.isEmpty() || senderMapper.reverse(sender).hasPermission(permission);
    }

    public void registerBrigadier() {
        throw new IllegalStateException("Missing capability " + CloudBukkitCapabilities.NATIVE_BRIGADIER);
    }

    public void registerAsynchronousCompletions() {
        throw new IllegalStateException("Missing capability " + CloudBukkitCapabilities.ASYNCHRONOUS_COMPLETION);
    }

    private final class CommandMapRegistration implements CommandRegistrationHandler<C> {
        private final Set<String> registeredRoots = new HashSet<>();

        @Override
        public synchronized boolean registerCommand(Command<C> command) {
            CommandComponent<C> root = command.rootComponent();
            if (!registeredRoots.add(root.name())) {
                return true;
            }
            plugin.getServer().getCommandMap().register(
                plugin.getName(), new RootCommand(root.name(), List.copyOf(root.alternativeAliases())));
            return true;
        }
    }

    private final class RootCommand extends org.bukkit.command.Command {
        private RootCommand(String name, List<String> aliases) {
            super(name, aliases);
        }

        /** Runs through the execution coordinator; the outcome reaches the sender as messages. */
        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            commandExecutor().executeCommand(senderMapper.map(sender), input(args));
            return true;
        }

        @Override
        public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
            return suggestionFactory().suggestImmediately(senderMapper.map(sender), input(args))
                .list().stream().map(Suggestion::suggestion).toList();
        }

        // The root's own name stands first, so "plugin:name" and aliases parse as the root literal.
        private String input(String[] args) {
            return args.length == 0 ? getName() : getName() + " " + String.join(" ", args);
        }
    }
}

// Stand-in for cloud-bungee's BungeeCommandManager (Incendo cloud): a cloud-core command manager whose root commands are BungeeCord commands.
package org.incendo.cloud.bungee;

import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;
import org.incendo.cloud.Command;
import org.incendo.cloud.CommandManager;
import org.incendo.cloud.SenderMapper;
import org.incendo.cloud.component.CommandComponent;
import org.incendo.cloud.execution.ExecutionCoordinator;
import org.incendo.cloud.internal.CommandRegistrationHandler;

/**
 * Each root literal is registered once with the proxy's plug-in manager as a BungeeCord command
 * (with its aliases), so PluginManager.dispatchCommand reaches it; the whole line then goes to
 * cloud-core, which parses and runs it. A failure (unknown syntax, no permission, wrong sender
 * type, a handler's exception) is told to the sender in red.
 */
public class BungeeCommandManager<C> extends CommandManager<C> {
    private final Plugin owningPlugin;
    private final SenderMapper<CommandSender, C> senderMapper;
    private final Set<String> registeredRoots = ConcurrentHashMap.newKeySet();

    public BungeeCommandManager(
            Plugin owningPlugin,
            ExecutionCoordinator<C> executionCoordinator,
            SenderMapper<CommandSender, C> senderMapper) {
        super(executionCoordinator, CommandRegistrationHandler.nullCommandRegistrationHandler());
        this.owningPlugin = owningPlugin;
        this.senderMapper = senderMapper;
        commandRegistrationHandler(this::registerRoot);
    }

    @Override
    public boolean hasPermission(C sender, String permission) {
        return permission.isEmpty() || senderMapper.reverse(sender).hasPermission(permission);
    }

    private boolean registerRoot(Command<C> command) {
        CommandComponent<C> root = command.rootComponent();
        if (registeredRoots.add(root.name())) {
            owningPlugin.getProxy().getPluginManager().registerCommand(
                    owningPlugin, new RootCommand(root.name(), root.alternativeAliases().toArray(new String[0])));
        }
        return true;
    }

    private final class RootCommand extends net.md_5.bungee.api.plugin.Command {
        RootCommand(String name, String[] aliases) {
            super(name, null, aliases);
        }

        @Override
        public void execute(CommandSender sender, String[] args) {
            String commandLine = args.length == 0 ? getName() : getName() + " " + String.join(" ", args);
            commandExecutor().executeCommand(senderMapper.map(sender), commandLine).whenComplete((result, failure) -> {
                if (failure == null) {
                    return;
                }
                Throwable cause = failure instanceof CompletionException && failure.getCause() != null
                        ? failure.getCause()
                        : failure;
                TextComponent message = new TextComponent(
                        cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName());
                message.setColor(ChatColor.RED);
                sender.sendMessage(message);
            });
        }
    }
}

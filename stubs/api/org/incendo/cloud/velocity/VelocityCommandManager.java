// Stand-in for cloud-velocity's VelocityCommandManager (Incendo cloud): a cloud-core command manager whose root commands the proxy hands to it.
package org.incendo.cloud.velocity;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.proxy.ProxyServer;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.incendo.cloud.Command;
import org.incendo.cloud.CommandManager;
import org.incendo.cloud.SenderMapper;
import org.incendo.cloud.component.CommandComponent;
import org.incendo.cloud.execution.ExecutionCoordinator;
import org.incendo.cloud.internal.CommandRegistrationHandler;

/**
 * Each root literal (with its aliases) is registered once with the proxy's command manager, which
 * hands every command line starting with it back here; cloud-core parses and runs it, and a
 * failure (unknown syntax, no permission, wrong sender type, a handler's exception) is told to the
 * source in red and completes the proxy's future with false.
 */
public class VelocityCommandManager<C> extends CommandManager<C> {
    private final ProxyServer proxyServer;
    private final SenderMapper<CommandSource, C> senderMapper;
    private final Set<String> registeredRoots = ConcurrentHashMap.newKeySet();

    public VelocityCommandManager(
            PluginContainer plugin,
            ProxyServer proxyServer,
            ExecutionCoordinator<C> executionCoordinator,
            SenderMapper<CommandSource, C> senderMapper) {
        super(executionCoordinator, CommandRegistrationHandler.nullCommandRegistrationHandler());
        this.proxyServer = proxyServer;
        this.senderMapper = senderMapper;
        commandRegistrationHandler(this::registerRoot);
    }

    @Override
    public boolean hasPermission(C sender, String permission) {
        return permission.isEmpty() || senderMapper.reverse(sender).hasPermission(permission);
    }

    private boolean registerRoot(Command<C> command) {
        CommandComponent<C> root = command.rootComponent();
        for (String alias : root.aliases()) {
            if (registeredRoots.add(alias)) {
                proxyServer.getCommandManager().register(alias, this::execute);
            }
        }
        return true;
    }

    private CompletableFuture<Boolean> execute(CommandSource source, String commandLine) {
        return commandExecutor().executeCommand(senderMapper.map(source), commandLine)
                .handle((result, failure) -> {
                    if (failure == null) {
                        return true;
                    }
                    Throwable cause = failure instanceof CompletionException && failure.getCause() != null
                            ? failure.getCause()
                            : failure;
                    String message = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
                    source.sendMessage(Component.text(message, NamedTextColor.RED));
                    return false;
                });
    }
}

// Stand-in for Velocity's CommandManager (Velocity API): the proxy's command dispatcher, implemented by the host.
package com.velocitypowered.api.command;

import com.mojang.brigadier.suggestion.Suggestions;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

public interface CommandManager {
    /** Runs a command line (no leading slash); completes with whether a command ran and succeeded. */
    CompletableFuture<Boolean> executeAsync(CommandSource source, String cmdLine);

    /** Completions for the end of a partial command line. */
    CompletableFuture<Suggestions> offerBrigadierSuggestions(CommandSource source, String cmdLine);

    /**
     * Stand-in hook for the cloud-velocity stand-in: command lines whose first word is alias
     * (any case) are handed whole to command, which completes with whether the command succeeded.
     */
    void register(String alias, BiFunction<CommandSource, String, CompletableFuture<Boolean>> command);
}

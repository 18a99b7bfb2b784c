// Stand-in for Velocity's ConsoleCommandSource (Velocity API): the proxy's console as a command source.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

public interface ConsoleCommandSource extends CommandSource {
}

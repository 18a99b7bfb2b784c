// Stand-in for Velocity's PluginDescription (Velocity API): what the host knows of a loaded plug-in.
package com.velocitypowered.api.plugin;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

public interface PluginDescription {
    String getId();

    Optional<String> getName();

    Optional<String> getVersion();

    List<String> getAuthors();

    /** The jar the plug-in was loaded from, if known. */
    Optional<Path> getSource();
}

// Stand-in for the Bukkit API's org.bukkit.plugin.PluginDescriptionFile: a plug-in's name, version, main class and authors.
package org.bukkit.plugin;

import java.util.List;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this(pluginName, pluginVersion, mainClass, List.of());
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass, List<String> authors) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
        this.authors = List.copyOf(authors);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }
}

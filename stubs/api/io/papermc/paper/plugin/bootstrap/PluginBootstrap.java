// Stand-in for the Paper API's io.papermc.paper.plugin.bootstrap.PluginBootstrap: runs before the server loads.
package io.papermc.paper.plugin.bootstrap;

public interface PluginBootstrap {
    /** Called once by the host, before it constructs the plug-in's main class. */
    void bootstrap(BootstrapContext context);
}

// Stand-in for the Paper API's io.papermc.paper.plugin.bootstrap.BootstrapContext: what the host hands a bootstrapper (nothing the code reads).
package io.papermc.paper.plugin.bootstrap;

public interface BootstrapContext {
}

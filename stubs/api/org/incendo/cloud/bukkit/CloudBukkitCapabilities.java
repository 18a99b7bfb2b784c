// Stand-in for cloud-bukkit's org.incendo.cloud.bukkit.CloudBukkitCapabilities: what a Bukkit server offers cloud.
package org.incendo.cloud.bukkit;

import org.incendo.cloud.CloudCapability;

public enum CloudBukkitCapabilities implements CloudCapability {
    NATIVE_BRIGADIER,
    ASYNCHRONOUS_COMPLETION,
}

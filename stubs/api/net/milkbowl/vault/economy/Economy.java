// Stand-in for Vault's API net.milkbowl.vault.economy.Economy: the economy an economy plug-in registers with Bukkit's services.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    String getName();

    String currencyNamePlural();

    boolean hasAccount(OfflinePlayer player);

    double getBalance(OfflinePlayer player);
}

// Stand-in for a Bukkit/Paper server's name ban list (banned-players.json): what BanList.Type.NAME returns.
package com.fendarel.agent.stubs.bukkit

import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.BanEntry
import org.bukkit.BanList

/** Bans by player name, ignoring case, kept in memory; an expired ban counts as none. */
class NameBanList : BanList<String> {
    private val entries = ConcurrentHashMap<String, Entry>()

    data class Entry(private val reason: String?, private val expiration: Date?) : BanEntry<String> {
        override fun getReason() = reason
        override fun getExpiration() = expiration
    }

    override fun addBan(target: String, reason: String?, expires: Date?, source: String?): BanEntry<String> =
        Entry(reason, expires).also {
            entries[target.lowercase()] = it
            println("[host] banned $target${expires?.let { " until $it" } ?: ""}: $reason")
        }

    override fun getBanEntry(target: String): BanEntry<String>? =
        entries[target.lowercase()]?.takeIf { it.expiration?.after(Date()) ?: true }

    override fun isBanned(target: String) = getBanEntry(target) != null

    override fun pardon(target: String) {
        entries.remove(target.lowercase())?.let { println("[host] pardoned $target") }
    }
}

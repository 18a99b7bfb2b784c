/*
 * Stands in for the LuckPerms resolver: each lookup returns at once with found set to false. The
 * username lookups echo the username back, while the UUID lookup leaves the username at its proto
 * default.
 */
package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.LuckPermsLookupResult
import com.fendarel.agent.proto.LuckPermsResolvedUserResult
import com.fendarel.agent.shared.handler.LuckPermsResolver
import java.util.UUID

/** Stands while LuckPerms is not installed: every user is not found. */
class UnavailableLuckPermsResolver : LuckPermsResolver {
    override suspend fun lookupUser(username: String): LuckPermsLookupResult =
        LuckPermsLookupResult.newBuilder().setFound(false).setUsername(username).build()

    override suspend fun lookupResolvedUser(username: String): LuckPermsResolvedUserResult =
        LuckPermsResolvedUserResult.newBuilder().setFound(false).setUsername(username).build()

    override suspend fun lookupResolvedUser(uuid: UUID): LuckPermsResolvedUserResult =
        LuckPermsResolvedUserResult.newBuilder().setFound(false).build()
}

package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.LuckPermsLookupResult
import com.fendarel.agent.proto.LuckPermsResolvedUserResult
import java.util.UUID

/** LuckPerms lookups the dashboard asks for; found=false when the user is unknown. */
interface LuckPermsResolver {
    suspend fun lookupUser(username: String): LuckPermsLookupResult

    suspend fun lookupResolvedUser(username: String): LuckPermsResolvedUserResult

    suspend fun lookupResolvedUser(uuid: UUID): LuckPermsResolvedUserResult
}

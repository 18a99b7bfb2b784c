package com.fendarel.agent.shared.auth

import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.ServerEvent
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcAuthorizationException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Decides, from the authorization the dashboard issued for one browser session or one dashboard
 * command, whether each invocation may run. A grant allows its actions outright, or once when it
 * is single-use: then it is reserved while its invocation runs and consumed when that succeeds,
 * once across all sessions that carry it.
 */
class AuthorizationEvaluator(
    authorization: AuthorizationBundle,
    grantReservationState: GrantReservationState?,
) {
    /** Actions the session may run as often as it likes. */
    private val standingActions: Set<RpcAction> =
        authorization.grantsList.filterNot { it.singleUse }.flatMap { it.actionsList }.toSet()
    private val singleUseGrants = authorization.grantsList.filter { it.singleUse }
    private val reservations = grantReservationState ?: GrantReservationState()

    /**
     * Throws RpcAuthorizationException when neither a standing grant nor an unused single-use
     * grant covers the action. The permit must be committed or rolled back.
     */
    fun beginInvocation(action: RpcAction, request: Message): InvocationPermit? {
        if (action in standingActions) {
            return InvocationPermit(reservations, null)
        }
        for (grant in singleUseGrants) {
            val grantId = ProtocolUuid.normalizeOrNull(grant.grantId) ?: continue
            if (action in grant.actionsList && reservations.reserve(grantId)) {
                return InvocationPermit(reservations, grantId)
            }
        }
        throw RpcAuthorizationException(
            denialCodeForAction(action) ?: ErrorCode.ERROR_CODE_PERMISSION_DENIED,
            "${action.name} is not authorized for ${request.descriptorForType.name}",
        )
    }

    fun denialCodeForAction(action: RpcAction): ErrorCode? = ErrorCode.ERROR_CODE_PERMISSION_DENIED

    /** Polls and broadcasts check standing grants only: they never consume a single-use grant. */
    fun hasPlayerListAccess(action: RpcAction): Boolean = action in standingActions

    /** Grants name actions, not players, so access to the list is access to each player in it. */
    fun hasPlayerAccess(action: RpcAction, uuid: String?, name: String?): Boolean = action in standingActions

    /** Null drops the event for this session: it may no longer follow the feed. */
    fun filterEvent(event: ServerEvent): ServerEvent? = event.takeIf { RpcAction.RPC_ACTION_EVENTS_SUBSCRIBE in standingActions }

    /**
     * Shared by every evaluator of one connection, so a grant carried by several sessions (or
     * re-sent in a refresh) still runs once.
     */
    class GrantReservationState {
        private val reserved = HashSet<String>()
        private val consumed = HashSet<String>()

        @Synchronized
        internal fun reserve(grantId: String): Boolean = grantId !in consumed && reserved.add(grantId)

        @Synchronized
        internal fun commit(grantId: String) {
            reserved.remove(grantId)
            consumed.add(grantId)
        }

        @Synchronized
        internal fun release(grantId: String) {
            reserved.remove(grantId)
        }
    }

    /**
     * One invocation's claim. Commit or rollback settles it once; a grant id is returned by the
     * commit that consumed it, for the dashboard to be told.
     */
    class InvocationPermit internal constructor(
        private val state: GrantReservationState,
        private val grantId: String?,
    ) {
        private val settled = AtomicBoolean(false)

        fun commitGrantId(): String? {
            if (!settled.compareAndSet(false, true)) {
                return null
            }
            grantId?.let(state::commit)
            return grantId
        }

        fun rollback() {
            if (settled.compareAndSet(false, true)) {
                grantId?.let(state::release)
            }
        }
    }
}

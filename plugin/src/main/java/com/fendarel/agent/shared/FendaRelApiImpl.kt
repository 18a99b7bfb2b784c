package com.fendarel.agent.shared

import com.fendarel.agent.api.FendaRelApi
import com.fendarel.agent.api.verification.VerificationChallengeCreateRequest
import com.fendarel.agent.api.verification.VerificationChallengeValidator
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.shared.connection.ConnectionManager
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import com.fendarel.agent.shared.verification.VerificationChallengeRegistry
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.future.future

/** What other plug-ins reach through [FendaRelApi.get] while the agent runs. */
class FendaRelApiImpl(
    @Suppress("UNUSED_PARAMETER") config: FendaRelConfig,
    @Suppress("UNUSED_PARAMETER") audienceAnalyticsStore: () -> AudienceAnalyticsStore?,
    private val connectionManager: ConnectionManager,
    private val verificationChallengeRegistry: VerificationChallengeRegistry,
) : FendaRelApi {
    // Callers are plug-in threads, often the server's main thread: the calls must not block them.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun createVerificationChallenge(request: VerificationChallengeCreateRequest): CompletableFuture<String> = scope.future {
        val response = connectionManager.createVerificationChallenge(request)
        check(response.result.status == OperationStatus.OPERATION_STATUS_OK && response.hasChallenge()) {
            "Verification challenge refused: ${response.result.message}"
        }
        ProtocolUuid.normalizeRequired(response.challenge.challengeId.value, "challenge id")
    }

    override fun cancelVerificationChallenge(challengeId: String): CompletableFuture<Boolean> = scope.future {
        connectionManager.cancelVerificationChallenge(challengeId)
    }

    override fun registerVerificationValidator(pluginId: String, validator: VerificationChallengeValidator) {
        verificationChallengeRegistry.register(pluginId, validator)
    }

    override fun unregisterVerificationValidator(pluginId: String) {
        verificationChallengeRegistry.unregister(pluginId)
    }
}

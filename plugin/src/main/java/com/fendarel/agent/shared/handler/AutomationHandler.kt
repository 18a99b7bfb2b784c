/*
 * Serves the automation RPCs on top of the state store and the automation service. Each create,
 * update or delete writes to the store and then publishes a fresh snapshot of all definitions,
 * each with its newest run. Runs the service reports reach subscribers through the listener this
 * handler installs when built. The only check made here is that a cron schedule parses. Unset
 * optional proto fields map to null in the stored draft, and nulls map back to unset fields.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.Automation
import com.fendarel.agent.proto.AutomationDefinition
import com.fendarel.agent.proto.AutomationEvent
import com.fendarel.agent.proto.AutomationList
import com.fendarel.agent.proto.AutomationRef
import com.fendarel.agent.proto.AutomationRun
import com.fendarel.agent.proto.AutomationServiceRpc
import com.fendarel.agent.proto.AutomationSubscribeParams
import com.fendarel.agent.proto.AutomationUpdateParams
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.StreamRevision
import com.fendarel.agent.shared.automation.AutomationService
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcStatusException
import com.fendarel.agent.shared.store.AgentStateStore
import io.github.oshai.kotlinlogging.KotlinLogging
import java.time.ZoneId
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Edits the automations the service runs from the state DB and runs one at once through it.
 * Subscribers get the list at once and after each change, and each run as it finishes.
 */
class AutomationHandler(
    private val store: AgentStateStore,
    private val service: AutomationService,
) : AutomationServiceRpc.AutomationServiceImplBase() {

    /**
     * Copy-on-write, so publish can iterate without locking while subscribe and cancel add and
     * remove streams.
     */
    private val subscribers = CopyOnWriteArraySet<RpcServerStream<AutomationEvent>>()

    init {
        // Assigning replaces any listener set before, so the service reports runs only to the
        // handler built last on it.
        service.runListener = AutomationService.RunListener { run ->
            val meta = StreamRevision.newBuilder().setProducedAt(ProtoMetadata.timestamp(System.currentTimeMillis()))
            // Run events carry a revision stamped with the current time, while snapshots carry a
            // random id.
            publish(AutomationEvent.newBuilder().setMeta(meta).setRun(run.toProto()).build())
        }
    }

    override suspend fun create(context: RpcInvocationContext, request: AutomationDefinition): Automation = RpcServerCalls.unary {
        // toDraft throws before any write when the schedule does not parse. The snapshot is built
        // and published only after the store returns the created definition.
        store.createAutomation(request.toDraft()).toProto().also { publish(snapshot()) }
    }

    override suspend fun update(context: RpcInvocationContext, request: AutomationUpdateParams): Automation = RpcServerCalls.unary {
        // find looks the id up first, so an unknown id fails with NOT_FOUND before the store is
        // written. !! throws if a listed definition has no id.
        store.updateAutomation(find(request.id.value).id!!, request.definition.toDraft()).toProto().also { publish(snapshot()) }
    }

    override suspend fun delete(context: RpcInvocationContext, request: AutomationRef): OperationOutcome = RpcServerCalls.unary {
        store.deleteAutomation(find(request.id.value).id!!)
        publish(snapshot())
        ProtoMetadata.operation(true)
    }

    override suspend fun runNow(context: RpcInvocationContext, request: AutomationRef): OperationOutcome = RpcServerCalls.unary {
        // Takes the run that runNow returns. The outcome succeeds only when its status is exactly
        // "succeeded", and the message is the failure reason or a fixed text.
        val run = service.runNow(find(request.id.value).id!!)
        ProtoMetadata.operation(run.status == "succeeded", run.failureReason ?: "Automation ran")
    }

    override fun subscribe(context: RpcInvocationContext, request: AutomationSubscribeParams, stream: RpcServerStream<AutomationEvent>) =
        RpcServerCalls.streaming {
            // The stream joins the set before its first snapshot is built, so a change made while
            // the snapshot is built still reaches it.
            subscribers += stream
            stream.onCancel { subscribers -= stream }
            // Each new subscriber gets the full list at once, before any later change.
            stream.send(snapshot())
        }

    /**
     * Scans every stored automation and compares the request's id string exactly with each stored
     * id.
     */
    private fun find(id: String): AgentStateStore.StoredAutomationDefinition =
        store.listAutomations().firstOrNull { it.id == id } ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "Unknown automation: $id")

    private fun snapshot(): AutomationEvent {
        // Asks the store for one run per definition to get its newest run, so each snapshot makes
        // one store call per automation.
        val list = AutomationList.newBuilder().addAllAutomations(
            store.listAutomations().map { definition ->
                definition.toProto().toBuilder().also { proto ->
                    store.listAutomationRuns(definition.id, 1).firstOrNull()?.let { proto.setLatestRun(it.toProto()) }
                }.build()
            },
        )
        return AutomationEvent.newBuilder().setMeta(ProtoMetadata.snapshot(ProtocolUuid.randomString())).setSnapshot(list).build()
    }

    /** One failing subscriber must not keep the change from the others or fail the write or run. */
    private fun publish(event: AutomationEvent) {
        // runCatching catches any send failure, logs it at debug level and moves on. A failing
        // stream stays in the set until its cancel callback removes it.
        subscribers.forEach { stream ->
            runCatching { stream.send(event) }.onFailure { logger.debug(it) { "Dropped automation update for ${stream.id()}" } }
        }
    }

    /** The scheduler would skip a schedule it cannot parse, so such a definition is refused. */
    private fun AutomationDefinition.toDraft(): AgentStateStore.StoredAutomationDraft {
        // A blank cron skips the check and is stored as given.
        if (scheduleCronExpression.isNotBlank()) {
            try {
                // A blank timezone parses against the system default zone. ZoneId.of throws a
                // DateTimeException, a RuntimeException, for an unknown zone, so that also becomes
                // INVALID_ARGUMENT. The parsed schedule itself is discarded.
                AutomationService.CronSchedule.parse(scheduleCronExpression, if (scheduleTimezone.isBlank()) ZoneId.systemDefault() else ZoneId.of(scheduleTimezone))
            } catch (ex: RuntimeException) {
                throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "Invalid schedule: ${ex.message}")
            }
        }
        // Optional fields become null when unset (hasX false), which keeps "not given" apart from
        // an empty value. Plain scalar fields are copied as they are.
        return AgentStateStore.StoredAutomationDraft(
            name = name, description = if (hasDescription()) description else null, enabled = enabled,
            scheduleCronExpression = scheduleCronExpression, scheduleTimezone = scheduleTimezone, actionType = actionType,
            shellCommand = if (hasShellCommand()) shellCommand else null, shellCwd = if (hasShellCwd()) shellCwd else null,
            shellName = if (hasShellName()) shellName else null, shellRaw = shellRaw,
            webRequestMethod = if (hasWebRequestMethod()) webRequestMethod else null,
            webRequestUrl = if (hasWebRequestUrl()) webRequestUrl else null,
            webRequestHeaders = if (hasWebRequestHeaders()) webRequestHeaders else null,
            webRequestBody = if (hasWebRequestBody()) webRequestBody else null,
            webRequestTimeoutSeconds = if (hasWebRequestTimeoutSeconds()) webRequestTimeoutSeconds else null,
            gameCommand = if (hasGameCommand()) gameCommand else null, retryStrategy = retryStrategy,
            retryMaxRetries = retryMaxRetries, retryDelaySeconds = retryDelaySeconds,
            retryMaxDelaySeconds = if (hasRetryMaxDelaySeconds()) retryMaxDelaySeconds else null,
            catchUpMode = catchUpMode, catchUpMaxStartupRuns = catchUpMaxStartupRuns,
        )
    }

    private fun AgentStateStore.StoredAutomationDefinition.toProto(): Automation {
        // Null strings from the store become empty strings, since protobuf setters do not take
        // null.
        val definition = AutomationDefinition.newBuilder()
            .setName(name ?: "").setEnabled(enabled).setScheduleCronExpression(scheduleCronExpression ?: "")
            .setScheduleTimezone(scheduleTimezone ?: "").setActionType(actionType ?: "").setShellRaw(shellRaw)
            .setRetryStrategy(retryStrategy ?: "").setRetryMaxRetries(retryMaxRetries).setRetryDelaySeconds(retryDelaySeconds)
            .setCatchUpMode(catchUpMode ?: "").setCatchUpMaxStartupRuns(catchUpMaxStartupRuns)
            .also { proto ->
                // Named through proto: inside the builder these names would be the builder's own.
                description?.let(proto::setDescription)
                shellCommand?.let(proto::setShellCommand)
                shellCwd?.let(proto::setShellCwd)
                shellName?.let(proto::setShellName)
                webRequestMethod?.let(proto::setWebRequestMethod)
                webRequestUrl?.let(proto::setWebRequestUrl)
                webRequestHeaders?.let(proto::setWebRequestHeaders)
                webRequestBody?.let(proto::setWebRequestBody)
                webRequestTimeoutSeconds?.let(proto::setWebRequestTimeoutSeconds)
                gameCommand?.let(proto::setGameCommand)
                retryMaxDelaySeconds?.let(proto::setRetryMaxDelaySeconds)
            }
        // A definition whose id is null is passed to ProtocolUuid.toMessage as an empty string.
        return Automation.newBuilder().setId(ProtocolUuid.toMessage(id ?: "")).setDefinition(definition).build()
    }

    private fun AgentStateStore.StoredAutomationRun.toProto(): AutomationRun = AutomationRun.newBuilder()
        .setId(ProtocolUuid.toMessage(id ?: "")).setAutomationId(ProtocolUuid.toMessage(automationId ?: ""))
        .setScheduledFor(ProtoMetadata.timestamp(scheduledFor)).setStatus(status ?: "").setAttemptNumber(attemptNumber)
        .setRunReason(runReason ?: "")
        .also { proto ->
            finishedAt?.let { proto.setFinishedAt(ProtoMetadata.timestamp(it)) }
            // Optional run fields stay unset when the stored value is null.
            failureReason?.let(proto::setFailureReason)
        }
        .build()

    private companion object {
        val logger = KotlinLogging.logger {}
    }
}

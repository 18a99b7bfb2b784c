/*
 * Registers RPC method bindings by full name and turns each incoming call frame into an
 * RpcServerController that tracks one invocation. handleRequest resolves the binding, reserves an
 * InvocationKey in activeInvocations, prepares any stream handles and then launches executeRequest
 * on requestScope. Later stream frames, cancels and disconnects find that state again through the
 * same key in activeInvocations or inboundStreams. The controller holds the authorization permit,
 * committing it on success and rolling it back on failure or cancel, and atomic flags let one path
 * claim a call's terminal outcome. Client-streaming and duplex handles buffer input until a
 * handler attaches, and shutdown cancels everything before stopping both executors.
 */
package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shadow.protobuf.RpcCallback
import com.fendarel.agent.shadow.protobuf.RpcController
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.PeerSession
import com.fendarel.agent.shared.util.FendaRelShutdowns
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.Queue
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Registers RPC service handlers and dispatches incoming calls and streams to them.
 */
class RpcServiceDispatcher(
    val streamManager: RpcStreamManager?
) {
    /**
     * Backs both requestDispatcher and executeCallbackTask. Once it has been shut down, execute
     * throws RejectedExecutionException, and executeCallbackTask handles that by running the task
     * on the calling thread.
     */
    val requestExecutor: ExecutorService = FendaRelThreads
        .newThreadPerTaskExecutor("fendarel-rpc-")
    private val requestDispatcher: ExecutorCoroutineDispatcher = requestExecutor.asCoroutineDispatcher()
    /**
     * The SupervisorJob keeps one failing request coroutine from cancelling its siblings.
     * Cancelling this scope in shutdown also stops the task loops that each DuplexStreamHandle
     * launches here.
     */
    private val requestScope = CoroutineScope(SupervisorJob() + requestDispatcher)
    /**
     * In this code it schedules the async unary timeout in awaitAsyncUnaryCompletion, and shutdown
     * stops it.
     */
    val timeoutScheduler: ScheduledExecutorService =
        FendaRelThreads.newSingleThreadScheduledExecutor("fendarel-rpc-timeouts")
    /**
     * Keyed by the descriptor's fullName(). resolveInvocation looks methods up as
     * "$service/$method", so a lookup succeeds only when fullName() has exactly that form.
     */
    internal val registeredMethods: MutableMap<String, RegisteredMethodBinding> = ConcurrentHashMap()
    /**
     * Holds one controller per call that is still being dispatched or awaiting its outcome.
     * Entries leave through detachInvocation, which removes only when the mapped value is this
     * controller, and through client cancel, session disconnect and shutdown.
     */
    internal val activeInvocations: MutableMap<InvocationKey, RpcServerController> = ConcurrentHashMap()
    /**
     * Holds client-streaming and duplex handles that accept later message and end frames. An entry
     * outlives the handler call and is removed when the stream closes, fails or is cancelled, each
     * removal being conditional on the handle itself.
     */
    internal val inboundStreams: MutableMap<InvocationKey, InboundClientStreamHandle> = ConcurrentHashMap()

    /**
     * bindService() must not return null, otherwise requireNotNull throws IllegalArgumentException
     * with the given text before anything is registered.
     */
    fun registerService(service: RpcBindableService) {
        registerService(requireNotNull(service.bindService()) { "bindService() returned null" })
    }

    /**
     * Definitions with no methods are rejected. Bindings are then added one at a time, so a clash
     * found partway leaves the earlier methods of the same definition registered when require
     * throws.
     */
    fun registerService(definition: RpcServiceDefinition) {
        require (definition.methods().isNotEmpty()) {
            "At least one RPC method must be registered for ${definition.serviceName()}"
        }
        // describeRegisteredMethods has already thrown for a method from another service or a name
        // repeated within this definition. Only clashes with previously registered services reach
        // the putIfAbsent check here.
        describeRegisteredMethods(definition).values.forEach { registeredMethod ->
            val methodName = registeredMethod.method().fullName()
            val existing = registeredMethods.putIfAbsent(methodName, registeredMethod)
            require (existing == null) {
                "Duplicate RPC method registration for $methodName"
            }
        }
    }

    /**
     * Runs on the caller's thread up to the launch. Each rejection below is answered with
     * sendError to the peer and a plain return, so the caller is not told by an exception.
     */
    fun handleRequest(
        session: PeerSession,
        callId: String,
        service: String?,
        method: String?,
        initialPayload: ByteArray?
    ) {
        // Returns null when no binding matches, including for a null service or method, since the
        // template then yields a key such as "a/null".
        val invocation = resolveInvocation(service, method)
        if (invocation == null) {
            session.sendError(
                callId,
                service,
                method,
                ErrorCode.ERROR_CODE_METHOD_NOT_FOUND,
                "Method not found: $service/$method"
            )
            return
        }
        // Building the controller parses callId and reads the method descriptor. An
        // IllegalArgumentException or IllegalStateException from that work becomes an INTERNAL
        // error frame that carries the exception message.
        val controller = try {
            RpcServerController(session, callId, invocation.registeredMethod)
        } catch (exception: IllegalArgumentException) {
            session.sendError(
                callId,
                service,
                method,
                ErrorCode.ERROR_CODE_INTERNAL,
                exception.message
            )
            return
        } catch (exception: IllegalStateException) {
            session.sendError(
                callId,
                service,
                method,
                ErrorCode.ERROR_CODE_INTERNAL,
                exception.message
            )
            return
        }
        // Refuses a call id that this session is already using for an inbound stream or for a
        // server stream held by the stream manager. This stops a repeated id from attaching to a
        // live stream.
        if (
            inboundStreams.containsKey(controller.invocationKey) ||
            (streamManager != null && streamManager.containsStreamId(session.sessionId, controller.frameId))
        ) {
            session.sendError(
                callId,
                service,
                method,
                ErrorCode.ERROR_CODE_INTERNAL,
                "RPC id is already active: ${controller.frameId}"
            )
            return
        }
        // putIfAbsent makes the reservation atomic. When two requests race with the same key, the
        // loser gets an error frame and the winner's entry is left as it was.
        val existingInvocation = activeInvocations.putIfAbsent(controller.invocationKey, controller)
        if (existingInvocation != null) {
            session.sendError(
                callId,
                service,
                method,
                ErrorCode.ERROR_CODE_INTERNAL,
                "RPC id is already active: ${controller.frameId}"
            )
            return
        }
        // Stream handles are created before the handler is launched, so message frames that arrive
        // right after this request already find their inboundStreams entry. Conflicts raise
        // IllegalStateException from the prepare methods' check calls.
        try {
            if (invocation.registeredMethod.method().type() == RpcMethodType.SERVER_STREAMING) {
                controller.prepareServerStream()
            }
            if (invocation.registeredMethod.method().type() == RpcMethodType.CLIENT_STREAMING) {
                controller.prepareClientStreamInput(invocation.registeredMethod.requestPrototype())
            }
            if (invocation.registeredMethod.method().type() == RpcMethodType.BIDI_STREAMING) {
                controller.prepareDuplexStream(invocation.registeredMethod.requestPrototype())
            }
            // For client-streaming and bidi calls the request's own payload becomes the first
            // stream message. pushInitialClientPayload sends CLIENT_STREAMING payloads to the
            // input buffer and every other client-streaming type to the duplex handle.
            if (invocation.registeredMethod.method().isClientStreaming()) {
                controller.pushInitialClientPayload(initialPayload)
            }
        } catch (exception: IllegalArgumentException) {
            // Frees the reservation only while it still maps to this controller, so an entry
            // placed by another request is never evicted here.
            activeInvocations.remove(controller.invocationKey, controller)
            session.sendError(
                callId,
                service,
                method,
                ErrorCode.ERROR_CODE_INTERNAL,
                exception.message
            )
            return
        } catch (exception: IllegalStateException) {
            activeInvocations.remove(controller.invocationKey, controller)
            session.sendError(
                callId,
                service,
                method,
                ErrorCode.ERROR_CODE_INTERNAL,
                exception.message
            )
            return
        }
        try {
            // Decoding, authorization and the handler all run inside the coroutine, so
            // handleRequest returns without waiting for any of them.
            requestScope.launch {
                executeRequest(controller, initialPayload)
            }
        } catch (_: RejectedExecutionException) {
            activeInvocations.remove(controller.invocationKey, controller)
            controller.fail(ErrorCode.ERROR_CODE_INTERNAL, "RPC dispatcher is shutting down")
        }
    }

    /**
     * Returns null when the frame was accepted, or a StreamFrameFailure for the caller to report.
     * The key pairs this session's id with callId, so the lookup is scoped to streams registered
     * under this session.
     */
    fun handleClientStreamMessage(
        session: PeerSession,
        callId: String?,
        payload: ByteArray?
    ): StreamFrameFailure? {
        val inboundKey = InvocationKey.tryParse(session.sessionId, callId) ?: return StreamFrameFailure(
            ErrorCode.ERROR_CODE_INTERNAL,
            "RPC stream id must be a valid UUID: $callId"
        )
        val handle = inboundStreams[inboundKey] ?: return StreamFrameFailure(
            ErrorCode.ERROR_CODE_INTERNAL,
            "Unknown active client stream: $callId"
        )
        // For a client-streaming handle this can block the calling thread until a handler is
        // attached. A duplex handle buffers the payload or queues it instead.
        handle.handleMessage(payload)
        return null
    }

    /**
     * Marks the stream's input as finished. Input-closed callbacks run only once a message handler
     * exists, so the close notice never comes ahead of buffered messages.
     */
    fun handleClientStreamEnd(
        session: PeerSession,
        callId: String?
    ): StreamFrameFailure? {
        val inboundKey = InvocationKey.tryParse(session.sessionId, callId) ?: return StreamFrameFailure(
            ErrorCode.ERROR_CODE_INTERNAL,
            "RPC stream id must be a valid UUID: $callId"
        )
        val handle = inboundStreams[inboundKey] ?: return StreamFrameFailure(
            ErrorCode.ERROR_CODE_INTERNAL,
            "Unknown active client stream: $callId"
        )
        handle.handleInputClosed()
        return null
    }

    /**
     * Returns true when something was cancelled. A matching running invocation is checked first;
     * if one is found, its cancel callbacks fire and inboundStreams is not consulted. Otherwise a
     * stream whose handler has already returned is cancelled without sending an end frame.
     */
    fun handleClientCancel(
        sessionId: String?,
        streamId: String?
    ): Boolean {
        val inboundKey = InvocationKey.tryParse(sessionId, streamId) ?: return false
        activeInvocations.remove(inboundKey)?.let { controller ->
            controller.startCancel()
            return true
        }
        val handle = inboundStreams.remove(inboundKey) ?: return false
        handle.cancelInternal(sendEndFrame = false)
        return true
    }

    fun onSessionDisconnect(sessionId: String?) {
        // A session id that does not parse matches no key, so nothing is cancelled.
        val ownerSessionId = ProtocolUuid.parseOrNull(sessionId) ?: return
        // Iterates over a copy so removing from the map does not disturb the loop. A null from
        // remove means another path already took the entry, so each entry is cancelled at most
        // once here.
        for (entry in ArrayList(activeInvocations.entries)) {
            if (entry.key.sessionId != ownerSessionId) {
                continue
            }
            val controller = activeInvocations.remove(entry.key) ?: continue
            controller.startCancel()
        }
        for (entry in ArrayList(inboundStreams.entries)) {
            if (entry.key.sessionId != ownerSessionId) {
                continue
            }
            val stream = inboundStreams.remove(entry.key) ?: continue
            stream.cancelInternal(sendEndFrame = false)
        }
    }

    /**
     * Controllers and streams are cancelled first, while requestExecutor still accepts their
     * cancel callbacks. Then the scope is cancelled, which also ends the duplex task loops, and
     * the dispatcher and both executors are stopped.
     */
    fun shutdown() {
        for (controller in ArrayList(activeInvocations.values)) {
            controller.startCancel()
        }
        activeInvocations.clear()
        for (stream in ArrayList(inboundStreams.values)) {
            stream.cancelInternal(sendEndFrame = false)
        }
        inboundStreams.clear()
        requestScope.cancel()
        requestDispatcher.close()
        FendaRelShutdowns.shutdownExecutorNow(
            logger,
            timeoutScheduler,
            "fendarel RPC timeout scheduler"
        )
        FendaRelShutdowns.shutdownExecutorNow(
            logger,
            requestExecutor,
            "fendarel RPC request executor"
        )
    }

    private fun resolveInvocation(
        service: String?,
        method: String?
    ): InvocationResolution? {
        val registeredMethod = registeredMethods["$service/$method"] ?: return null
        return InvocationResolution(registeredMethod)
    }

    /**
     * A null task is ignored. If the executor rejects the task, for example after shutdown, it
     * runs on the calling thread instead, so cancel callbacks still run.
     */
    private fun executeCallbackTask(task: Runnable?) {
        if (task == null) {
            return
        }
        try {
            requestExecutor.execute(task)
        } catch (_: RejectedExecutionException) {
            task.run()
        }
    }

    /**
     * Steps run in this order: decode, begin authorization and attach the permit, check for
     * cancel, invoke, then settle. The cancel check comes after attachPermit because a startCancel
     * that ran during authorization found no permit to roll back.
     */
    private suspend fun executeRequest(
        controller: RpcServerController,
        initialPayload: ByteArray?
    ) {
        val invocation = controller.registeredMethod
        val method = invocation.method()
        try {
            // A null or empty payload decodes to the default instance. Client-streaming and bidi
            // bindings ignore this request and read from their stream handles, since the payload
            // was already pushed as the first stream message.
            val request = invocation.decodeRequest(initialPayload)!!
            // Authorization failures surface as the exceptions caught below, and each maps to its
            // own error code.
            controller.attachPermit(controller.session.authorizer.beginInvocation(
                method.action(),
                request
            ))
            // The cancel may have come from a client cancel or a disconnect while the permit was
            // being obtained. The permit is rolled back and the call detached without sending any
            // frame.
            if (controller.isCanceled()) {
                controller.rollbackPermit()
                controller.detachInvocation()
                return
            }
            // A unary binding calls completeUnary itself, so a normal return means the outcome has
            // already been claimed. A client-streaming binding completes the same way once its
            // handler returns.
            invocation.invoke(controller, request)
            // failed() is true once the handler has called setFailed through the RpcController
            // interface. That text is reported as INTERNAL.
            if (controller.failed()) {
                controller.fail(
                    ErrorCode.ERROR_CODE_INTERNAL,
                    controller.errorText()
                )
                return
            }
            // Server-streaming methods, and bidi ones if isServerStreaming() includes them as
            // completionCallback's check assumes, keep running after invoke returns. Registration
            // is finished here, committing the permit unless the call was cancelled meanwhile.
            if (method.isServerStreaming()) {
                controller.finishStreamingRegistration()
                return
            }
        } catch (exception: RpcAuthorizationException) {
            // Authorization exceptions carry their own code, while SecurityException below uses
            // the method's denial code.
            controller.fail(exception.errorCode(), exception.message)
        } catch (exception: InvalidProtocolBufferException) {
            controller.fail(
                ErrorCode.ERROR_CODE_INTERNAL,
                "Invalid RPC payload: ${exception.message}"
            )
        } catch (exception: SecurityException) {
            controller.fail(
                controller.denialCode(),
                exception.message
            )
        } catch (exception: InvocationException) {
            // InvocationException is unwrapped so that the failure is resolved, logged and
            // reported from the handler's own exception.
            handleInvocationFailure(controller, exception.cause)
        } catch (exception: Exception) {
            handleInvocationFailure(controller, exception)
        }
    }

    /**
     * resolveFailure turns the throwable into a code, message and cause, with the method's denial
     * code as one of its inputs. The result is logged at debug or error level and then passed to
     * controller.fail.
     */
    private fun handleInvocationFailure(
        controller: RpcServerController,
        throwable: Throwable?
    ) {
        val failure = RpcControllers.resolveFailure(controller.denialCode(), throwable)
        // Canceled and unavailable outcomes are expected when peers leave, and a request naming
        // something missing or carrying a bad argument is the caller's, so they log at debug,
        // not error.
        if (failure.code == ErrorCode.ERROR_CODE_CANCELED || failure.code == ErrorCode.ERROR_CODE_UNAVAILABLE || failure.cause is RpcStatusException) {
            logger.debug {
                "[rpc:${controller.method.fullName()}] Handler skipped: ${failure.message}"
            }
        } else {
            logger.error(failure.cause) {
                "[rpc:${controller.method.fullName()}] Handler failed: ${failure.message}"
            }
        }
        controller.fail(failure.code, failure.message)
    }

    /**
     * Identifies one call by session UUID and call UUID. As a data class it compares by value, so
     * the same call id under two sessions gives two distinct keys.
     */
    @JvmRecord
    data class InvocationKey(
        val sessionId: UUID?,
        val invocationId: UUID?
    ) {
        companion object {
            /**
             * Returns null when either string fails to parse. Callers then answer with a failure
             * or false before touching any map.
             */
            fun tryParse(sessionId: String?, invocationId: String?): InvocationKey? {
                val parsedSessionId = ProtocolUuid.parseOrNull(sessionId)
                val parsedInvocationId = ProtocolUuid.parseOrNull(invocationId)
                return if (parsedSessionId != null && parsedInvocationId != null) {
                    InvocationKey(parsedSessionId, parsedInvocationId)
                } else {
                    null
                }
            }
        }
    }

    @JvmRecord
    internal data class InvocationResolution(
        val registeredMethod: RegisteredMethodBinding
    )

    /**
     * One binding per registered method. It adapts the typed handler of a service definition to
     * the untyped Message path used by executeRequest.
     */
    internal interface RegisteredMethodBinding {
        fun method(): RpcMethodDescriptor<*, *>

        fun requestPrototype(): Message

        /**
         * Both null and zero-length payloads give the prototype's default instance; anything else
         * goes through the prototype's parser and may throw InvalidProtocolBufferException.
         */
        fun decodeRequest(payload: ByteArray?): Message? {
            val prototype = requestPrototype()
            return if (payload == null || payload.isEmpty()) prototype.defaultInstanceForType else prototype.parserForType.parseFrom(payload)
        }

        suspend fun invoke(controller: RpcServerController, request: Message)
    }

    @JvmRecord
    internal data class GeneratedUnaryMethod<I : Message, O : Message>(
        val definition: RpcServiceDefinition.UnaryMethodDefinition<I, O>
    ) : RegisteredMethodBinding {
        override fun method(): RpcMethodDescriptor<*, *> {
            return definition.method()
        }

        override fun requestPrototype(): Message {
            return method().requestPrototype()
        }

        /**
         * The unchecked cast relies on decodeRequest having used this method's own request
         * prototype. Completion goes through completeUnary, which also handles a null response.
         */
        override suspend fun invoke(controller: RpcServerController, request: Message) {
            @Suppress("UNCHECKED_CAST")
            val response = definition.handler().invoke(controller.context(), request as I)
            controller.completeUnary(response)
        }
    }

    @JvmRecord
    internal data class GeneratedServerStreamingMethod<I : Message, O : Message>(
        val definition: RpcServiceDefinition.ServerStreamingMethodDefinition<I, O>
    ) : RegisteredMethodBinding {
        override fun method(): RpcMethodDescriptor<*, *> {
            return definition.method()
        }

        override fun requestPrototype(): Message {
            return method().requestPrototype()
        }

        /**
         * serverStream() returns the handle that handleRequest already prepared. The handler sends
         * through that handle, and its end comes from the stream, not from this call's return.
         */
        override suspend fun invoke(controller: RpcServerController, request: Message) {
            @Suppress("UNCHECKED_CAST")
            definition.handler().invoke(controller.context(), request as I, controller.serverStream<O>()!!)
        }
    }

    @JvmRecord
    internal data class GeneratedClientStreamingMethod<I : Message, O : Message>(
        val definition: RpcServiceDefinition.ClientStreamingMethodDefinition<I, O>
    ) : RegisteredMethodBinding {
        override fun method(): RpcMethodDescriptor<*, *> {
            return definition.method()
        }

        override fun requestPrototype(): Message {
            return method().requestPrototype()
        }

        /**
         * The decoded request is ignored; the handler reads messages from the input handle. Its
         * return value is sent as the single unary response.
         */
        override suspend fun invoke(controller: RpcServerController, request: Message) {
            val response = definition.handler().invoke(controller.context(), controller.clientStreamInput<I>()!!)
            controller.completeUnary(response)
        }
    }

    @JvmRecord
    internal data class GeneratedBidiStreamingMethod<I : Message, O : Message>(
        val definition: RpcServiceDefinition.BidiStreamingMethodDefinition<I, O>
    ) : RegisteredMethodBinding {
        override fun method(): RpcMethodDescriptor<*, *> {
            return definition.method()
        }

        override fun requestPrototype(): Message {
            return method().requestPrototype()
        }

        /**
         * The decoded request is ignored because the initial payload was already pushed into the
         * duplex handle as its first message.
         */
        override suspend fun invoke(controller: RpcServerController, request: Message) {
            definition.handler().invoke(controller.context(), controller.duplexStream<I, O>()!!)
        }
    }

    /**
     * Server-side RPC controller exposed to native handlers.
     */
    internal inner class RpcServerController(
        val session: PeerSession,
        callId: String?,
        val registeredMethod: RegisteredMethodBinding
    ) : RpcController, RpcInvocationHandle {

        /**
         * Resolved once at construction, so every later check in this controller sees the same
         * method type.
         */
        val method: RpcMethodDescriptor<*, *> = registeredMethod.method()
        val methodRef: RpcMethodRef = method.methodRef()
        /**
         * Throws for an id that does not parse; handleRequest turns that into an error frame.
         */
        val frameUuid: UUID = ProtocolUuid.parseRequired(callId, "rpc call id")
        /**
         * The proto form of the id is used in every outgoing frame and in stream-manager lookups,
         * while invocationKey uses the UUIDs.
         */
        val frameId: String = ProtocolUuid.toProto(frameUuid)
        val invocationKey: InvocationKey = InvocationKey(this.session.sessionUuid, frameUuid)
        /**
         * Cancel hooks registered through the context go to this controller's onCancel, so they
         * fire with startCancel.
         */
        val context: RpcInvocationContext = RpcInvocationContext(
            this.session,
            frameUuid
        ) { callback ->
            this.onCancel(callback)
        }
        val cancelCallbacks: MutableList<RpcCallback<Any>> = CopyOnWriteArrayList()
        /**
         * 0 means live and 1 means cancelled. The compareAndSet in startCancel lets its work run
         * only once.
         */
        internal val canceled: AtomicInteger = AtomicInteger(0)
        /**
         * Stays 0 until one path claims the call's single unary-style outcome. completeUnary,
         * fail, startCancel and the timeout each try to move it from 0 to 1, and only the winner
         * detaches, settles the permit or sends.
         */
        internal val unaryTerminalFrameSent: AtomicInteger = AtomicInteger(0)
        internal val failureText: AtomicReference<String?> = AtomicReference(null)
        /**
         * commitPermit and rollbackPermit both use getAndSet(null), so a permit is settled at most
         * once, whichever runs first.
         */
        internal val permit: AtomicReference<AuthorizationEvaluator.InvocationPermit?> = AtomicReference(null)
        /**
         * Each handle is set at most once by its prepare method; fail checks them to pick how the
         * failure is reported.
         */
        @Volatile internal var serverStream: RpcStreamManager.ManagedStreamHandle<*>? = null
        @Volatile internal var clientStreamInput: ClientStreamingInputHandle<*>? = null
        @Volatile internal var duplexStream: DuplexStreamHandle<*, *>? = null
        @Volatile internal var asyncUnaryTimeout: ScheduledFuture<*>? = null

        fun attachPermit(permit: AuthorizationEvaluator.InvocationPermit?) {
            this.permit.set(permit)
        }

        fun rollbackPermit() {
            val currentPermit = permit.getAndSet(null) ?: return
            currentPermit.rollback()
        }

        /**
         * Clears the permit, then tells the session when committing yields a grant id; a null
         * grant id sends no notice.
         */
        fun commitPermit() {
            val currentPermit = permit.getAndSet(null) ?: return
            val grantId = currentPermit.commitGrantId()
            if (grantId != null) {
                session.notifyGrantConsumed(grantId)
            }
        }

        /**
         * Stops any pending timeout before the entry is removed. The conditional remove keeps a
         * different controller under the same key in place.
         */
        fun detachInvocation() {
            cancelAsyncUnaryTimeout()
            activeInvocations.remove(invocationKey, this)
        }

        override fun context(): RpcInvocationContext {
            return context
        }

        override fun denialCode(): ErrorCode? {
            return session.authorizer.denialCodeForAction(method.action())
        }

        /**
         * Uses requestExecutor when it accepts the task and the calling thread otherwise.
         */
        override fun dispatchAsync(task: Runnable?) {
            executeCallbackTask(task)
        }

        fun unaryTerminalFrameSent(): Boolean {
            return unaryTerminalFrameSent.get() == 1
        }

        /**
         * Returns the prepared handle when one exists and prepares it otherwise. The cast is
         * unchecked, because the handle is stored untyped.
         */
        internal fun <T : Message> openServerStream(): RpcStreamManager.ManagedStreamHandle<T>? {
            val existing = serverStream
            if (existing != null) {
                @Suppress("UNCHECKED_CAST")
                return existing as RpcStreamManager.ManagedStreamHandle<T>
            }
            prepareServerStream()
            @Suppress("UNCHECKED_CAST")
            return serverStream as RpcStreamManager.ManagedStreamHandle<T>?
        }

        /**
         * Does nothing when already prepared, and throws for anything other than SERVER_STREAMING
         * or when no stream manager exists. The registered hook calls startCancel, so a cancel on
         * the stream side reaches this controller's callbacks.
         */
        fun prepareServerStream() {
            if (serverStream != null) {
                return
            }
            check (method.type() == RpcMethodType.SERVER_STREAMING) {
                "Method is not a pure server stream: ${methodRef.fullName()}"
            }
            val manager = streamManager ?: throw IllegalStateException(
                "RPC stream manager is not configured for ${methodRef.fullName()}"
            )
            serverStream = manager.registerStream(session, frameId, methodRef) { startCancel() }
        }

        private fun <I : Message> openClientStreamInput(prototype: Message): ClientStreamingInputHandle<I>? {
            val existing = clientStreamInput
            if (existing != null) {
                @Suppress("UNCHECKED_CAST")
                return existing as ClientStreamingInputHandle<I>
            }
            prepareClientStreamInput(prototype)
            @Suppress("UNCHECKED_CAST")
            return clientStreamInput as ClientStreamingInputHandle<I>?
        }

        /**
         * Does nothing when already prepared. The handle reports its failures through this
         * controller's fail and forwards its cancel to startCancel. It is registered in
         * inboundStreams before it is published in clientStreamInput, and a clash throws from
         * check.
         */
        fun prepareClientStreamInput(prototype: Message) {
            if (clientStreamInput != null) {
                return
            }
            check (method.type() == RpcMethodType.CLIENT_STREAMING) {
                "Method is not client-streaming: ${methodRef.fullName()}"
            }
            val stream = ClientStreamingInputHandle<Message>(
                session,
                frameUuid,
                methodRef,
                prototype,
                invocationKey
            ) { code, message ->
                fail(code, message)
            }
            stream.onCancel { startCancel() }
            val existing = inboundStreams.putIfAbsent(stream.inboundKey, stream)
            check (existing == null) {
                "RPC stream id is already active: $frameId"
            }
            clientStreamInput = stream
        }

        private fun <I : Message, O : Message> openDuplexStream(prototype: Message): DuplexStreamHandle<I, O>? {
            val existing = duplexStream
            if (existing != null) {
                @Suppress("UNCHECKED_CAST")
                return existing as DuplexStreamHandle<I, O>
            }
            prepareDuplexStream(prototype)
            @Suppress("UNCHECKED_CAST")
            return duplexStream as DuplexStreamHandle<I, O>?
        }

        /**
         * Does nothing when already prepared. The duplex handle starts its task loop in its
         * constructor, and its key is reserved with the same putIfAbsent check used for
         * client-streaming input.
         */
        fun prepareDuplexStream(prototype: Message) {
            if (duplexStream != null) {
                return
            }
            check (method.type() == RpcMethodType.BIDI_STREAMING) {
                "Method is not duplex: ${methodRef.fullName()}"
            }
            val stream = DuplexStreamHandle<Message, Message>(
                session,
                frameUuid,
                methodRef,
                prototype,
                invocationKey
            )
            stream.onCancel { startCancel() }
            val existing = inboundStreams.putIfAbsent(stream.inboundKey, stream)
            check (existing == null) {
                "RPC stream id is already active: $frameId"
            }
            duplexStream = stream
        }

        /**
         * Copies the payload so later changes to the caller's array cannot alter queued data. A
         * null payload becomes an empty array, which later decodes to the default instance.
         */
        fun pushInitialClientPayload(initialPayload: ByteArray?) {
            if (!method.isClientStreaming()) {
                return
            }
            val payload = initialPayload?.clone() ?: ByteArray(0)
            if (method.type() == RpcMethodType.CLIENT_STREAMING) {
                openClientStreamInput<Message>(registeredMethod.requestPrototype())!!.bufferInitialMessage(payload)
                return
            }
            openDuplexStream<Message, Message>(registeredMethod.requestPrototype())!!.handleMessage(payload)
        }

        /**
         * Detaches first so the call no longer counts as active. If the call was cancelled in the
         * meantime, the permit is rolled back and every prepared stream is torn down without an
         * end frame; otherwise the permit is committed.
         */
        fun finishStreamingRegistration() {
            detachInvocation()
            if (isCanceled()) {
                rollbackPermit()
                duplexStream?.cancelInternal(sendEndFrame = false)
                clientStreamInput?.cancelInternal(sendEndFrame = false)
                if (serverStream != null) {
                    streamManager!!.cancelOwnedStream(session.sessionId, frameId)
                }
                return
            }
            commitPermit()
        }

        /**
         * If the call is already cancelled, the outcome is claimed, and the call settled, at most
         * once. Otherwise any earlier timeout is replaced with one firing after
         * ASYNC_UNARY_TIMEOUT_MS, 30000 ms, which sends "RPC timed out" only if nothing else has
         * claimed the outcome by then.
         */
        fun awaitAsyncUnaryCompletion() {
            if (isCanceled()) {
                if (unaryTerminalFrameSent.compareAndSet(0, 1)) {
                    detachInvocation()
                    rollbackPermit()
                }
                return
            }
            cancelAsyncUnaryTimeout()
            asyncUnaryTimeout = timeoutScheduler.schedule(Runnable {
                if (!unaryTerminalFrameSent.compareAndSet(0, 1)) {
                    return@Runnable
                }
                detachInvocation()
                rollbackPermit()
                session.sendError(
                    frameId,
                    methodRef.serviceName(),
                    methodRef.methodName(),
                    ErrorCode.ERROR_CODE_INTERNAL,
                    "RPC timed out"
                )
            }, ASYNC_UNARY_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        }

        /**
         * cancel(false) does not interrupt a timeout task that is already running; the
         * compareAndSet inside that task still decides whether it acts.
         */
        internal fun cancelAsyncUnaryTimeout() {
            val timeout = asyncUnaryTimeout
            asyncUnaryTimeout = null
            timeout?.cancel(false)
        }

        /**
         * A null response becomes an INTERNAL failure. After a cancel the call is settled
         * silently, and a second completion is logged and dropped.
         */
        fun completeUnary(response: Message?) {
            if (response == null) {
                fail(ErrorCode.ERROR_CODE_INTERNAL, "RPC response cannot be null")
                return
            }
            // A finished client-streaming call frees its input's id, as fail() does through
            // cancelInternal.
            clientStreamInput?.let { inboundStreams.remove(it.inboundKey, it) }
            // A cancel that has already claimed the outcome leaves nothing to do here; otherwise
            // this path claims it and rolls back without sending a response.
            if (isCanceled()) {
                if (unaryTerminalFrameSent.compareAndSet(0, 1)) {
                    detachInvocation()
                    rollbackPermit()
                }
                return
            }
            if (!unaryTerminalFrameSent.compareAndSet(0, 1)) {
                logger.warn {
                    "[rpc:${method.fullName()}] Ignoring duplicate unary completion"
                }
                return
            }
            // The call is detached and the permit committed before the response frame goes out, so
            // a grant notice precedes the reply on the session.
            detachInvocation()
            commitPermit()
            session.sendResponse(
                frameId,
                methodRef.serviceName(),
                methodRef.methodName(),
                response
            )
        }

        /**
         * Throws IllegalStateException for any other method type, so a handler cannot open the
         * wrong kind of stream.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : Message> serverStream(): RpcStreamManager.ManagedStreamHandle<T>? {
            check (method.type() == RpcMethodType.SERVER_STREAMING) {
                "Method does not expose RpcServerStream: ${methodRef.fullName()}"
            }
            return openServerStream<T>()
        }

        @Suppress("UNCHECKED_CAST")
        override fun <T : Message> clientStreamInput(): RpcClientStreamInput<T>? {
            check (method.type() == RpcMethodType.CLIENT_STREAMING) {
                "Method does not expose RpcClientStreamInput: ${methodRef.fullName()}"
            }
            return openClientStreamInput<Message>(registeredMethod.requestPrototype()) as RpcClientStreamInput<T>?
        }

        @Suppress("UNCHECKED_CAST")
        override fun <I : Message, O : Message> duplexStream(): DuplexStreamHandle<I, O>? {
            check (method.type() == RpcMethodType.BIDI_STREAMING) {
                "Method does not expose RpcDuplexStream: ${methodRef.fullName()}"
            }
            return openDuplexStream<I, O>(registeredMethod.requestPrototype())
        }

        /**
         * The failure goes to the first prepared stream, checked in the order duplex, client
         * input, server stream. Stream paths do not touch unaryTerminalFrameSent and rely on each
         * handle's own closed flag. Only a call with no stream uses the claim-once flag before
         * sending an error frame.
         */
        override fun fail(code: ErrorCode?, message: String?) {
            val activeDuplexStream = duplexStream
            if (activeDuplexStream != null) {
                detachInvocation()
                rollbackPermit()
                activeDuplexStream.fail(code, message)
                return
            }
            val activeClientStreamInput = clientStreamInput
            if (activeClientStreamInput != null) {
                detachInvocation()
                rollbackPermit()
                session.sendError(
                    frameId,
                    methodRef.serviceName(),
                    methodRef.methodName(),
                    code,
                    message
                )
                // The error frame has already been sent, so the input is cancelled without an end
                // frame and its key is freed.
                activeClientStreamInput.cancelInternal(sendEndFrame = false)
                return
            }
            val activeServerStream = serverStream
            if (activeServerStream != null) {
                detachInvocation()
                rollbackPermit()
                activeServerStream.failUntyped(code, message)
                return
            }
            if (!unaryTerminalFrameSent.compareAndSet(0, 1)) {
                return
            }
            detachInvocation()
            rollbackPermit()
            session.sendError(
                frameId,
                methodRef.serviceName(),
                methodRef.methodName(),
                code,
                message
            )
        }

        /**
         * Returns the controller's flags to their starting state and rolls back any permit; stream
         * handles and the activeInvocations entry are left as they are.
         */
        override fun reset() {
            canceled.set(0)
            cancelCallbacks.clear()
            failureText.set(null)
            unaryTerminalFrameSent.set(0)
            rollbackPermit()
            cancelAsyncUnaryTimeout()
        }

        override fun failed(): Boolean {
            return failureText.get() != null
        }

        override fun errorText(): String? {
            return failureText.get()
        }

        /**
         * Only the first call does anything. For a call that is not server-streaming and has no
         * outcome yet, the outcome is claimed so no response follows, the call is detached and the
         * permit rolled back. Otherwise only the timeout is stopped. Cancel callbacks are
         * dispatched in both cases.
         */
        override fun startCancel() {
            if (!canceled.compareAndSet(0, 1)) {
                return
            }
            if (!method.isServerStreaming() && unaryTerminalFrameSent.compareAndSet(0, 1)) {
                detachInvocation()
                rollbackPermit()
            } else {
                cancelAsyncUnaryTimeout()
            }
            dispatchCancelCallbacks()
        }

        /**
         * Any null or blank reason is stored as "Unknown error", so failed() turns true for every
         * call; for example setFailed("  ") stores "Unknown error".
         */
        override fun setFailed(reason: String?) {
            failureText.set(
                if (reason == null || reason.isBlank()) {
                    "Unknown error"
                } else {
                    reason
                }
            )
        }

        override fun isCanceled(): Boolean {
            return canceled.get() == 1
        }

        override fun onCancel(callback: Runnable?) {
            if (callback == null) {
                return
            }
            notifyOnCancel(RpcCallback { callback.run() })
        }

        /**
         * A callback registered after the cancel is run at once through executeCallbackTask
         * instead of being stored.
         */
        override fun notifyOnCancel(callback: RpcCallback<Any>?) {
            if (callback == null) {
                return
            }
            if (isCanceled()) {
                executeCallbackTask(Runnable { callback.run(null) })
                return
            }
            cancelCallbacks.add(callback)
        }

        /**
         * Takes a snapshot and clears the list, then runs the whole batch as one task. An
         * exception from one callback is logged and the rest still run.
         */
        internal fun dispatchCancelCallbacks() {
            val callbacks = ArrayList(cancelCallbacks)
            cancelCallbacks.clear()
            if (callbacks.isEmpty()) {
                return
            }
            executeCallbackTask {
                for (callback in callbacks) {
                    try {
                        callback.run(null)
                    } catch (exception: Exception) {
                        logger.error(exception) {
                            "[rpc:${methodRef.fullName()}] Cancel callback failed: ${exception.message}"
                        }
                    }
                }
            }
        }
    }

    internal fun interface FailureHandler {
        fun fail(code: ErrorCode?, message: String?)
    }

    /**
     * Wraps a handler's exception so that executeRequest can unwrap it to its cause.
     */
    internal class InvocationException(cause: Throwable?) : RuntimeException(cause)

    /**
     * Returned from the stream-frame handlers as a code and message for the caller to report; null
     * means the frame was accepted.
     */
    @JvmRecord
    data class StreamFrameFailure(
        val code: ErrorCode?,
        val message: String?
    )

    /**
     * The common shape of the client-streaming and duplex handles that handleClientStreamMessage,
     * handleClientStreamEnd and the cancel paths use.
     */
    internal interface InboundClientStreamHandle {
        fun handleMessage(payload: ByteArray?)

        fun handleInputClosed()

        fun cancelInternal(sendEndFrame: Boolean)
    }

    /**
     * Client-streaming input handle that buffers inbound messages until a handler is attached.
     */
    internal inner class ClientStreamingInputHandle<I : Message>(
        val session: PeerSession,
        val idUuid: UUID?,
        val methodRef: RpcMethodRef,
        val prototype: Message,
        val inboundKey: InvocationKey,
        val failureHandler: FailureHandler
    ) : RpcClientStreamInput<I>, InboundClientStreamHandle {

        val id = ProtocolUuid.toProto(idUuid)
        val cancelCallbacks: MutableList<Runnable> = CopyOnWriteArrayList()
        val inputClosedCallbacks: MutableList<Runnable> = CopyOnWriteArrayList()
        val bufferedMessages: Queue<ByteArray> = ConcurrentLinkedQueue()
        /**
         * Guards handler attachment, buffering, message processing and input-close, so messages
         * are handled one at a time and buffered ones before newer ones.
         */
        private val handlerLock = ReentrantLock()
        /**
         * Signalled when a handler is attached or the stream is cancelled; handleMessage waits on
         * it when no handler exists yet.
         */
        private val handlerReady: Condition = handlerLock.newCondition()
        internal val closed: AtomicInteger = AtomicInteger(0)
        internal val inputClosed: AtomicInteger = AtomicInteger(0)
        @Volatile
        internal var messageHandler: RpcClientStreamInput.ThrowingMessageHandler<I>? = null

        override fun id(): String {
            return id
        }

        override fun sessionId(): String {
            return session.sessionId
        }

        override fun peerSession(): PeerSession {
            return session
        }

        override fun authorizer(): AuthorizationEvaluator {
            return session.authorizer
        }

        /**
         * Ignored once closed. Under the lock it sets the handler, drains the buffer, wakes any
         * blocked handleMessage, then runs input-closed callbacks if the input already ended. A
         * woken caller needs the lock, so its payload is processed only after the buffered ones.
         */
        override fun onMessage(handler: RpcClientStreamInput.ThrowingMessageHandler<I>?) {
            if (handler == null) {
                return
            }
            handlerLock.withLock {
                if (closed.get() == 1) {
                    return
                }
                messageHandler = handler
                drainBufferedMessages(handler)
                handlerReady.signalAll()
                if (inputClosed.get() == 1) {
                    runInputClosedCallbacks()
                }
            }
        }

        /**
         * The callback runs at once only when the input has ended and a handler exists; otherwise
         * it waits for onMessage or handleInputClosed.
         */
        override fun onInputClosed(callback: Runnable?) {
            if (callback == null) {
                return
            }
            handlerLock.withLock {
                inputClosedCallbacks.add(callback)
                if (inputClosed.get() == 1 && messageHandler != null) {
                    runInputClosedCallbacks()
                }
            }
        }

        override fun onCancel(callback: Runnable?) {
            if (callback == null) {
                return
            }
            if (closed.get() == 1) {
                executeCallbackTask(callback)
                return
            }
            cancelCallbacks.add(callback)
        }

        /**
         * Unlike the duplex handle, a message arriving with no handler does not go to the buffer.
         * The calling thread waits for a handler or a cancel, and once a handler exists it
         * processes the message itself under the lock.
         */
        override fun handleMessage(payload: ByteArray?) {
            if (closed.get() == 1) {
                return
            }
            val currentHandler = messageHandler
            val payloadCopy = payload?.clone() ?: ByteArray(0)
            if (currentHandler == null) {
                val handler = awaitMessageHandler() ?: return
                handlerLock.withLock {
                    processMessage(payloadCopy, handler)
                }
                return
            }
            handlerLock.withLock {
                processMessage(payloadCopy, currentHandler)
            }
        }

        /**
         * The flag is set under the lock. Callbacks run here only if a handler exists, or else
         * later from onMessage.
         */
        override fun handleInputClosed() {
            if (closed.get() == 1) {
                return
            }
            handlerLock.withLock {
                inputClosed.set(1)
                if (messageHandler != null) {
                    runInputClosedCallbacks()
                }
            }
        }

        /**
         * The compareAndSet makes this run once. Signalling wakes blocked handleMessage calls,
         * which then find the stream closed and drop their payloads. The sendEndFrame argument is
         * not used by this handle.
         */
        override fun cancelInternal(sendEndFrame: Boolean) {
            if (!closed.compareAndSet(0, 1)) {
                return
            }
            handlerLock.withLock {
                handlerReady.signalAll()
            }
            inboundStreams.remove(inboundKey, this)
            dispatchCancelCallbacks()
        }

        /**
         * Used for the request's initial payload. When more than MAX_BUFFERED_DUPLEX_MESSAGES
         * (128) messages are buffered, for example a 129th, the call fails with INTERNAL, though
         * the message stays queued.
         */
        fun bufferInitialMessage(payload: ByteArray?) {
            handlerLock.withLock {
                if (closed.get() == 1) {
                    return
                }
                bufferedMessages.add(payload?.clone() ?: ByteArray(0))
                if (bufferedMessages.size > MAX_BUFFERED_DUPLEX_MESSAGES) {
                    failureHandler.fail(
                        ErrorCode.ERROR_CODE_INTERNAL,
                        "Too many buffered client-stream messages"
                    )
                }
            }
        }

        /**
         * Callers hold handlerLock. A failure while draining closes the stream, and processMessage
         * then skips every remaining payload.
         */
        fun drainBufferedMessages(handler: RpcClientStreamInput.ThrowingMessageHandler<I>) {
            while (true) {
                val payload = bufferedMessages.poll() ?: break
                processMessage(payload, handler)
            }
        }

        /**
         * Skips work after a close or with no handler. A payload that does not parse fails the
         * call with INTERNAL. Other throwables are mapped by resolveFailure and reported through
         * failureHandler; authorization and security denials log at debug and the rest at error.
         */
        fun processMessage(payload: ByteArray?, handler: RpcClientStreamInput.ThrowingMessageHandler<I>?) {
            if (closed.get() != 0 || handler == null) {
                return
            }
            try {
                val request = if (payload == null || payload.isEmpty()) {
                    prototype.defaultInstanceForType
                } else {
                    prototype.parserForType.parseFrom(payload)
                }
                @Suppress("UNCHECKED_CAST")
                handler.handle(RpcInvocationContext(session, idUuid), request as I)
            } catch (exception: InvalidProtocolBufferException) {
                failureHandler.fail(
                    ErrorCode.ERROR_CODE_INTERNAL,
                    "Invalid stream payload: ${exception.message}"
                )
            } catch (throwable: Throwable) {
                val failure = RpcControllers.resolveFailure(
                    session.authorizer.denialCodeForAction(RpcAction.RPC_ACTION_UNSPECIFIED),
                    throwable
                )
                if (failure.cause is RpcAuthorizationException || failure.cause is SecurityException) {
                    logger.debug {
                        "[rpc:${methodRef.fullName()}] Client stream message denied: ${failure.message}"
                    }
                } else {
                    logger.error {
                        "[rpc:${methodRef.fullName()}] Client stream message failed: ${failure.message}"
                    }
                }
                failureHandler.fail(failure.code, failure.message)
            }
        }

        /**
         * Every caller in this class holds handlerLock, so a list is run and cleared without
         * interleaving; a failing callback is logged and the others still run.
         */
        fun runInputClosedCallbacks() {
            for (callback in ArrayList(inputClosedCallbacks)) {
                try {
                    callback.run()
                } catch (exception: Exception) {
                    logger.error(exception) {
                        "[rpc:${methodRef.fullName()}] Input-close callback failed: ${exception.message}"
                    }
                }
            }
            inputClosedCallbacks.clear()
        }

        /**
         * Waits until a handler exists or the stream closes and returns the handler, which is null
         * after a close. On interrupt it restores the interrupt flag, fails the call and drops the
         * message.
         */
        private fun awaitMessageHandler(): RpcClientStreamInput.ThrowingMessageHandler<I>? {
            handlerLock.withLock {
                while (closed.get() == 0 && messageHandler == null) {
                    try {
                        handlerReady.await()
                    } catch (_: InterruptedException) {
                        Thread.currentThread().interrupt()
                        failureHandler.fail(
                            ErrorCode.ERROR_CODE_INTERNAL,
                            "Interrupted while waiting for client-stream handler"
                        )
                        return null
                    }
                }
                return messageHandler
            }
        }

        /**
         * Runs the snapshot as one task through executeCallbackTask; a failing callback is logged
         * and the rest still run.
         */
        fun dispatchCancelCallbacks() {
            val callbacks = ArrayList(cancelCallbacks)
            cancelCallbacks.clear()
            if (callbacks.isEmpty()) {
                return
            }
            executeCallbackTask {
                for (callback in callbacks) {
                    try {
                        callback.run()
                    } catch (exception: Exception) {
                        logger.error(exception) {
                            "[rpc:${methodRef.fullName()}] Cancel callback failed: ${exception.message}"
                        }
                    }
                }
            }
        }
    }

    /**
     * Duplex stream for a bidi call. Inbound messages are buffered until a handler is attached,
     * then processed one at a time on the channel-driven task loop. Outbound messages go straight
     * to the session. A close, fail or cancel closes the channel, frees the key and runs the
     * cancel callbacks once.
     */
    internal inner class DuplexStreamHandle<I : Message, O : Message>(
        val session: PeerSession,
        val idUuid: UUID?,
        val methodRef: RpcMethodRef,
        val prototype: Message,
        val inboundKey: InvocationKey
    ) : RpcDuplexStream<I, O>, InboundClientStreamHandle {

        val id = ProtocolUuid.toProto(idUuid)
        val cancelCallbacks: MutableList<Runnable> = CopyOnWriteArrayList()
        val inputClosedCallbacks: MutableList<Runnable> = CopyOnWriteArrayList()
        val bufferedMessages: Queue<ByteArray> = ConcurrentLinkedQueue()
        /**
         * With UNLIMITED capacity, trySend fails only after the channel has been closed.
         */
        val taskQueue = Channel<ThrowingRunnable>(Channel.UNLIMITED)
        internal val closed: AtomicInteger = AtomicInteger(0)
        internal val inputClosed: AtomicInteger = AtomicInteger(0)
        @Volatile
        internal var messageHandler: RpcDuplexStream.ThrowingMessageHandler<I>? = null

        /**
         * The consumer starts as soon as the handle is built, before prepareDuplexStream registers
         * it in inboundStreams.
         */
        init {
            // Runs queued stream work one task at a time, in submission order.
            requestScope.launch {
                // The loop ends once the stream has ended and its queued tasks have run;
                // shutdown cancels it earlier, along with any queued tasks.
                for (task in taskQueue) {
                    task.run()
                }
            }
        }

        override fun id(): String {
            return id
        }

        override fun sessionId(): String {
            return session.sessionId
        }

        override fun peerSession(): PeerSession {
            return session
        }

        override fun authorizer(): AuthorizationEvaluator {
            return session.authorizer
        }

        /**
         * Sends directly, not through the task queue, so it may be called from any thread; after a
         * close the message is dropped.
         */
        override fun send(message: O) {
            if (closed.get() == 1) {
                return
            }
            session.sendStreamMessage(id, methodRef.serviceName(), methodRef.methodName(), message)
        }

        fun sendUntyped(message: Message?) {
            @Suppress("UNCHECKED_CAST")
            send(message as O)
        }

        /**
         * Ends the stream normally with an end frame. Tasks already queued can still be received
         * by the loop, but processMessage returns at once because closed is already set.
         */
        override fun close() {
            if (!closed.compareAndSet(0, 1)) {
                return
            }
            taskQueue.close()
            inboundStreams.remove(inboundKey, this)
            session.sendStreamEnd(id, methodRef.serviceName(), methodRef.methodName())
            dispatchCancelCallbacks()
        }

        /**
         * Like close, but it sends an error frame instead of the end frame; only the first of
         * close, fail and cancelInternal acts.
         */
        override fun fail(code: ErrorCode?, message: String?) {
            if (!closed.compareAndSet(0, 1)) {
                return
            }
            taskQueue.close()
            inboundStreams.remove(inboundKey, this)
            session.sendStreamError(id, methodRef.serviceName(), methodRef.methodName(), code, message)
            dispatchCancelCallbacks()
        }

        /**
         * A callback registered after the stream closed runs at once through executeCallbackTask.
         */
        override fun onCancel(callback: Runnable?) {
            if (callback == null) {
                return
            }
            if (closed.get() == 1) {
                executeCallbackTask(callback)
                return
            }
            cancelCallbacks.add(callback)
        }

        override fun startPolling(intervalMs: Long, supplier: RpcServerStream.ThrowingSupplier<O>) {
            throw UnsupportedOperationException("Polling is not supported for duplex streams")
        }

        /**
         * Not locked: it sets the handler and then queues every buffered payload in arrival order,
         * followed by the input-closed callbacks if the input has already ended.
         */
        override fun onMessage(handler: RpcDuplexStream.ThrowingMessageHandler<I>?) {
            if (handler == null) {
                return
            }
            messageHandler = handler
            drainBufferedMessages()
        }

        /**
         * Runs through the task queue, so the callbacks come after every message already queued.
         */
        override fun onInputClosed(callback: Runnable?) {
            if (callback == null) {
                return
            }
            inputClosedCallbacks.add(callback)
            if (inputClosed.get() == 1 && messageHandler != null) {
                submit { runInputClosedCallbacks() }
            }
        }

        /**
         * With no handler the payload is buffered, and a 129th buffered payload fails the stream
         * with INTERNAL. With a handler it is queued for the task loop.
         */
        override fun handleMessage(payload: ByteArray?) {
            if (closed.get() == 1) {
                return
            }
            val currentHandler = messageHandler
            val payloadCopy = payload?.clone() ?: ByteArray(0)
            if (currentHandler == null) {
                bufferedMessages.add(payloadCopy)
                if (bufferedMessages.size > MAX_BUFFERED_DUPLEX_MESSAGES) {
                    fail(ErrorCode.ERROR_CODE_INTERNAL, "Too many buffered duplex messages")
                }
                return
            }
            submit { processMessage(payloadCopy, currentHandler) }
        }

        /**
         * When no handler is attached yet, the callbacks run later from drainBufferedMessages.
         */
        override fun handleInputClosed() {
            if (closed.get() == 1) {
                return
            }
            inputClosed.set(1)
            if (messageHandler == null) {
                return
            }
            submit { runInputClosedCallbacks() }
        }

        /**
         * When sendEndFrame is false, as on client cancel, disconnect and shutdown, no frame goes
         * out; the key is still freed and the cancel callbacks still run.
         */
        override fun cancelInternal(sendEndFrame: Boolean) {
            if (!closed.compareAndSet(0, 1)) {
                return
            }
            taskQueue.close()
            inboundStreams.remove(inboundKey, this)
            if (sendEndFrame) {
                session.sendStreamEnd(id, methodRef.serviceName(), methodRef.methodName())
            }
            dispatchCancelCallbacks()
        }

        /**
         * The input-closed callbacks are queued only when the buffer is found empty, so they
         * follow every buffered message.
         */
        fun drainBufferedMessages() {
            while (true) {
                val payload = bufferedMessages.poll()
                if (payload == null) {
                    if (inputClosed.get() == 1) {
                        submit { runInputClosedCallbacks() }
                    }
                    return
                }
                val currentHandler = messageHandler
                submit { processMessage(payload, currentHandler) }
            }
        }

        /**
         * A failed send means the channel is closed, so the fail that follows does nothing if the
         * stream has already ended.
         */
        fun submit(task: ThrowingRunnable) {
            if (taskQueue.trySend(task).isSuccess) {
                return
            }
            fail(ErrorCode.ERROR_CODE_INTERNAL, "Failed to queue duplex-stream task")
        }

        @Suppress("UNCHECKED_CAST")
        fun processMessage(payload: ByteArray?, handler: RpcDuplexStream.ThrowingMessageHandler<I>?) {
            if (closed.get() != 0 || handler == null) {
                return
            }
            try {
                val request = if (payload == null || payload.isEmpty()) {
                    prototype.defaultInstanceForType
                } else {
                    prototype.parserForType.parseFrom(payload)
                }
                handler.handle(
                    RpcInvocationContext(session, idUuid),
                    request as I
                )
            } catch (exception: InvalidProtocolBufferException) {
                fail(ErrorCode.ERROR_CODE_INTERNAL, "Invalid stream payload: ${exception.message}")
            } catch (throwable: Throwable) {
                    val failure = RpcControllers.resolveFailure(
                        session.authorizer.denialCodeForAction(RpcAction.RPC_ACTION_UNSPECIFIED),
                        throwable
                    )
                if (failure.cause is RpcAuthorizationException || failure.cause is SecurityException) {
                    logger.debug {
                        "[rpc:${methodRef.fullName()}] Duplex stream message denied: ${failure.message}"
                    }
                } else {
                    logger.error {
                        "[rpc:${methodRef.fullName()}] Duplex stream message failed: ${failure.message}"
                    }
                }
                fail(failure.code, failure.message)
            }
        }

        /**
         * Called only from queued tasks, so one task loop runs and clears the list without
         * interleaving.
         */
        fun runInputClosedCallbacks() {
            for (callback in ArrayList(inputClosedCallbacks)) {
                try {
                    callback.run()
                } catch (exception: Exception) {
                    logger.error(exception) {
                        "[rpc:${methodRef.fullName()}] Input-close callback failed: ${exception.message}"
                    }
                }
            }
            inputClosedCallbacks.clear()
        }

        fun dispatchCancelCallbacks() {
            val callbacks = ArrayList(cancelCallbacks)
            cancelCallbacks.clear()
            if (callbacks.isEmpty()) {
                return
            }
            executeCallbackTask {
                for (callback in callbacks) {
                    try {
                        callback.run()
                    } catch (exception: Exception) {
                        logger.error(exception) {
                            "[rpc:${methodRef.fullName()}] Cancel callback failed: ${exception.message}"
                        }
                    }
                }
            }
        }
    }

    fun interface ThrowingRunnable {
        @Throws(Exception::class)
        fun run()
    }

    companion object {
        val logger: KLogger = KotlinLogging.logger {}
        /**
         * 30 seconds, that is 30000 ms, before an async unary call with no outcome is answered
         * with a timeout error.
         */
        val ASYNC_UNARY_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30L)
        /**
         * Shared limit for the client-streaming and duplex buffers: holding more than 128 messages
         * fails the call.
         */
        private const val MAX_BUFFERED_DUPLEX_MESSAGES = 128

        /**
         * Checks that each method belongs to this service, wraps it in the binding for its
         * definition subclass, and rejects duplicates within the definition. The linked map keeps
         * declaration order, and an unknown definition subclass throws IllegalArgumentException.
         */
        internal fun describeRegisteredMethods(
            definition: RpcServiceDefinition
        ): Map<String, RegisteredMethodBinding> {
            val methods = linkedMapOf<String, RegisteredMethodBinding>()
            definition.methods().forEach { method ->
                val descriptor = method.method
                require (definition.serviceName() == descriptor.serviceName()) {
                    "RPC method ${descriptor.fullName()} does not belong to generated service ${definition.serviceName()}"
                }
                val binding: RegisteredMethodBinding = when (method) {
                    is RpcServiceDefinition.UnaryMethodDefinition<*, *> -> {
                        GeneratedUnaryMethod(castUnary<Message, Message>(method))
                    }

                    is RpcServiceDefinition.ServerStreamingMethodDefinition<*, *> -> {
                        GeneratedServerStreamingMethod(castServerStreaming<Message, Message>(method))
                    }

                    is RpcServiceDefinition.ClientStreamingMethodDefinition<*, *> -> {
                        GeneratedClientStreamingMethod(castClientStreaming<Message, Message>(method))
                    }

                    is RpcServiceDefinition.BidiStreamingMethodDefinition<*, *> -> {
                        GeneratedBidiStreamingMethod(castBidiStreaming<Message, Message>(method))
                    }

                    else -> {
                        throw IllegalArgumentException(
                            "Unknown RPC method definition type: ${method.javaClass.name}"
                        )
                    }
                }
                val existing = methods.putIfAbsent(descriptor.fullName(), binding)
                require (existing == null) {
                    "Duplicate RPC method registration for ${descriptor.fullName()}"
                }
            }
            return methods
        }

        /**
         * Unchecked casts that fix the generic parameters so the binding classes can be built; the
         * types are not checked at runtime.
         */
        internal fun <I : Message, O : Message> castUnary(
            definition: RpcServiceDefinition.UnaryMethodDefinition<*, *>
        ): RpcServiceDefinition.UnaryMethodDefinition<I, O> {
            @Suppress("UNCHECKED_CAST")
            return definition as RpcServiceDefinition.UnaryMethodDefinition<I, O>
        }

        internal fun <I : Message, O : Message> castServerStreaming(
            definition: RpcServiceDefinition.ServerStreamingMethodDefinition<*, *>
        ): RpcServiceDefinition.ServerStreamingMethodDefinition<I, O> {
            @Suppress("UNCHECKED_CAST")
            return definition as RpcServiceDefinition.ServerStreamingMethodDefinition<I, O>
        }

        internal fun <I : Message, O : Message> castClientStreaming(
            definition: RpcServiceDefinition.ClientStreamingMethodDefinition<*, *>
        ): RpcServiceDefinition.ClientStreamingMethodDefinition<I, O> {
            @Suppress("UNCHECKED_CAST")
            return definition as RpcServiceDefinition.ClientStreamingMethodDefinition<I, O>
        }

        internal fun <I : Message, O : Message> castBidiStreaming(
            definition: RpcServiceDefinition.BidiStreamingMethodDefinition<*, *>
        ): RpcServiceDefinition.BidiStreamingMethodDefinition<I, O> {
            @Suppress("UNCHECKED_CAST")
            return definition as RpcServiceDefinition.BidiStreamingMethodDefinition<I, O>
        }

        /**
         * Adapts a controller to an RpcCallback. A null response fails the call. A method that
         * streams both ways sends the response on the duplex stream, a server stream sends it as a
         * stream message, and any other method completes as unary.
         */
        internal fun completionCallback(
            controller: RpcServerController
        ): RpcCallback<Message> {
            return RpcCallback { response ->
                if (response == null) {
                    controller.fail(ErrorCode.ERROR_CODE_INTERNAL, "RPC response cannot be null")
                    return@RpcCallback
                }
                val method = controller.method
                if (method.isServerStreaming()) {
                    if (method.isClientStreaming()) {
                        val duplexStream = controller.duplexStream<Message, Message>()!!
                        duplexStream.sendUntyped(response)
                    } else {
                        val serverStream = controller.serverStream<Message>()!!
                        serverStream.sendUntyped(response)
                    }
                } else {
                    controller.completeUnary(response)
                }
            }
        }
    }
}

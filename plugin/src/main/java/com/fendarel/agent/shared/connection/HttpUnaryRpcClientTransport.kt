/*
 * Sends unary protobuf RPC calls as HTTP POST requests and turns the replies back into typed
 * messages or exceptions. Each call wraps the encoded request in a frame that carries a fresh
 * request id. The frame goes to a URL built from the endpoint plus the service and method names.
 * The reply must be protobuf, echo the same id, and hold either a status, which is thrown, or a
 * payload, which is parsed with the descriptor's response prototype. The companion builds the HTTP
 * client and derives the RPC endpoint from a WebSocket signaling URI; the streaming entry points
 * always throw.
 */
package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.HttpUnaryRpcRequestFrame
import com.fendarel.agent.proto.HttpUnaryRpcResponseFrame
import com.fendarel.agent.proto.RpcStatus
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientStream
import com.fendarel.agent.shared.rpc.RpcClientStreamingCall
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcResponseObserver

import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.charset.StandardCharsets
import java.time.Duration
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * HTTP [RpcClientTransport] for agent-initiated unary protobuf calls.
 *
 * Responses must carry a payload matching the caller's descriptor; streaming methods are not
 * supported.
 */
class HttpUnaryRpcClientTransport(
  val endpoint: URI,
  val agentKey: String,
  val client: HttpClient = createHttpClient(),
) : RpcClientTransport {

  /**
   * Fails with IOException on a non-protobuf reply, an unparseable frame, a different request id,
   * a non-2xx payload reply, or an empty or unknown frame; a status frame becomes
   * HttpUnaryRpcException.
   */
  override suspend fun <I : Message, O : Message> unary(
    method: RpcMethodDescriptor<I, O>,
    request: I,
    options: RpcCallOptions?,
  ): O {
    val requestId = ProtocolUuid.randomString()
    val payload = RpcPayloadCompression.createPayload(request.toByteArray(), null)
    val requestFrame = HttpUnaryRpcRequestFrame.newBuilder()
      .setRequestId(requestId)
      .setPayload(payload)
      .build()
    // Headers and timeout are set once per request; the same timeout also bounds connecting,
    // through createHttpClient.
    val httpRequest = HttpRequest.newBuilder(methodEndpoint(method))
      .timeout(REQUEST_TIMEOUT)
      .header(AGENT_HTTP_AUTH_HEADER, agentKey)
      .header("Accept", PROTOBUF_CONTENT_TYPE)
      .header("Content-Type", PROTOBUF_CONTENT_TYPE)
      .POST(HttpRequest.BodyPublishers.ofByteArray(requestFrame.toByteArray()))
      .build()
    // client.send blocks, so it runs on the IO dispatcher to keep the calling coroutine's thread
    // free.
    val response = withContext(Dispatchers.IO) {
      try {
        client.send(httpRequest, HttpResponse.BodyHandlers.ofByteArray())
      } catch (exception: InterruptedException) {
        // Catching InterruptedException clears the thread's interrupt flag, so it is set again
        // before rethrowing.
        Thread.currentThread().interrupt()
        throw exception
      }
    }
    // A missing header becomes "" and fails the check below. Lowercasing plus startsWith accepts
    // forms such as "Application/X-Protobuf; charset=x".
    val contentType = response.headers()
      .firstValue("content-type")
      .orElse("")
      .lowercase(Locale.ROOT)
    if (!contentType.startsWith(PROTOBUF_CONTENT_TYPE)) {
      throw IOException(
        "HTTP unary RPC ${method.fullName()} returned HTTP ${response.statusCode()}: " +
          httpBodyPreview(response.body()),
      )
    }
    // Runtime exceptions from parsing are rewrapped so callers only have to handle IOException.
    val responseFrame = try {
      HttpUnaryRpcResponseFrame.parseFrom(response.body())
    } catch (exception: RuntimeException) {
      throw IOException("HTTP unary RPC ${method.fullName()} returned an invalid frame", exception)
    }
    if (responseFrame.requestId != requestId) {
      throw IOException("HTTP unary RPC ${method.fullName()} returned a mismatched request id")
    }
    // A STATUS frame is thrown whatever the HTTP code is, while a PAYLOAD frame also needs a 2xx
    // code; a payload frame sent with HTTP 500 still fails.
    when (responseFrame.frameCase) {
      HttpUnaryRpcResponseFrame.FrameCase.STATUS -> {
        throw HttpUnaryRpcException(method.fullName(), responseFrame.status)
      }
      HttpUnaryRpcResponseFrame.FrameCase.PAYLOAD -> {
        if (response.statusCode() !in 200..299) {
          throw IOException("HTTP unary RPC ${method.fullName()} failed with HTTP ${response.statusCode()}")
        }
        val payloadBytes = RpcPayloadCompression.decodePayload(responseFrame.payload)
          ?: throw IOException("HTTP unary RPC ${method.fullName()} returned no payload")
        // The unchecked cast depends on the descriptor's responsePrototype having the same type as
        // O.
        val parser = method.responsePrototype().parserForType
        @Suppress("UNCHECKED_CAST")
        return parser.parseFrom(payloadBytes) as O
      }
      HttpUnaryRpcResponseFrame.FrameCase.FRAME_NOT_SET -> {
        throw IOException("HTTP unary RPC ${method.fullName()} returned an empty frame")
      }
      // Needed for an exhaustive when, because frameCase comes from Java and may be null.
      null -> {
        throw IOException("HTTP unary RPC ${method.fullName()} returned an unknown frame")
      }
    }
  }

  override fun <I : Message, O : Message> openClientStreaming(
    method: RpcMethodDescriptor<I, O>,
    options: RpcCallOptions?,
  ): RpcClientStreamingCall<I, O> {
    throw UnsupportedOperationException("HTTP unary RPC transport only supports unary methods")
  }

  override fun <I : Message, O : Message> openStreaming(
    method: RpcMethodDescriptor<I, O>,
    observer: RpcResponseObserver<O>,
    options: RpcCallOptions?,
  ): RpcClientStream<I> {
    throw UnsupportedOperationException("HTTP unary RPC transport only supports unary methods")
  }

  private fun methodEndpoint(method: RpcMethodDescriptor<*, *>): URI {
    val base = endpoint.toString().trimEnd('/')
    return URI.create(
      "$base/${encodePathSegment(method.serviceName())}/${encodePathSegment(method.methodName())}",
    )
  }

  /**
   * A blank status message is replaced by "RPC request failed" in the exception text.
   */
  class HttpUnaryRpcException(methodName: String, val status: RpcStatus) : IOException(
    "HTTP unary RPC $methodName failed with ${status.code}: ${status.message.ifBlank { "RPC request failed" }}",
  )

  companion object {
    val REQUEST_TIMEOUT: Duration = Duration.ofSeconds(10)
    private const val AGENT_HTTP_AUTH_HEADER = "x-fendarel-agent-key"
    private const val RPC_ENDPOINT_PATH = "/rpc"
    private const val PROTOBUF_CONTENT_TYPE = "application/x-protobuf"
    private const val HTTP_BODY_PREVIEW_BYTES = 256

    /**
     * Redirects are never followed, so a 3xx reply reaches unary as is and normally fails the
     * content-type check.
     */
    fun createHttpClient(): HttpClient {
      return HttpClient.newBuilder()
        .connectTimeout(REQUEST_TIMEOUT)
        .followRedirects(HttpClient.Redirect.NEVER)
        .build()
    }

    /**
     * Maps the WebSocket signaling URI to the RPC endpoint. A `/ws` source path maps to `/rpc`;
     * a trailing `/ws` segment is replaced by `/rpc`; all other paths keep their namespace and
     * add `/rpc`.
     */
    fun buildEndpointUri(signalingUri: URI): URI {
      // A null or unlisted scheme falls to else and is rejected.
      val scheme = when (signalingUri.scheme?.lowercase(Locale.ROOT)) {
        "ws", "http" -> "http"
        "wss", "https" -> "https"
        else -> throw IllegalArgumentException("Unsupported signaling URI scheme")
      }
      // parseServerAuthority fails on an authority that is not server-based, and that failure is
      // rethrown as IllegalArgumentException.
      val source = try {
        signalingUri.parseServerAuthority()
      } catch (exception: URISyntaxException) {
        throw IllegalArgumentException("Invalid signaling URI", exception)
      }
      if (!source.rawUserInfo.isNullOrBlank()) {
        throw IllegalArgumentException("Signaling URI must not include user info")
      }
      val authority = source.rawAuthority
        ?: throw IllegalArgumentException("Signaling URI must include a host")
      val sourcePath = source.rawPath.orEmpty().trimEnd('/')
      val basePath = when {
        sourcePath == "/ws" -> ""
        sourcePath.endsWith("/ws") -> sourcePath.dropLast("/ws".length)
        else -> sourcePath
      }
      return URI.create("$scheme://$authority$basePath$RPC_ENDPOINT_PATH")
    }

    private fun encodePathSegment(value: String): String {
      // URLEncoder does form encoding, turning a space into "+". A literal "+" has already become
      // %2B, so only spaces change: "my method" becomes "my%20method".
      return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20")
    }

    internal fun httpBodyPreview(body: ByteArray): String {
      if (body.isEmpty()) {
        return ""
      }
      // Cuts at 256 bytes and appends "..." only when bytes were dropped. A multi-byte character
      // split at the cut decodes as a replacement character.
      val previewLength = minOf(body.size, HTTP_BODY_PREVIEW_BYTES)
      val preview = String(body.copyOfRange(0, previewLength), StandardCharsets.UTF_8)
      return if (body.size > previewLength) "$preview..." else preview
    }
  }
}

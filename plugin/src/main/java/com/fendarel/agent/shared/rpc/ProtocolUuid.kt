package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.Uuid
import java.util.UUID

/**
 * One text form for every id on the wire, in maps and in the database: the canonical lower-case,
 * hyphenated UUID. Converts to and from the proto Uuid message.
 */
object ProtocolUuid {
    fun randomString(): String = UUID.randomUUID().toString()

    fun randomMessage(): Uuid = toMessage(UUID.randomUUID())

    fun toMessage(uuid: UUID): Uuid = Uuid.newBuilder().setValue(uuid.toString()).build()

    fun toMessage(value: String): Uuid = toMessage(parseRequired(value, "uuid"))

    fun toProto(uuid: UUID?): String = requireNotNull(uuid) { "uuid is required" }.toString()

    /**
     * Only the 36-character form is accepted: UUID.fromString also takes shortened groups such as
     * "1-2-3-4-5", which would give one id two spellings.
     */
    fun parseOrNull(value: String?): UUID? {
        val text = value?.trim() ?: return null
        if (text.length != 36) {
            return null
        }
        return try {
            UUID.fromString(text)
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    fun parseOrNull(value: Uuid?): UUID? = parseOrNull(value?.value)

    fun parseRequired(value: String?, fieldName: String?): UUID =
        parseOrNull(value) ?: throw IllegalArgumentException("${fieldName ?: "uuid"} must be a UUID: $value")

    fun parseRequired(value: Uuid?, fieldName: String?): UUID = parseRequired(value?.value, fieldName)

    /** An id a request must carry: a missing or malformed one is the caller's bad argument, not an internal error. */
    fun parseArgument(value: Uuid?, fieldName: String): UUID = parseOrNull(value)
        ?: throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "$fieldName must be a UUID: ${value?.value}")

    fun normalizeOrNull(value: String?): String? = parseOrNull(value)?.toString()

    fun normalizeOrNull(value: Uuid?): String? = parseOrNull(value)?.toString()

    fun normalizeRequired(value: String?, fieldName: String?): String = parseRequired(value, fieldName).toString()
}

/*
 * Narrows a protobuf message to the fields listed in a field mask, leaving the message unchanged
 * when there is nothing to apply.
 */
package com.fendarel.agent.shared.proto

import com.fendarel.agent.shadow.protobuf.FieldMask
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shadow.protobuf.util.FieldMaskUtil

object ProtoFieldMasks {
    private val TRIM_OPTIONS = FieldMaskUtil.TrimOptions()
        .setRetainPrimitiveFieldUnsetState(true)

    fun <T : Message> apply(message: T?, mask: FieldMask?): T? {
        if (message == null || mask == null || mask.pathsCount == 0) {
            return message
        }
        // Paths are checked against the message descriptor before trimming, and unset primitive
        // fields stay unset.
        return FieldMaskUtil.fromStringList(message.descriptorForType, mask.pathsList)
            .let { validatedMask -> FieldMaskUtil.trim(validatedMask, message, TRIM_OPTIONS) }
    }
}

@file:kotlin.jvm.JvmName("OAuthLoginChallengeCompleteResponseKtKt")

package com.fendarel.agent.proto

/**
 * Null when result is unset, where getResult would return the default instance.
 */
public val com.fendarel.agent.proto.OAuthLoginChallengeCompleteResponseOrBuilder.resultOrNull: com.fendarel.agent.proto.OperationOutcome?
  get() = if (hasResult()) getResult() else null

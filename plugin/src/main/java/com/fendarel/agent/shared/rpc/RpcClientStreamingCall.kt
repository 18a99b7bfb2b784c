package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shadow.protobuf.Message

/**
 * A client-streaming call the agent opened. No transport supports one yet, so it has no members.
 */
interface RpcClientStreamingCall<I : Message, O : Message>

package com.fendarel.agent.shared

import com.fendarel.agent.shadow.configlib.Comment
import com.fendarel.agent.shadow.configlib.Configuration

/** `config.yml`. configlib reads and writes the backing fields, so overrides never reach the file. */
@Configuration
class FendaRelConfig {

    @Comment("The agent key from the dashboard; set it with 'fendarel install <agentKey>'.")
    var agentKey: String = ""

    @Comment("The dashboard's signaling WebSocket.")
    var signalingUrl: String = DEFAULT_SIGNALING_URL
        get() = signalingUrlOverride ?: field

    @Comment("Where the update checker finds the latest release and downloads it.")
    var updateServerUrl: String = DEFAULT_UPDATE_SERVER_URL
        get() = updateServerUrlOverride ?: field

    var debugConnectionLogs: Boolean = false

    var isDebugInformation: Boolean = false

    var isAutoUpdate: Boolean = true

    @Transient
    private var signalingUrlOverride: String? = null

    @Transient
    private var updateServerUrlOverride: String? = null

    /** Older files held the dashboard's http(s) address; the WebSocket takes ws(s). True when changed. */
    fun migrateLegacySignalingUrl(): Boolean {
        val migrated = signalingUrl.replaceFirst(Regex("^http(s?)://"), "ws$1://")
        if (migrated == signalingUrl) {
            return false
        }
        signalingUrl = migrated
        return true
    }

    /**
     * `-Dfendarel.signalingUrl` or `FENDAREL_SIGNALING_URL` points one run at another dashboard;
     * `-Dfendarel.updateServerUrl` or `FENDAREL_UPDATE_SERVER_URL` at another update server.
     */
    fun applyRuntimeOverrides() {
        signalingUrlOverride = (System.getProperty("fendarel.signalingUrl") ?: System.getenv("FENDAREL_SIGNALING_URL"))
            ?.takeIf { it.isNotBlank() }
        updateServerUrlOverride = (System.getProperty("fendarel.updateServerUrl") ?: System.getenv("FENDAREL_UPDATE_SERVER_URL"))
            ?.takeIf { it.isNotBlank() }
    }

    companion object {
        const val DEFAULT_SIGNALING_URL = "wss://agent-dashboard.example/agent/signaling"
        const val DEFAULT_UPDATE_SERVER_URL = "https://agent-dashboard.example/agent/updates"
    }
}

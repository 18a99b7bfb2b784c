/*
 * Checks that AgentStateStore creates its schema in a folder that does not exist yet and that the
 * data is still there after the store is closed and opened again. The first open writes an OAuth
 * history event, upserts one plugin catalog link twice, and creates an automation with one run.
 * The second open reads all of these back and deletes the automation. The automation id is carried
 * from the first block into the second as that block's return value.
 */
package com.fendarel.agent.shared.store

import com.fendarel.agent.shared.store.AgentStateStore.StoredAutomationDraft
import com.fendarel.agent.shared.store.AgentStateStore.StoredAutomationRun
import com.fendarel.agent.shared.store.AgentStateStore.StoredOperationalEvent
import com.fendarel.agent.shared.store.AgentStateStore.StoredPluginCatalogLinkDraft
import java.nio.file.Path
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AgentStateStoreTest {

    @TempDir
    lateinit var dir: Path

    @Test
    fun `a fresh folder gets the schema, and reopening keeps the history, links and automations`() {
        // The data folder under the temp dir is never created by the test, so open has to create
        // it.
        val dbPath = dir.resolve("data/state.sqlite3")
        // use closes the store when the block ends, and the block's last expression, the
        // automation id, becomes its result.
        val automationId = AgentStateStore.open(dbPath).use { store ->
            store.appendOAuthHistoryEvent(event("oauth-login", "success", 10))
            // A link without a plugin id is upserted twice, and stays one link.
            val link = StoredPluginCatalogLinkDraft(null, "modrinth", "p1", "Title", null, null, null, null)
            store.upsertPluginCatalogLink(link)
            // Only the title changes, so the check after reopening can tell whether the second
            // upsert replaced the first: it expects "Renamed" as the only entry.
            store.upsertPluginCatalogLink(link.copy(projectTitle = "Renamed"))
            // The id is left null in the draft; the returned automation has one assigned, which
            // the run and the second block use.
            val automation = store.createAutomation(
                StoredAutomationDraft(
                    "backup", null, true, "0 * * * *", "UTC", "game_command", null, null, null, false,
                    null, null, null, null, null, "save-all", "none", 0, 0, null, "skip", 0,
                ),
            )
            // The run uses a fixed id and points at the automation created just above.
            store.insertAutomationRun(
                StoredAutomationRun("11111111-1111-1111-1111-111111111111", automation.id, 5, null, null,
                    "scheduled", 1, "schedule", null, null, null, 5),
            )
            // The non-null assertion is on the id that createAutomation returned.
            automation.id!!
        }

        AgentStateStore.open(dbPath).use { store ->
            assertEquals(listOf("oauth-login"), store.listOAuthHistoryEvents(10).map { it.eventType })
            assertEquals(listOf("Renamed"), store.listPluginCatalogLinks().map { it.projectTitle })
            // Reads the runs with the limit set to 10, filtered to this automation.
            assertEquals(1, store.listAutomationRuns(automationId, 10).size)
            // Deleting the automation takes its runs with it.
            store.deleteAutomation(automationId)
            // The runs are listed with null instead of the automation id, and the count is
            // expected to be zero.
            assertEquals(0, store.listAutomationRuns(null, 10).size)
        }
    }

    /**
     * Builds an event with a fixed id and category "oauth", where only the type, the status and
     * the creation time vary.
     */
    private fun event(type: String, status: String, createdAt: Long) = StoredOperationalEvent(
        "22222222-2222-2222-2222-222222222222", "oauth", type, status, null, null, null, "client",
        null, null, null, null, null, null, 5, createdAt,
    )
}
